/*
 * Handles PC-to-pad screen sharing: the constructor registers a share callback with the SDK
 * adapter, and the @OnEvent methods react to resolution, sidebar, audio-switch, lock-screen and UI
 * requests. Two fields are shared across these methods: resolutionInfo is one record updated in
 * place by resolution responses and sidebar commands, and pcInfoLiveData is the current publishing
 * target. registerPcLiveDataInfo swaps in a new target and posts the current record at once, while
 * unRegisterPcLiveDataInfo nulls it so later updates only record values. Actions on the PC screen
 * UI go through findPcScreenActivity and are skipped when that activity is not currently found.
 */
package com.hihonor.associateassistant.manager.event.sharescreen;

import android.app.Activity;

import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.aop.actions.ReleaseScreenLockAction;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PcResolutionInfo;
import com.hihonor.associateassistant.pcactivity.PcScreenActivity;
import com.hihonor.associateassistant.pcactivity.PcStateManager;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.PcMediaSwitchState;
import com.hihonor.onehopassistantsdk.model.PcScreenState;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcScreenStateNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionCommand;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionResponse;
import com.hihonor.onehopassistantsdk.utils.EnumUtil;

import java.util.Optional;

/**
 * PC上屏的主要事件处理类
 */
public class PadPcShareScreenHandler {
    private static final String TAG = "PadPcShareScreenHandler";
    /**
     * The callback is created with the handler and registered in the constructor, so SDK share
     * events are received from construction on.
     */
    private ShareScreenCallback shareScreenCallback = new PcPadShareScreenCallback();

    /**
     * Starts as a private instance that no observer holds; registerPcLiveDataInfo replaces it and
     * unRegisterPcLiveDataInfo sets it to null.
     */
    private PcInfoLiveData pcInfoLiveData = new PcInfoLiveData();
    /**
     * A single mutable record: each update overwrites only the fields its source carries, so
     * values from earlier events persist in the rest.
     */
    private PcResolutionInfo resolutionInfo = new PcResolutionInfo();

    public PadPcShareScreenHandler() {
        OnehopSdkAdapter.getInstance().registerShareScreenCallback(shareScreenCallback);
    }

    /**
     * Static, so it cannot reach the handler's fields; it works only through the StateManager
     * singleton and the activity lookup.
     */
    private static class PcPadShareScreenCallback implements ShareScreenCallback {
        @Override
        public void onShareStarted() {
            AaLog.info(TAG, "PC onDisplayServicePlaying...");
            // Only the first start after the state is inactive shows the success UI and broadcasts
            // state 3; setActive(true) then makes later starts skip this block.
            if (!StateManager.getInstance().isActive()) {
                //处理初次投屏成功的ui
                findPcScreenActivity().ifPresent(pcScreenActivity -> pcScreenActivity.runOnUiThread(pcScreenActivity::handleDisplaySuccess));
                StateManager.getInstance().broadcastState(3);
                StateManager.getInstance().setActive(true);
            }
            // Runs on every start, including the first, so a resumed share also removes the paused
            // view.
            findPcScreenActivity().ifPresent(pcScreenActivity -> pcScreenActivity.runOnUiThread(pcScreenActivity::hidePausedView));
        }

        @Override
        public void onShareFailed(String deviceInfo) {
            // Failure only logs here; no state or UI changes.
            AaLog.debug(TAG, "PC refreshDeviceInfo...");
        }

        @Override
        public void onShareStopped() {
            // Stop only logs here; no state or UI changes.
            AaLog.debug(TAG, "PC initSurfaceView is delayed to startPcActivity");
        }
    }

    /**
     * 解注册
     */
    @OnEvent
    private void unRegisterPcLiveDataInfo() {
        // After this, update events still record the resolution but skip publishing, because
        // each one checks pcInfoLiveData for null first.
        pcInfoLiveData = null;
    }

    /**
     * 更新分辨率
     *
     * @param pcResolutionResponse 响应结果
     */
    @OnEvent
    private void updateResolutionInfo(PcShareScreenResolutionResponse pcResolutionResponse) {
        AaLog.info(TAG, "updateResolutionInfo: {}", pcResolutionResponse.toString());
        // Each of the four setters runs only for a non-null response: width, height, sidebar, and
        // scale stored as the reserved value.
        Optional<PcShareScreenResolutionResponse> baseInfo = Optional.ofNullable(pcResolutionResponse);
        baseInfo.ifPresent(response -> applyResponseWidth(response));
        baseInfo.ifPresent(response -> applyResponseHeight(response));
        baseInfo.ifPresent(response -> applyResponseDensity(response));
        baseInfo.ifPresent(response -> applyResponseScale(response));
        // The guard covers only pcInfoLiveData; resolutionInfo is never null.
        if (pcInfoLiveData != null) {
            // Width goes to the SDK primary value and height to the secondary value before the
            // record is posted, so both see the same numbers.
            SdkEnvironment.getInstance().setPrimaryValue(resolutionInfo.getWidth());
            SdkEnvironment.getInstance().setSecondaryValue(resolutionInfo.getHeight());
            pcInfoLiveData.postValue(new PcInfoLiveData.PcInfo(resolutionInfo));
            //PC屏幕分辨率改变时，重新应用宽高比
            CommonUtils.applyPcAspectRatio(resolutionInfo.getWidth(), resolutionInfo.getHeight());
        }
    }

