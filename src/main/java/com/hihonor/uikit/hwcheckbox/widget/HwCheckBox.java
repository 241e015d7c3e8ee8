package com.hihonor.uikit.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcheckbox.R;
import com.hihonor.uikit.hwcommon.utils.HnHieventUtil;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * CheckBox is an instance of a set Widget used to select multiple options,
 * the state contains two, check and do not check, default is not selected,
 * Example:
 * <CheckBox
 * android:id="@+id/hwCheckBox"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * android:text="hwCheckBox"/>
 */
public class HwCheckBox extends CheckBox {
    /**
     * Construct CheckBox View from xml file
     * @param context context
     * @param attrs attrs
     */
    public HwCheckBox(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwCheckBoxStyle);
    }

    /**
     * Construct CheckBox View from xml file
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwCheckBox(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // Styles resolve against the wrapped context, so the widget theme fills defaults the app
        // theme leaves unset.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        // Reported with the caller's context, not the wrapped one.
        HnHieventUtil.reportOnce(context, "HwCheckBox");
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        int defStyleRes = R.style.Theme_Magic_HwCheckBox;
        return HwWidgetCompat.wrapContext(context, defStyleAttr, defStyleRes);
    }
 }
