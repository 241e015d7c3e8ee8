/*
 * Lays out the phone-mirror window in its normal mode, sizing the surface and bars from the
 * phone's size, orientation and navigation-bar state, and switching to full screen in landscape.
 * showScreenChangeAnim runs its callback at once, so every deferred action here (applying
 * orientation, toggling full screen, exiting on IME) happens synchronously. Phone info flows
 * through refreshScreenLayout, and FullScreenManager decides whether landscape sizing and resets
 * use full-screen geometry.
 */
package com.hihonor.associateassistant.views;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.ScreenStateChangeAnimManager.ShowScreenMarkCallback;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;

/**
 * Description: 投屏视图包
 */

public class PhoneScreenView extends PhoneScreenBaseView {
    private static final String logTag = PhoneScreenBaseView.class.getSimpleName();

    @Override
    public void updateAudioState(boolean audioPlaying, int displayId) {

    }

    /**
     * Outside an active session the source size is forced to portrait, with the shorter side as
     * width. The scale factor is fixed at 1.
     */
    @Override
    protected void updateSurfaceLayout() {
        int defaultWidth = defaultPhoneWidth;
        int defaultHeight = defaultPhoneHeight;
        if (!StateManager.getInstance().isActive()) {
            defaultWidth = Math.min(defaultPhoneWidth, defaultPhoneHeight);
            defaultHeight = Math.max(defaultPhoneWidth, defaultPhoneHeight);
        }
        surfaceView.updateSurfaceSizeOsd(configuredWidth, configuredHeight, defaultWidth, defaultHeight, 1.0F);
    }

    @Override
    protected void refreshDisplayState() {}

