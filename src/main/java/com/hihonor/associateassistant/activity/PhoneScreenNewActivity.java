/*
 * Hosts the mirrored phone screen in a window and forwards almost every call to a presenter chosen
 * once by the OSD flag. Lifecycle callbacks publish the window's visibility and window mode to
 * PhoneScreenWndModel, and whether the activity exists to StateManager, where other code can read
 * them. UI messages arrive through the public methods. Bus events arrive through the @OnEvent
 * methods, from the registration in onCreate until the unregister in onDestroy. Most methods read
 * StateManager, PhoneStateManager or FullScreenManager state and then make a single presenter
 * call, so the presenter owns all view state.
 */
package com.hihonor.associateassistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.livedata.AaDeviceInfo;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.sharescreen.ShareScreenBaseHandler;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.ProjectionSwitchInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.associateassistant.view.FaceAuthenticationView;
import com.hihonor.associateassistant.views.OsdPhoneScreenView;
import com.hihonor.associateassistant.views.PhoneScreenBaseView;
import com.hihonor.associateassistant.views.PhoneScreenView;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.model.AssistMode;

import java.lang.ref.WeakReference;

/**
 * The phone's screen in a free form window of the activity UI. The presenter (OsdPhoneScreenView
 * with OSD, else PhoneScreenView) shows the mirrored screen; the UI messages of the activity
 * manager and the events of the event bus reach it through this activity.
 */
public class PhoneScreenNewActivity extends BasePresenterActivity<PhoneScreenBaseView> {
    private static final String TAG = PhoneScreenNewActivity.class.getSimpleName();

