/*
 * A ConstraintLayout for list item patterns that can switch between a collapsed and an expanded
 * arrangement. It reads the pattern type and icon-hide flag from XML and builds an HnProcessHelper
 * around an HnConstraintLayoutParamsManager. It then serves that helper as both the view lookup
 * source and the callback that measures text overflow, screen height and width breakpoints. Size
 * changes set flags, and dispatchDraw uses them to let the helper re-evaluate state for one
 * skipped frame. The helper is attached to this layout only while it is in a window.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwlistpattern.R;

/**
 * 自带碰撞能力的组件模板的ConstraintLayout布局。
 */
public class HnMoveSupportLayout extends ConstraintLayout implements HnOnMoveCallback, HnConstraintHelper {
    /**
     * Holds the icon's original layout size; the params manager reads it through
     * getLayoutDimension to restore the collapsed icon.
     */
    private final ViewHolder viewHolder = new ViewHolder();
    private HnProcessHelper processHelper;
    /**
     * Screen height in pixels seen at the previous hasCrossedHeightThreshold call; it starts at 0.
     */
    private int lastScreenHeight;
    /**
     * Set by onSizeChanged when the width changes and consumed by the next dispatchDraw.
     */
    private boolean pendingLayout = false;
    /**
     * Set when the width crosses the 260dp breakpoint and cleared by updateStartMargin, so the
     * margin is updated once for each crossing.
     */
    private boolean crossedThreshold = false;

    /**
     * 组件模板布局的ViewHolder，维护布局中的view id和左侧icon布局的宽高大小。
     */
    public static class ViewHolder {
        /**
         * 左侧icon的id。
         */
        public static final int iconId = R.id.hwlistpattern_icon;

        /**
         * 主标题的id。
         */
        public static final int titleId = R.id.hwlistpattern_title;

        /**
         * 按钮的id。
         */
        public static final int buttonId = R.id.hwlistpattern_button;

        /**
         * 主文本的id。
         */
        public static final int text1Id = R.id.hwlistpattern_text1;

        /**
         * 副文本的id。
         */
        public static final int text2Id = R.id.hwlistpattern_text2;

        /**
         * 右侧文本的id。
         */
        public static final int textRightId = R.id.hwlistpattern_text_right;

        /**
         * 第二行右侧文本的id。
         */
        public static final int text2RightId = R.id.hwlistpattern_text2_right;

        /**
         * 副标题的id。
         */
        public static final int summaryId = R.id.hwlistpattern_summary;

        /**
         * 竖线辅助线的id。
         */
        public static final int guideVerticalId = R.id.hwlistpattern_guide_vertical;

        private int layoutWidth;
        private int layoutHeight;

