/*
 * Shrinks a TextView's font size in fixed steps until the text fits, then adjusts its max lines
 * and minimum height to the space given. adjustTextSize clamps that space to the view's max width
 * and height and copies the view's paint into a scratch TextPaint. shrinkTextToFit then tries
 * sizes on that copy, applies the final size to the view and calls applyHeightConstraint. Caps
 * from setHeightLimits must be set before adjustTextSize for the height step to use them.
 */
package com.hihonor.uikit.hwcommon.utils;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文本字号自适应工具类
 *
 */
public class HnAdjustTextUtil {
    /**
     * Scratch paint that is refreshed from the view's paint on each adjustTextSize, so trial sizes
     * never touch the view itself.
     */
    private TextPaint textPaint;

    private float maxTextSize;

    private float minTextSize;

    private float textSizeStep;

    /**
     * When true and maxLines is not 1, fit is judged by wrapped line count instead of single-line
     * width.
     */
    private boolean lineLimitEnabled;

    /**
     * Zero or less, the default, turns off the matching minimum-height cap.
     */
    private int singleLineMaxHeight;

    private int multiLineMaxHeight;

    private StaticLayout layout;

    private TextView textView;

    /**
     * 字号自适应构造函数。
     *
     * @param maxTextSize 最大字号
     * @param minTextSize 最小字号
     * @param textSizeStep 每次变化的字号
     * @param lineLimitEnabled 行数是否受限
     * @param textView 自适应字号的 TextView
     */
    public HnAdjustTextUtil(float maxTextSize, float minTextSize, float textSizeStep,
            boolean lineLimitEnabled, TextView textView) {
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
        this.textSizeStep = textSizeStep;
        this.lineLimitEnabled = lineLimitEnabled;
        this.textView = textView;
    }

    /**
     * 根据TextView已设置的宽度或最大宽度，字体大小，行间距计算文本行数。
     *
     * @param desiredWidth 准备显示内容的宽度。
     * @return 计算得到的文本行数。
     */
    private int countLines(int desiredWidth) {
        // Wraps at desiredWidth using the scratch paint's current size, so each shrink step gets a
        // fresh count; null text counts as zero lines.
        CharSequence text = textView.getText();
        if (text == null) {
            return 0;
        }
        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(),
                    textPaint, desiredWidth).build();
        } else {
            layout = new StaticLayout(text, textPaint, desiredWidth, Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false);
        }
        return layout.getLineCount();
    }

    /**
     * Skipped when the caller asked for zero lines or the view allows only one line, since then no
     * line can be traded for height.
     */
    private void applyHeightConstraint(int availableHeight, int availableWidth, int initialLines) {
        if (initialLines == 0) {
            return;
        }
        int lastMaxLines = textView.getMaxLines();
        if (lastMaxLines <= 1) {
            return;
        }

        // The given width and height include padding, so they are reduced to the inner text area
        // first.
        int availableTextWidth = availableWidth
                - textView.getTotalPaddingLeft()
                - textView.getTotalPaddingRight();
        int paddingBottom = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? textView.getExtendedPaddingBottom() : 0;
        int paddingTop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? textView.getExtendedPaddingTop() : 0;
        int availableLayoutHeight = availableHeight - paddingBottom - paddingTop;
        if (availableLayoutHeight <= 0) {
            return;
        }
        layout = new StaticLayout(textView.getText(), textPaint, availableTextWidth,
                Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false);
        int afterLines = layout.getLineCount();
        // Drops one line when the text overflows the height and has at most one line more than
        // maxLines. With maxLines 3, three overflowing lines give maxLines 2, while five lines
        // leave it unchanged.
        if (layout.getHeight() > availableLayoutHeight && afterLines > 1
                && afterLines <= lastMaxLines + 1) {
            // Only reduce lines by 1
            textView.setMaxLines(afterLines - 1);
        }
        // Dynamic adjust height
        if (afterLines <= 1 && singleLineMaxHeight > 0) {
            // The minimum height is the smaller of the text space and the cap: 120 px of space and
            // an 80 px cap give 80.
            textView.setMinHeight(availableLayoutHeight <= singleLineMaxHeight ? availableLayoutHeight
                    : singleLineMaxHeight);
        }
        if (afterLines > 1) {
            if (multiLineMaxHeight > 0) {
                textView.setMinHeight(availableLayoutHeight > multiLineMaxHeight ? multiLineMaxHeight
                        : availableLayoutHeight);
            }
        }
    }

    private void  shrinkTextToFit(int givenWidth, int height, int availableTextWidth,
                                  int desiredLineNum) {
        if (lineLimitEnabled && textView.getMaxLines() == Integer.MAX_VALUE) {
            return; // TextView default maxLines is Integer.MAX_VALUE, none should be given.
        }
        // A zero or negative step would never lower the size, so the loop below could not end.
        if (minTextSize <= 0 || textSizeStep <= 0) {
            return;
        }
        // Every call restarts from the maximum, so the text can grow back once it gets shorter or
        // the space widens.
        float textSize = maxTextSize;
        CharSequence text = textView.getText();
        // Measures the text as it is shown, for example after an all-caps or password
        // transformation.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text.toString());

        // The last step can fall below the minimum. With max 20, min 13 and step 3 the sizes are
        // 20, 17, 14, 11, and 11 is raised to 13.
        while (needsShrink(textWidth, availableTextWidth, textSize)) {
            textSize -= textSizeStep;
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(text.toString());
        }
        if (textSize < minTextSize) {
            textSize = minTextSize;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        applyHeightConstraint(height, givenWidth, desiredLineNum);
    }

    private boolean needsShrink(float textWidth, int availableTextWidth, float textSize) {
        // The multi-line check ignores width and counts wraps at the current paint size. Both
        // checks stop once the size is no longer above the minimum.
        if (lineLimitEnabled && textView.getMaxLines() != 1) {
            int lines = countLines(availableTextWidth);
            return lines > textView.getMaxLines() && textSize > minTextSize;
        } else {
            return textWidth > availableTextWidth && textSize > minTextSize;
        }
    }

    /**
     * 根据 TextView 的宽度、高度调整字号。
     *
     * @param givenWidth 准备显示内容的宽度。
     * @param givenHeight 准备显示内容的高度。
     * @param desiredLineNum 准备显示的内容的行数。
     */
    public void adjustTextSize(int givenWidth, int givenHeight, int desiredLineNum) {
        // A value of -1 is treated as no limit; otherwise the smaller of the given and maximum
        // values is used.
        int maxWidth = textView.getMaxWidth();
        int maxHeight = textView.getMaxHeight();
        if (maxWidth != -1 && maxWidth < givenWidth) {
            givenWidth = maxWidth;
        }
        if (maxHeight != -1 && maxHeight < givenHeight) {
            givenHeight = maxHeight;
        }
        int availableTextWidth = givenWidth
                - textView.getTotalPaddingLeft()
                - textView.getTotalPaddingRight();
        // Padding wider than the given width leaves no text area, so the view is left as it is.
        if (availableTextWidth < 0) {
            return;
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.set(textView.getPaint());
        shrinkTextToFit(givenWidth, givenHeight, availableTextWidth, desiredLineNum);
    }

    /**
     * 设置调整大小后的文本允许的最大高度。
     *
     * @param singleLineMaxHeight 单行最大高度。
     * @param multiLineMaxHeight 多行最大高度。
     */
    public void setHeightLimits(int singleLineMaxHeight, int multiLineMaxHeight) {
        this.singleLineMaxHeight = singleLineMaxHeight;
        this.multiLineMaxHeight = multiLineMaxHeight;
    }
}
