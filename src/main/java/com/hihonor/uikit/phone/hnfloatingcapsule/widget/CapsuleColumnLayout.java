/*
 * A shadowed layout that caps its own width at the width of a column-system span plus shadow on
 * both sides. The span is 3 columns, or 4 when the font scale is above 1.15 or the current display
 * density is above the initial one. The column count is fixed in the constructor, and onMeasure
 * only ever narrows the incoming width.
 */
package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hweffect.engine.HnShadowLayout;

/**
 * 大胶囊，内部有3/4列，根据分列的列宽计算自身宽，这个宽是均分后某列的宽，四周也会有margin。可使用，但是要设置宽度，如果是wrap，则会使用最大宽度。
 */
public class CapsuleColumnLayout extends HnShadowLayout {
    private static final int CONTENT_COLUMN_COUNT = 4;

    private static final float SCALE_FACTOR = 1.15f;

    /**
     * 内容所占列数
     */
    private int columnCount;

    private HwColumnSystem columnSystem;
    /**
     * CapsuleColumnLayout
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsuleColumnLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The column system is built for 3 columns. columnCount starts at 3 and is raised to 4 only by
     * the checks below.
     */
    public CapsuleColumnLayout(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        columnCount = CONTENT_COLUMN_COUNT - 1;
        columnSystem = new HwColumnSystem(context, CONTENT_COLUMN_COUNT - 1);
        setShadowType(0);
        Configuration cfg = context.getResources().getConfiguration();
        if (cfg.fontScale > SCALE_FACTOR) {
            columnCount = CONTENT_COLUMN_COUNT;
        } else {
            // Reads the initial density from secure settings, with a default of 0, and the current
            // density from a system property through reflection. A result that is not an Integer
            // leaves curDpi at 0.
            int initDpi = Settings.Secure.getInt(context.getContentResolver(), "init_dpi", 0);
            Object object = HwReflectUtil.invokeMethod(null, "getInt", new Class[] { String.class, int.class },
                new Object[] { "persist.sys.dpi", 0 }, "com.hihonor.android.os.SystemPropertiesEx");
            int curDpi = 0;
            if (object instanceof Integer) {
                curDpi = (int) object;
            }
            // Both conditions must hold. For example, initDpi 480 and curDpi 560 select 4 columns,
            // while a missing initDpi keeps 3.
            if (initDpi > 0 && curDpi > initDpi) {
                columnCount = CONTENT_COLUMN_COUNT;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        // 宽度不超过内容列宽加两侧阴影
        float contentColumnWidth = columnSystem.getColumnWidth(columnCount);
        // For example, a column width of 300 px and a shadow elevation of 12 give a recommended
        // width of 324 px.
        int recommendWidth = (int) (contentColumnWidth + getShadowElevation() * 2);
        int measureWidth = widthMeasureSpec;
        // The spec is replaced only when it is wider, and its mode is kept. With wrap_content the
        // spec size is the parent's maximum, so the width ends up capped.
        if (defaultWidth > recommendWidth) {
            measureWidth = View.MeasureSpec.makeMeasureSpec(recommendWidth, widthMode);
        }
        super.onMeasure(measureWidth, heightMeasureSpec);
    }
}
