/*
 * Extends the base checkbox so its button animates when the checked state flips; the button is a
 * layered drawable with a ring, a circular background and a clipped tick. The mutated layers and
 * both animator sets are built once, by initAttributes or by setChecked, whichever runs first.
 * Animator listeners only write the shared fields ringWidth, ringHeight, ringAlpha and tickLevel.
 * onDraw reads those fields through updateUncheckRing, updateCircleBackground and updateTick to
 * set bounds, alpha and clip level before the base class draws. Disabled states replace the
 * animated values with alphas read from attributes.
 */
package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.anim.HwCubicBezierInterpolator;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.phone.hwcheckbox.R;

public class HwCheckBox extends com.hihonor.uikit.hwcheckbox.widget.HwCheckBox {

    /**
     * Picked by position from the hnCheckboxStyle attribute, so declaration order maps values 0,
     * 1, 2; the int given to each constant is not stored, and an index outside 0 to 2 throws in
     * initAttributes.
     */
    public enum StyleMode {
        Light(0),
        Dark(1),
        Translucent(2);

        StyleMode(int value) {
        }
    }

    /**
     * Easing for check alpha and scale, and for the whole uncheck set; the accelerating curve
     * below drives only the tick level.
     */
    private static final Interpolator standardInterpolator =
            new HwCubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f);

    private static final Interpolator accelerateInterpolator =
            new HwCubicBezierInterpolator(0.4f, 0.0f, 1.0f, 1.0f);

    /**
     * Mutated button drawable; null below API 23 or when the drawable is not a LayerDrawable, and
     * then draw-time updates and animations are skipped.
     */
    private LayerDrawable buttonLayers;

    private StyleMode styleMode;

    /**
     * Fraction multiplied by 255 while disabled and checked: the default 0.2 gives alpha 51.
     */
    private float checkedDisableAlpha;

    /**
     * Applied to the ring while disabled and unchecked: the default 0.3 gives alpha 76.
     */
    private float uncheckedDisableAlpha;

    /**
     * Animated 0 to 1 on check and 1 to 0 on uncheck; sets the circle background alpha and, while
     * enabled and unchecked, the tick alpha.
     */
    private float ringAlpha = 0.0f;

    /**
     * Circle background size in pixels, written by the scale listeners.
     */
    private int ringWidth = -1;

    private int ringHeight = -1;

    /**
     * ClipDrawable level, 0 hidden to 10000 full; only the check animation moves it, so an
     * unchecked tick fades by alpha rather than being clipped.
     */
    private int tickLevel = 10000;

    private AnimatorSet checkAnimatorSet;

    private ValueAnimator checkScaleAnimator;

    private ValueAnimator checkLevelAnimator;

    private ValueAnimator checkAlphaAnimator;

    private AnimatorSet uncheckAnimatorSet;

    private ValueAnimator uncheckScaleAnimator;

    private ValueAnimator uncheckAlphaAnimator;

    private ValueAnimator.AnimatorUpdateListener checkScaleListener;

    private ValueAnimator.AnimatorUpdateListener checkLevelListener;

    private ValueAnimator.AnimatorUpdateListener checkAlphaListener;

    private ValueAnimator.AnimatorUpdateListener uncheckScaleListener;

    private ValueAnimator.AnimatorUpdateListener uncheckAlphaListener;

    /**
     * When true, transitions jump each animator to its end value.
     */
    private boolean noAnimation;

    private boolean animatorsInitialized;

    public HwCheckBox(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwCheckBoxStyle);
    }

    public HwCheckBox(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // createThemedContext is static because it runs inside the super call, before the instance
        // exists; attributes are then read from the unwrapped context.
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);

    }

    /**
     * Centres a ringWidth by ringHeight background on the ring's bounds: ring left 10, width 48
     * and ringWidth 40 give left 10 - (40 - 48) / 2 = 14, right 54. Returns if either layer is
     * missing.
     */
    private void updateCircleBackground() {
        Drawable ringDrawable = buttonLayers.findDrawableByLayerId(R.id.uncheck_ring);
        Drawable circleBgDrawable = buttonLayers.findDrawableByLayerId(R.id.circle_bg);
        if (ringDrawable == null || circleBgDrawable == null) {
            return;
        }
        Rect ringBounds = ringDrawable.getBounds();
        // the size of the ring bounds
        int ringDrawableHeight = ringBounds.bottom - ringBounds.top;
        int ringDrawableWidth = ringBounds.right - ringBounds.left;
        Rect circleBounds = new Rect();
        // update circle background size
        circleBounds.left = ringBounds.left - (ringWidth - ringDrawableWidth) / 2;
        circleBounds.right = circleBounds.left + ringWidth;
        circleBounds.top = ringBounds.top - (ringHeight - ringDrawableHeight) / 2;
        circleBounds.bottom = circleBounds.top + ringHeight;
        // Disabled and checked uses the ring's exact bounds at the checked-disabled alpha;
        // disabled unchecked hides it; otherwise size and alpha follow the animation, ringAlpha
        // 0.5 giving 127.
        if (!isEnabled() && isChecked()) {
            circleBgDrawable.setBounds(ringDrawable.getBounds());
            circleBgDrawable.setAlpha((int) (0xff * checkedDisableAlpha));
        } else if (!isEnabled() && !isChecked()) {
            circleBgDrawable.setAlpha(0);
        } else {
            circleBgDrawable.setBounds(circleBounds);
            circleBgDrawable.setAlpha((int) (0xff * ringAlpha));
        }

    }

    private void initAttributes(Context context, AttributeSet attrs, int styleDef) {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.HwCheckBox,
                styleDef, R.style.Widget_Magic_HwCheckBox);

        checkedDisableAlpha = attributes.getFloat(R.styleable.HwCheckBox_hnCheckedDisableAlpha, 0.2f);
        uncheckedDisableAlpha = attributes.getFloat(R.styleable.HwCheckBox_hnUncheckedDisableAlpha, 0.3f);
        int styleIndex = attributes.getInt(R.styleable.HwCheckBox_hnCheckboxStyle, 0);
        styleMode = StyleMode.values()[styleIndex];
        attributes.recycle();
        if (!animatorsInitialized) {
            initButtonLayers();
            initCheckAnimators();
            initUncheckAnimators();
            animatorsInitialized = true;
        }
    }

    /**
     * Only hides the ring when disabled and checked; setAlphaStatus sets its alpha in other
     * states.
     */
    private void updateUncheckRing() {
        Drawable ringDrawable = buttonLayers.findDrawableByLayerId(R.id.uncheck_ring);
        if (ringDrawable == null) {
            HnLogger.warning("HwCheckBox", "the uncheck ring drawable is null");
            return;
        }
        if (!isEnabled() && isChecked()) {
            ringDrawable.setAlpha(0);
        }
    }

    /**
     * Disabled unchecked clips the tick away with level 0; disabled checked shows it fully, opaque
     * for Light and at checkedDisableAlpha otherwise; enabled checked is opaque and enabled
     * unchecked fades with ringAlpha, both at tickLevel.
     */
    private void updateTick() {
        Drawable tickDrawable = buttonLayers.findDrawableByLayerId(R.id.tick_inner);
        if (tickDrawable == null) {
            HnLogger.warning("HwCheckBox", "the tick inner drawable is null");
            return;
        }
        if (!(tickDrawable instanceof ClipDrawable)) {
            HnLogger.warning("HwCheckBox", "tick drawable is not ClipDrawable");
            return;
        }
        ClipDrawable clipDrawable = (ClipDrawable) tickDrawable;
        if (isEnabled() || isChecked()) {
            if (!isEnabled() && isChecked()) {
                clipDrawable.setLevel(10000);
                if (styleMode == StyleMode.Light) {
                    clipDrawable.setAlpha(0xff);
                } else {
                    clipDrawable.setAlpha((int) (0xff * checkedDisableAlpha));
                }
            } else {
                if (isEnabled() && isChecked()) {
                    clipDrawable.setAlpha(0xff);
                } else {
                    if (isEnabled() && !isChecked()) {
                        clipDrawable.setAlpha((int) (0xff * ringAlpha));
                    }
                }
                clipDrawable.setLevel(tickLevel);
            }
        } else {
            clipDrawable.setLevel(0);
        }
    }

    /**
     * getButtonDrawable exists only from API 23; mutate keeps alpha, bounds and level changes on
     * this view's drawable instead of shared resource state.
     */
    private void initButtonLayers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable buttonDrawable = getButtonDrawable();
            if (buttonDrawable instanceof LayerDrawable) {
                buttonLayers = (LayerDrawable) buttonDrawable.mutate();
            }
        }
    }

    /**
     * Three animators play together for 150 ms: scale 0.8 to 1.0 sizes the background, alpha 0 to
     * 1 drives ringAlpha, and level 0 to 100 becomes tickLevel.
     */
    private void initCheckAnimators() {
        if (buttonLayers != null) {
            LayerDrawable layers = buttonLayers;
            Drawable circleBgDrawable = layers.findDrawableByLayerId(R.id.circle_bg);
            if (circleBgDrawable != null) {
                // Sizes from circle_bg's intrinsic size: 48 at scale 0.8 gives (int) 38.4 = 38.
                // The alpha and level listeners do not invalidate, so this postInvalidate is what
                // redraws during the set.
                checkScaleListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        // changing the scale value of circleBg from 0.8f to 1.0f
                        float scale = (float) animation.getAnimatedValue();
                        ringHeight = (int) (circleBgDrawable.getIntrinsicHeight() * scale);
                        ringWidth = (int) (circleBgDrawable.getIntrinsicWidth() * scale);
                        postInvalidate();
                    }
                };
            }
        }
        checkLevelListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                // changing the level of tick from 0 to 10000
                int value = (int) valueAnimator.getAnimatedValue();
                // Scaled by 100, so animated value 37 gives level 3700.
                tickLevel = value * 100;
            }
        };
        checkAlphaListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                ringAlpha = (float) valueAnimator.getAnimatedValue();
            }
        };
        checkLevelAnimator = ValueAnimator.ofInt(0, 100);
        checkLevelAnimator.setInterpolator(accelerateInterpolator);
        checkLevelAnimator.addUpdateListener(checkLevelListener);

        checkAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        checkAlphaAnimator.setInterpolator(standardInterpolator);
        checkAlphaAnimator.addUpdateListener(checkAlphaListener);

        checkScaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        checkScaleAnimator.setInterpolator(standardInterpolator);
        if (checkScaleListener != null) {
            checkScaleAnimator.addUpdateListener(checkScaleListener);
        }
        checkAnimatorSet = new AnimatorSet();
        checkAnimatorSet.setDuration(150);
        checkAnimatorSet.playTogether(checkScaleAnimator, checkAlphaAnimator, checkLevelAnimator);
    }

    /**
     * Like the check set but without a level animator: scale 1.0 to 0.8 and alpha 1 to 0 over 150
     * ms.
     */
    private void initUncheckAnimators() {
        if (buttonLayers != null) {
            LayerDrawable layers = buttonLayers;
            Drawable circleBgDrawable = layers.findDrawableByLayerId(R.id.circle_bg);
            if (circleBgDrawable != null) {
                uncheckScaleListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        // changing the scale value of circleBg from 1.0f to 0.8f
                        float scale = (float) animation.getAnimatedValue();
                        ringHeight = (int) (circleBgDrawable.getIntrinsicHeight() * scale);
                        ringWidth = (int) (circleBgDrawable.getIntrinsicWidth() * scale);
                        postInvalidate();
                    }
                };

            }
        }
        uncheckAlphaListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                ringAlpha = (float) valueAnimator.getAnimatedValue();
            }
        };

        uncheckScaleAnimator = ValueAnimator.ofFloat(1.0f, 0.8f);

        if (uncheckScaleListener != null) {
            uncheckScaleAnimator.addUpdateListener(uncheckScaleListener);

        }
        uncheckAlphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        uncheckAlphaAnimator.addUpdateListener(uncheckAlphaListener);
        uncheckAnimatorSet = new AnimatorSet();
        uncheckAnimatorSet.setDuration(150);
        uncheckAnimatorSet.setInterpolator(standardInterpolator);
        uncheckAnimatorSet.playTogether(uncheckScaleAnimator, uncheckAlphaAnimator);
    }

    /**
     * A running set is cancelled so a repeat restarts from the start values. With noAnimation,
     * end() jumps each animator to its final value and fires its listener, leaving ringAlpha 1,
     * full size and tickLevel 10000.
     */
    private void startCheckAnimation() {
        if (checkAnimatorSet.isRunning()) {
            checkAnimatorSet.cancel();
        }
        if (noAnimation) {
            checkAlphaAnimator.end();
            checkScaleAnimator.end();
            checkLevelAnimator.end();
        } else {
            checkAnimatorSet.start();
        }
    }

    /**
     * Ending the uncheck pair leaves ringAlpha 0 and the background at 0.8 of intrinsic size.
     */
    private void startUncheckAnimation() {
        if (uncheckAnimatorSet.isRunning()) {
            uncheckAnimatorSet.cancel();
        }
        if (noAnimation) {
            uncheckAlphaAnimator.end();
            uncheckScaleAnimator.end();
        } else {
            uncheckAnimatorSet.start();
        }
    }

    private static Context createThemedContext(final Context context, final int styleDef) {
        return HwWidgetCompat.wrapContext(context, styleDef, com.hihonor.uikit.hwcheckbox.R.style.Theme_Magic_HwCheckBox);
    }

    /**
     * instanceof is false for null, so this returns when layers were never built; only an
     * unchecked ring takes the alpha.
     */
    private void setAlphaStatus(float alpha) {
        if (!(buttonLayers instanceof LayerDrawable)) {
            return;
        }
        Drawable ringDrawable = buttonLayers.findDrawableByLayerId(R.id.uncheck_ring);
        if (!isChecked() && ringDrawable != null) {
            ringDrawable.setAlpha((int) (0xff * alpha));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!isEnabled()) {
            setAlphaStatus(uncheckedDisableAlpha);
        } else {
            setAlphaStatus(1.0f);
        }
        // Forwards drawable state so stateful layers match the view.
        if (buttonLayers != null && buttonLayers.isStateful()) {
            buttonLayers.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning("HwCheckBox", "onDraw canvas is null");
            return;
        }
        // Layers are updated before super.onDraw so the base draw uses current bounds, alphas and
        // level.
        if (buttonLayers != null) {
            updateUncheckRing();
            updateCircleBackground();
            updateTick();
        }
        super.onDraw(canvas);
    }

    /**
     * Setup also runs here in case this call precedes initAttributes. The animation is picked
     * before super.setChecked, so isChecked() still reports the old state and repeating the same
     * value starts nothing.
     */
    @Override
    public void setChecked(boolean checked) {
        if (!animatorsInitialized) {
            initButtonLayers();
            initCheckAnimators();
            initUncheckAnimators();
            animatorsInitialized = true;
        }
        // Without layers, the state changes with no animation.
        if (buttonLayers == null) {
            HnLogger.warning("HwCheckBox", "button drawable is invalid!");
            super.setChecked(checked);
            return;
        }
        if (checked && !isChecked()) {
            startCheckAnimation();
        } else {
            if (!checked && isChecked()) {
                startUncheckAnimation();
            }
        }
        super.setChecked(checked);
    }

    /**
     * Takes effect on the next transition; a playing animation is not stopped.
     */
    public void setNoAnimation(boolean noAnimation) {
        this.noAnimation = noAnimation;
    }
}
