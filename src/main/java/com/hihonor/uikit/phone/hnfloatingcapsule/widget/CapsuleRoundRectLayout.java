package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hihonor.uikit.phone.hnfloatingcapsulepattern.R;

/**
 * 自定义形状的布局
 */
public class CapsuleRoundRectLayout extends RelativeLayout {
    private final RectF contentBounds = new RectF();

    private float cornerRadius;

    private Path clipPath;

    /**
     * CapsuleRoundRectLayout constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsuleRoundRectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * CapsuleRoundRectLayout constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public CapsuleRoundRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        // Without this, a ViewGroup with no background may skip drawing and the clip path would
        // not be applied.
        setWillNotDraw(false);
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRect);
        if (a == null) {
            return;
        }
        try {
            cornerRadius = a.getDimension(R.styleable.RoundRect_cornerRadius, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * 圆角通过path实现，应用在ViewGroup上，对其子view都进行裁切圆角，避免对其所有的背景分别设置圆角
     *
     * @param canvas canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bounds come from the last measure pass; before the first measure they are all zero.
        float height = contentBounds.bottom - contentBounds.top;
        int totalHeight = (int) height;
        if (getChildCount() > 0) {
            // The path is built once per measure pass and reused, so changes to size or padding
            // reshape the clip.
            if (clipPath == null) {
                clipPath = new Path();
                // The radius is capped at half the height so the ends form a full semicircle.
                // Example: height 41 with radius 30 clips with radius 20, as the integer division
                // drops the half.
                if (cornerRadius > totalHeight / 2f) {
                    clipPath.addRoundRect(contentBounds, totalHeight / 2, totalHeight / 2, Path.Direction.CW);
                } else {
                    clipPath.addRoundRect(contentBounds, cornerRadius, cornerRadius, Path.Direction.CW);
                }
            }
            // The clip is applied only when there are children, so an empty layout draws
            // unclipped.
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds use the measured size, so they match the drawn area.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        clipPath = null;
        contentBounds.left = getPaddingLeft();
        contentBounds.top = getPaddingTop();
        contentBounds.right = w - getPaddingRight();
        contentBounds.bottom = h - getPaddingBottom();
    }
}
