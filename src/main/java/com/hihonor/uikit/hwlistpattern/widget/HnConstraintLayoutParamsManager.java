/*
 * Rearranges the ConstraintLayout constraints, margins, gravity and sizes of a list item's
 * children between a collapsed side-by-side layout and an expanded stacked layout. The pattern
 * type fixed at construction decides which child views are touched. All view lookups, the context
 * and the icon's original size come from the HnConstraintHelper given to setHelper. A helper must
 * be set before any layout method runs. applyPatternLayout is the entry point: it picks the
 * per-view update methods for the pattern, and each method writes new params back with
 * setLayoutParams so the parent re-lays out.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;

import com.hihonor.uikit.hwlistpattern.R;
import com.hihonor.uikit.hwlistpattern.widget.HnMoveSupportLayout.ViewHolder;

/**
 * 对图标在碰撞状态下的布局参数设置。
 */
public class HnConstraintLayoutParamsManager {
    /**
     * Pattern number from 1 to 8; any other value makes applyPatternLayout do nothing and
     * getLayoutVariant return 0.
     */
    private final int mPatternType;
    /**
     * Taken from the helper in setHelper; it stays null until a non-null helper is set.
     */
    private Context mContext;
    private HnConstraintHelper mHelper;
    /**
     * Read by updateLeftIconLayout, which hides the icon only in the expanded state when this is
     * true.
     */
    private boolean mIsHideLeftIcon;

    /**
     * 构造函数。
     *
     * @param patternType patternType
     * @param hideLeftIcon hideLeftIcon
     */
    public HnConstraintLayoutParamsManager(int patternType, boolean hideLeftIcon) {
        mPatternType = patternType;
        mIsHideLeftIcon = hideLeftIcon;
    }

    /**
     * 给外部提供layout处理功能调用的接口。
     *
     * @param isExpanded 碰撞状态
     */
    public void applyPatternLayout(boolean isExpanded) {
        // The context is also set only through a non-null helper, so this single check guards both
        // fields for the private update methods.
        if (mHelper == null) {
            return;
        }
        // For example, type 5 has no title, so it rearranges text1/text2 instead, while type 7
        // moves its button under the summary in place of a right text.
        switch (mPatternType) {
            case 1:
            case 2:
            case 6:
                updateTitleLayout(isExpanded);
                updateRightTextLayout(isExpanded);
                break;
            case 3:
            case 4:
                updateLeftIconLayout(isExpanded);
                updateTitleLayout(isExpanded);
                updateRightTextLayout(isExpanded);
                break;
            case 5:
                updateLeftIconLayout(isExpanded);
                updateText1Layout(isExpanded);
                updateRightTextLayout(isExpanded);
                break;
            case 7:
                updateLeftIconLayout(isExpanded);
                updateTitleLayout(isExpanded);
                applySummaryLayout(isExpanded);
                break;
            case 8:
                updateText1Layout(isExpanded);
                updateRightTextLayout(isExpanded);
                break;
            default:
                break;
        }
    }

    /**
     * 版式八下根据碰撞状态设置文本的上下边距。
     *
     * @param isExpanded 碰撞状态
     * @param cornerResId 文本控件与控件边缘距离的dimen资源id
     */
    public void applyVerticalMargins(boolean isExpanded, int cornerResId) {
        // Unlike applyPatternLayout, this does not check mHelper, so setHelper must already have
        // been called with a non-null helper.
        if (mPatternType != 8) {
            return;
        }
        Resources resources = mContext.getResources();
        View text1 = mHelper.findHelperView(ViewHolder.text1Id);
        MarginLayoutParams layoutParams = (MarginLayoutParams) text1.getLayoutParams();
        // The top gap above text1 is the same in both states, because text1 is always the first
        // row.
        layoutParams.topMargin = resources.getDimensionPixelSize(cornerResId);
        text1.setLayoutParams(text1.getLayoutParams());

        View text2 = mHelper.findHelperView(ViewHolder.text2Id);
        layoutParams = (MarginLayoutParams) text2.getLayoutParams();
        // In the expanded state textRight becomes the last row below text2, so the bottom gap
        // moves from text2 to textRight; collapsed, text2 keeps it and textRight gets 0.
        layoutParams.bottomMargin = isExpanded ? 0 : resources.getDimensionPixelSize(cornerResId);
        text2.setLayoutParams(text2.getLayoutParams());

        View textRight = mHelper.findHelperView(ViewHolder.textRightId);
        layoutParams = (MarginLayoutParams) textRight.getLayoutParams();
        layoutParams.bottomMargin = isExpanded ? resources.getDimensionPixelSize(cornerResId) : 0;
        textRight.setLayoutParams(textRight.getLayoutParams());
    }