        /**
         * Stores the declared params width and height, which are used as-is later, including
         * negative wrap or match constants.
         */
        private void saveLayoutSize(View icon) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            layoutWidth = params.width;
            layoutHeight = params.height;
        }
    }

    /**
     * 构造函数，初始化处理代理对象。
     *
     * @param context 传递给父类的 context
     * @param attrs 传递给父类的attrs
     */
    public HnMoveSupportLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数，初始化处理代理对象。
     *
     * @param context 传递给父类的 context
     * @param attrs 传递给父类的attrs
     * @param defStyleAttr 传递给父类的 defStyleAttr
     */
    public HnMoveSupportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 1. 初始化属性
        readAttributes(context, attrs);
    }

    /**
     * 通过约束布局参数管理器的类型和更新是否隐藏左侧icon参数，创建处理代理对象。
     *
     * @param patternType 当前组件模板的类型
     * @param hideLeftIcon 是否隐藏左侧icon
     */
    private void initProcessHelper(int patternType, boolean hideLeftIcon) {
        // Builds the helper only once, so a later call keeps the first pattern type and icon flag.
        if (processHelper == null) {
            HnProcessHelper.Builder builder = new HnProcessHelper.Builder();
            builder.setLayoutParamsManager(new HnConstraintLayoutParamsManager(patternType, hideLeftIcon));
            processHelper = builder.build();
        }
    }

    /**
     * 解析AttributeSet的属性。
     *
     * @param context 传递给父类的 context
     * @param attrs 传递给父类的attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HnMoveSupportLayout);
        boolean isHideLeftIcon = attributes.getBoolean(R.styleable.HnMoveSupportLayout_hnIsHideLeftIcon, false);
        // A missing pattern type gives 0, which the params manager treats as unknown and does not
        // rearrange.
        int patternType = attributes.getInteger(R.styleable.HnMoveSupportLayout_hnPatternType, 0);
        initProcessHelper(patternType, isHideLeftIcon);
        attributes.recycle();
    }

    private void updateLeftIconVisibility(View icon, boolean isHideLeftIcon) {
        // Hides the icon only when the helper reports the expanded state and hiding is requested,
        // matching the rule in updateLeftIconLayout.
        icon.setVisibility(processHelper.isExpanded() && isHideLeftIcon ? View.GONE : View.VISIBLE);
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public View findHelperView(int viewHolderId) {
        return getViewById(viewHolderId);
    }

    @Override
    public void setVerticalPadding(int cornerResId) {
        int corner = getResources().getDimensionPixelSize(cornerResId);
        setPadding(getPaddingLeft(), corner, getPaddingRight(), corner);
    }

    @Override
    public boolean isSmallScreen() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenHeight = displayMetrics.heightPixels;
        // For example, at density 2 the threshold is 960 px, so a screen 900 px tall counts as
        // small.
        float thresholdHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480.0F, displayMetrics);
        return screenHeight < thresholdHeight;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Gives the helper a chance to react before each draw pass.
        processHelper.onLayoutChanged();
        if (pendingLayout) {
            // After a width change the current frame is not drawn; the helper refreshes its state
            // and invalidate schedules another pass in which the children are drawn with the new
            // layout.
            pendingLayout = false;
            processHelper.refreshState();
            invalidate();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean hasTextOverflow() {
        if (processHelper.isExpanded()) {
            // 已展开时直接视为溢出
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (!(v instanceof TextView) || v.getVisibility() == View.GONE) {
                continue;
            }
            TextView textView = (TextView) v;
            // Text that wraps onto a second line is treated the same as clipped text.
            if (textView.getLineCount() > 1) {
                return true;
            }
            Layout layout = textView.getLayout();
            if (layout == null) {
                // Before a layout exists, overflow is judged by comparing the measured width of
                // the whole text with the view's current width.
                float textWidth = textView.getPaint().measureText(textView.getText().toString());
                if (textWidth > textView.getWidth()) {
                    return true;
                }
            } else if (layout.getEllipsisCount(0) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasCrossedHeightThreshold() {
        float thresholdHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480.0F,
                getResources().getDisplayMetrics());
        int oldHeight = lastScreenHeight;
        // Updates the stored height before comparing, so each call compares against the previous
        // call; the first call compares against 0 and so reports a crossing on any screen that is
        // not small.
        lastScreenHeight = getResources().getDisplayMetrics().heightPixels;
        return (!isSmallScreen() && oldHeight < thresholdHeight)
                || (isSmallScreen() && oldHeight >= thresholdHeight);
    }

    @Override
    public void updateStartMargin(boolean isExpanded) {
        if (!crossedThreshold) {
            return;
        }
        // Cleared before the null checks, so a layout without an icon or title still consumes the
        // crossing.
        crossedThreshold = false;
        View icon = getViewById(ViewHolder.iconId);
        if (icon == null) {
            HnLogger.info("HnMoveSupportLayout", "The layout template don't contains a left icon.");
            return;
        }
        View title = getViewById(ViewHolder.titleId);
        if (title == null) {
            // Patterns without a title use text1 as the first text column.
            title = getViewById(ViewHolder.text1Id);
        }
        if (title == null) {
            return;
        }
        ViewGroup.LayoutParams params1 = title.getLayoutParams();
        if (!(params1 instanceof LayoutParams)) {
            HnLogger.warning("HnMoveSupportLayout", "the layoutParams is not a Constraint LayoutParams.");
            return;
        }
        Resources resources = getResources();
        LayoutParams titleLayoutParams = (LayoutParams) params1;
        titleLayoutParams.setMarginStart(
                resources.getDimensionPixelSize(isExpanded ? R.dimen.hwlistpattern_padding_l
                        : R.dimen.hwlistpattern_margin_l));
        titleLayoutParams.goneStartMargin = 0;
        title.setLayoutParams(params1);
    }

    @Override
    public void setPatternMinHeight(int patternType) {
        int minHeightDp;
        switch (patternType) {
            case 1:
                minHeightDp = 48;
                break;
            case 2:
                minHeightDp = 64;
                break;
            case 3:
                minHeightDp = 96;
                break;
            default:
                // Other pattern types leave the current minimum height unchanged.
                return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dp =  TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, minHeightDp, displayMetrics);
        // For example, type 2 at density 3 gives 64 dp, or 192 px.
        setMinHeight((int) dp);
    }

    @Override
    public int getLayoutDimension(boolean isWidth) {
        return isWidth ? viewHolder.layoutWidth : viewHolder.layoutHeight;
    }

    @Override
    public boolean isNarrowWidth() {
        float widthThresholdInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260.0F,
                getResources().getDisplayMetrics());
        // For example, at density 3 any width below 780 px counts as narrow.
        return (float) getWidth() < widthThresholdInPixels;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        processHelper.attach(this, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the helper's references before the detach proceeds, so it does not hold this
        // layout while it is out of a window.
        processHelper.attach(null, null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Height-only changes do not start a re-layout pass.
        if (newWidth == oldWidth) {
            return;
        }
        pendingLayout = true;
        float thresholdWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260.0F,
                getResources().getDisplayMetrics());
        // A crossing in either direction counts, e.g. at density 3 a change from 800 px to 700 px
        // wide crosses 780 px; changes on the same side of 780 px do not.
        if (newWidth < thresholdWidth && oldWidth >= thresholdWidth
                || newWidth >= thresholdWidth && oldWidth < thresholdWidth) {
            crossedThreshold = true;
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        // Only the left icon's size is recorded, and this happens when the icon is added to the
        // layout.
        if (view.getId() == ViewHolder.iconId) {
            viewHolder.saveLayoutSize(view);
        }
    }

    /**
     * 设置左侧icon是否隐藏显示，仅外部使用。
     *
     * @param isHideLeftIcon 组件是否隐藏左侧icon
     */
    public void setHideLeftIcon(final boolean isHideLeftIcon) {
        // Visibility is updated only when the helper reports that the hide flag was applied.
        if (processHelper.applyState(isHideLeftIcon)) {
            View icon = getViewById(ViewHolder.iconId);
            if (icon == null) {
                HnLogger.info("HnMoveSupportLayout", "The layout does not contains a left icon.");
                return;
            }
            // 通过post延迟更新左侧icon的可见性
            post(() -> updateLeftIconVisibility(icon, isHideLeftIcon));
        }
    }
}
