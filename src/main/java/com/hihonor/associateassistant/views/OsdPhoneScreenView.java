/*
 * Drives the phone-mirror window by sizing the mirrored surface and its navigation and bottom bars
 * from the phone's reported size, orientation and navigation-bar state. Phone info from
 * onPhoneInfoLoaded and onPhoneInfoReady is queued to the shared animation manager with codes 1
 * and 2. TaskStateHandler, on the main looper, routes it to onDeviceInfoUpdate or
 * updateOrdinaryShareScreen. That handler also runs animation steps: a PixelCopy screenshot of the
 * surface, showing or clearing the masking layout, and recycling bitmaps. createView must run
 * first, because it creates the handler and registers it with the manager. StateManager's
 * projecting flag picks full-screen sizing over the portrait or landscape layouts.
 */
package com.hihonor.associateassistant.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.ScreenStateChangeAnimManager;
import com.hihonor.associateassistant.manager.state.ScreenStateChangeAnimManager.ShowScreenMarkCallback;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.TipsDialogUtil;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;
import com.hihonor.onehopassistantsdk.utils.Utils;

public class OsdPhoneScreenView extends PhoneScreenBaseView {
    private static final String logTag = PhoneScreenBaseView.class.getSimpleName();

    /**
     * Target of the latest PixelCopy request. A new bitmap sized to the surface is made for each
     * screenshot and handed to the animation manager with the copy result. It is recycled and
     * cleared here only when the surface has no handler.
     */
    private Bitmap screenBitmap;

    /**
     * Main-looper handler, created once in createView and shared with
     * ScreenStateChangeAnimManager. onDestroy drops its pending messages.
     */
    private Handler stateHandler;

    @Override
    public void showScreenChangeAnim(ShowScreenMarkCallback showScreenMarkCallback) {
        ScreenStateChangeAnimManager.getInstance()
            .showScreenChangeAnim(changeScreenMaskingLayout, showScreenMarkCallback);
    }

    @Override
    protected void updateSurfaceLayout() {
        int defaultWidth = defaultPhoneWidth;
        int defaultHeight = defaultPhoneHeight;
        if (!StateManager.getInstance().isActive()) {
            defaultWidth = Math.min(defaultPhoneWidth, defaultPhoneHeight);
            defaultHeight = Math.max(defaultPhoneWidth, defaultPhoneHeight);
        } else if (StateManager.getInstance().isProjecting()) {
            defaultWidth = configuredWidth;
            defaultHeight = configuredHeight;
            int osdSinkShortSide = DeviceCollabrationConfig.getInstance().getOsdSinkShortSide();
            // The reduction applies only to a positive short side no larger than the configured
            // height, and it keeps the aspect ratio. For example, configured 2400x1080 with short
            // side 720 gives 2400*720/1080 = 1600 wide by 720 high.
            if (osdSinkShortSide > 0 && osdSinkShortSide <= defaultHeight) {
                defaultWidth = configuredWidth * osdSinkShortSide / configuredHeight;
                defaultHeight = osdSinkShortSide;
            }
        }
        surfaceView.updateSurfaceSizeOsd(configuredWidth, configuredHeight, defaultWidth, defaultHeight, getScaleFactorY());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        super.createView(inflater, parent);
        if (stateHandler == null) {
            stateHandler = new TaskStateHandler(this.rootView.getContext().getMainLooper());
        }
        ScreenStateChangeAnimManager.getInstance().setHandler(stateHandler);
    }

    @Override
    public void onDestroy() {
        if (stateHandler != null) {
            stateHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void refreshDisplayState() {}

    @Override
    public synchronized void updateAudioState(boolean audioPlaying, int displayId) {
        if (displayId == 0) {
            AaLog.info(logTag, " displayId is zero");
            return;
        }

    }

    @Override
    protected void measureViews(int maxSize) {
        if (StateManager.getInstance().isProjecting()) {
            calculateParamsOfScreenView();
        } else if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            layoutPhonePortrait(maxSize);
        } else if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            layoutPhoneLandscape(maxSize);
        } else {
            AaLog.error(logTag, "wrong orientation when invoke measureViews");
        }
        AaLog.info(logTag,
            "measureViews, mShareScreenHeight:{}, mShareScreenWidth:{}, mHeight:{}, mWidth:{}, mPhoneInfo.getHeight():{}, mPhoneInfo.getWidth():{}",
            configuredHeight, configuredWidth, height, width, phoneInfo.getHeight(), phoneInfo.getWidth());
    }