    /**
     * 判断是否是版式八。
     *
     * @return 当前版式是否是版式八
     */
    public boolean isNotTypeEight() {
        return mPatternType != 8;
    }

    /**
     * 判断是否是版式七。
     *
     * @return 当前版式是否是版式七
     */
    public boolean isTypeSeven() {
        return mPatternType == 7;
    }

    /**
     * 获取当前版式在给定碰撞状态下对应的数值。
     *
     * @param isExpanded 碰撞状态
     * @return 对应的数值，未知版式返回0
     */
    public int getLayoutVariant(boolean isExpanded) {
        // Maps pattern and state to a small number, e.g. type 6 gives 3 when expanded and 1 when
        // collapsed, and type 7 gives 3 or 2.
        switch (mPatternType) {
            case 1:
            case 2:
            case 3:
            case 4:
                return isExpanded ? 2 : 1;
            case 5:
            case 7:
            case 8:
                return isExpanded ? 3 : 2;
            case 6:
                return isExpanded ? 3 : 1;
            default:
                return 0;
        }
    }

    /**
     * 给外部提供设置Helper的接口。
     *
     * @param helper helper
     */
    public void setHelper(@Nullable HnConstraintHelper helper) {
        mHelper = helper;
        if (mHelper != null) {
            // Caches the host context so that resources can be read without going back to the
            // helper each time.
            mContext = mHelper.getHostContext();
        }
    }

    /**
     * 更新左侧icon是否隐藏标志位。
     *
     * @param isHideLeftIcon 组件是否隐藏左侧icon
     * @return 标志位值是否改变
     */
    public boolean updateHideLeftIcon(boolean isHideLeftIcon) {
        // Returns true only when the flag actually changes, so callers can skip work when the same
        // value is set again.
        if (mIsHideLeftIcon != isHideLeftIcon) {
            mIsHideLeftIcon = isHideLeftIcon;
            return true;
        }
        return false;
    }

    /**
     * Collapsed: the button sits at the parent's top and end, right after the title with a
     * horizontal gap, and the summary reaches the parent bottom. Expanded: the button drops below
     * the summary at the title's start with a top margin, and the summary is bottomed to the
     * button's top instead. Each constraint that is not used in a state is set to UNSET, so the
     * two states never leave conflicting anchors behind.
     */
    private void applySummaryLayout(boolean isExpanded) {
        View summaryView = mHelper.findHelperView(ViewHolder.summaryId);
        if (summaryView != null) {
            LayoutParams summaryParams = (LayoutParams) summaryView.getLayoutParams();
            summaryParams.bottomToTop = isExpanded ? ViewHolder.buttonId : UNSET;
            summaryParams.bottomToBottom = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            summaryView.setLayoutParams(summaryParams);
        }
        View buttonFrame = mHelper.findHelperView(ViewHolder.buttonId);
        if (buttonFrame != null) {
            LayoutParams buttonParams = (LayoutParams) buttonFrame.getLayoutParams();
            buttonParams.topToTop = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            buttonParams.startToEnd = isExpanded ? UNSET : ViewHolder.titleId;
            buttonParams.startToStart = isExpanded ? ViewHolder.titleId : UNSET;
            buttonParams.topToBottom = isExpanded ? ViewHolder.summaryId : UNSET;
            Resources resources = mContext.getResources();
            buttonParams.setMarginStart(
                    isExpanded ? 0 : resources.getDimensionPixelSize(R.dimen.magic_dimens_text_horizontal));
            buttonParams.topMargin =
                    isExpanded ? resources.getDimensionPixelSize(R.dimen.hwlistpattern_padding_m) : 0;
            buttonParams.endToEnd = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            buttonFrame.setLayoutParams(buttonParams);
        }
    }