    private static Optional<PcScreenActivity> findPcScreenActivity() {
        // Finds the activity by simple class name; a missing entry becomes null, which fails the
        // instanceof test and gives an empty result.
        Activity activity = (Activity) AaActivityManager.getInstance().findActivityBySimpleName(PcScreenActivity.class.getSimpleName()).orElse(null);
        if (activity instanceof PcScreenActivity) {
            return Optional.of((PcScreenActivity) activity);
        } else {
            return Optional.empty();
        }
    }

    private void applyResponseWidth(PcShareScreenResolutionResponse response) {
        resolutionInfo.setWidth(response.getWidth());
    }

    private void applyResponseHeight(PcShareScreenResolutionResponse response) {
        resolutionInfo.setHeight(response.getHeight());
    }

    private void applyResponseDensity(PcShareScreenResolutionResponse response) {
        resolutionInfo.setSidebar(response.getSidebar());
    }

    @OnEvent
    private void movePcScreenViewFront() {
        AaLog.info(TAG, "movePcScreenViewFront");
        findPcScreenActivity().ifPresent(PcScreenActivity::bringTaskToFront);
    }

    private void applyResponseScale(PcShareScreenResolutionResponse response) {
        resolutionInfo.setReserved(response.getScale());
    }

    @OnEvent
    private void shareScreenProjectionSucceed() {
        AaLog.info(TAG, "receive MSG_PC_PROJECTION_SUCCEED");
        findPcScreenActivity().ifPresent(PcScreenActivity::handleProjectionSucceed);
    }

    @OnEvent
    private void showSiderbarGuideview() {
        findPcScreenActivity().ifPresent(PcScreenActivity::releaseView);
    }

    /**
     * 更新sidebar及分辨率信息
     *
     * @param pcResolutionCommand sidebar命令
     */
    @OnEvent
    private void updateSidebarCmd(PcShareScreenResolutionCommand pcResolutionCommand) {
        AaLog.info(TAG, "updateSidebarCmd");
        // A command updates sidebar, width and height but not the reserved value, which keeps
        // whatever the last resolution response set.
        Optional<PcShareScreenResolutionCommand> baseInfo = Optional.ofNullable(pcResolutionCommand);
        baseInfo.ifPresent(command -> applyCommandDensity(command));
        baseInfo.ifPresent(command -> applyCommandWidth(command));
        baseInfo.ifPresent(command -> applyCommandHeight(command));
        // Same publishing steps as updateResolutionInfo, skipped when no live data is registered.
        if (pcInfoLiveData != null) {
            SdkEnvironment.getInstance().setPrimaryValue(resolutionInfo.getWidth());
            SdkEnvironment.getInstance().setSecondaryValue(resolutionInfo.getHeight());
            pcInfoLiveData.postValue(new PcInfoLiveData.PcInfo(resolutionInfo));
            //PC屏幕分辨率改变时，重新应用宽高比
            CommonUtils.applyPcAspectRatio(resolutionInfo.getWidth(), resolutionInfo.getHeight());
        }
    }

    private void applyCommandDensity(PcShareScreenResolutionCommand command) {
        resolutionInfo.setSidebar(command.getSidebar());
    }

    private void applyCommandWidth(PcShareScreenResolutionCommand command) {
        resolutionInfo.setWidth(command.getWidth());
    }

    private void applyCommandHeight(PcShareScreenResolutionCommand command) {
        resolutionInfo.setHeight(command.getHeight());
    }

    @OnEvent
    private void updateConnectionNotification(PcPadAudioSwitchStartResponse mediaSwitchResponse) {
        AaLog.info(TAG, "receive audioswitch MSG_PC_PAD_MEDIA_SWITCH_NOTIFICATION");
        Optional<PcPadAudioSwitchStartResponse> optional = Optional.ofNullable(mediaSwitchResponse);
        optional.ifPresent(response -> {
            // Both codes are read from the response and logged before deciding which notification
            // to show.
            int ctrlCode = response.getCtrlCode();
            int errorCode = response.getErrorCode();
            AaLog.info(TAG, "audioswitch ctrlCode:{}, errorCode:{}", ctrlCode, errorCode);
            // Success needs both a pad screen share and errorCode 0; for example errorCode 0
            // without a pad screen share still takes the failure branch.
            if (AaNotificationManager.getInstance().isPadScreenShare() && errorCode == 0) {
                // The first argument is true only when ctrlCode equals the PLAY_AUDIO_ON_PC id.
                AaNotificationManager.getInstance().notifySwitchToPad(
                        ctrlCode == PcMediaSwitchState.PLAY_AUDIO_ON_PC.getId(),
                        NotificationEnum.NOTIFICATION_PC_ASSISTANT_CONNECT_PROMPT.getCode());
                //设置PC投屏界面处于活动状态
                findPcScreenActivity().ifPresent(pcScreenActivity -> pcScreenActivity.setPcScreenVisible(true));
            } else {
                // Any nonzero error code, or no pad screen share, shows the audio-switch failure
                // notification and marks the PC screen not visible.
                AaNotificationManager.getInstance().notifyNotification(
                        NotificationEnum.NOTIFICATION_PC_ASSISTANT_AUDIOSWITCH_FAILED.getCode());
                //设置activity处于非活动状态
                findPcScreenActivity().ifPresent(pcScreenActivity -> pcScreenActivity.setPcScreenVisible(false));
            }
        });
    }