    @Override
    public void updateInputMethodState(final boolean showIme, int displayId) {
        if (displayId == -1) {
            if (surfaceView != null) {
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return showIme;
                    }
                });
                AaLog.info(logTag, "when showing secure view this view is not clickable");
                return;
            }
        }
        if (displayId == 0) {
            AaLog.info(logTag, "updateSecureStatus displayId is zero");
            return;
        }

        if (showIme && FullScreenManager.isFullScreen()) {
            showScreenChangeAnim(
                new ShowScreenMarkCallback() {
                    @Override
                    public void onScreenMarked() {
                        exitFullScreenAndRestore();
                    }
                }
            );
        }
    }

    @Override
    public void onScreenReset() {
        AaLog.info(logTag, "isFullScreen and exitFullScreen");
        StateManager.getInstance().setProjecting(false);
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
        TipsDialogUtil.INSTANCE.dismissDialog();
        BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.OSD_VIRTUAL_EXIT_FULL_SCREEN);
    }

    @Override
    public void onScreenPaused() {
        AaLog.info(logTag, "onFullScreenAction {}", StateManager.getInstance().isProjecting());
        if (StateManager.getInstance().isProjecting()) {
            StateManager.getInstance().setProjecting(false);
            showScreenChangeAnim(
                new ShowScreenMarkCallback() {
                    @Override
                    public void onScreenMarked() {
                        exitFullScreenAndShowSplitBar();
                    }
                }
            );
        } else {
            ActivityManagerEx.setSplitBarVisibility(false);
            EventBus.getInstance().post(1041, 1);
        }
    }

    @Override
    protected void updateNavigationBar() {
        if (StateManager.getInstance().isProjecting()) {
            navigationBarView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            phoneLayout.setOrientation(LinearLayout.VERTICAL);
            navigationBarView.setViewOrientation(displayType, navigationOffset, phoneInfo.getOrientation());
        } else {
            if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                phoneFullScreenState = false;
                bottomView.setVisibility(View.GONE);
                if (displayType == 0 && !Utils.isEitherFlagSet()) {
                    navigationBarView.setVisibility(View.GONE);
                    if (PhoneScreenWndModel.getFoldStatus() == 102) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                } else {
                    navigationBarView.setVisibility(View.VISIBLE);
                }
                phoneLayout.setOrientation(LinearLayout.VERTICAL);
                navigationBarView.setViewOrientation(displayType, navigationOffset, phoneInfo.getOrientation());
            } else if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                phoneFullScreenState = false;

                if (PhoneScreenWndModel.getFoldStatus() == 102) {
                    // Night mode is read by masking uiMode from the bar's current configuration.
                    // The light portrait background is used only for fold status 102 outside night
                    // mode; every other case gets the dark background.
                    if ((navigationBarView.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                            != Configuration.UI_MODE_NIGHT_YES) {
                        bottomView.setBackgroundResource(R.drawable.navigation_bg_portrait);
                    } else {
                        bottomView.setBackgroundResource(R.drawable.navigation_bg_dark);
                    }
                } else {
                    bottomView.setBackgroundResource(R.drawable.navigation_bg_dark);
                }

                if (PhoneScreenWndModel.getFoldStatus() == 102) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
                if (displayType == 0 && !Utils.isEitherFlagSet()) {
                    navigationBarView.setVisibility(View.GONE);
                    phoneLayout.setOrientation(LinearLayout.VERTICAL);
                } else {
                    navigationBarView.setVisibility(View.VISIBLE);
                    phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
                navigationBarView.setViewOrientation(displayType, navigationOffset, phoneInfo.getOrientation());
            } else {
                AaLog.error(logTag, "wrong orientation when invoke updateLayout");
            }
        }
        applySurfaceSize();
    }

    /**
     * maxHeight becomes the window width, and the surface width subtracts the navigation offset.
     * The surface height keeps the phone's ratio: width 1000 and offset 100 with a phone 2400 wide
     * by 1080 high give 900*1080/2400 = 405. For fold status 102 the window height adds the
     * status-bar and hidden-bar heights, plus 10 on tablets without a window session. Otherwise
     * the window height equals the surface height.
     */
    protected void layoutPhoneLandscape(int maxHeight) {
        AaLog.info(logTag, "phoneLandscape " + maxHeight + " " + navigationOffset + " " + defaultPhoneHeight + " " + defaultPhoneWidth
            + " mBottomViewHeight: " + navigationBarHideHeight);
        width = maxHeight;
        if (PhoneScreenWndModel.getFoldStatus() == 102) {
            configuredWidth = width - navigationOffset;
            configuredHeight = configuredWidth * defaultPhoneHeight / (defaultPhoneWidth);
            height = configuredHeight + AaMagicCommonUtil.getStatusBarHeight() + navigationBarHideHeight;
            if (CommonUtils.isTabletDevice()) {
                if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
                    height = configuredHeight + AaMagicCommonUtil.getStatusBarHeight() + navigationBarHideHeight;
                } else {
                    height = configuredHeight + AaMagicCommonUtil.getStatusBarHeight() + navigationBarHideHeight + 10;
                }
            }
        } else {
            configuredWidth = width - navigationOffset;
            configuredHeight = configuredWidth * defaultPhoneHeight / (defaultPhoneWidth);
            height = configuredHeight;
        }
    }

    /**
     * maxHeight becomes the window height. The surface height drops the navigation offset. For
     * fold status 102 it also drops the status bar, and the hidden-bar height when display type is
     * 0 and no Utils flag is set. Width follows the ratio: 2000 minus 100 and 80 gives 1820, and
     * with a 1080x2400 phone, 1820*1080/2400 = 819.
     */
    protected void layoutPhonePortrait(int maxHeight) {
        AaLog.info(logTag, "phonePortrait " + maxHeight + " " + navigationOffset + " " + defaultPhoneWidth + " " + defaultPhoneHeight
            + " BarHeight: " + AaMagicCommonUtil.getStatusBarHeight() + " mBottomViewHeight: " + navigationBarHideHeight);
        height = maxHeight;
        if (PhoneScreenWndModel.getFoldStatus() == 102) {
            configuredHeight = height - navigationOffset - AaMagicCommonUtil.getStatusBarHeight();
            if (displayType == 0 && !Utils.isEitherFlagSet()) {
                configuredHeight -= navigationBarHideHeight;
            }
        } else {
            configuredHeight = height - navigationOffset;
        }
        width = configuredHeight * defaultPhoneWidth / (defaultPhoneHeight);
        configuredWidth = width;
    }

    @Override
    public void onPhoneInfoLoaded(PhoneInfoLiveData.PhoneInfo info) {
        ScreenStateChangeAnimManager.getInstance()
            .queuePhoneInfoChange(1, phoneInfo, info);
    }

    @Override
    public void onPhoneInfoReady(PhoneInfoLiveData.PhoneInfo info) {
        if (info == null || info.getHeight() == 0 || info.getWidth() == 0) {
            AaLog.error(logTag, "invalid info :{}", info);
            return;
        }
        ScreenStateChangeAnimManager.getInstance().queuePhoneInfoChange(2, phoneInfo, info);
    }

    @Override
    public void updateNavigationBarState(int navigationBarState) {
        if (screenType == navigationBarState) {
            AaLog.info(logTag, "Pad orientation has not changed, no need to update :{}", navigationBarState);
            return;
        }
        if (StateManager.getInstance().isProjecting()) {
            EventBus.getInstance().post(1042, 1);
        }
        this.pendingPositionReset = true;
        this.screenType = navigationBarState;
        if (!StateManager.getInstance().isProjecting()) {
            refreshPhoneLayout();
            resizeFreeFormActivity();
        }
    }

    /**
     * Copies the surface into a new ARGB_8888 bitmap of its current size with PixelCopy and
     * delivers the result to the animation manager on the surface's handler. A hidden or zero-size
     * surface, an invalid surface, or a view with no handler cancels through
     * onScreenShotCancelled, so the callback is still reported. The masking layout is attached
     * only just before the copy starts.
     */
    private void startScreenShot(final ShowScreenMarkCallback showScreenMarkCallback) {
        AaLog.debug(logTag, "startScreenShot...");
        if (!surfaceView.isShown() || (surfaceView.getWidth() == 0) || (surfaceView.getHeight() == 0)) {
            AaLog.info(logTag, "masking layout is unshowning, no need to screen shot");
            ScreenStateChangeAnimManager.getInstance().onScreenShotCancelled(showScreenMarkCallback);
            return;
        }

        if (!isSurfaceValid(surfaceView)) {
            AaLog.info(logTag, "ShareScreenView source invalid.");
            ScreenStateChangeAnimManager.getInstance().onScreenShotCancelled(showScreenMarkCallback);
            return;
        }
        screenBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
        // View.getHandler returns null while the view is detached from a window. In that case the
        // fresh bitmap is released before cancelling.
        Handler handler = surfaceView.getHandler();
        if (handler == null) {
            screenBitmap.recycle();
            screenBitmap = null;
            ScreenStateChangeAnimManager.getInstance().onScreenShotCancelled(showScreenMarkCallback);
            return;
        }
        ScreenStateChangeAnimManager.getInstance().attachMaskingLayout(changeScreenMaskingLayout);

        PixelCopy.request(
            surfaceView,
            screenBitmap,
            new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    ScreenStateChangeAnimManager.getInstance().onScreenShotResult(copyResult, screenBitmap, showScreenMarkCallback);
                }
            },
            handler
        );
    }

    /**
     * The update is skipped when the session is active, the orientation is unchanged, the device
     * is not special and the display type equals the free-form state. Otherwise the phone size is
     * stored, with width and height swapped in landscape, so 1080x2400 becomes 2400 wide by 1080
     * high. While projecting, the method stops after storing the size and orientation.
     */
    private void updateOrdinaryShareScreen(PhoneInfoLiveData.PhoneInfo info) {
        if (StateManager.getInstance().isActive() && (screenOrientation == info.getOrientation()) && !Environment.isSpecialDevice()) {
            int formState = CommonUtils.getFreeFormState();
            if (displayType == formState) {
                AaLog.info(logTag, "isProjectionSuccess and not update");
                return;
            }
        }
        defaultPhoneWidth = info.getWidth();
        defaultPhoneHeight = info.getHeight();
        PhoneScreenWndModel.notifyConfigChanged(info.getOrientation());
        if (info.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            defaultPhoneWidth = info.getHeight();
            defaultPhoneHeight = info.getWidth();
        }
        screenOrientation = info.getOrientation();
        if (StateManager.getInstance().isProjecting()) {
            AaLog.info(logTag, "isVirtualDisplay and not refresh");
            return;
        }
        displayType = info.getNavigationBarState();
        refreshPhoneLayout();
        onPhoneOrientationChange();
        AaLog.info(logTag, "ordinary shareScreen update, x:{}, y:{}, phoneHeight:{}, phoneWidth:{}, orientation:{}, height:{}, width:{}",
            windowLayoutParams.x, windowLayoutParams.y, defaultPhoneHeight, defaultPhoneWidth, info.getOrientation(), info.getHeight(),
            info.getWidth());
    }

    /**
     * Needs an existing phoneInfo. The navigation-bar state is copied into it before the
     * orientation check, so the state is kept even when a rotation mismatch ends the update. With
     * a matching orientation, the change animation is exited unless projecting or a drag window is
     * active. A drag-window launch is reported to the drag manager, and the position is marked as
     * custom.
     */
    private void onDeviceInfoUpdate(PhoneInfoLiveData.PhoneInfo deviceInfo) {
        if (phoneInfo == null) {
            return;
        }
        displayType = deviceInfo.getNavigationBarState();
        phoneInfo.setNavigationBarState(displayType);
        AaLog.info(logTag, "deviceInfo : width: {}, height: {}, navigationBarState: {}",
            deviceInfo.getWidth(), deviceInfo.getHeight(), deviceInfo.getNavigationBarState());
        if (deviceInfo.getOrientation() != phoneInfo.getOrientation()) {
            AaLog.info(logTag, "ignore if rotation different, rotation:{}, PhoneInfo.getOrientation: {}",
                deviceInfo.getOrientation(), phoneInfo.getOrientation());
            return;
        }
        if (!StateManager.getInstance().isProjecting() && !DragWindowManager.getInstance().isDragWindowActive()) {
            ScreenStateChangeAnimManager.getInstance().exitScreenChangeAnim();
        }
        if (DragWindowManager.getInstance().isLaunchFromDragWindow()) {
            DragWindowManager.getInstance().onDisplayServicePlaying();
            StateManager.getInstance().setCustomPosition(true);
        }
    }

    /**
     * Takes the local screen size, with the sides swapped when not in portrait, and adds the
     * status bar to the height. Only phone full-screen state keeps the whole height for the
     * surface; otherwise the hat height is subtracted. For example, 1600x2560 portrait with status
     * bar 80 and hat 120 gives a height of 2640 and a surface height of 2520.
     */
    private void calculateParamsOfScreenView() {
        width = Environment.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? Environment.getScreenWidth()
            : Environment.getScreenHeight();
        height = Environment.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? Environment.getScreenHeight()
            : Environment.getScreenWidth();
        height += AaMagicCommonUtil.getStatusBarHeight();
        configuredWidth = width;
        if (phoneFullScreenState) {
            configuredHeight = height;
        } else {
            configuredHeight = height - hatLayoutHeight;
        }
        AaLog.info(logTag, "calculateParamsOfScreenView " + width + " " + height + " " + configuredWidth + " " + configuredHeight);
    }

    /**
     * Posts events 1041 and 1042 with 0, the counterparts of the value-1 posts in onScreenPaused
     * and updateNavigationBarState. Any requested orientation is released when the root view's
     * context is an Activity.
     */
    private void restoreOrientation() {
        EventBus.getInstance().post(1041, 0);
        EventBus.getInstance().post(1042, 0);

        if (rootView.getContext() instanceof Activity) {
            ((Activity) rootView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * The view, holder and surface are each null-checked before isValid is called on the surface.
     */
    private boolean isSurfaceValid(MirrorSurfaceView view) {
        if (view == null || view.getHolder() == null || view.getHolder().getSurface() == null) {
            return false;
        }
        return view.getHolder().getSurface().isValid();
    }

    /**
     * Runs on the looper given at construction, which createView passes as the main looper, so the
     * manager's steps touch views on the UI thread. Codes 3 and 5 cancel the exit animation. Code
     * 4 resizes the video to the carried info and shows the change animation. Code 6 starts a
     * screenshot, 7 clears the mask and 8 recycles a live bitmap. Codes 2 and 1 route phone info.
     * Payloads of the wrong type are skipped.
     */
    public class TaskStateHandler extends Handler {
        public TaskStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AaLog.info(logTag, "receive anim msg type = " + msg.what);
            switch (msg.what) {
                case 3:
                case 5:
                    ScreenStateChangeAnimManager.getInstance().cancelExitAnim();
                    break;
                case 4:
                    Object orientationObj = msg.obj;
                    if (orientationObj instanceof PhoneInfoLiveData.PhoneInfo) {
                        PhoneInfoLiveData.PhoneInfo orientation = (PhoneInfoLiveData.PhoneInfo) orientationObj;
                        surfaceView.setVideoSize(orientation.getWidth(), orientation.getHeight());
                    }
                    ScreenStateChangeAnimManager.getInstance()
                        .showScreenChangeAnim(changeScreenMaskingLayout, new ShowScreenMarkCallback() {
                            @Override
                            public void onScreenMarked() {
                                AaLog.debug(logTag, "start show anim screen mark showed enter...");
                            }
                        });
                    break;
                case 6:
                    Object showScreenMarkCallback = msg.obj;
                    if (showScreenMarkCallback instanceof ShowScreenMarkCallback) {
                        startScreenShot((ShowScreenMarkCallback) showScreenMarkCallback);
                    }
                    break;
                case 7:
                    ScreenStateChangeAnimManager.getInstance().clearLayout(changeScreenMaskingLayout);
                    break;
                case 8:
                    Object obj = msg.obj;
                    if (obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) obj;
                        if ((bitmap != null) && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    break;
                case 2: {
                    Object obj1 = msg.obj;
                    if (obj1 instanceof PhoneInfoLiveData.PhoneInfo) {
                        PhoneInfoLiveData.PhoneInfo info = (PhoneInfoLiveData.PhoneInfo) obj1;
                        updateOrdinaryShareScreen(info);
                    }
                    break;
                }
                case 1: {
                    Object navigationHidden = msg.obj;
                    if (navigationHidden instanceof PhoneInfoLiveData.PhoneInfo) {
                        PhoneInfoLiveData.PhoneInfo info = (PhoneInfoLiveData.PhoneInfo) navigationHidden;
                        onDeviceInfoUpdate(info);
                    }
                    break;
                }
                default:
                    AaLog.debug(logTag, "msg type unknow...");
                    break;
            }
        }
    }

    /**
     * onScreenReset runs before restoreOrientation, so the window is back at its saved scene
     * before the orientation events are posted. The split bar is shown last, undoing the hide done
     * in onScreenPaused's non-projecting branch.
     */
    private void exitFullScreenAndShowSplitBar() {
        onScreenReset();
        restoreOrientation();
        ActivityManagerEx.setSplitBarVisibility(true);
    }

    /**
     * Same exit steps as the split-bar variant, but the split bar is left as it is. It is reached
     * when the IME appears during full screen.
     */
    private void exitFullScreenAndRestore() {
        onScreenReset();
        restoreOrientation();
    }

    /**
     * Requires phoneInfo. It dispatches phoneInfo's orientation, resizes the free-form activity
     * and ends any running screen change animation.
     */
    private void onPhoneOrientationChange() {
        AaLog.info(logTag, "onPhoneOrientationChange...");
        if (phoneInfo == null) {
            AaLog.error(logTag, "mPhoneInfo is null");
            return;
        }
        dispatchScreenState(phoneInfo.getOrientation());
        resizeFreeFormActivity();
        ScreenStateChangeAnimManager.getInstance().exitScreenChangeAnim();
    }
}