    private void updateRightTextLayout(boolean isExpanded) {
        Resources resources = mContext.getResources();
        View textRight = mHelper.findHelperView(ViewHolder.textRightId);
        // The instanceof test also skips a missing view, since it is false for null.
        if (textRight instanceof TextView) {
            ((TextView) textRight).setGravity(isExpanded ? Gravity.START : Gravity.END);
            LayoutParams textRightParams = (LayoutParams) textRight.getLayoutParams();
            textRightParams.topToTop = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            // Types 5 and 8 have no title, so the expanded right text aligns under text2 and
            // starts at text1; the other types anchor it to the title.
            if (mPatternType != 5 && mPatternType != 8) {
                textRightParams.startToStart = isExpanded ? ViewHolder.titleId : ViewHolder.guideVerticalId;
                textRightParams.topToBottom = isExpanded ? ViewHolder.titleId : UNSET;
            } else {
                textRightParams.startToStart = isExpanded ? ViewHolder.text1Id : ViewHolder.guideVerticalId;
                textRightParams.topToBottom = isExpanded ? ViewHolder.text2Id : UNSET;
            }
            // Collapsed, the right text starts at the vertical guide with a horizontal gap and
            // gravity END; expanded, it starts flush with the left text column, one vertical gap
            // below it, with gravity START.
            textRightParams.setMarginStart(
                    isExpanded ? 0 : resources.getDimensionPixelSize(R.dimen.magic_dimens_text_horizontal));
            textRightParams.topMargin =
                    isExpanded ? resources.getDimensionPixelSize(R.dimen.magic_dimens_text_vertical) : 0;
            textRight.setLayoutParams(textRightParams);
        }
        View text2Right = mHelper.findHelperView(ViewHolder.text2RightId);
        if (text2Right instanceof TextView) {
            ((TextView) text2Right).setGravity(isExpanded ? Gravity.START : Gravity.END);
        }
    }

    private void updateText1Layout(boolean isExpanded) {
        View text1 = mHelper.findHelperView(ViewHolder.text1Id);
        if (text1 != null) {
            LayoutParams params = (LayoutParams) text1.getLayoutParams();
            // Collapsed, text1 stops at the vertical guide to leave room for the right text;
            // expanded, it may extend to the right text's end.
            params.endToEnd = isExpanded ? ViewHolder.textRightId : ViewHolder.guideVerticalId;
            text1.setLayoutParams(params);
        }
        View text2 = mHelper.findHelperView(ViewHolder.text2Id);
        if (text2 != null) {
            LayoutParams params = (LayoutParams) text2.getLayoutParams();
            // Expanded, text2 is bottomed to the top of textRight, which stacks the right text
            // beneath the left column; collapsed, text2 is bottomed to the parent again.
            params.bottomToTop = isExpanded ? ViewHolder.textRightId : UNSET;
            params.bottomToBottom = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            text2.setLayoutParams(params);
        }
    }

    private void updateTitleLayout(boolean isExpanded) {
        View title = mHelper.findHelperView(ViewHolder.titleId);
        if (title != null) {
            LayoutParams params = (LayoutParams) title.getLayoutParams();
            // In type 7 the title shares its row with the button only while collapsed; expanded,
            // the button has moved below, so the title spans to the parent end.
            if (mPatternType == 7) {
                params.endToStart = isExpanded ? UNSET : ViewHolder.buttonId;
                params.endToEnd = isExpanded ? LayoutParams.PARENT_ID : UNSET;
            } else {
                // endToStart is cleared so that it cannot compete with the endToEnd anchor set on
                // the next line.
                params.endToStart = UNSET;
                params.endToEnd = isExpanded ? ViewHolder.textRightId : ViewHolder.guideVerticalId;
                params.bottomToBottom = isExpanded ? UNSET : LayoutParams.PARENT_ID;
                params.bottomToTop = isExpanded ? ViewHolder.textRightId : UNSET;
            }
            title.setLayoutParams(params);
        }
    }

    private void updateLeftIconLayout(boolean isExpanded) {
        Resources resources = mContext.getResources();
        View icon = mHelper.findHelperView(ViewHolder.iconId);
        if (icon != null) {
            LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
            // Only types 5 and 7 re-anchor the icon's top to the first text row when expanded,
            // instead of centring it between the parent's top and bottom; types 3 and 4 keep their
            // vertical constraints.
            if (mPatternType == 5) {
                iconParams.topToTop = isExpanded ? ViewHolder.text1Id : LayoutParams.PARENT_ID;
                iconParams.bottomToBottom = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            } else if (mPatternType == 7) {
                iconParams.topToTop = isExpanded ? ViewHolder.titleId : LayoutParams.PARENT_ID;
                iconParams.bottomToBottom = isExpanded ? UNSET : LayoutParams.PARENT_ID;
            }
            // Expanded uses the fixed 24-size dimens; collapsed restores the width and height
            // recorded by the helper when the icon was added, which may be a wrap or match
            // constant and not a pixel size.
            iconParams.width = isExpanded ? resources.getDimensionPixelSize(R.dimen.hwlistpattern_item_icon_right_width_24)
                    : mHelper.getLayoutDimension(true);
            iconParams.height = isExpanded ? resources.getDimensionPixelSize(R.dimen.hwlistpattern_item_icon_right_height_24)
                    : mHelper.getLayoutDimension(false);
            icon.setVisibility(isExpanded && mIsHideLeftIcon ? View.GONE : View.VISIBLE);
            icon.setLayoutParams(iconParams);
        }
    }
}
