package com.hihonor.uikit.hwcardview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hncurvatureround.widget.HnSimpleCurvatureRoundDrawable;
import com.hihonor.uikit.hwcardview.R;
import com.hihonor.uikit.hweffect.engine.HnShadow;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HwCardView is the basic UI element that contains various contents.
 */

public class HwCardView extends CardView {
    private int backgroundColor;
    private int blurGrade = -1;
    private float cornerRadius;
    private HnSimpleCurvatureRoundDrawable roundDrawable;
    private RectF clipRect = new RectF();
    private Path clipPath = new Path();
    private HnBlurSwitch blurSwitch;
    private int savedAlpha = -1;
    private HnShadow shadow;

    /**
     * Construct HwCardView View from xml file by Context and AttributeSet
     * @param context context
     * @param attrs attrs
     */
    public HwCardView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwCardViewStyle);
    }

    /**
     * Construct HwCardView View from xml file by Context and AttributeSet
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwCardView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The style is resolved against the wrapped context, so the widget theme supplies defaults
        // the caller's theme leaves unset.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        // The shadow is created before setRoundType and the radius reads, because setRadius and
        // dispatchDraw dereference it.
        shadow = new HnShadow(this, attrs, defStyleAttr, 0);
        if (shadow.isShadowEnabled()) {
            // prevent clipping the outer shadow layer
            setClipToOutline(false);
        }
        // Attributes are read from the unwrapped context, so theme defaults from the widget theme
        // do not apply to roundType, radius or color here.
        TypedArray roundAttr = context.obtainStyledAttributes(attrs, R.styleable.HnCurvatureRoundCardViewStyle);
        int roundType = roundAttr.getInteger(R.styleable.HnCurvatureRoundCardViewStyle_roundType, 0);
        TypedArray cardView = context.obtainStyledAttributes(attrs, R.styleable.CardView);
        cornerRadius = cardView.getDimensionPixelSize(R.styleable.CardView_cardCornerRadius, 0);
        backgroundColor = cardView.getColor(R.styleable.CardView_cardBackgroundColor, 0);
        // cornerRadius and backgroundColor must be read first; the round drawable is built from
        // them and is never rebuilt later.
        setRoundType(roundType);
        roundAttr.recycle();
        cardView.recycle();
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        int defStyleRes = R.style.Theme_Magic_HwCardView;
        return HwWidgetCompat.wrapContext(context, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With the shadow on, outline clipping is off, so children are clipped to the rounded path
        // instead.
        if (shadow.isShadowEnabled()) {
            final int width = getWidth();
            final int height = getHeight();

            // clipPath is only built in onSizeChanged for nonzero sizes, so a zero-sized view has
            // no path to clip with.
            if (width == 0 || height == 0) {
                // nothing to clip when either side is zero
                super.dispatchDraw(canvas);
            } else {
                canvas.save();
                canvas.clipPath(clipPath);
                super.dispatchDraw(canvas);
                canvas.restore();
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public float getRadius() {
        // Once the round drawable exists it owns radius and color, and the CardView values are
        // bypassed.
        if (roundDrawable != null) {
            return roundDrawable.getRadius();
        } else {
            return super.getRadius();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow is drawn after the background, on the same canvas.
        shadow.drawShadow(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A zero width or height skips the update and keeps the previous path and shadow size.
        if (width != 0 && height != 0) {
            if (width != oldWidth || height != oldHeight) {
                shadow.updateSize(width, height);
                clipRect.set(0, 0, width, height);
                // The clip path uses getRadius, so it follows the round drawable radius when one
                // is set.
                HnCurvatureRoundUtils.buildRoundPath(getContext(), clipPath,
                        HnCurvatureRoundUtils.getRoundCorners(this), clipRect, getRadius());
            }
        }
    }

    @Override
    public void setCardBackgroundColor(int color) {
        if (roundDrawable != null) {
            roundDrawable.setColor(ColorStateList.valueOf(color));
        } else {
            super.setCardBackgroundColor(color);
        }
    }

    @Override
    public void setCardBackgroundColor(@Nullable ColorStateList colorStateList) {
        if (roundDrawable != null) {
            roundDrawable.setColor(colorStateList);
        } else {
            super.setCardBackgroundColor(colorStateList);
        }
    }

    @Override
    public void setRadius(float radius) {
        // setRadius can run from the CardView constructor before shadow is assigned, hence the
        // null check.
        if (shadow != null && shadow.isShadowEnabled()) {
            // The fractional part is dropped: a radius of 12.7 gives the shadow 12.
            shadow.setCornerRadius((int) radius);
        }
        if (roundDrawable != null) {
            // Setting the same radius again is skipped so the drawable is not touched.
            if (radius != roundDrawable.getRadius()) {
                roundDrawable.setRadius(radius);
            }
        } else {
            super.setRadius(radius);
        }
    }

    /**
     * Set view has round corner.
     *
     * @param roundType round type; 1 applies the curvature round background
     */
    public void setRoundType(int roundType) {
        // Only type 1 does anything; other values never remove an existing round drawable.
        if (roundType != 1) {
            return;
        }
        // The drawable is created once, so later calls with 1 keep the first color and radius.
        if (roundDrawable == null) {
            roundDrawable = new HnSimpleCurvatureRoundDrawable(backgroundColor, cornerRadius);
            setBackgroundDrawable(roundDrawable);
        }
    }

    /**
     * Sets whether background blur effect is enabled for the HwCardView.
     *
     * @param enable Indicates whether to blur the background image of HwCardView.
     */
    public void setViewBlurEnable(boolean enable) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // If the device does not support blur, it does not take effect immediately.
        if (!HnBlurSwitch.isBlurSupported(context)) {
            return;
        }
        // Without an explicit grade, night mode picks 106 and day mode 102; the choice then sticks
        // until setViewBlurGrade resets it.
        if (blurGrade == -1) {
            boolean isNightMode = (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if (isNightMode) {
                blurGrade = 106;
            } else {
                blurGrade = 102;
            }
        }
        if (roundDrawable != null) {
            if (enable) {
                // The drawable alpha is hidden so the blur shows through; the original alpha is
                // saved only once until blur is disabled.
                if (savedAlpha == -1) {
                    savedAlpha = roundDrawable.getAlpha();
                }
                roundDrawable.setAlpha(0);
            } else if (savedAlpha != -1) {
                roundDrawable.setAlpha(savedAlpha);
                savedAlpha = -1;
            }
            roundDrawable.invalidateSelf();
        }
        // A new switch is built on every call, using the current grade.
        blurSwitch = new HnBlurSwitch(context, this, blurGrade);
        if (enable) {
            int color = context.getResources().getColor(R.color.magic_card_bg);
            blurSwitch.setBlurOverlayColor(color);
        }
        blurSwitch.setBlurEnable(enable);
    }

    /**
     * Set view has view blur grade.
     * if the passed parameter is not between 100 and 107, we will treat it as -1 to adapt.
     *
     * @param viewBlurGrade blur grade
     */
    public void setViewBlurGrade(int viewBlurGrade) {
        // Values outside 100 to 107 fall back to -1, so the next enable picks a grade from the
        // night mode.
        if (viewBlurGrade < 100 || viewBlurGrade > 107) {
            blurGrade = -1;
            return;
        }
        blurGrade = viewBlurGrade;
    }
}