    @Override
    protected Class<? extends PhoneScreenBaseView> getPresenterClass() {
        // The choice is read from a static flag each time this is called: with isSupportOsd true
        // the OSD view is used, otherwise the plain PhoneScreenView.
        return AssociateAssistantApplication.isSupportOsd ? OsdPhoneScreenView.class : PhoneScreenView.class;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The flag is set here and cleared in onDestroy, so StateManager reports the activity as
        // existing only between these two calls.
        StateManager.getInstance().setPhoneScreenActivityExist(true);
        // Stores the starting window mode; onMultiWindowModeChanged keeps it current afterwards.
        PhoneScreenWndModel.setFoldStatus(ActivityManagerEx.getActivityWindowMode(this));
        // Registered through a WeakReference to this instance; onDestroy unregisters by class
        // rather than by instance.
        EventBus.getInstance().register(new WeakReference<>(this));
        // Started by the device info of a newly connected phone: the mirror is set up now.
        if (SafetyIntentUtils.getSafeBooleanExtra(getIntent(), "msdpInitKey", false)) {
            OnehopSdkAdapter.getInstance().initMsdp(AssistMode.PHONE_PAD_MIRROR);
        }
        // This check runs on create and again in onNewIntent, so a fresh launch and a relaunch
        // that carry isMoveTaskToBack both end up in the background.
        handleMoveTaskToBack(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AaLog.info(TAG, "onNewIntent");
        handleMoveTaskToBack(intent);
    }

    private void handleMoveTaskToBack(Intent intent) {
        if (SafetyIntentUtils.getSafeBooleanExtra(intent, "isMoveTaskToBack", false)) {
            moveToBackground();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart and cleared in onStop, so the window still counts as visible while the
        // activity is only paused.
        PhoneScreenWndModel.setVisible(true);
        presenter.onScreenStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onScreenResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The last frame stays shown over the surface until the share screen is refreshed.
        presenter.copyPausedView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PhoneScreenWndModel.setVisible(false);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle the framework saves, and reads
        // it back in onRestoreInstanceState.
        presenter.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The window mode is read from ActivityManagerEx instead of using the boolean argument.
        // The same value goes to PhoneScreenWndModel and the presenter, so both agree.
        int windowMode = ActivityManagerEx.getActivityWindowMode(this);
        AaLog.info(TAG, "onMultiWindowModeChanged windowMode: {}", windowMode);
        PhoneScreenWndModel.setFoldStatus(windowMode);
        presenter.onPhoneScreenWndModeChanged(windowMode);
    }

    @Override
    protected void onDeviceInfoChanged(AaDeviceInfo deviceInfo) {
        // Device info of any other type is ignored.
        if (deviceInfo instanceof PhoneInfoLiveData.PhoneInfo) {
            presenter.onPhoneInfoChanged((PhoneInfoLiveData.PhoneInfo) deviceInfo);
        }
    }

    @Override
    protected void onDestroy() {
        AaLog.info(TAG, "onDestroy");
        // Unregistered first, so no bus event reaches the presenter once presenter.onDestroy has
        // run.
        EventBus.getInstance().unregister(getClass());
        StateManager.getInstance().setPhoneScreenActivityExist(false);
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Moves the phone screen window to the back.
     */
    public void moveToBackground() {
        AaLog.info(TAG, "moveToBackground");
        // Passing true moves the whole task back even when this activity is not the root of its
        // task.
        moveTaskToBack(true);
    }

    /**
     * The pad rotated.
     *
     * @param orientation the pad's orientation
     */
    public void onPadConfigurationChanged(int orientation) {
        AaLog.info(TAG, "onPadConfigurationChanged: {}", orientation);
        presenter.updateNavigationBarState(orientation);
    }

    /**
     * Hands the mirror surface to the share screen handler, which sets up the projection on it.
     */
    public void sendSurfaceViewToMsdp() {
        AaShareScreenEvent event = new AaShareScreenEvent(ShareScreenBaseHandler.CommandEventType.MSG_MSDP_INFO_SET);
        // The presenter's current surface goes into the event, and msgSender posts it instead of
        // calling the handler directly.
        event.setSurfaceView(presenter.getSurfaceView());
        msgSender.postEvent(event);
    }

    public void updateCallWaitView(int visibility) {
        presenter.setCallWaitVisibility(visibility);
    }

    /**
     * The phone's input method gained focus.
     *
     * @param status the keyboard status, 0 collapsed
     */
    public void setViewInfoText(String status) {
        presenter.onFocusGained(status);
    }

    /**
     * The anchor of the phone's input method moved.
     *
     * @param bottom bottom offset on the phone
     * @param right right offset on the phone
     */
    public void onDisplaySizeChange(int bottom, int right) {
        presenter.updateInputMethodPosition(bottom, right);
    }

    /**
     * The phone's input method lost focus.
     */
    @OnEvent
    public void loseInputMethodFocus() {
        presenter.onFocusLost();
    }

    /**
     * The phone's lock state was stored: a locked phone gets the unlock button, an unlocked one
     * drops it.
     */
    public void updatePhoneScreenState() {
        // The lock flag is read at call time, so the result depends on StateManager having been
        // updated first. An unlocked phone cancels the remote authentication view.
        if (StateManager.getInstance().isLocked()) {
            presenter.showUnlockButton();
        } else {
            presenter.cancelRemoteAuth();
        }
    }

    /**
     * The phone's surface became visible.
     */
    public void hideCursorAndRestore() {
        presenter.onScreenShown();
    }

    /**
     * The display came up again; after a channel switch the finish view follows 2 s later.
     */
    public void onSwitchChannelFinished() {
        // updateBulletBox runs on every call. Only during a switch does the method also end the
        // switch, show the box and schedule SWITCH_FINISH 2000 ms later. Because the switch is
        // ended first, a second call does not schedule a second message.
        presenter.updateBulletBox();
        if (ChannelSwitchState.isSwitching()) {
            ChannelSwitchState.endSwitch();
            presenter.showBulletBox();
            msgSender.sendMessageDelayed(UiMessage.UPDATE_CHANNEL_SWITCH_VIEWS.getMessageType(), "SWITCH_FINISH",
                    2000L);
        }
    }

    public void updateChannelSwitchViews(String message) {
        presenter.setBulletBoxText(message);
    }

    /**
     * Keeps the pad's screen on while the phone plays a video or holds its screen on.
     *
     * @param isKeepScreenOn whether the screen is kept on
     * @param displayId the phone's display
     */
    public void updateWindowFlag(boolean isKeepScreenOn, int displayId) {
        AaLog.info(TAG, "updateWindowFlag keepScreenOn: {}, displayId: {}", isKeepScreenOn, displayId);
        // displayId is only logged; the flag applies to this whole window. Adding a flag that is
        // already set, or clearing one that is absent, changes nothing.
        if (isKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Whether the focus window of the input method is frozen.
     *
     * @return frozen
     */
    public boolean isViewReady() {
        return presenter.hasInputMethodFocus();
    }

    public void updateViewState(boolean isFrozen) {
        presenter.setInputFocusFrozen(isFrozen);
    }

    /**
     * Shows or hides the prompt of a second call.
     *
     * @param isVisible visible
     */
    public void setFaceViewVisible(boolean isVisible) {
        presenter.setMultiCallLayoutVisible(isVisible);
    }

    /**
     * Shows the prompt of a second call while a call is on and the phone is locked.
     *
     * @param promptText the prompt
     */
    public void updateLockedView(String promptText) {
        // Both conditions must hold. With no call, or with an unlocked phone, the text is dropped,
        // not kept for later.
        if (PhoneStateManager.getInstance().isPhoneCall() && StateManager.getInstance().isLocked()) {
            presenter.setMultiCallPromptText(promptText);
        }
    }

    /**
     * Shows or hides the call prompt.
     *
     * @param isShow show
     */
    public void setInputEnabled(boolean isShow) {
        presenter.setCallPromptVisible(isShow);
    }

    public void showFaceAnimation(FaceAuthenticationView.FaceAnimationType type) {
        // When the phone is locked the type is never set. showFaceAuthView goes through here, so
        // it is silenced too.
        if (StateManager.getInstance().isLocked()) {
            AaLog.info(TAG, "phone locked, no need to show face view");
            return;
        }
        presenter.setFaceAnimationType(type);
    }

    /**
     * Hides the face authentication.
     */
    public void clearPhoneScreenView() {
        presenter.stopFaceAuthentication();
    }

    /**
     * Shows the face authentication running.
     */
    public void showFaceAuthView() {
        showFaceAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_TYPE_RUNNING);
    }

    /**
     * Sets the background of the face authentication.
     */
    public void startPhoneScreenView() {
        presenter.resetFaceAuthentication();
    }

    /**
     * The projection succeeded.
     */
    public void resetScreenLayoutAlpha() {
        presenter.hideSuccessView();
    }

    /**
     * The phone's video size or rotation changed.
     *
     * @param phoneInfo the new size and orientation
     */
    public void updateDeviceInfo(PhoneInfoLiveData.PhoneInfo phoneInfo) {
        presenter.onPhoneInfoLoaded(phoneInfo);
    }

    /**
     * A file was distributed to this pad: the guide to distributed files is shown.
     */
    public void clearFaceAuth() {
        presenter.showDistributedGuide();
    }

    /**
     * The phone asks for full screen, or to leave it.
     *
     * @param isRequestFullScreen full screen requested
     * @param displayId the phone's display
     */
    public void onRequestFullScreen(boolean isRequestFullScreen, int displayId) {
        AaLog.info(TAG, "onRequestFullScreen: {}, displayId: {}", isRequestFullScreen, displayId);
        // Only a change of state pauses the screen. For example, a request for full screen while
        // FullScreenManager already reports full screen does nothing. displayId is only logged.
        if (isRequestFullScreen != FullScreenManager.isFullScreen()) {
            presenter.onScreenPaused();
        }
    }

    /**
     * The secure state of the phone's screen changed.
     *
     * @param isSecure secure content shown
     * @param displayId the phone's display
     */
    public void updateStatus(boolean isSecure, int displayId) {
        presenter.updateInputMethodState(isSecure, displayId);
    }

    public void updateScreenBitmap(Bitmap bitmap) {
        presenter.setSecureLayerBitmap(bitmap);
    }

    /**
     * Shows the secure layer ("1") or hides it.
     *
     * @param hasSecureLayer "1" to show
     */
    public void updateDeviceName(String hasSecureLayer) {
        presenter.setSecureLayerVisibility(hasSecureLayer);
    }

    public void asyncSwitchToSync(boolean isNeedShowMask) {
        presenter.onAsyncSwitchToSync(isNeedShowMask);
    }

    public void onFoldScreenChangeAnim() {
        // The callback only logs, so nothing else follows the animation from here.
        presenter.showScreenChangeAnim(() -> AaLog.info(TAG, "onFoldScreenChangeAnim, screen marked"));
    }

    /**
     * Ends the report of a remote unlock with the phone's result.
     *
     * @param authResult the phone's result
     */
    public void reportUnlockResult(int authResult) {
        AaLog.info(TAG, "reportUnlockResult: {}", authResult);
        // The same result is passed as both arguments of the report.
        BigDataReportUtil.endUnlockRemoteReport(authResult, authResult);
    }

    /**
     * The mirror surface took a new size; the secure layer over it follows.
     *
     * @param width width
     * @param height height
     */
    public void updateViewSize(int width, int height) {
        presenter.setSecureLayerSize(width, height);
    }

    /**
     * The mirror surface was laid out at an offset in the window; the window's bounds are stored.
     *
     * @param left left offset
     * @param top top offset
     */
    public void adjustWindowBounds(int left, int top) {
        AaLog.info(TAG, "adjustWindowBounds left: {}, top: {}", left, top);
        // left and top are only logged; the stored values come from the activity's stack bounds.
        // When those bounds are absent, nothing is stored.
        ActivityUtils.getActivityStackBounds(this).ifPresent(bounds ->
                StateManager.getInstance().setViewInfo(bounds.left, bounds.top, bounds.width(), bounds.height()));
    }

    @OnEvent
    private void handleSwitchProjection(Boolean isEnabled) {
        AaLog.info(TAG, "handleSwitchProjection: {}", isEnabled);
        // Enabling does nothing here; only disabling hides the paused frame.
        if (!isEnabled) {
            presenter.hidePausedView();
        }
    }

    /**
     * Nothing is left on the phone's virtual display: the window goes back from projection.
     */
    @OnEvent
    private void virtualDisplayStackEmpty() {
        AaLog.info(TAG, "virtualDisplayStackEmpty");
        // Outside projection the event is ignored.
        if (StateManager.getInstance().isProjecting()) {
            presenter.onScreenPaused();
        }
    }

    /**
     * Shows the system bars after full screen, hides them in it.
     */
    @OnEvent
    private void setSystemUiStatus(Boolean isVisible) {
        WindowInsetsController controller = getWindow().getInsetsController();
        // getInsetsController may return null; in that case the bars are left as they are.
        if (controller == null) {
            return;
        }
        if (isVisible) {
            controller.show(WindowInsets.Type.systemBars());
        } else {
            controller.hide(WindowInsets.Type.systemBars());
        }
    }

    @OnEvent
    private void sendSwitchProjectionMsg(Integer projectionType) {
        // The Integer is passed on unchanged, including null, which ProjectionSwitchInfo exposes
        // as an empty Optional.
        OnehopSdkAdapter.getInstance().switchProjection(new ProjectionSwitchInfo(projectionType));
    }

    @OnEvent
    private void resizeSurfaceView(Integer isResize) {
        AaLog.info(TAG, "resizeSurfaceView: {}", isResize);
        // isResize is only logged; any value triggers the size update.
        presenter.updatePhoneInfoSizeFromUpdate();
    }

    /**
     * The phone allows or forbids touch on its screen.
     */
    @OnEvent
    private void updateExtendSupportState() {
        // A screen that cannot be touched is reported as secure, with -1 given in place of a
        // display id.
        presenter.updateInputMethodState(!StateManager.getInstance().isTouchable(), -1);
    }

    @OnEvent
    private void onSurfaceViewTouchDown(MotionEvent event) {
        presenter.onMotionEvent(event);
    }

    @OnEvent
    private void hidePausedView() {
        presenter.hidePausedView();
    }

    /**
     * While the phone switches apps (1) the last frame is kept shown.
     */
    @OnEvent
    private void updateAppSwitchStatus(Integer status) {
        AaLog.info(TAG, "updateAppSwitchStatus: {}", status);
        // Only 1 keeps the last frame; any other value, such as 0 or 2, hides it.
        if (status == 1) {
            presenter.copyPausedView();
        } else {
            presenter.hidePausedView();
        }
    }
}
