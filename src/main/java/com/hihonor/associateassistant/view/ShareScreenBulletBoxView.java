/*
 * Controls the overlay views of a screen-share layout: a network warning and three channel-switch
 * views (warning, switching progress, success). The channel-switch views take priority. Showing
 * any of them hides the network warning, and the network warning is refused while any of them is
 * visible. updateChannelSwitchViews maps string message types onto those views. updateSize must
 * run before the switching box is laid out, since it fills in the width and margins that
 * refreshOrientation applies.
 */
package com.hihonor.associateassistant.view;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.FrameAnimation;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class ShareScreenBulletBoxView {
    private static final String TAG = "ShareScreenBulletBoxView";

    private HwTextView networkWarningView;

    private RelativeLayout channelWarningView;

    private HwTextView channelSwitchWarningText;

    private LinearLayout channelSwitchWarningCancel;

    private RelativeLayout channelSwitchingView;

    private HwTextView channelSwitchSuccessView;

    private RelativeLayout switchingBoxView;

    private RelativeLayout parentView;

    private ImageView switchLoadingView;

    /**
     * Last orientation given to refreshOrientation; reused when the switching view is shown again.
     */
    private int orientation;

    /**
     * These four stay 0 until updateSize runs, so calling refreshOrientation before that gives the
     * switching box zero width and zero margin.
     */
    private int portraitBottomMargin;

    private int landscapeBottomMargin;

    private int switchingBoxWidth;

    private int switchingBoxHeight;

    /**
     * Every view is looked up once here, so the parent must already hold the expected ids.
     */
    public ShareScreenBulletBoxView(RelativeLayout view) {
        parentView = view;
        findViews();
    }

    private void hideNetworkWarningView() {
        if (networkWarningView != null && networkWarningView.getVisibility() == View.VISIBLE) {
            networkWarningView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        if (parentView == null) {
            AaLog.error(TAG, "mParentView is null");
            return;
        }
        networkWarningView = parentView.findViewById(R.id.network_warning_view);
        channelWarningView = parentView.findViewById(R.id.channel_switch_warning_information_view);
        channelSwitchWarningText = parentView.findViewById(R.id.channel_switch_warning_text);
        channelSwitchWarningCancel = parentView.findViewById(R.id.channel_switch_warning_cancel);
        channelSwitchingView = parentView.findViewById(R.id.channel_switching_view);
        channelSwitchSuccessView = parentView.findViewById(R.id.switch_channel_success_view);
        // loading and switching_box are looked up inside the switching view, not in the parent.
        switchLoadingView = channelSwitchingView.findViewById(R.id.loading);
        switchingBoxView = channelSwitchingView.findViewById(R.id.switching_box);
    }

    private boolean isChannelSwitchViewShowing() {
        // True while any channel-switch view is visible; used to keep the network warning from
        // covering them.
        return isSwitchingViewShowing() || isWarningViewShowing() || isSuccessViewShowing();
    }

    private boolean isSwitchingViewShowing() {
        return channelSwitchingView != null && channelSwitchingView.getVisibility() == View.VISIBLE;
    }

    private boolean isWarningViewShowing() {
        return channelWarningView != null && channelWarningView.getVisibility() == View.VISIBLE;
    }

    private boolean isSuccessViewShowing() {
        return channelSwitchSuccessView != null && channelSwitchSuccessView.getVisibility() == View.VISIBLE;
    }

    private void startLoadingAnimation() {
        if (switchLoadingView == null) {
            AaLog.error(TAG, "mSwitchLoadingView is null");
            return;
        }
        AaLog.debug(TAG, "switch channel loading animate start");
        // Clearing first keeps a second start from stacking on an animation already running.
        switchLoadingView.clearAnimation();
        // The frame list comes from the switch_channel_loading_animate array, and 30 and true are
        // passed to FrameAnimation.
        new FrameAnimation(switchLoadingView,
                CommonUtils.getAnimationResIds(R.array.switch_channel_loading_animate),
                30, true).start();
    }

    public void stopLoadingAnimation() {
        if (switchLoadingView == null) {
            AaLog.error(TAG, "mSwitchLoadingView is null");
            return;
        }
        // Only clears the animation; visibility is left to updateChannelSwitchingView.
        switchLoadingView.clearAnimation();
    }

    public void refreshOrientation(int orientation) {
        if (switchingBoxView == null) {
            AaLog.error(TAG, "mSwitchingBoxView is null");
            return;
        }
        this.orientation = orientation;
        AaLog.info(TAG, "refreshOrientation :{}", orientation);
        ViewGroup.LayoutParams params = switchingBoxView.getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) {
            AaLog.error(TAG, "params is not instanceof RelativeLayout.LayoutParams");
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        // An orientation other than landscape or portrait leaves the bottom margin unchanged, but
        // the width is still applied below.
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.bottomMargin = landscapeBottomMargin;
        } else if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.bottomMargin = portraitBottomMargin;
        } else {
            AaLog.error(TAG, "invalid orientation :" + this.orientation);
        }
        layoutParams.width = switchingBoxWidth;
        switchingBoxView.setLayoutParams(layoutParams);
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (listener == null) {
            AaLog.error(TAG, "listener is null");
            return;
        }
        // Both targets must exist; otherwise neither gets the listener, so tapping the text and
        // tapping the cancel area always behave the same.
        if (channelSwitchWarningText == null || channelSwitchWarningCancel == null) {
            AaLog.info(TAG, "get null obj, mChannelSwitchWarningText is {}, mChannelSwitchWarningCancel is {}",
                    channelSwitchWarningText, channelSwitchWarningCancel);
            return;
        }
        channelSwitchWarningText.setOnClickListener(listener);
        channelSwitchWarningCancel.setOnClickListener(listener);
    }

    public void updateSize(int width, int height) {
        // Uses the shorter side, so the result does not depend on the current rotation.
        if (width >= height) {
            width = height;
        }
        switchingBoxHeight = Environment.getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.switching_box_height);
        int margin = Environment.getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.switching_box_margin_horizontal);
        // Example: width 1080, height 2340, margin 24, box height 200 gives box width 1080 - 48 =
        // 1032, portrait margin 24, and landscape margin (1080 - 200) / 2 = 440, which centres the
        // box across the short side.
        switchingBoxWidth = width - 2 * margin;
        portraitBottomMargin = margin;
        landscapeBottomMargin = (width - switchingBoxHeight) / 2;
        AaLog.debug(TAG, "mPortraitBottomMargin:{}, mLandscapBottomMargin: {}",
                margin, landscapeBottomMargin);
    }

    public void updateChannelSwitchSuccessView(boolean isShow) {
        AaLog.info(TAG, "updateChannelSwitchSuccessView isShow : {}", isShow);
        if (channelSwitchSuccessView == null) {
            AaLog.error(TAG, "mChannelSwitchSuccessView is null");
            return;
        }
        // The network warning is hidden even when isShow is false.
        if (networkWarningView != null) {
            networkWarningView.setVisibility(View.GONE);
        }
        if (isShow) {
            AaLog.info(TAG, "mChannelSwitchSuccessView set visible");
            hideNetworkWarningView();
            channelSwitchSuccessView.setVisibility(View.VISIBLE);
        } else {
            channelSwitchSuccessView.setVisibility(View.GONE);
        }
    }

    public void updateChannelSwitchViews(String type) {
        if (TextUtils.isEmpty(type)) {
            AaLog.error(TAG, "type is null or empty");
            return;
        }
        AaLog.debug(TAG, "updateChannelSwitchViews type:{}", type);
        // Unknown types are ignored. SWITCH_ACK swaps the warning for the progress view;
        // SWITCH_FINISH only hides the success view and leaves the other views as they are.
        switch (type) {
            case "NOTIFY_TO_SWITCH":
                updateChannelSwitchWarningView(true);
                break;
            case "SWITCH_NACK":
                updateChannelSwitchWarningView(false);
                break;
            case "SWITCH_ACK":
                updateChannelSwitchWarningView(false);
                updateChannelSwitchingView(true);
                break;
            case "SWITCH_FINISH":
                updateChannelSwitchSuccessView(false);
                break;
            default:
                break;
        }
    }

    public void updateChannelSwitchWarningView(boolean isShow) {
        AaLog.info(TAG, "updateChannelSwitchWarningView isShow : {}", isShow);
        if (channelWarningView == null) {
            AaLog.error(TAG, "mChannelWarningView is null");
            return;
        }
        if (!isShow) {
            channelWarningView.setVisibility(View.GONE);
            return;
        }
        // A repeated notify does nothing once the warning is up, and the warning never covers an
        // active switching view.
        if (channelWarningView.getVisibility() == View.VISIBLE || isSwitchingViewShowing()) {
            return;
        }
        AaLog.info(TAG, "mChannelWarningView set visible");
        hideNetworkWarningView();
        channelWarningView.setVisibility(View.VISIBLE);
    }

    public void updateChannelSwitchingView(boolean isShow) {
        AaLog.info(TAG, "updateChannelSwitchingView isShow : {}", isShow);
        if (channelSwitchingView == null) {
            AaLog.error(TAG, "mChannelSwitchingView is null");
            return;
        }
        if (isShow) {
            AaLog.info(TAG, "mChannelSwitchingView set visible");
            hideNetworkWarningView();
            // Re-applies the stored orientation so the box uses the latest size from updateSize
            // before it becomes visible.
            refreshOrientation(orientation);
            channelSwitchingView.setVisibility(View.VISIBLE);
            startLoadingAnimation();
        } else {
            channelSwitchingView.setVisibility(View.GONE);
        }
    }

    public void updateNetworkWarningView(boolean isShow) {
        AaLog.info(TAG, "updateNetworkWarningView isShow:{}", isShow);
        // Only a show request is blocked by the channel-switch views; a hide request always goes
        // through.
        if (isShow && isChannelSwitchViewShowing()) {
            AaLog.debug(TAG, "is showing channel switch views, not show net work view.");
            return;
        }
        if (networkWarningView == null) {
            AaLog.error(TAG, "mNetworkWarningView is null");
            return;
        }
        networkWarningView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
