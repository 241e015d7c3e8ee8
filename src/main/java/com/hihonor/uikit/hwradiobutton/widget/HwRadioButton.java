/*
 * Radio button whose text size is fitted by HnAdjustTextUtil, configured from styled attributes,
 * and whose typeface switches between two font families on check changes. The constructor wraps
 * the context in the widget theme, reads the attributes and builds the util; onMeasure asks the
 * util to resize the text before the platform measures, and setText requests a new layout so that
 * step runs again.
 */
package com.hihonor.uikit.hwradiobutton.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcommon.utils.HnAdjustTextUtil;
import com.hihonor.uikit.hwradiobutton.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HwRadioButton设置最小放大字号，放大步长
 */
public class HwRadioButton extends RadioButton {
    private float autoSizeMinTextSize;
    private float autoSizeStepGranularity;
    private boolean uniformAutoSize;
    private int doubleLineHeight;
    private float originalTextSize;
    private HnAdjustTextUtil adjustTextUtil;
    private String fontFamily;
    private String checkedFontFamily;
    private int singleLineHeight;

    public HwRadioButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwRadioButtonStyle);
    }

    /**
     * The context is wrapped before it reaches the superclass, so attributes resolve against the
     * widget theme; initAttributes then reads from that wrapped context.
     */
    public HwRadioButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContextWithTheme(context, defStyleAttr), attrs, defStyleAttr);
        initAttributes(super.getContext(), attrs, defStyleAttr);
    }

    private static Context wrapContextWithTheme(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwRadioButton);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.HwRadioButton, defStyleAttr, R.style.Widget_Magic_HwRadioButton);

        autoSizeMinTextSize = typedArray.getDimension(R.styleable.HwRadioButton_hnAutoSizeMinTextSize, 0.0F);
        autoSizeStepGranularity = typedArray.getDimension(R.styleable.HwRadioButton_hnAutoSizeStepGranularity, 0.0F);
        doubleLineHeight = (int) typedArray.getDimension(R.styleable.HwRadioButton_hnDoubleLineHeight, 0.0F);
        singleLineHeight = (int) typedArray.getDimension(R.styleable.HwRadioButton_hnSingleLineHeight, 0.0F);
        fontFamily = typedArray.getString(R.styleable.HwRadioButton_android_fontFamily);
        checkedFontFamily = typedArray.getString(R.styleable.HwRadioButton_hnCheckedFontFamily);
        // An auto-size type of 1, which is also the default when the attribute is absent, selects
        // uniform auto-sizing.
        uniformAutoSize = typedArray.getInt(R.styleable.HwRadioButton_hnAutoSizeTextType, 1) == 1;
        typedArray.recycle();

        // When neither value is set, on API 26 and above the platform's auto-size values are
        // borrowed and platform auto-sizing is then switched off so only the util changes the
        // size.
        if (autoSizeMinTextSize == 0.0F && autoSizeStepGranularity == 0.0F && Build.VERSION.SDK_INT >= 26) {
            autoSizeMinTextSize = super.getAutoSizeMinTextSize();
            autoSizeStepGranularity = super.getAutoSizeStepGranularity();
            setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        }

        originalTextSize = getTextSize();
        adjustTextUtil = new HnAdjustTextUtil(originalTextSize, autoSizeMinTextSize, autoSizeStepGranularity,
                uniformAutoSize, this);
        adjustTextUtil.setHeightLimits(singleLineHeight, doubleLineHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        int heightLimit = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Runs before super.onMeasure so the measurement uses the adjusted text size; the width
        // and height limits and the height mode come from the measure specs.
        adjustTextUtil.adjustTextSize(widthLimit, heightLimit, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setChecked(boolean checked) {
        // Both families must be set; with either null the typeface is left as is. The superclass
        // constructor can call this before the fields are assigned, in which case they are null
        // and the plain path runs. Style 0 is Typeface.NORMAL.
        if (checkedFontFamily != null && fontFamily != null) {
            if (checked) {
                setTypeface(Typeface.create(checkedFontFamily, 0));
            } else {
                setTypeface(Typeface.create(fontFamily, 0));
            }

            super.setChecked(checked);
        } else {
            super.setChecked(checked);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType bufferType) {
        super.setText(text, bufferType);
        // A new layout is requested only when both auto-size values are positive, so onMeasure
        // re-fits the new text.
        if (autoSizeMinTextSize > 0.0F && autoSizeStepGranularity > 0.0F) {
            requestLayout();
        }
    }
}