    @OnEvent
    private void updatePcSurfaceViewVisible() {
        AaLog.info(TAG, "receive MSG_PC_SURFACE_VIEW_SET");
        findPcScreenActivity().ifPresent(PcScreenActivity::resetScreenState);
    }

    @OnEvent
    private void processCollapsPanel() {
        AaLog.info(TAG, "receive EVENT_PC_PAD_COLLAPSEPANEL_NOTIFICATION");
        AaActivityManager.getInstance().collapseStatusBarPanel();
    }

    @OnEvent
    private void processDisconnect(Boolean isClickAble) {
        // true opens the disconnect dialog directly; false only adds the disconnect prompt
        // notification.
        if (isClickAble) {
            AaLog.info(TAG, "disconnect action button isClicked, show dialog");
            AaActivityManager.getInstance().showDisconnectDialog(false);
        } else {
            AaLog.info(TAG, "add disconnect action button in notification");
            AaNotificationManager.getInstance().notifyNotification(
                    NotificationEnum.NOTIFICATION_PC_ASSISTANT_DISCONNECT_PROMPT.getCode());
        }
    }

    @OnEvent
    private void processHoldScreenOn(Boolean isHoldScreenOn) {
        AaLog.info(TAG, "processHoldScreenOn, isHoldScreenOn: {}", isHoldScreenOn);
        // A null value is logged and ignored; true keeps the screen on and false clears it.
        if (isHoldScreenOn == null) {
            return;
        }
        if (isHoldScreenOn) {
            findPcScreenActivity().ifPresent(PcScreenActivity::keepScreenOn);
        } else {
            findPcScreenActivity().ifPresent(PcScreenActivity::clearKeepScreenOn);
        }
    }

    @OnEvent
    private void processShortcutClosePcDialog() {
        AaActivityManager.getInstance().showShortcutDisconnectDialog();
    }

    @OnEvent
    private void registerPcLiveDataInfo(PcInfoLiveData pcInfoLiveData) {
        // The new live data replaces any previous one, and the current record is posted
        // immediately so an observer gets the latest values before the next update.
        this.pcInfoLiveData = pcInfoLiveData;
        if (resolutionInfo != null) {
            pcInfoLiveData.postValue(new PcInfoLiveData.PcInfo(resolutionInfo));
        }
    }

    @OnEvent
    private void processSidebarCommand(Integer ctrlCode) {
        // The control code is passed to the SDK unchanged.
        OnehopSdkAdapter.getInstance().sendSidebarCommand(ctrlCode);
        AaLog.info(TAG, "ctrlCode is {}", ctrlCode);
    }

    @OnEvent
    private void setLockScreenView(PcPadAssistPcScreenStateNotify screenStateNotify) {
        AaLog.info(TAG, "setLockScreenView");
        if (screenStateNotify == null) {
            return;
        }

        int ctrlCode = screenStateNotify.getPcScreenState();
        AaLog.info(TAG, "pcScreenState= {}", ctrlCode);
        // An id with no matching PcScreenState leaves PcStateManager unchanged, but the branches
        // below still run on the raw int, so such a value takes the not-locked path.
        Optional<PcScreenState> pcScreenData = EnumUtil.findById(PcScreenState.class, ctrlCode);
        pcScreenData.ifPresent(pcScreenState -> PcStateManager.getInstance().setPcScreenState(pcScreenData.get()));
        //基础模式下使用通知提示锁屏
        AssistMode curMode = SdkEnvironment.getInstance().getCurrentMode();
        // Locked: basic mode shows a notification; any other mode shows the lock view and releases
        // the screen lock.
        if (ctrlCode == PcScreenState.PC_LOCKED_SCREEN.getId()) {
            if (curMode == AssistMode.PC_PAD_BASIC) {
                AaNotificationManager.getInstance().notifyNotification(
                        NotificationEnum.NOTIFICATION_PC_LOCKED_PROMPT.getCode());
            } else {
                findPcScreenActivity().ifPresent(PcScreenActivity::displayLockScreenView);
                new ReleaseScreenLockAction().releaseScreenLock();
            }
        } else {
            // Not locked: basic mode cancels the lock notification; any other mode hides the lock
            // view.
            if (curMode == AssistMode.PC_PAD_BASIC) {
                AaNotificationManager.getInstance().cancelNotification(
                        NotificationEnum.NOTIFICATION_PC_LOCKED_PROMPT.getNotificationId());
            } else {
                findPcScreenActivity().ifPresent(PcScreenActivity::hideLockScreenView);
            }
        }
    }
}
