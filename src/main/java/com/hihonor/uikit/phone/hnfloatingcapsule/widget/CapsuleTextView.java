/*
 * A text view that shrinks its font size before each measure until one line's font height fits the
 * height it is allowed. The allowed height is the smallest of the spec size, the view's max height
 * and the maxHeight attribute, minus the total top and bottom padding. The size steps down by a
 * resource-defined granularity and never goes below a resource-defined minimum.
 */
package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.hihonor.uikit.phone.hnfloatingcapsulepattern.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 按可用高度自动缩小字号的文本控件
 */
public class CapsuleTextView extends HwTextView {
    private TextPaint textPaint;

    /**
     * Read from the CapsuleTextView_maxHeight attribute; 0 means no limit.
     */
    private float maxHeight;

    /**
     * 最小字号
     */
    private float minTextSize;

    /**
     * 步长
     */
    private float stepGranularity;

    /**
     * CapsuleTextView
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsuleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * CapsuleTextView
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleRes defStyleRes
     */
    public CapsuleTextView(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        readAttributes(attrs);
        minTextSize = context.getResources().getDimension(R.dimen.capsule_text_auto_size_min_text_size);
        stepGranularity = context.getResources().getDimension(R.dimen.capsule_text_auto_size_step_granularity);
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CapsuleTextView);
        if (a == null) {
            return;
        }
        try {
            maxHeight = a.getDimension(R.styleable.CapsuleTextView_maxHeight, 0);
        } finally {
            a.recycle();
        }
    }

    private void fitTextToHeight(int measureSpecHeight) {
        int maxHeightMode = getMaxHeight();
        // getMaxHeight returns -1 when no maximum is set, which this check skips.
        if (maxHeightMode != -1 && maxHeightMode < measureSpecHeight) {
            measureSpecHeight = maxHeightMode;
        }
        if (maxHeight != 0 && measureSpecHeight > maxHeight) {
            measureSpecHeight = (int) maxHeight;
        }
        // A negative available height leaves the font size unchanged.
        int targetHeight = measureSpecHeight - getTotalPaddingBottom() - getTotalPaddingTop();
        // 可用高度为负时不调整字号
        if (targetHeight < 0) {
            return;
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // The scratch paint is re-copied from the view's paint on each pass, so trial sizes never
        // touch the view until setTextSize.
        textPaint.set(getPaint());

        autoSizeText(targetHeight);
    }

    // 根据计算结果，按步长缩小字号，直到文字高度不超过目标高度或达到最小字号
    private void autoSizeText(int targetHeight) {
        // Skipped unless both the minimum size and the step are positive; a zero step would
        // otherwise never end the loop.
        if (minTextSize > 0 && stepGranularity > 0) {
            float textSizeToTry = getTextSize();
            textPaint.setTextSize(textSizeToTry);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // The search starts from the current size, so across measures the size can only stay
            // the same or shrink. For example, from 16 px with a step of 1, the size drops until
            // the font height (bottom minus top) is at or below the target, or the size is no
            // longer above the minimum.
            while (shouldShrink(fontHeight, targetHeight, textSizeToTry)) {
                textSizeToTry = textSizeToTry - stepGranularity;
                textPaint.setTextSize(textSizeToTry);
                fontMetrics = textPaint.getFontMetrics();
                fontHeight = fontMetrics.bottom - fontMetrics.top;
            }
            // The last step can overshoot, for example 12.5 minus 1 gives 11.5 with a minimum of
            // 12, so the result is clamped to the minimum.
            textSizeToTry = textSizeToTry < minTextSize ? minTextSize : textSizeToTry;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeToTry);
        }
    }

    private boolean shouldShrink(float textHeight, int targetHeight, float textSizeToTry) {
        return textHeight > targetHeight && textSizeToTry > minTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpecHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Only the spec size is used; the mode is ignored, and the font is resized before the
        // superclass measures with the new size.
        fitTextToHeight(measureSpecHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
