/*
 * Abstract base for a view that shows a mirrored phone screen inside a window. createView inflates
 * the layout, looks up the child views and registers a settings observer. Phone info then arrives
 * through onPhoneInfoChanged and is handed to the subclass. refreshPhoneLayout drives resizing: it
 * computes a maximum height, lets the subclass measure its views, places the window through
 * StateManager, DragWindowManager or FullScreenManager, and rescales the unlock button. It then
 * posts screen info through the ManagerMsgSender and reports it. When the context is an Activity,
 * the resulting bounds rect is applied to it, and remote unlock runs through RemotePasswordManager
 * with its token forwarded by OnehopSdkAdapter.
 */
package com.hihonor.associateassistant.views;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.hihonor.android.app.WallpaperManagerEx;
import com.hihonor.android.coauth.auth.RemoteAuthContext;
import com.hihonor.android.coauth.auth.RemotePasswordManager;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoViewModel;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.ScreenStateChangeAnimManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.utils.TipsDialogUtil;
import com.hihonor.associateassistant.utils.VerifyRemoteTokenUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.associateassistant.view.DistributedGuideView;
import com.hihonor.associateassistant.view.FaceAuthenticationView;
import com.hihonor.associateassistant.view.NavigationBarView;
import com.hihonor.associateassistant.view.ShareScreenBulletBoxView;
import com.hihonor.associateassistant.view.ShareScreenPromptView;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenInfoReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;
import com.hihonor.onehopassistantsdk.model.MultiDisplayPhoneInfo;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public abstract class PhoneScreenBaseView implements AaViewModelView, View.OnGenericMotionListener {
    private static final String LOG_TAG = PhoneScreenBaseView.class.getSimpleName();

    /**
     * Default remote phone resolution. It is sent as the phone size in share-screen info and is
     * the divisor when remote input coordinates are mapped; both of those paths check that it is
     * positive first.
     */
    int defaultPhoneWidth = 1080;

    int defaultPhoneHeight = 2340;

    /**
     * Passed to getStatusOffset when the navigation offset is computed, and reported as
     * navigationBarState.
     */
    int displayType = 1;

    View rootView;

    MirrorSurfaceView surfaceView;

    /**
     * Set by refreshNavigationOffset from getStatusOffset; calculateMultiScreenResolution
     * subtracts it from the available height.
     */
    int navigationOffset = 0;

    private OsdConnectSuccessView osdConnectSuccessView;

    private InputMethodView inputMethodView;

    /**
     * Window width and height in pixels, not assigned in this class. They feed the bounds rects,
     * StateManager.setSize, default positions and the unlock-button scale.
     */
    int width;

    int height;

    RelativeLayout callWaitLayout;

    /**
     * Read from the hat_layout_height dimension in createView. It is used as the guide's top
     * margin, is sent as the label height, and is subtracted from the available and per-screen
     * heights.
     */
    int hatLayoutHeight;

    LinearLayout phoneLayout;

    private AsynGuideView asynGuideView;

    private AsynSecureLayerView asynSecureLayerView;

    View bottomView;

    PhoneInfoLiveData.PhoneInfo phoneInfo;

    /**
     * Compared against Configuration.ORIENTATION_LANDSCAPE in hideSuccessView, and passed to the
     * helpers that compute the default position and the window rect.
     */
    int screenOrientation;

    /**
     * Only its x and y fields are used, as a holder for the window's left/top position.
     * applyWindowPosition fills them from the activity stack bounds, and they are read into
     * share-screen info, reports and full-screen state.
     */
    WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();

    private ManagerMsgSender managerMsgSender;

    private ShareScreenPromptView shareScreenPromptView;

    DistributedGuideView distributedGuideView;

    /**
     * One-shot flag: when set, resizeFreeFormActivity calls StateManager.updatePosition once and
     * then clears it.
     */
    boolean pendingPositionReset;

    /**
     * Round-tripped through the saved-instance Bundle under the "PhoneFullScreenState" key.
     */
    boolean phoneFullScreenState;

    private LinearLayout multiCallLayout;

    private HwTextView multiCallPromptTextView;

    RelativeLayout changeScreenMaskingLayout;

    int navigationBarHideHeight = 0;

    private ImageView callWaitImageView;

    private ImageView pausedImageView;

    private FaceAuthenticationView faceAuthenticationView;

    private Context context;

    NavigationBarView navigationBarView;

    private ShareScreenBulletBoxView shareScreenBulletBoxView;

    private RemotePasswordManager remotePasswordManager;

    private RemoteAuthContext.Builder remoteAuthContextBuilder;

    private HwButton unlockButton;

    private RelativeLayout screenLayout;

    /**
     * Taken from Environment.getOrientation() once in createView. A value of 2 makes
     * setViewPosition treat the long screen side as width; the value is also reported as
     * padOrientation.
     */
    int screenType = 1;

    /**
     * Local size of the mirrored screen. It becomes the surface size and the bullet box size, the
     * prompt width, and the scale target when remote input positions are mapped.
     */
    int configuredWidth = 688;

    int configuredHeight = 1444;

    /**
     * Mirrors the global setting "navigationbar_is_min". The value 1 makes onEnterFullScreen show
     * a tips dialog.
     */
    private int navigationBarMinState = 0;

    /**
     * Cleared by onScreenShown; after that, dispatchScreenState no longer relays orientation
     * changes to the success view.
     */
    private boolean canShowSuccessView = true;

    /**
     * Last window origin. It is seeded from the default position and written back by
     * updateWindowRect after getWindowRect has seen it.
     */
    private int lastPosX = 0;

    private int lastPosY = 0;

    private int maxHeight = 0;

    /**
     * Both are captured from the unlock button's layout params in createView, before any scaling,
     * so every rescale starts from the original values. A zero height disables scaling.
     */
    private int buttonBottomMargin = 0;

    private int buttonHeight = 0;

    private MultiDisplayPhoneInfo multiDisplayPhoneInfo = MultiDisplayPhoneInfo.getInstance();

    /**
     * Evaluated once when the instance is created; later changes to DeviceCollabrationConfig are
     * not seen by this view.
     */
    private boolean isCollabModeOne = DeviceCollabrationConfig.getInstance().getDynamicLowerLimit() == 1;

    private boolean isCollabModeTwo = DeviceCollabrationConfig.getInstance().getLiteDevice() == 1;

    /**
     * new Handler() binds to the looper of the constructing thread, so onChange runs on that
     * thread.
     */
    private ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Before phone info arrives there is no layout to redo, so the change is ignored; the
            // fresh setting is only read once phone info exists.
            if (phoneInfo != null) {
                navigationBarMinState = AaMagicCommonUtil.getNavigationBarMode();
                AaLog.debug(LOG_TAG, "NavigationBarState::onChange... {}", navigationBarMinState);
                // Layout goes first because it recomputes width and height, which
                // resizeFreeFormActivity then uses to build the activity bounds.
                refreshPhoneLayout();
                resizeFreeFormActivity();
            }
        }
    };

    /**
     * Only logs when the notify info, its app name or its device name is missing; it changes no
     * state.
     */
    private void checkSuperNotifyInfo() {
        SuperNotifyInfors superNotifyInfors = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
        if (superNotifyInfors == null || TextUtils.isEmpty(superNotifyInfors.appName)
                || TextUtils.isEmpty(superNotifyInfors.deviceName)) {
            AaLog.info(LOG_TAG, "set Tile Msg is null");
        }
    }

    /**
     * Called from onScreenStarted, onScreenResumed and refreshPhoneLayout.
     */
    protected abstract void refreshDisplayState();

    /**
     * 复制背景图回调
     */
    private void onBackgroundCopied(Bitmap bitmap, int copyResult) {
        // A copyResult of 0 is PixelCopy.SUCCESS; only then is the copied frame shown in the
        // paused image.
        if (copyResult == 0) {
            pausedImageView.setImageBitmap(bitmap);
            AaLog.info(LOG_TAG, "copy background success");
        } else {
            AaLog.error(LOG_TAG, "copy failed, {}", copyResult);
        }
    }

    private void onUnlockClick(View view) {
        verifyRemoteScreenLock();
    }

    private void applyWindowPosition(Rect bounds) {
        // Skipped in full screen so the remembered windowed position is not overwritten with
        // full-screen coordinates.
        if (!FullScreenManager.isFullScreen()) {
            windowLayoutParams.x = bounds.left;
            windowLayoutParams.y = bounds.top;
        }
    }

    private void applyActivityRect(Activity activity) {
        // When getActivityStackBounds yields nothing, windowLayoutParams keeps its previous x and
        // y.
        ActivityUtils.getActivityStackBounds(activity)
                .ifPresent(this::applyWindowPosition);
    }

    private void buildAndSendShareScreenInfo() {
        // Combines the current window position, label height, default phone resolution and
        // configured screen size into one message for the manager.
        ShareScreenInfo.ShareScreenInfoBuilder builder = ShareScreenInfo.builder();
        builder.posX(windowLayoutParams.x);
        builder.posY(windowLayoutParams.y);
        // The blur width is always sent as 0: the activity window has no blur margin.
        builder.blurWidth(0);
        builder.lableHeight(hatLayoutHeight);
        builder.phoneHeight(defaultPhoneHeight);
        builder.phoneWidth(defaultPhoneWidth);
        builder.screenHeight(configuredHeight);
        builder.screenWidth(configuredWidth);
        sendShareScreenMessage(builder.build());
    }

    private void onRemoteAuthResult(Bundle result) {
        // The result callback may arrive off the UI thread, so re-enabling the button is posted to
        // the main looper; verifyRemoteScreenLock disabled it before starting auth.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unlockButton != null) {
                    unlockButton.setClickable(true);
                }
            }
        });
        StateManager.getInstance().setForeground(true);
        int retCode = result.getInt("retCode");
        String authToken = result.getString("authToken");
        // The token is masked before logging.
        AaLog.info(LOG_TAG, "verifyRemotePasswordAuth retCode = " + retCode + "; authToken = "
                + ConnectUtils.maskSensitiveString(authToken));
        BigDataReportUtil.setUnlockRemoteAuthTokenResult(retCode);
        // Code 0 forwards the token only when it is non-empty. Code 1 forwards an empty token.
        // Other codes are only reported.
        switch (retCode) {
            case 0:
                if (!TextUtils.isEmpty(authToken)) {
                    OnehopSdkAdapter.getInstance().sendUnlockToken(retCode, authToken);
                }
                break;
            case 1:
                OnehopSdkAdapter.getInstance().sendUnlockToken(retCode, "");
                break;
            default:
        }
    }

    private void refreshScreenInfo() {
        // Sends the share-screen info first, then the report; both read the position and size left
        // by the previous sizing step.
        buildAndSendShareScreenInfo();
        reportScreenInfo();
    }

    private void updatePhoneInfoSize(boolean updateWindow) {
        // Needs phone info and positive default dimensions; calcPhoneWindowSize must return a
        // positive max height, and otherwise only an error is logged and nothing is resized.
        if (phoneInfo != null && defaultPhoneWidth > 0 && defaultPhoneHeight > 0) {
            int maxHeight = ViewCommonUtil.calcPhoneWindowSize(phoneInfo, context);
            if (maxHeight > 0) {
                applyMaxHeight(maxHeight, updateWindow);
            } else {
                AaLog.error(LOG_TAG, "update phone info get wrong size");
            }
        } else {
            AaLog.error(LOG_TAG, "update phone info get wrong size");
        }
    }

    private void applyMaxHeight(int maxHeight, boolean updateWindow) {
        // Runs first so the subclass measureViews sees the new max height before width and height
        // are logged and stored.
        refreshNavigationOffset(maxHeight);
        AaLog.info(LOG_TAG, "mWidth: {}, mHeight: {}, maxHeight : {}", width, height, maxHeight);
        this.maxHeight = maxHeight;
        int newWidth = maxHeight * phoneInfo.getWidth() / phoneInfo.getHeight();
        // Size is stored only for the windowed state, so full-screen dimensions do not replace the
        // remembered window size.
        if (!FullScreenManager.isFullScreen()) {
            StateManager.getInstance().setSize(width, height);
        }
        // Per-screen resolutions are computed once: display mode 0 triggers the calculation and is
        // then set to 1, so later calls skip it until something resets the mode.
        if ((isCollabModeTwo || isCollabModeOne)
                && multiDisplayPhoneInfo.isEnabled()
                && multiDisplayPhoneInfo.getDisplayMode() == 0) {
            calculateMultiScreenResolution(maxHeight);
            multiDisplayPhoneInfo.setDisplayMode(1);
        }
        // The window rect is updated only when the caller asks for it, no drag window is active,
        // and the fold status equals 102.
        if (updateWindow && !DragWindowManager.getInstance().isDragWindowActive()
                && PhoneScreenWndModel.getFoldStatus() == 102) {
            updateWindowRect();
        }
        // Scale equals the longer window side divided by 20, then by the original button height.
        // With width 688, height 1444 and buttonHeight 48: 1444 / 20 = 72.2, and 72.2 / 48 ≈
        // 1.504. A 32 px bottom margin becomes 48.
        if (unlockButton.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) unlockButton.getLayoutParams();
            if (buttonHeight != 0) {
                float buttonWidth;
                if (width > height) {
                    buttonWidth = (float) width / (float) 20;
                    buttonWidth = buttonWidth / buttonHeight;
                    buttonParams.bottomMargin = (int) (buttonBottomMargin * buttonWidth);
                    unlockButton.setScaleX(buttonWidth);
                    unlockButton.setScaleY(buttonWidth);
                } else {
                    buttonWidth = (float) height / (float) 20;
                    buttonWidth = buttonWidth / buttonHeight;
                    buttonParams.bottomMargin = (int) (buttonBottomMargin * buttonWidth);
                    unlockButton.setScaleX(buttonWidth);
                    unlockButton.setScaleY(buttonWidth);
                }
            }
            unlockButton.setLayoutParams(buttonParams);
        }
    }

    /**
     * 更新窗口限制
     */
    private void updateWindowRect() {
        // The point is read back after getWindowRect, so any adjustment the helper makes to it
        // becomes the new last position. Message 24 then carries the rect to the manager before
        // the activity itself is resized.
        Point point = new Point(lastPosX, lastPosY);
        Rect rect = ViewCommonUtil.getWindowRect(point, width, height, screenOrientation);
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            lastPosX = point.x;
            lastPosY = point.y;
            managerMsgSender.sendMessage(24, rect);
            ActivityUtils.resizeFreeFormActivity(getActivityOptional().get(), rect);
        } else {
            AaLog.warn(LOG_TAG, "updateWndRect, rect empty");
        }
    }

    private void verifyRemoteScreenLock() {
        // Needs a context plus the peer device name and id; when any is missing it returns before
        // the button is disabled, so the user can retry.
        if (context == null) {
            AaLog.error(LOG_TAG, "verifyRemoteScreenLock failed, mContext is null");
            return;
        }
        String peerDeviceName = OnehopSdkAdapter.getInstance().getRemoteDeviceInfo().getDeviceName();
        String peerDeviceId = OnehopSdkAdapter.getInstance().getRemoteDeviceInfo().getLocalNodeId();
        if (TextUtils.isEmpty(peerDeviceName) || TextUtils.isEmpty(peerDeviceId)) {
            AaLog.info(LOG_TAG, "Incomplete information on remote device");
            return;
        }

        String peerDeviceInfo =
                VerifyRemoteTokenUtils.getInstance()
                        .buildPeerDeviceInfo(context, "com.hihonor.associateassistant", peerDeviceName);
        // The builder is kept in a field so cancelRemoteAuth can later build a matching context to
        // cancel.
        remotePasswordManager = RemotePasswordManager.getInstance(context);
        remoteAuthContextBuilder = new RemoteAuthContext.Builder(context);
        remoteAuthContextBuilder.setPeerDeviceName(peerDeviceInfo);
        remoteAuthContextBuilder.setPeerDeviceId(peerDeviceId);
        remoteAuthContextBuilder.setAutoFinishActivity(false);
        try {
            // setCallerPackageName is looked up by reflection. When it is absent or fails, the
            // error is only logged and authentication continues without it.
            Method setCallerPackageNameMethod =
                    remoteAuthContextBuilder.getClass()
                            .getMethod("setCallerPackageName", String.class);
            setCallerPackageNameMethod.invoke(remoteAuthContextBuilder, "com.android.systemui");
        } catch (NoSuchMethodException ex) {
            AaLog.info(LOG_TAG, "NoSuchMethodException ex : " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            AaLog.info(LOG_TAG, "IllegalAccessException ex : " + ex.getMessage());
        } catch (InvocationTargetException ex) {
            AaLog.info(LOG_TAG, "InvocationTargetException ex : " + ex.getMessage());
        }
        RemoteAuthContext remoteAuthContext = remoteAuthContextBuilder.build();
        // Disabled to block repeated taps while auth runs; onRemoteAuthResult re-enables it on the
        // main thread.
        unlockButton.setClickable(false);
        remotePasswordManager.doRemotePasswordAuth(remoteAuthContext,
                result -> onRemoteAuthResult(result));
        BigDataReportUtil.createRemoteUnlockReport();
    }

    private boolean hasBulletBox() {
        if (shareScreenBulletBoxView == null) {
            AaLog.error(LOG_TAG, "mBulletBoxView is null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * calculate the resolution of each screen of a multi-display phone
     *
     * @param maxWidth the max size of the phone window, px
     */
    private void calculateMultiScreenResolution(int maxWidth) {
        AaLog.debug(LOG_TAG, "calculateMultiScreenResolution, phonePortrait, mPhoneInfo: {}",
                phoneInfo);
        int realHeight = maxWidth - hatLayoutHeight - navigationOffset;
        if (0 < phoneInfo.getMainScreenWidth() && 0 < phoneInfo.getMainScreenHeight()) {
            int width = realHeight * phoneInfo.getMainScreenWidth() / phoneInfo.getMainScreenHeight();
            multiDisplayPhoneInfo.updateResolutionParams(
                    0,
                    width, realHeight,
                    phoneInfo.getMainScreenWidth(), phoneInfo.getMainScreenHeight());
        }

        if (0 < phoneInfo.getFullScreenWidth() && 0 < phoneInfo.getFullScreenHeight()) {
            int width = realHeight * phoneInfo.getFullScreenWidth() / phoneInfo.getFullScreenHeight();
            multiDisplayPhoneInfo.updateResolutionParams(
                    1,
                    width, realHeight,
                    phoneInfo.getFullScreenWidth(), phoneInfo.getFullScreenHeight());
        }

        if (0 < phoneInfo.getSubScreenWidth() && 0 < phoneInfo.getSubScreenHeight()) {
            int width = realHeight * phoneInfo.getSubScreenWidth() / phoneInfo.getSubScreenHeight();
            multiDisplayPhoneInfo.updateResolutionParams(
                    2,
                    width, realHeight,
                    phoneInfo.getSubScreenWidth(), phoneInfo.getSubScreenHeight());
        }
    }

    protected abstract void measureViews(int maxWidth);

    protected abstract void updateNavigationBar();

    private void refreshNavigationOffset(int maxWidth) {
        // The offset is refreshed before the subclass measures, so measureViews and
        // updateNavigationBar both see the current value.
        navigationOffset = ViewCommonUtil.getStatusOffset(context, displayType,
                phoneInfo.getOrientation());
        measureViews(maxWidth);
        updateNavigationBar();
    }

    private void sendCoAuthInfo(int videoWidth, int videoHeight) {
        AaEvent coAuthEvent = new AaEvent(CoAuthEventHandler.CommandEventType.MSG_FLAG_COAUTH_INFO);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setIntWidth(videoWidth);
        deviceInfo.setIntHeight(videoHeight);
        // If JSON conversion yields nothing, the event is still posted, just without a payload.
        JsonUtils.toJson(deviceInfo).ifPresent(coAuthEvent::setPayload);
        managerMsgSender.postEvent(coAuthEvent);
    }

    private void setViewPosition() {
        int maxWidth;
        int maxHeight;
        // screenType 2 swaps the bounds, so the long screen side limits x and the short side
        // limits y.
        if (screenType == 2) {
            maxWidth = Environment.getMaxScreenSide();
            maxHeight = Environment.getMinScreenSide();
        } else {
            maxWidth = Environment.getMinScreenSide();
            maxHeight = Environment.getMaxScreenSide();
        }
        int x = StateManager.getInstance().getPosX();
        int y = StateManager.getInstance().getPosY();
        // Without a custom position or an active drag window, the window snaps to the default
        // position, which also becomes the last position.
        if (!StateManager.getInstance().isCustomPosition() && !DragWindowManager.getInstance().isDragWindowActive()) {
            AaLog.info(LOG_TAG, "Returns to the previous position.");
            Point point = ViewCommonUtil.getDefaultPosition(width, height, screenOrientation);
            x = point.x;
            y = point.y;
            lastPosX = point.x;
            lastPosY = point.y;
        }
        // Clamps x to [0, maxWidth − width] and y to at least the status bar height and at most
        // maxHeight − height, minus the navigation bar when it is shown. Example: maxWidth 1600,
        // width 700, x 1200 gives min(1200, 900) = 900.
        x = Math.max(0, x);
        y = Math.max(AaMagicCommonUtil.getStatusBarHeight(), y);
        x = Math.min(x, maxWidth - width);
        if (AaMagicCommonUtil.isNavigationBarShown()) {
            y = Math.min(y, maxHeight - height - AaMagicCommonUtil.getNavigationBarHeight());
        } else {
            y = Math.min(y, maxHeight - height);
        }
        // When the window is wider than the screen, the upper bound goes negative, so x is pulled
        // back to 0.
        if (x < 0) {
            x = 0;
        }
        AaLog.info(LOG_TAG, "setViewPosition: " + x + " " + y);
        StateManager.getInstance().setPosition(x, y);
    }

    private void sendShareScreenMessage(ShareScreenInfo shareScreenInfo) {
        AaShareScreenEvent aaShareScreenEvent = new AaShareScreenEvent(DragDropEventHandler.CommandEventType.
                MSG_SCREEN_INFO);
        aaShareScreenEvent.setShareScreenInfo(shareScreenInfo);
        managerMsgSender.postEvent(aaShareScreenEvent);
    }

    private void reportScreenInfo() {
        // Reports orientation, pad orientation, navigation state, PC cast mode as byte 1 or 0, and
        // the window position.
        ScreenInfoReportEntry.ScreenInfoReportEntryBuilder builder = ScreenInfoReportEntry.builder();
        builder.shareScreenOrientation(phoneInfo.getOrientation());
        builder.padOrientation(screenType);
        builder.navigationBarState(displayType);

        final boolean isPc = HwPCUtilsEx.isPcCastMode();
        BigDataReportUtil.booleanToByte(isPc);
        byte pcCastModeSuccess = (byte) (isPc ? 1 : 0);
        builder.pcMode(pcCastModeSuccess);

        builder.posX(windowLayoutParams.x);
        builder.posY(windowLayoutParams.y);

        BigDataReportUtil.reportScreenInfo(builder.build());
    }

    private void setWallpaperBackground() {
        // Uses measured sizes, so before the first layout pass the blur rect is 0×0.
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        Rect rect = new Rect(0, 0, width, height);
        Object systemService = context.getSystemService(Context.WALLPAPER_SERVICE);
        // Returns without changing the background when the service is not a WallpaperManager.
        if (!(systemService instanceof WallpaperManager)) {
            return;
        }
        WallpaperManager wallpaperManager = (WallpaperManager) systemService;
        Bitmap fuzzyBitmap = WallpaperManagerEx.getBlurBitmap(wallpaperManager, rect);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), fuzzyBitmap);
        callWaitLayout.setBackground(drawable);
    }

    private Optional<Activity> getActivityOptional() {
        // Activity-dependent calls become no-ops when the view was inflated from a non-Activity
        // context.
        if (context instanceof Activity) {
            return Optional.ofNullable((Activity) context);
        }
        return Optional.empty();
    }

    public int getWidth() {
        return width;
    }

    /**
     * 设置安全层背景
     *
     * @param bitmap 截图bitmap
     */
    public void setSecureLayerBitmap(Bitmap bitmap) {
        // Scaling uses getScaleFactorX, which reads the phone density, so phone info must already
        // be set.
        if (bitmap != null) {
            asynSecureLayerView.setSecureLayerBackground(bitmap);
            asynSecureLayerView.scaleContent(getScaleFactorX());
        } else {
            AaLog.info(LOG_TAG, "bitmap is null");
        }
    }

    public void onScreenShown() {
        canShowSuccessView = false;
        // With neither flag set, the success view is simply hidden; otherwise only version 106
        // goes through hideSuccessView, which may also show the guide.
        if (!Utils.isEitherFlagSet()) {
            osdConnectSuccessView.setVisibility(View.GONE);
        } else if (StateManager.getInstance().getVersion() == 106) {
            hideSuccessView();
        }
        updateBulletBox();
        // Clearing the surface background lets the video frames show through.
        if (surfaceView != null) {
            surfaceView.setBackground(null);
        }
    }

    void updateActivityBounds(boolean isFreeForm) {
        Rect boundsRect;
        // In full screen the bounds start at the origin; otherwise setViewPosition first clamps
        // the stored position, and the rect is built from it.
        if (FullScreenManager.isFullScreen()) {
            boundsRect = new Rect(0, 0, width, height);
        } else {
            setViewPosition();
            int leftX = StateManager.getInstance().getPosX();
            int topY = StateManager.getInstance().getPosY();
            boundsRect = new Rect(leftX, topY, leftX + width, topY + height);
        }
        getActivityOptional()
                .ifPresent(activity -> ActivityUtils.setStackWindowingMode(activity, boundsRect, isFreeForm));
    }

    public void cancelRemoteAuth() {
        // The stored builder produces a fresh context to cancel with; disconnect follows, and both
        // fields are then nulled, so a second call only hides the button.
        if (unlockButton != null) {
            unlockButton.setVisibility(View.GONE);
        }
        if (remotePasswordManager != null) {
            if (remoteAuthContextBuilder != null) {
                remotePasswordManager.cancelAuth(remoteAuthContextBuilder.build());
            }
            remotePasswordManager.disconnect();
        }
        remoteAuthContextBuilder = null;
        remotePasswordManager = null;
    }

    public void updateBulletBox() {
        if (hasBulletBox()) {
            // Size is always refreshed; orientation is refreshed only once phone info is present.
            shareScreenBulletBoxView.updateSize(configuredWidth, configuredHeight);
            if (phoneInfo != null) {
                shareScreenBulletBoxView.refreshOrientation(phoneInfo.getOrientation());
            }
        }
    }

    public void stopFaceAuthentication() {
        faceAuthenticationView.hide();
    }

    public void hidePausedView() {
        AaLog.info(LOG_TAG, "hidePausedView");
        pausedImageView.setVisibility(View.GONE);
    }

    public void setCallPromptVisible(boolean isShow) {
        if (shareScreenPromptView == null) {
            return;
        }
        AaLog.debug(LOG_TAG, "is show CallPromptView: " + isShow);
        // The view is made visible before its prompt is shown, and the prompt is hidden before the
        // view is removed, so the prompt's own show/hide runs while the view is attached and
        // visible.
        if (isShow) {
            shareScreenPromptView.setVisibility(View.VISIBLE);
            shareScreenPromptView.showCallPrompt();
        } else {
            shareScreenPromptView.hideCallPrompt();
            shareScreenPromptView.setVisibility(View.GONE);
        }
    }

    public void hideSuccessView() {
        AaLog.info(LOG_TAG, "hideSuccessView");
        // Does nothing until the display service reports pairing, so the success view stays up
        // until then.
        if (!StateManager.getInstance().isPaired()) {
            AaLog.info(LOG_TAG, "hideSuccessView, not recv display service playing, return");
            return;
        }
        // The async guide appears only when the first-connect flag is unset, the screen is not
        // landscape, and the link type is 1. The flag is then set, so a later call that reads it
        // as set skips this branch.
        if (!SharedPreferencesUtils.isFirstConnect(context)
                && screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            SuperNotifyInfors superNotifyInfos = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
            if (superNotifyInfos != null && superNotifyInfos.linkType == 1) {
                HwTextView connectbodyAsyn = asynGuideView.findViewById(R.id.connect_content);
                // With the secondary flag set, the guide body switches to the simpler text.
                if (Utils.secondaryFlag && connectbodyAsyn != null) {
                    connectbodyAsyn.setText(R.string.super_notify_guide_body_simple);
                }
                asynGuideView.setVisibility(View.VISIBLE);
                SharedPreferencesUtils.setFirstConnect(context, true);
            } else {
                AaLog.warn(LOG_TAG, "hideSuccessView: launch from DragWindow, not show asynGuideView");
            }
        }
        osdConnectSuccessView.setVisibility(View.GONE);
        checkSuperNotifyInfo();

    }

    public void showDistributedGuide() {
        if (context == null || distributedGuideView == null) {
            AaLog.error(LOG_TAG, "mContext or mDistributedGuideView is null");
            return;
        }
        // The guide is shown only while the "distributed_flag" preference is false.
        if (!SharedPreferencesUtils.getSharePreferenceFlag(context, "distributed_flag")) {
            distributedGuideView.setVisibility(View.VISIBLE);
        }
    }

    public boolean hasInputMethodFocus() {
        return inputMethodView.isFocusWindowFrozen();
    }

    public void setMultiCallLayoutVisible(boolean isVisible) {
        if (multiCallLayout == null) {
            AaLog.error(LOG_TAG, "mMultiCallLayout is null");
            return;
        }
        if (isVisible) {
            multiCallLayout.setVisibility(View.VISIBLE);
        } else {
            multiCallLayout.setVisibility(View.GONE);
        }
    }

    public void setSecureLayerVisibility(String hasSecureLayer) {
        // Value 1 shows the secure layer and any other number hides it. A non-numeric string
        // throws NumberFormatException out of this method.
        asynSecureLayerView.setVisibility(Integer.parseInt(hasSecureLayer) == 1
                ? View.VISIBLE : View.GONE);
    }

    public void setOverseasAudioPromptVisible(boolean isShow) {
        AaLog.debug(LOG_TAG, "is show OverseasAudioChooseView: {}", isShow);
        if (shareScreenPromptView == null) {
            return;
        }
        if (isShow) {
            shareScreenPromptView.setVisibility(View.VISIBLE);
            shareScreenPromptView.showOverseasPrompt();
        } else {
            shareScreenPromptView.hideOverseasPrompt();
            shareScreenPromptView.setVisibility(View.GONE);
        }
    }

    public void showPausedView() {
        AaLog.info(LOG_TAG, "showPausedView");
        pausedImageView.setVisibility(View.VISIBLE);
    }

    public void setFaceAnimationType(FaceAuthenticationView.FaceAnimationType type) {
        if (faceAuthenticationView != null) {
            faceAuthenticationView.showAnimation(type);
        }
    }

    public void showBulletBox() {
        if (hasBulletBox()) {
            shareScreenBulletBoxView.updateChannelSwitchingView(false);
            shareScreenBulletBoxView.updateChannelSwitchSuccessView(true);
        }
    }

    public void setSecureLayerSize(int width, int height) {
        asynSecureLayerView.resize(width, height);
    }

    public void setCallWaitVisibility(int isVisibility) {
        // The background is refreshed first so the wait layout never appears with a stale image;
        // the argument is a View visibility constant.
        updateScreenBackground();
        callWaitLayout.setVisibility(isVisibility);
    }

    public void setBulletBoxText(String promptText) {
        if (shareScreenBulletBoxView != null) {
            shareScreenBulletBoxView.updateChannelSwitchViews(promptText);
        }
    }

    public void setBulletBoxFlag(boolean flag) {
        if (shareScreenBulletBoxView != null) {
            shareScreenBulletBoxView.updateChannelSwitchWarningView(flag);
        }
    }

    public void updateInputMethodPosition(int bottom, int right) {
        AaLog.debug(LOG_TAG, "update inputmethod view, bottom {}, right {}", bottom, right);
        // Defaults of zero or less would divide by zero, so the update is skipped.
        if (defaultPhoneWidth <= 0 || defaultPhoneHeight <= 0) {
            return;
        }

        // Maps remote pixels onto the configured local size. Example: right 540 with width 1080 →
        // 688 gives 688 × 540 / 1080 = 344.
        int width = configuredWidth * right / defaultPhoneWidth;
        int height = configuredHeight * bottom / defaultPhoneHeight;

        // While projecting, both axes are scaled by the Y factor instead of the configured-size
        // ratio.
        if (StateManager.getInstance().isProjecting()) {
            width = (int) (right / getScaleFactorY());
            height = (int) (bottom / getScaleFactorY());
        }
        inputMethodView.updatePosition(width, height);
    }

    public void setInputMethodState(boolean isSecure, int softKeyboardStatus) {
        inputMethodView.updateSecureState(isSecure, softKeyboardStatus);
    }

    /**
     * 设置解锁按钮的显示逻辑
     */
    public void showUnlockButton() {
        // Requires the button, remote cross-device unlock capability equal to 1, neither flag set,
        // and the button not already visible, so a repeat call does not rescale it again.
        if (unlockButton != null && OnehopSdkAdapter.getInstance().getRemoteDeviceInfo() != null
                && OnehopSdkAdapter.getInstance().getRemoteDeviceInfo().getCrossDeviceUnlockCapability() == 1
                && !Utils.isEitherFlagSet()
                && unlockButton.getVisibility() != View.VISIBLE) {
            RelativeLayout.LayoutParams buttonParams =
                    (RelativeLayout.LayoutParams) unlockButton.getLayoutParams();
            float buttonWidth = 0;
            // The same longer-side ÷ 20 ÷ height scale as in applyMaxHeight. When buttonHeight is
            // 0 the scale stays 0 and the button is not shown.
            if (buttonHeight != 0) {
                int finalLength;
                if (width > height) {
                    finalLength = width;
                } else {
                    finalLength = height;
                }
                buttonWidth = (float) finalLength / (float) 20;
                buttonWidth = buttonWidth / buttonHeight;
            }

            if (buttonWidth > 0) {
                AaLog.info(LOG_TAG, "needShowButton, real show");
                buttonParams.bottomMargin = (int) (buttonBottomMargin * buttonWidth);
                unlockButton.setScaleX(buttonWidth);
                unlockButton.setScaleY(buttonWidth);
                unlockButton.setLayoutParams(buttonParams);
                unlockButton.setVisibility(View.VISIBLE);
                unlockButton.setOnClickListener(view -> onUnlockClick(view));
            }
        }
    }

    public void setNavigationBarHeight(int navigationBarHeight) {
        navigationBarView.updateColorMode(navigationBarHeight);
    }

    @Override
    public void setMsgSender(ManagerMsgSender sender) {
        // Must come before createView for the navigation bar and prompt views to receive a
        // non-null sender.
        managerMsgSender = sender;
    }

    public void onScreenStarted() {
        refreshDisplayState();
    }

    protected void applySurfaceSize() {
        // Sets the surface to the configured size, then lets the subclass lay it out.
        ViewGroup.LayoutParams surfaceParams = surfaceView.getLayoutParams();
        surfaceParams.width = configuredWidth;
        surfaceParams.height = configuredHeight;
        surfaceView.setLayoutParams(surfaceParams);
        updateSurfaceLayout();
    }

    @Override
    public Class<PhoneInfoViewModel> getViewModelClass() {
        return PhoneInfoViewModel.class;
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void onPhoneInfoChanged(PhoneInfoLiveData.PhoneInfo phoneInfo) {
        // A missing surface means createView has not run yet, so the info is dropped rather than
        // stored.
        if (phoneInfo == null) {
            AaLog.error(LOG_TAG, "phone info is null");
            return;
        }
        if (surfaceView == null) {
            AaLog.error(LOG_TAG, "surface view is null");
            return;
        }
        AaLog.info(LOG_TAG, "onPhoneInfoChange");
        // Stored before the subclass hook so anything it calls, such as the scale factors, can
        // read it.
        this.phoneInfo = phoneInfo;
        onPhoneInfoReady(phoneInfo);
    }

    protected void syncActivityRect() {
        // Copies the activity stack bounds into windowLayoutParams, except in full screen.
        getActivityOptional().ifPresent(activity -> {
            applyActivityRect(activity);
        });
    }

    public void onScreenResumed() {
        refreshDisplayState();

    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (layoutInflater == null) {
            AaLog.error(LOG_TAG, "inflater is null");
            return;
        }
        AaLog.info(LOG_TAG, "init PhoneScreenView");
        rootView = layoutInflater.inflate(R.layout.phone_screen_layout, null);
        // Context comes from the inflated root, so every later call that needs resources or
        // services depends on inflation succeeding.
        context = rootView.getContext();
        osdConnectSuccessView = rootView.findViewById(R.id.connect_success_layout);
        osdConnectSuccessView.refreshTextColor();

        bottomView = rootView.findViewById(R.id.bottom_view);
        inputMethodView = rootView.findViewById(R.id.input_method);
        surfaceView = rootView.findViewById(R.id.surface_view);
        callWaitLayout = rootView.findViewById(R.id.call_view_wait_layout);
        phoneLayout = rootView.findViewById(R.id.phone_layout);
        screenLayout = rootView.findViewById(R.id.screen_layout);

        // Called after screenLayout and phoneLayout are looked up, because it sets both
        // backgrounds.
        initWallpaperBackground();

        screenLayout.setOnGenericMotionListener(this);
        multiCallLayout = screenLayout.findViewById(R.id.phone_lock_call_prompt_ll);
        multiCallPromptTextView = multiCallLayout.findViewById(R.id.phone_lock_call_prompt_tv);
        shareScreenPromptView = screenLayout.findViewById(R.id.answer_phone_dialog);
        changeScreenMaskingLayout = screenLayout.findViewById(
                R.id.change_screen_masking_layout);
        shareScreenBulletBoxView = new ShareScreenBulletBoxView(screenLayout);
        faceAuthenticationView = new FaceAuthenticationView(screenLayout, context);
        HwTextView business_error = screenLayout.findViewById(R.id.face_authenticate_connect_fail);
        distributedGuideView = screenLayout.findViewById(R.id.distributed_view);
        navigationBarView = rootView.findViewById(R.id.navigation_bar_view);
        pausedImageView = screenLayout.findViewById(R.id.paused_view);
        callWaitImageView = screenLayout.findViewById(R.id.call_wait_image);
        // Auto-mirroring flips the wait image in right-to-left layouts.
        DrawableCompat.setAutoMirrored(callWaitImageView.getDrawable(), true);
        // managerMsgSender is passed in only if setMsgSender was called before createView;
        // otherwise null is passed.
        if (navigationBarView != null) {
            navigationBarView.setMessageSender(managerMsgSender);
        }
        if (shareScreenPromptView != null) {
            shareScreenPromptView.initViews(context, managerMsgSender);
        }
        hatLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.hat_layout_height);
        navigationBarHideHeight = context.getResources().getDimensionPixelSize(R.dimen.navigation_bar_hide_height);
        if (HwPCUtilsEx.isPcCastMode()) {
            int pcModeDockHeight = ViewCommonUtil.pcModeDockHeight;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri navigationBarSettings = Settings.Global.getUriFor("navigationbar_is_min");
        // Observes the global setting with descendant notifications, then reads its current value
        // directly, since the observer reports only later changes.
        contentResolver.registerContentObserver(navigationBarSettings, true, navigationBarObserver);
        navigationBarMinState =
                Settings.Global.getInt(contentResolver, "navigationbar_is_min", 0);
        screenType = Environment.getOrientation();
        asynGuideView = rootView.findViewById(R.id.connect_asyn_guide_layout);
        FrameLayout.LayoutParams asyTopLayoutParams =
                (FrameLayout.LayoutParams) asynGuideView.getLayoutParams();
        // The guide sits between the hat area and the navigation bar height.
        asyTopLayoutParams.topMargin = hatLayoutHeight;
        asyTopLayoutParams.bottomMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.navigation_bar_height);
        asynGuideView.setLayoutParams(asyTopLayoutParams);
        unlockButton = rootView.findViewById(R.id.bottom_view_unlock);
        RelativeLayout.LayoutParams buttonLayoutParams =
                (RelativeLayout.LayoutParams) unlockButton.getLayoutParams();
        // The original margin and height are captured before the button is hidden or scaled, so
        // later scale factors are relative to the layout's own values.
        buttonBottomMargin = buttonLayoutParams.bottomMargin;
        buttonHeight = buttonLayoutParams.height;
        unlockButton.setVisibility(View.GONE);
        asynSecureLayerView = rootView.findViewById(R.id.connect_asyn_securelayer_layout);
    }

    public void onPhoneScreenWndModeChanged(int foldStatus) {
        AaLog.info(LOG_TAG, "onPhoneScreenWndModeChanged " + foldStatus);
        // Fold status 102 resets the last position to the default and clears the custom flag, so
        // setViewPosition recomputes the default on the next placement.
        if (foldStatus == 102) {
            Point point = ViewCommonUtil.getDefaultPosition(width, height, screenOrientation);
            lastPosX = point.x;
            lastPosY = point.y;
            StateManager.getInstance().setCustomPosition(false);
        }
        refreshPhoneLayout();
    }

    @Override
    public void onDestroy() {
        // The observer is nulled after unregistering so a second onDestroy does not unregister it
        // again.
        if (navigationBarObserver != null) {
            context.getContentResolver().unregisterContentObserver(navigationBarObserver);
            navigationBarObserver = null;
        }
        inputMethodView.unregisterInnerReceiver();
        faceAuthenticationView.stopAnimIfRunning();
        shareScreenBulletBoxView.stopLoadingAnimation();
        // Cancelling last also hides the unlock button and drops the auth objects.
        cancelRemoteAuth();
    }

    public void onFocusLost() {
        AaLog.info(LOG_TAG, "on focus lose");
        inputMethodView.resetInput();
    }

    public void restoreState(Bundle active) {
        if (active != null) {
            // Defaults to false when the key is absent; the layout is redone only in multi-window
            // mode.
            boolean isPhoneFullScreenState = active.getBoolean("PhoneFullScreenState", false);
            AaLog.info(LOG_TAG, "onRestoreInstanceState, isPhoneFullScreenState: {}", isPhoneFullScreenState);
            phoneFullScreenState = isPhoneFullScreenState;
            if (Environment.isInMultiWindow()) {
                refreshPhoneLayout();
            }
        }
    }

    public void saveState(Bundle active) {
        if (active != null) {
            AaLog.info(LOG_TAG, "onSaveInstanceState, isPhoneFullScreenState: {}", phoneFullScreenState);
            active.putBoolean("PhoneFullScreenState", phoneFullScreenState);
        }
    }

    public void onMotionEvent(MotionEvent mMotionEvent) {
        // Every touch is recorded for input-method handling, and any touch dismisses the paused
        // image.
        inputMethodView.recordTouchPoint(mMotionEvent);
        if (pausedImageView.getVisibility() == View.VISIBLE) {
            hidePausedView();
        }
    }

    void refreshPhoneLayout() {
        // Sizing with a window update, then screen info, then the subclass display state; it does
        // nothing before phone info arrives.
        if (phoneInfo == null) {
            return;
        }
        updatePhoneInfoSize(true);
        refreshScreenInfo();
        refreshDisplayState();
    }

    public void onAsyncSwitchToSync(boolean isNeedShowMask) {
        // The layout is resized before the activity so the new width and height are used; the mask
        // animation is optional.
        refreshPhoneLayout();
        resizeFreeFormActivity();
        if (isNeedShowMask) {
            showScreenChangeAnim(() -> AaLog.info(LOG_TAG,
                    "asynSwitchToSync, showScreenChangeAnim callback"));
        }

    }

    protected void dispatchScreenState(int mode) {
        if (shareScreenBulletBoxView != null) {
            shareScreenBulletBoxView.refreshOrientation(mode);
        }
        if (faceAuthenticationView != null) {
            faceAuthenticationView.setOrientation(mode);
        }
        if (shareScreenPromptView != null) {
            shareScreenPromptView.setOrientation(mode);
        }
        if (distributedGuideView != null) {
            distributedGuideView.refreshLayout(mode);
        }
        // The success view follows orientation only until onScreenShown clears the flag.
        if (canShowSuccessView) {
            osdConnectSuccessView.updateLayout(mode);
        }
        if (asynGuideView != null) {
            asynGuideView.updateVisibility(mode);
        }
    }

    void resizeFreeFormActivity() {
        Rect boundsRect;
        // Windowed order: copy the activity bounds, store them as the StateManager position, apply
        // a pending one-time reset, and clamp. An active drag window's left and top then take
        // precedence over the stored position.
        if (FullScreenManager.isFullScreen()) {
            boundsRect = new Rect(0, 0, width, height);
        } else {
            syncActivityRect();
            StateManager stateManager = StateManager.getInstance();
            stateManager.setPosition(windowLayoutParams.x, windowLayoutParams.y);
            if (pendingPositionReset) {
                StateManager.getInstance().updatePosition(screenType);
                pendingPositionReset = false;
            }
            setViewPosition();
            if (DragWindowManager.getInstance().isDragWindowActive()) {
                int leftX = DragWindowManager.getInstance().getLeft();
                int topY = DragWindowManager.getInstance().getTop();
                boundsRect = new Rect(leftX, topY, leftX + width, topY + height);
            } else {
                int leftX = StateManager.getInstance().getPosX();
                int topY = StateManager.getInstance().getPosY();
                boundsRect = new Rect(leftX, topY, leftX + width, topY + height);
            }

        }
        Optional<Activity> activityOptional = getActivityOptional();
        AaLog.info(LOG_TAG, "resizeFreeFormActivity: top: " + boundsRect.top + ", "
                + "bottom: " + boundsRect.bottom + ", left: " + boundsRect.left
                + ", right: " + boundsRect.right);
        activityOptional
                .ifPresent(activity -> ActivityUtils.resizeFreeFormActivity(activity, boundsRect));
    }

    public void updatePhoneInfoSizeFromUpdate() {
        // Like refreshPhoneLayout but without a window-rect update or display-state refresh.
        if (phoneInfo == null) {
            return;
        }
        updatePhoneInfoSize(false);
        refreshScreenInfo();
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if (event == null) {
            AaLog.error(LOG_TAG, "event is null");
            return false;
        }
        // Only scroll events from pointer-class sources reach the surface; the method always
        // returns false, so the view still gets the event.
        if (((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    if (surfaceView != null) {
                        surfaceView.sendTouchEvent(event);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    public void copyPausedView() {
        Handler handler = surfaceView.getHandler();
        // No handler means the surface is not attached to a window, so there is nothing to copy.
        if (handler == null || surfaceView.getHolder() == null) {
            return;
        }
        if (surfaceView.getWidth() <= 0 || surfaceView.getHeight() <= 0) {
            AaLog.warn(LOG_TAG, "height and width of the created bitmap must be greater than 0." + " width : "
                    + surfaceView.getWidth() + " height : " + surfaceView.getHeight());
            return;
        }
        // The bitmap matches the surface size, and the copy finishes asynchronously on the
        // surface's handler through onBackgroundCopied.
        Bitmap destBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(),
                Bitmap.Config.ARGB_8888);
        try {
            PixelCopy.request(surfaceView, destBitmap,
                    result -> onBackgroundCopied(destBitmap, result), handler);
        } catch (IllegalArgumentException e) {
            AaLog.logException(LOG_TAG, "copyPausedView IllegalArgumentException", e);
        }
    }

    public void onEnterFullScreen() {
        // The current window position is captured before entering full screen. The layout is then
        // recomputed in full-screen state, so the position and size are not overwritten, and the
        // position is stored again before the bounds are applied in non-freeform mode.
        syncActivityRect();
        FullScreenManager.enterFullScreen(windowLayoutParams.x, windowLayoutParams.y);
        refreshPhoneLayout();
        FullScreenManager.setPosition(windowLayoutParams.x, windowLayoutParams.y);
        if (distributedGuideView != null
                && distributedGuideView.getVisibility() == View.VISIBLE) {
            distributedGuideView.setFullScreen(true);
        }
        updateActivityBounds(false);
        if (Environment.isInMultiWindow()) {
            BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.OSD_VIRTUAL_ENTER_FULL_SCREEN);
        } else {
            BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.OSD_NORMAL_ENTER_FULL_SCREEN);
        }
        // The tips dialog appears only when the navigation bar is minimised (setting value 1).
        if (navigationBarMinState == 1) {
            TipsDialogUtil.INSTANCE.showTipsDialog(AssociateAssistantApplication.createNormalFontContext(context));
        }
    }

    public void updateScreenBackground() {
        AaLog.info(LOG_TAG, "setBackground");
        // A device image from the SDK adapter is preferred; otherwise the blurred wallpaper is
        // used.
        Optional<Bitmap> devicePicBitmap = OnehopSdkAdapter.getInstance().getDeviceBitmap();
        if (devicePicBitmap.isPresent()) {
            Bitmap backgroundBitmap = devicePicBitmap.get();
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), backgroundBitmap);
            callWaitLayout.setBackground(drawable);
        } else {
            setWallpaperBackground();
        }
    }

    public void initWallpaperBackground() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Configuration config = context.getResources().getConfiguration();
        // The blur rect is a square on the longest screen side in pixels plus 1. Example: density
        // 2.0 on 800×1280 dp gives 1280 × 2 + 1 = 2561.
        int density = 1;
        float scale = context.getResources().getDisplayMetrics().density;
        int dpMax = Math.max(config.screenHeightDp, config.screenWidthDp);
        int maxSize = (int) (scale * dpMax) + density;
        Bitmap wallpaper =
                WallpaperManagerEx.getBlurBitmap(wallpaperManager, new Rect(0, 0, maxSize, maxSize));
        screenLayout.setBackground(new BitmapDrawable(context.getResources(), wallpaper));
        phoneLayout.setBackground(new BitmapDrawable(context.getResources(), wallpaper));
    }

    protected float getScaleFactorX() {
        // Both factors read the phone density, so phone info must be set before they are called.
        return CommonUtils.getLocalDpiRatio(phoneInfo.getDensity());
    }

    public void resetFaceAuthentication() {
        faceAuthenticationView.setCoAuthBackground();
    }

    protected float getScaleFactorY() {
        return CommonUtils.getPadPhoneDpiRatio(phoneInfo.getDensity());
    }

    public void setInputFocusFrozen(boolean isFrozen) {
        inputMethodView.setFocusWindowFrozen(isFrozen);
    }

    public int getScaledPrecision() {
        // Scale factor × 10000, truncated; 1.25 gives 12500.
        return (int) (getScaleFactorY() * 10000.0F);
    }

    public void onFocusGained(String status) {
        final int inputMethodExpandMode = 0;
        AaLog.info(LOG_TAG, "on focus gain");
        boolean isInputMethodExpand;
        // Virtual input mode forces the expanded state. Otherwise "0" means not expanded and any
        // other number means expanded; a non-number returns before any state changes.
        if (HwPCManagerEx.isInVirtualInputMode()) {
            AaLog.info(LOG_TAG, "setInputMethodFocus is virtual input mode");
            isInputMethodExpand = true;
        } else {
            try {
                isInputMethodExpand = (Integer.parseInt(status) != inputMethodExpandMode);
            } catch (NumberFormatException e) {
                AaLog.error(LOG_TAG, "param is not number");
                return;
            }
        }
        Environment.setKeyboardExist(isInputMethodExpand);
        BigDataReportUtil.reportInputMethod("PAD", isInputMethodExpand);
        inputMethodView.onRemoteFocusGain();
        if (!isInputMethodExpand) {
            inputMethodView.hideInputMethod();
            inputMethodView.resetInput();
        }
    }

    public int toEvenPixel(int pixels) {
        // Truncates the scaled value, then rounds odd results up. Example: 101 × 1.5 = 151.5 → 151
        // → 152.
        int result = (int) (pixels * getScaleFactorY());
        return (result % 2 != 0) ? (result + 1) : result;
    }

    public void setPromptViewSize() {
        if (shareScreenPromptView == null) {
            return;
        }
        shareScreenPromptView.setViewWidth(configuredWidth);
        // The video size is sent with the co-auth info so the peer knows the stream dimensions.
        sendCoAuthInfo(surfaceView.getVideoWidth(), surfaceView.getVideoHeight());
    }

    public MirrorSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setClickListeners(View.OnClickListener cancelListener, View.OnTouchListener listeners) {
        if (cancelListener != null) {
            shareScreenBulletBoxView.setCancelListener(cancelListener);
        }
        // Returning true consumes every touch on the success view, so touches do not reach views
        // beneath it.
        osdConnectSuccessView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume all touches on the success view
                return true;
            }
        });
    }

    public int getAvailableHeight() {
        // In landscape the screen width minus the hat height is returned; otherwise the screen
        // height minus the hat height.
        int shortestSide = Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ? (Environment.getScreenWidth() - hatLayoutHeight) :
                Environment.getScreenHeight() - hatLayoutHeight;
        return shortestSide;
    }

    public void setMultiCallPromptText(String name) {
        if (multiCallPromptTextView == null || multiCallLayout == null) {
            AaLog.error(LOG_TAG, "set multiCallPromptText error");
            return;
        }
        // Setting the text also shows the layout.
        multiCallPromptTextView.setText(name);
        multiCallLayout.setVisibility(View.VISIBLE);
    }

    public int getHeight() {
        return height;
    }

    public abstract void updateInputMethodState(boolean isSecure, int softKeyboardStatus);

    public abstract void onPhoneInfoLoaded(PhoneInfoLiveData.PhoneInfo phoneInfo);

    /**
     * Invoked by onAsyncSwitchToSync when a mask is requested.
     */
    public abstract void showScreenChangeAnim(ScreenStateChangeAnimManager.ShowScreenMarkCallback callback);

    /**
     * Called from onPhoneInfoChanged after the field is stored.
     */
    public abstract void onPhoneInfoReady(PhoneInfoLiveData.PhoneInfo phoneInfo);

    public abstract void updateAudioState(boolean isStart, int audioMode);

    public abstract void updateNavigationBarState(int state);

    public abstract void onScreenPaused();

    /**
     * Called by applySurfaceSize after the surface takes the configured size.
     */
    protected abstract void updateSurfaceLayout();

    public abstract void onScreenReset();

    /**
     * The default does nothing; subclasses may override it.
     */
    public void onScaleChanged(float scale) {
        // empty method
    }
}