    @Override
    protected void measureViews(int maxSize) {
        if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            layoutPhonePortrait(maxSize);
        } else if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            layoutPhoneLandscape(maxSize);
        } else {
            AaLog.error(logTag, "wrong orientation when invoke measureViews");
        }
    }

    @Override
    protected void updateNavigationBar() {
        if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            bottomView.setVisibility(View.GONE);
            navigationBarView.setVisibility(View.VISIBLE);
            navigationBarView.setViewOrientation(displayType, navigationOffset, phoneInfo.getOrientation());
            phoneLayout.setOrientation(LinearLayout.VERTICAL);
        } else if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (FullScreenManager.isFullScreen()) {
                phoneLayout.setOrientation(LinearLayout.VERTICAL);
                navigationBarView.setViewOrientation(displayType, navigationOffset, phoneInfo.getOrientation());
                navigationBarView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
                if (displayType == 0) {
                    navigationBarView.setVisibility(View.GONE);
                    phoneLayout.setOrientation(LinearLayout.VERTICAL);
                } else {
                    navigationBarView.setVisibility(View.VISIBLE);
                    phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
            navigationBarView.setViewOrientation(displayType, navigationOffset, phoneInfo.getOrientation());
        } else {
            AaLog.error(logTag, "wrong orientation when invoke updateLayout");
        }
        applySurfaceSize();
    }

    /**
     * Full screen defers to calculateScreenParams. Otherwise maxHeight is the window width, and
     * only non-zero display types subtract the navigation offset. The surface height follows the
     * ratio: 1000 wide with a 2400x1080 phone gives 450. The hat and hidden-bar heights are then
     * added for the window.
     */
    protected void layoutPhoneLandscape(int maxHeight) {
        AaLog.info(logTag, "phoneLandscape");
        if (FullScreenManager.isFullScreen()) {
            calculateScreenParams();
        } else {
            width = maxHeight;
            if (displayType == 0) {
                configuredWidth = width;
                configuredHeight = configuredWidth * defaultPhoneHeight / (defaultPhoneWidth);
                height = configuredHeight + hatLayoutHeight + navigationBarHideHeight;
            } else {
                configuredWidth = width - navigationOffset;
                configuredHeight = configuredWidth * defaultPhoneHeight / (defaultPhoneWidth);
                height = configuredHeight + hatLayoutHeight + navigationBarHideHeight;
            }
        }
    }

    /**
     * The surface height is maxHeight minus the hat height and navigation offset, and the width
     * follows the phone ratio. For example, 2000, 120 and 100 give 1780 high, and with a 1080x2400
     * phone, 801 wide.
     */
    protected void layoutPhonePortrait(int maxHeight) {
        AaLog.info(logTag, "phonePortrait");
        height = maxHeight;
        configuredHeight = height - hatLayoutHeight - navigationOffset;
        width = configuredHeight * defaultPhoneWidth / (defaultPhoneHeight);
        configuredWidth = width;
    }

    @Override
    public void updateNavigationBarState(int navigationBarState) {
        if (screenType == navigationBarState) {
            AaLog.info(logTag, "orientation not changed, no need to update :{}", navigationBarState);
            return;
        }
        AaLog.error(logTag, "orientation changed" + navigationBarState);
        this.pendingPositionReset = true;
        this.screenType = navigationBarState;
        showScreenChangeAnim(
            new ShowScreenMarkCallback() {
                @Override
                public void onScreenMarked() {
                    exitFullScreenOrRefresh();
                }
            }
        );
    }

    @Override
    public void updateInputMethodState(boolean showIme, int displayId) {
        if (showIme) {
            if (FullScreenManager.isFullScreen()) {
                showScreenChangeAnim(
                    new ShowScreenMarkCallback() {
                        @Override
                        public void onScreenMarked() {
                            exitFullScreenAndNotify();
                        }
                    }
                );
            }
        }
    }

    @Override
    public void onScreenPaused() {
        showScreenChangeAnim(
            new ShowScreenMarkCallback() {
                @Override
                public void onScreenMarked() {
                    toggleFullScreen();
                }
            }
        );
    }

    @Override
    public void onScreenReset() {
        if (FullScreenManager.isFullScreen()) {
            if (distributedGuideView != null && distributedGuideView.getVisibility() == View.VISIBLE) {
                distributedGuideView.setFullScreen(false);
            }
            FullScreenManager.ShareScreenScene scene = FullScreenManager.exitFullScreen();
            if (scene != null) {
                AaLog.info(logTag, "exitFullScreen, x:{}, y:{}", scene.getPosX(), scene.getPosY());
                windowLayoutParams.x = scene.getPosX();
                windowLayoutParams.y = scene.getPosY();
                refreshPhoneLayout();
                StateManager.getInstance().setPosition(windowLayoutParams.x, windowLayoutParams.y);
                if (this.pendingPositionReset) {
                    StateManager.getInstance().updatePosition(screenType);
                    pendingPositionReset = false;
                }
                updateActivityBounds(true);
            }
            BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.OSD_NORMAL_EXIT_FULL_SCREEN);
        }
    }

    @Override
    public void showScreenChangeAnim(ShowScreenMarkCallback showScreenMarkCallback) {
        if (showScreenMarkCallback == null) {
            return;
        }
        showScreenMarkCallback.onScreenMarked();
    }

    @Override
    public void onPhoneInfoLoaded(PhoneInfoLiveData.PhoneInfo info) {
        if (info == null) {
            return;
        }
        if (phoneInfo == null) {
            return;
        }
        phoneInfo.setOrientation(info.getOrientation());
        phoneInfo.setWidth(info.getWidth());
        phoneInfo.setHeight(info.getHeight());
        defaultPhoneWidth = info.getWidth();
        defaultPhoneHeight = info.getHeight();
        refreshScreenLayout(screenOrientation != info.getOrientation());
        AaLog.info(logTag, "update foldable device info, width {}, height, {}, isLandscape, {}",
            info.getWidth(), info.getHeight(), info.getOrientation());
    }

    @Override
    public void onPhoneInfoReady(PhoneInfoLiveData.PhoneInfo info) {
        if (info == null || info.getHeight() == 0 || info.getWidth() == 0) {
            AaLog.error(logTag, "invalid info :{}", info);
            return;
        }
        AaLog.debug(logTag, "updateSurfaceSize info :{}", info);
        boolean needRefresh = false;
        if (displayType != info.getNavigationBarState()) {
            needRefresh = true;
        }
        displayType = info.getNavigationBarState();

        boolean orientationChanged = screenOrientation != info.getOrientation();
        if (!Environment.isSpecialDevice()) {
            defaultPhoneWidth = info.getWidth();
            defaultPhoneHeight = info.getHeight();
            if (info.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                defaultPhoneWidth = info.getHeight();
                defaultPhoneHeight = info.getWidth();
            }
            refreshScreenLayout(orientationChanged);
        } else if (needRefresh) {
            AaLog.info(logTag, "foldable phone's navigation bar changed");
            refreshScreenLayout(orientationChanged);
        } else {
            AaLog.info(logTag, "no need to refresh");
        }
    }

    /**
     * Fits the phone into the screen with the long side as width. If the full-width height would
     * exceed the short side, the height is capped and the window centered horizontally; otherwise
     * it is centered vertically. For example, 2560x1600 with a 2400x1080 phone gives
     * 2560*1080/2400 = 1152, so y = (1600-1152)/2 = 224.
     */
    private void calculateScreenParams() {
        width = Environment.getMaxScreenSide();
        height = Environment.getMinScreenSide();
        int maxWidth = Environment.getMaxScreenSide();
        int mirrorHeight = maxWidth * defaultPhoneHeight / (defaultPhoneWidth);
        if (mirrorHeight > Environment.getMinScreenSide()) {
            int maxHeight = Environment.getMinScreenSide();
            int mirrorWidth = maxHeight * defaultPhoneWidth / (defaultPhoneHeight);
            configuredHeight = maxHeight;
            configuredWidth = mirrorWidth;
            windowLayoutParams.y = 0;
            windowLayoutParams.x = (width - mirrorWidth) / 2;
            windowLayoutParams.height = height;
            windowLayoutParams.width = mirrorWidth;
        } else {
            configuredHeight = mirrorHeight;
            configuredWidth = maxWidth;
            windowLayoutParams.x = 0;
            windowLayoutParams.y = (height - mirrorHeight) / 2;
            windowLayoutParams.width = width;
            windowLayoutParams.height = mirrorHeight;
        }
        AaLog.info(logTag, "calculateParamsOfScreenView, mShareScreenHeight:{}, mShareScreenWidth:{}, width:{}, height:{}",
            configuredHeight, configuredWidth, phoneInfo.getWidth(), phoneInfo.getHeight());
    }

    /**
     * True hands over to onPhoneOrientationChange, whose callback relayouts or resets. False
     * relayouts and resizes the free-form activity now.
     */
    private void refreshScreenLayout(boolean orientationChanged) {
        if (orientationChanged) {
            onPhoneOrientationChange();
        } else {
            refreshPhoneLayout();
            resizeFreeFormActivity();
        }
    }

    private void exitFullScreenOrRefresh() {
        if (FullScreenManager.isFullScreen()) {
            onScreenReset();
        } else {
            refreshPhoneLayout();
            resizeFreeFormActivity();
        }
    }

    /**
     * Leaving full screen posts 1040 with TRUE after the reset. Entering posts FALSE after
     * onEnterFullScreen.
     */
    private void toggleFullScreen() {
        if (FullScreenManager.isFullScreen()) {
            onScreenReset();
            EventBus.getInstance().post(1040, Boolean.TRUE);
        } else {
            onEnterFullScreen();
            int y = windowLayoutParams.y;
            EventBus.getInstance().post(1040, Boolean.FALSE);
        }
    }

    /**
     * Stores the orientation first, so a later onPhoneOrientationChange sees it as current. It
     * then dispatches the orientation and either leaves full screen or relayouts.
     */
    private void applyPhoneOrientation(int orientation) {
        this.screenOrientation = orientation;
        dispatchScreenState(orientation);

        if (FullScreenManager.isFullScreen()) {
            onScreenReset();
        } else {
            refreshPhoneLayout();
            resizeFreeFormActivity();
        }
    }

    private void exitFullScreenAndNotify() {
        onScreenReset();
        EventBus.getInstance().post(1040, Boolean.TRUE);
    }

    /**
     * Returns when phoneInfo's orientation equals the stored one, so a repeat does nothing.
     * Otherwise the captured orientation is applied through the immediate callback.
     */
    private void onPhoneOrientationChange() {
        AaLog.info(logTag, "onPhoneOrientationChange...");
        if (phoneInfo == null) {
            return;
        }
        int orientation = phoneInfo.getOrientation();
        if (screenOrientation == orientation) {
            AaLog.info(logTag, "phone orientation not changed.");
            return;
        }

        showScreenChangeAnim(
            new ShowScreenMarkCallback() {
                @Override
                public void onScreenMarked() {
                    applyPhoneOrientation(orientation);
                }
            }
        );
    }
}
