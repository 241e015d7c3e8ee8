package com.hihonor.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcolumnlayout.R;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwwidgetsafeinsets.widget.HwWidgetSafeInsets;

/**
 * HwColumnLinearLayout is the basic UI element The column is applied to other components
 */

public class HwColumnLinearLayout extends LinearLayout implements HwColumnLayoutable {
    private int startMargin;
    private int endMargin;
    private float marginRatio;
    private int columnType;
    private int requestedColumnType;
    private int buttonWidthType;
    private HwColumnSystem columnSystem;
    private boolean customColumnMode = false;
    private HwWidgetSafeInsets safeInsets = new HwWidgetSafeInsets(this);

    /**
     * whether width of this component is measured by the column,
     * if width is specified as a fixed length, it does not work
     */
    private boolean applyWindowWidth = false;
    public HwColumnLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwColumnLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        columnSystem = new HwColumnSystem(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HwColumnLinearLayout);
        // MIN_VALUE means no column type, and onMeasure then measures like a plain LinearLayout.
        columnType = attributes.getInt(R.styleable.HwColumnLinearLayout_hwColumnType,
                Integer.MIN_VALUE);
        requestedColumnType = columnType;
        applyWindowWidth = attributes.getBoolean(R.styleable.HwColumnLinearLayout_hnApplyWindowWidth, false);
        // Any value other than 0 gives a lone button the button minimum width; 0 gives it the
        // general minimum.
        buttonWidthType = attributes.getInt(R.styleable.HwColumnLinearLayout_hwButtonWidthType,
                1);
        attributes.recycle();
        safeInsets.parseCutoutMode(context,attrs);
    }

    private void applyColumnConfig(Context context) {
        // customColumnMode is never set true here, so the default configuration is the one used.
        if (!customColumnMode) {
            applyColumnDefault(getContext());
        } else {
            applyColumnWithMargins(getContext());
        }
    }

    /**
     * Adjust the width and set the maximum width
     *
     * @param measuredWidth Width after measurement
     * @return Width after adjustment
     */
    private int adjustWidthForColumn(int measuredWidth) {
        int maxWidth = columnSystem.getMaxWidth();
        // A negative max width means no cap; otherwise the width is clamped, for example 1200 with
        // max 840 gives 840.
        if (maxWidth >= 0 && maxWidth <= measuredWidth) {
            measuredWidth = maxWidth;
        }
        // Type 15 widens the measure by the side safe insets, so with 40 left and 40 right 840
        // becomes 920 and content can sit clear of a cutout.
        if (columnType == 15) {
            Rect safeInsetRect = safeInsets.getSafeInsets(this);
            if (safeInsetRect != null && !safeInsets.isCutoutModeIgnored()) {
                measuredWidth = measuredWidth + safeInsetRect.left + safeInsetRect.right;
            }
        }
        return measuredWidth;
    }

    private void applyColumnDefault(Context mContext) {
        columnSystem.setColumnType(columnType);
        columnSystem.updateConfiguration(mContext, applyWindowWidth);
    }

    private void applyColumnWithMargins(Context mContext) {
        columnSystem.setColumnType(columnType);
        columnSystem.updateConfigurationWithMargins(mContext, startMargin, endMargin, marginRatio);
    }

    private void applyButtonMinWidth() {
        // Only the first child gets a minimum width, and an empty layout is left unchanged.
        View firstChildView = getChildAt(0);
        if (firstChildView == null) {
            return;
        }
        if (firstChildView instanceof Button || firstChildView instanceof HwButton) {
            if (buttonWidthType != 0) {
                firstChildView.setMinimumWidth(columnSystem.getMinButtonWidth());
            } else {
                firstChildView.setMinimumWidth(columnSystem.getMinWidth());
            }
        } else {
            firstChildView.setMinimumWidth(columnSystem.getMinWidth());
        }
    }

    /**
     * get column type
     *
     * @return column type, with the child-count derived type 2 reported as 1
     */
    public int getColumnType() {
        // Type 2 comes from updateColumnType, so callers still see the 1 they set.
        if (columnType == 2) {
            return 1;
        }
        return columnType;
    }

    private void requestLayoutRecursive(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        // An empty group is itself relaid out; a group with children relays out only its leaves.
        if (childCount == 0) {
            viewGroup.requestLayout();
            viewGroup.invalidate();
        } else {
            for (int childAt = 0; childAt < childCount; ++childAt) {
                View view = viewGroup.getChildAt(childAt);
                if (view instanceof ViewGroup) {
                    requestLayoutRecursive((ViewGroup) view);
                } else if (view != null) {
                    view.requestLayout();
                    view.invalidate();
                }
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        if (!safeInsets.isCutoutModeIgnored()) {
            safeInsets.updateCutoutInsets(windowInsets);
        }
        return super.onApplyWindowInsets(windowInsets);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Padding is refreshed before the children are placed, so they are laid out inside the
        // safe area.
        if (safeInsets != null && columnType == 15
                && !safeInsets.isCutoutModeIgnored()) {
            safeInsets.refreshPadding(true);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Type 1 is resolved again from the current child count on every measure.
        updateColumnType();
        if (columnType == Integer.MIN_VALUE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            applyColumnConfig(getContext());
            // After resolution, only a single child still has type 1 and gets a minimum width.
            if (columnType == 1) {
                applyButtonMinWidth();
            }
            int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // The measure mode is kept and only the size is replaced by the column width.
            int adjustedWidth = adjustWidthForColumn(originalWidth);
            super.onMeasure(MeasureSpec.makeMeasureSpec(adjustedWidth, mode), heightMeasureSpec);
        }
    }

    /**
     * set column type
     *
     * @param columnType column type
     */
    public void setColumnType(int columnType) {
        this.columnType = columnType;
        this.requestedColumnType = columnType;
        // Children are relaid out too, because their minimum widths depend on the column type.
        requestLayoutRecursive(this);
    }

    /**
     * Set whether the width of this component is measured by the column,
     * if width is specified as a fixed length, it does not work
     *
     * @param isApplyWindowWidth set whether window width is set for the view by column
     */
    public void setIsApplyWindowWidth(boolean isApplyWindowWidth) {
        this.applyWindowWidth = isApplyWindowWidth;
        requestLayout();
    }

    // column type 1 is resolved from the child count
    private void updateColumnType() {
        if (requestedColumnType == 1) {
            int childNumber = getChildCount();
            // Two or more children turn type 1 into 2, and no children turn it into MIN_VALUE; the
            // type is resolved again on each measure, so children added later are taken into account.
            if (childNumber > 1) {
                columnType = 2;
            } else if (childNumber == 1) {
                columnType = 1;
            } else {
                columnType = Integer.MIN_VALUE;
            }
        }
    }
}
