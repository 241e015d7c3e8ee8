/*
 * Shows a short tip in a bubble popup next to an anchor view, with the bubble layout and position
 * chosen by the side bar's edge. showTips reads the edge from PcStateManager, or forces RIGHT for
 * the extend tip. createBubbleView inflates the matching layout and fills in the text,
 * setContentView installs it, and showAtAnchor then measures that content to compute the drop-down
 * offsets. The popup is focusable and closes on an outside touch.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.pcactivity.PcStateManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.model.SideBarState;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 悬浮球气泡提示窗类。
 */

public class BubblePopupWindow extends HwPopupWindow {
    /**
     * Stays null when the constructor gets a null context. showTips then logs an error and shows
     * nothing.
     */
    private Context context;
    private int offsetX;
    private int offsetY;

    /**
     * 悬浮球气泡提示窗类初始化
     *
     * @param context 应用主界面上上下文
     */
    public BubblePopupWindow(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 必须添加，否则点击外部不可以消失
        this.setFocusable(true);
        //设置窗体可触摸
        this.setTouchable(true);
        //设置可以点击外部消失
        this.setOutsideTouchable(true);
    }

    /**
     * Returns null only for a null state. RIGHT, LEFT and TOP each have their own layout, and
     * every other value, including BOTTOM, gets the bottom layout. Each of these layouts must
     * contain tip_text_view, which receives the text.
     */
    @Nullable
    private View createBubbleView(String tipsText, SideBarState sideBarState) {
        AaLog.info("BubblePopupWindow", "set PopupView background basis sideBarState:{}", sideBarState);
        View bubbleView = null;
        if (sideBarState == null) {
            return bubbleView;
        }
        switch (sideBarState) {
            case RIGHT:
                bubbleView = LayoutInflater.from(context).inflate(R.layout.bubble_view_right, null);
                break;
            case LEFT:
                bubbleView = LayoutInflater.from(context).inflate(R.layout.bubble_view_left, null);
                break;
            case TOP:
                bubbleView = LayoutInflater.from(context).inflate(R.layout.bubble_view_top, null);
                break;
            default:
                bubbleView = LayoutInflater.from(context).inflate(R.layout.bubble_view_bottom, null);
                break;
        }
        HwTextView hwTextView = bubbleView.findViewById(R.id.tip_text_view);
        // 设置透明度为0.8
        bubbleView.setAlpha(0.8f);
        hwTextView.setText(tipsText);
        return bubbleView;
    }

    private int getContentHeight() {
        View contentView = getContentView();
        if (contentView != null) {
            // measure(0, 0) passes an UNSPECIFIED spec, so the content reports its natural wrap
            // size even before the popup is shown. It measures whatever content is currently set,
            // so the new bubble must be installed first.
            contentView.measure(0, 0);
            int contentViewHeight = contentView.getMeasuredHeight();
            return contentViewHeight;
        }
        return 0;
    }

    private int getContentWidth() {
        View contentView = getContentView();
        if (contentView != null) {
            contentView.measure(0, 0);
            int contentViewWidth = contentView.getMeasuredWidth();
            return contentViewWidth;
        }
        return 0;
    }

    /**
     * Offsets are relative to the anchor's bottom-left corner, where showAsDropDown places the
     * popup. RIGHT and LEFT put the bubble beside the anchor, centred vertically. For example,
     * with a 100 px anchor and a 60 px bubble, offsetY = -(100 + (60 - 100) / 2) = -80, so the
     * bubble starts 20 px below the anchor's top. TOP and BOTTOM centre the bubble horizontally
     * and move it below or above the anchor by the top margin.
     */
    private void showAtAnchor(View anchor, SideBarState sideBarState) {
        AaLog.info("BubblePopupWindow", "set PopupWindow location basis sideBarState:{}", sideBarState);
        offsetX = 0;
        offsetY = 0;

        if (sideBarState == null) {
            return;
        }
        switch (sideBarState) {
            case RIGHT:
                offsetX = -(getContentWidth() + context.getResources().
                    getDimensionPixelSize(R.dimen.pc_sidebar_tips_land_margin));
                offsetY = -(anchor.getHeight() + (getContentHeight() - anchor.getHeight()) / 2);
                break;
            case LEFT:
                offsetX = anchor.getWidth() + context.getResources().
                    getDimensionPixelSize(R.dimen.pc_sidebar_tips_land_margin);
                offsetY = -(anchor.getHeight() + (getContentHeight() - anchor.getHeight()) / 2);
                break;
            case TOP:
                offsetX = -((getContentWidth() - anchor.getWidth()) / 2);
                offsetY = context.getResources().getDimensionPixelSize(R.dimen.pc_sidebar_tips_top_margin);
                break;
            case BOTTOM:
                offsetX = -((getContentWidth() - anchor.getWidth()) / 2);
                offsetY = -(anchor.getHeight() + getContentHeight() +
                    context.getResources().getDimensionPixelSize(R.dimen.pc_sidebar_tips_top_margin));
                break;
            // Any other state leaves both offsets at zero, so the bubble still opens directly
            // below the anchor.
            default:
                break;
        }
        AaLog.info("BubblePopupWindow", "offsetX:{}, offsetY:{}", offsetX, offsetY);
        showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 显示悬浮球tips
     *
     * @param anchor      指定悬浮窗体显示的位置
     * @param tipsText    提示文字
     * @param isExtendTip 扩展按钮是否需要特殊提示
     */
    public void showTips(View anchor, String tipsText, boolean isExtendTip) {
        if (anchor == null || TextUtils.isEmpty(tipsText) || context == null) {
            AaLog.error("BubblePopupWindow", "basis view or tipsText is null");
            return;
        }
        // set view background
        SideBarState sideBarState = PcStateManager.getInstance().getSideBarState();
        // The extend tip always uses the right-hand bubble and position, whatever edge the side
        // bar is on.
        if (isExtendTip) {
            sideBarState = SideBarState.RIGHT;
        }
        View bubbleView = createBubbleView(tipsText, sideBarState);

        // set bubbleView layout
        if (bubbleView != null) {
            setContentView(bubbleView);
            showAtAnchor(anchor, sideBarState);
        }
    }


}
