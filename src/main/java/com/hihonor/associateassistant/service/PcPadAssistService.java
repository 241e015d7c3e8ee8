/*
 * Runs the PC–pad assist session as a foreground Android service. onStartCommand posts a start
 * notification and stores the cmd, cmdReason and remotePairState extras in fields. On START it
 * connects the Onehop SDK, whose onConnected callback reads those fields to decide whether the
 * session continues or the application exits. Methods marked @OnEvent receive EventBus events once
 * onCreate registers the service; they start or leave basic, mirror and extend modes, handle trust
 * choices and tear the session down. activityFinishFlag lets onTaskRemoved tell a finish started
 * by this service from the user removing the task.
 */
package com.hihonor.associateassistant.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeEntry;
import com.hihonor.associateassistant.manager.event.basicmode.KeyMouseManager;
import com.hihonor.associateassistant.manager.event.localdevice.LocalDeviceSys;
import com.hihonor.associateassistant.manager.event.localdevice.PcPadSysListener;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.notification.RemoteNotificationManager;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPcShareScreenHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.pcactivity.ConnectionManager;
import com.hihonor.associateassistant.pcactivity.PcScreenActivity;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.PowerKitUtil;
import com.hihonor.associateassistant.utils.ProductConfigUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.bdreport.AppPreConnectEntry;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.ProcessCmd;
import com.hihonor.onehopassistantsdk.model.StartErrorCode;
import com.hihonor.onehopassistantsdk.model.StartReason;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.utils.EnumUtil;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcPadAssistService extends Service {
    private static final String logTag = PcPadAssistService.class.getSimpleName();

    /**
     * Raw "cmd" extra from the latest start intent, -1 when absent; onInitMode forwards it
     * unchanged to PcScreenActivity.
     */
    private int command;
    /**
     * "cmdReason" extra, -1 when absent; onConnected compares it with StartReason ids to choose
     * the reconnect toast, the refusal error and whether to notify the SDK.
     */
    private int startReason;
    /**
     * "remotePairState" extra; when it is 2 and startReason is INIT, onConnected keeps the
     * existing activities and event 1031.
     */
    private int remotePairState;
    /**
     * Last fold display mode recorded. onConnected sets it from the fold manager, and
     * onScreenDisplayModeChange compares against it to detect leaving mode 1.
     */
    private int displayMode;
    /**
     * Created in registerFoldListener and cleared in releaseResources; onScreenDisplayModeChange
     * posts its toast through it.
     */
    private Handler handler;
    private HwFoldScreenManagerEx.FoldDisplayModeListener foldDisplayModeListener;
    /**
     * Set just before this service finishes PcScreenActivity; onTaskRemoved clears it and returns,
     * so that removal is not treated as the user closing the app.
     */
    private AtomicBoolean activityFinishFlag = new AtomicBoolean(false);

    private LocalDeviceSys localDeviceSys;

    @OnEvent
    private void disconnectAndExitApp() {
        AaLog.info(logTag, "confirm disconnect");
        EventBus.getInstance().cancelEvent(1031);
        BasicModeEntry.getInstance().destroy();

        releaseResources();
        StateManager.getInstance().broadcastState(2);
        CommonUtils.exitApplication();
    }

    @OnEvent
    private void disconnectDone() {
        AaLog.info(logTag, "disconnectDone");
        boolean isBasicMode = OnehopSdkAdapter.getInstance().isBasicMode();
        Activity act = AaActivityManager.getInstance().findActivity(PcScreenActivity.class).orElse(null);
        boolean isConnected = Environment.isConnected();
        // The app stays alive to show the disconnect view only when PcScreenActivity exists, the
        // session is not basic mode and the environment is no longer connected. Every other case
        // takes the full exit path.
        if ((act instanceof PcScreenActivity) && !isBasicMode && !isConnected) {
            ((PcScreenActivity) act).displayDisconnectView();
            AaNotificationManager.getInstance().notifyNotification(
                    NotificationEnum.NOTIFICATION_PC_ASSISTANT_START_PROMPT.getCode());
            // Only the SDK adapter is released here; the event bus, service and activity stay up,
            // unlike in disconnectAndExitApp.
            OnehopSdkAdapter.getInstance().release();
        } else {
            disconnectAndExitApp();
        }
    }

    @OnEvent
    private void disconnectForNextConnection() {
        AaLog.info(logTag, "disconnect for next connection");
        SdkEnvironment.getInstance().setCurrentMode(null);
        AaNotificationManager.getInstance().notifyNotification(
                NotificationEnum.NOTIFICATION_PC_ASSISTANT_START_PROMPT.getCode());
        OnehopSdkAdapter.getInstance().deinitMsdpService();
        Optional<Activity> act = AaActivityManager.getInstance().findActivity(PcScreenActivity.class);
        // The flag is set before finishAndRemoveTask, so the resulting onTaskRemoved returns early
        // instead of storing closeByUser and posting a disconnect.
        act.ifPresent(activity -> activityFinishFlag.set(true));
        act.ifPresent(Activity::finishAndRemoveTask);
    }

    /**
     * Shared by disconnectAndExitApp and onDestroy. Input is disallowed first, then the foreground
     * state is dropped, activities finished, SDK, event bus and managers released, and the fold
     * listener removed.
     */
    private void releaseResources() {
        AaLog.info(logTag, "onDestroy executed");
        StateManager.getInstance().setInputAllowed(false);
        stopForeground(true);
        AaLog.info(logTag, "Going to finish all activities.");
        AaActivityManager.getInstance().forEachActivity(Activity::finishAndRemoveTask);
        AaLog.info(logTag, "Going to release onehop adapter.");
        OnehopSdkAdapter.getInstance().release();
        AaLog.info(logTag, "Going to stop event-bus.");
        EventBus.getInstance().stop();
        RemoteNotificationManager.getInstance().deinit();
        ConnectionManager.getInstance().deinit();
        PcScreenManager.getInstance().reset();
        unregisterFoldListener();
        BasicModeEntry.getInstance().destroy();
        // Cleared only after unregisterFoldListener, so the fold callback that posts through
        // handler is no longer registered.
        handler = null;
    }

    private void destroyLocalDeviceSys() {
        if (localDeviceSys != null) {
            localDeviceSys.deinit();
        } else {
            AaLog.warn(logTag, "Failed to destroy local-device-system.");
        }
    }

    /**
     * Called once from onCreate. The service registers itself with EventBus through a
     * WeakReference. localDeviceSys is created here and deinitialized later by
     * destroyLocalDeviceSys in onDestroy.
     */
    private void initComponents() {
        OnehopSdkAdapter.getInstance().init();
        AaNotificationManager.getInstance().init(getApplicationContext());
        localDeviceSys = new LocalDeviceSys(new PcPadSysListener());
        localDeviceSys.init();
        EventBus.getInstance().register(new WeakReference<>(this));
        EventBus.getInstance().register(new PadPcShareScreenHandler());
        ProductConfigUtils.init(getApplicationContext());
    }

    private void handleProcessCmd(ProcessCmd command) {
        switch (command) {
            // START connects the SDK and enables input; STOP runs the whole onDestroy sequence
            // directly, which ends by exiting the application. Any other command does nothing.
            case START:
                connectOnehop();
                StateManager.getInstance().setInputAllowed(true);
                break;
            case STOP:
                onDestroy();
                break;
            default:
        }
    }

    /**
     * Callback given to EventBus.post in onTaskRemoved; args are ignored.
     */
    private void onDisconnectRequest(Object args) {
        disconnectAndExitApp();
    }

    private void showBackgroundUpdateToast() {
        CommonUtils.showToastResId(getApplicationContext(), R.string.screen_to_background_update);
    }

    @OnEvent
    private Boolean onExitMode(AssistMode mode) {
        Boolean result = false;
        if (mode == null) {
            AaLog.info(logTag, "mode is null.");
            return result;
        }
        AaLog.info(logTag, "Going to exit mode: " + mode.toString());
        switch (mode) {
            case PC_PAD_BASIC:
                result = BasicModeEntry.getInstance().destroy();
                break;
            case PC_PAD_MIRROR:
            case PC_PAD_EXTEND:
                Optional<Activity> act = AaActivityManager.getInstance().findActivity(PcScreenActivity.class);
                act.ifPresent(activity -> activityFinishFlag.set(true));
                act.ifPresent(activity -> activity.finishAndRemoveTask());
                result = true;
                break;
            default:
                return result;
        }
        // For handled modes the global flag mirrors the result, and the MSDP service is
        // deinitialized only on success.
        SdkEnvironment.getInstance().setGlobalFlag(result);
        if (result) {
            OnehopSdkAdapter.getInstance().deinitMsdpService();
        }
        AaLog.info(logTag, "Exit mode {} result is {}", mode, result);
        return result;
    }

    @OnEvent
    private void onHideLoadingView() {
        AaLog.info(logTag, "onHideLoadingView");
        Activity act = AaActivityManager.getInstance().findActivity(PcScreenActivity.class).orElse(null);
        if (act instanceof PcScreenActivity) {
            PcScreenActivity pcScreenAct = (PcScreenActivity) act;
            pcScreenAct.runOnUiThread(pcScreenAct::hideFloatLoadingView);
        }
    }

    @OnEvent
    private boolean onInitMode(AssistMode mode) {
        if (mode == null) {
            AaLog.info(logTag, "mode is null.");
            return false;
        }
        AaLog.info(logTag, "Going to initialize mode: " + mode.toString());
        // Recorded before the switch, so a mode with no branch is still reported as the start
        // mode.
        BigDataReportUtil.setStartMode(mode.toString());
        switch (mode) {
            case PC_PAD_BASIC:
                return BasicModeEntry.getInstance().init();
            case PC_PAD_MIRROR:
            case PC_PAD_EXTEND:
                Intent intent = new Intent(Environment.getContext(), PcScreenActivity.class);
                intent.setAction("ACTION_PC_SEND_SURFACEVIEW");
                intent.putExtra("cmd", command);
                intent.putExtra("mode", mode.getId());
                AaActivityManager.getInstance().startIntentActivity(intent);
                return true;
            default:
        }
        return false;
    }

    @OnEvent
    private void onSendInputTypeReport(Integer type) {
        BigDataReportUtil.reportInputType(type);
    }

    @OnEvent
    private void onTrustChoice(String choice) {
        AaLog.info(logTag, "on trust dialog selected: {}", choice);
        OnehopSdkAdapter.getInstance().sendRemoteCommand(choice);
        BigDataReportUtil.reportTrustSelection(choice, true);
    }

    @OnEvent
    private void onWaitForTrustChoice() {
        ConnectionManager.getInstance().showTrustDialog();
    }

    /**
     * Fold callback. Example: displayMode is 1, the new mode is 2, the PC is projecting and the
     * mode is mirror; a toast is posted, the PcScreenActivity task is moved back and displayMode
     * becomes 2. A later 2→1 change only updates the field.
     */
    private void onScreenDisplayModeChange(int curDisplayMode) {
        AaLog.info(logTag, "onScreenDisplayModeChange: {}", curDisplayMode);
        if (curDisplayMode <= 0) {
            AaLog.error(logTag, "invalid input: displayMode is negative");
            return;
        }
        // The screen size is refreshed before the projecting check, so it happens even when
        // nothing else reacts.
        reInitScreenSize();

        if (!StateManager.getInstance().isPcProjecting()) {
            AaLog.warn(logTag, "not projecting");
            return;
        }

        if (curDisplayMode != 1 && displayMode == 1) {
            AaLog.info(logTag, "onScreenDisplayModeChange");
            if (SdkEnvironment.getInstance().getCurrentMode() != AssistMode.PC_PAD_BASIC) {
                AaLog.info(logTag, "onScreenDisplayModeChange: move task to back");
                handler.post(() -> showBackgroundUpdateToast());
                Optional<Activity> act = AaActivityManager.getInstance().findActivity(PcScreenActivity.class);
                act.ifPresent(activity -> activity.moveTaskToBack(true));
            }
        }
        // Not reached on the early returns, so a change while not projecting leaves the previous
        // value in place.
        displayMode = curDisplayMode;
    }

    private void startForegroundNotification(NotificationEnum notif, Notification notifObj) {
        startForeground(notif.getNotificationId(), notifObj);
    }

    @OnEvent
    private void setTrustDeviceOnce() {
        AaLog.info(logTag, "profile not exist,set trust device once");
        Environment.setConnected(true);
    }

    /**
     * Refreshes the stored screen size with the current orientation only while the fold manager
     * reports display mode 1. The log shows the field value, not the fresh mode.
     */
    private void reInitScreenSize() {
        if (getApplicationContext() == null) {
            return;
        }
        AaLog.info(logTag, "reInitScreenSize displayMode: " + displayMode);
        int orientation = getApplicationContext().getResources().getConfiguration().orientation;
        if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            Environment.refreshScreenSize(orientation);
        }
    }

    private void registerFoldListener() {
        // Idempotent: a second call, or a call on a non-foldable device, registers nothing.
        if (!HwFoldScreenManagerEx.isFoldable() || foldDisplayModeListener != null) {
            AaLog.info(logTag, "not foldScreen or had registerListener, does not require registration");
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }
        // The lambda parameter shadows the field; the callback passes the new mode, not the stored
        // one.
        foldDisplayModeListener = displayMode -> onScreenDisplayModeChange(displayMode);
        HwFoldScreenManagerEx.registerFoldDisplayMode(foldDisplayModeListener);
    }

    private void showStartPrompt() {
        NotificationEnum prompt = NotificationEnum.NOTIFICATION_PC_ASSISTANT_START_PROMPT;
        // startForeground is called only when createNotification yields a notification; otherwise
        // the service is not moved to the foreground.
        prompt.createNotification(this).ifPresent(notif -> startForegroundNotification(prompt, notif));
    }

    private void connectOnehop() {
        OnehopSdkAdapter.getInstance().initOnehopSdk(true, new OnehopConnectListener() {
            @Override
            public void onDisconnected() {
                AaLog.info(logTag, "Onehop binder died...");
                // When the SDK binder dies, only basic mode, as reported by the PC manager, is
                // torn down here.
                if (HwPCManagerEx.isInBasicMode()) {
                    BasicModeEntry basicEntry = BasicModeEntry.getInstance();
                    basicEntry.destroy();
                }
            }

            @Override
            public void onConnected() {
                AaLog.info(logTag, "startProcess onBinded");
                // All activities are finished and event 1031 cancelled unless this is an INIT
                // start with remotePairState 2. A RECONNECT start also shows a toast first.
                if (PcPadAssistService.this.startReason != StartReason.INIT.getId() || PcPadAssistService.this.remotePairState
                        != 2) {
                    if (PcPadAssistService.this.startReason == StartReason.RECONNECT.getId()) {
                        AaLog.info(logTag, "startProcess startReason reconnect");
                        CommonUtils.showToastResId(PcPadAssistService.this.getApplicationContext(), R.string.disconnect_and_reconnect);
                    }

                    // Destroy All
                    AaActivityManager.getInstance().finishAllActivities();
                    EventBus.getInstance().cancelEvent(1031);
                }

                int errorCode = StartErrorCode.START_NORMAL.getId();
                // closeByUser is written by onTaskRemoved, so a reconnect after the user removed
                // the task is refused. Otherwise a foldable device not in display mode 1 is
                // refused. The user refusal takes precedence when both hold.
                if (SharedPreferencesUtils.getSharePreferenceFlag(PcPadAssistService.this.getApplicationContext(), "closeByUser") && PcPadAssistService.this.startReason
                        == StartReason.RECONNECT.getId()) {
                    errorCode = StartErrorCode.USER_REFUSED_RECONNECT.getId();
                } else if (HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() != 1) {
                    errorCode = StartErrorCode.FOLDSCREEN_IN_FOLD_STATE.getId();
                }
                AaLog.info(logTag, "errorCode : {}", errorCode);
                // INIT starts never call notifyServiceLaunched, even when errorCode is an error.
                if (PcPadAssistService.this.startReason != StartReason.INIT.getId()) {
                    OnehopSdkAdapter.getInstance().notifyServiceLaunched(errorCode);
                }
                PcPadAssistService.this.displayMode = HwFoldScreenManagerEx.getDisplayMode();
                PcPadAssistService.this.reInitScreenSize();

                // Either refusal broadcasts state 2 and exits the application after the display
                // mode and screen size are stored.
                if (errorCode == StartErrorCode.USER_REFUSED_RECONNECT.getId() || errorCode == StartErrorCode.FOLDSCREEN_IN_FOLD_STATE.getId()) {
                    StateManager.getInstance().broadcastState(2);
                    CommonUtils.exitApplication();
                }
            }
        });
    }

    private void stopNotificationActionService() {
        if (getApplicationContext() == null) {
            return;
        }
        AaLog.info(PcPadAssistService.logTag, "Going to stop NotificationActionService.");
        // The companion NotificationActionService is stopped together with this service in
        // onDestroy.
        stopService(new Intent(getApplicationContext(), NotificationActionService.class));
    }

    private void unregisterFoldListener() {
        if (foldDisplayModeListener != null) {
            AaLog.info(logTag, "unregisterFoldDisplayModeListener");
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(foldDisplayModeListener);
            foldDisplayModeListener = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AaLog.info(logTag, "onConfigurationChanged");
        if (SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_BASIC) {
            AaLog.info(logTag, "currentmMode is Basic, handleBasicModeConfigurationChanged");
            KeyMouseManager.getInstance().refreshDisplayInfo();
        }
    }

    @Override
    public void onCreate() {
        AaLog.debug(logTag, "onCreate in.");
        PowerKitUtil.getInstance().init(this);
        initComponents();
        BigDataReportUtil.reportAppPreConnect(AppPreConnectEntry.ActionEnum.START);
        BigDataReportUtil.createConnectReport();
        Environment.setService(this);
        registerFoldListener();
    }

    @Override
    public void onDestroy() {
        AaLog.warn(logTag, "Going to destroy local-device-system.");
        destroyLocalDeviceSys();
        releaseResources();
        Environment.setService(null);
        stopNotificationActionService();
        super.onDestroy();
        CommonUtils.exitApplication();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AaLog.info(logTag, "onStartCommand... ");
        if (intent == null) {
            AaLog.error(logTag, "onStartCommand, intent is null");
            return Service.START_NOT_STICKY;
        }
        showStartPrompt();
        // The class loader is set before any extra is read. Missing or unreadable extras become
        // -1, and a command id unknown to ProcessCmd leaves findById empty. The fields are still
        // overwritten in that case.
        intent.setExtrasClassLoader(getClass().getClassLoader());
        command = SafetyIntentUtils.getSafeIntExtra(intent, "cmd", -1);
        startReason = SafetyIntentUtils.getSafeIntExtra(intent, "cmdReason", -1);
        remotePairState = SafetyIntentUtils.getSafeIntExtra(intent, "remotePairState", -1);
        Optional<ProcessCmd> processCommand = EnumUtil.findById(ProcessCmd.class, command);
        AaLog.info(logTag, "onStartCommand, command: {}, reason: {}, RemotePairState: {}", processCommand, startReason, remotePairState);
        processCommand.ifPresent((cmd) -> handleProcessCmd(cmd));
        // START_NOT_STICKY: after a kill the system does not recreate the service.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AaLog.info(logTag, "on task removed");
        if (activityFinishFlag.get()) {
            activityFinishFlag.set(false);
            return;
        }
        ComponentName cComponent = null;
        if ((rootIntent != null) && (rootIntent.getComponent() != null)) {
            cComponent = rootIntent.getComponent();
        }
        if (cComponent != null && !PcScreenActivity.class.getName().equals(cComponent.getClassName())) {
            // do nothing when current activity not PcScreenActivity
            AaLog.info(logTag, "current activity not PcScreenActivity");
            return;
        }
        // Persisted so the next RECONNECT start in onConnected fails with USER_REFUSED_RECONNECT.
        SharedPreferencesUtils.setSharePreferenceFlag(getApplicationContext(), "closeByUser", true);
        // The posted callback reaches disconnectAndExitApp, which exits the application.
        EventBus.getInstance().post(100001, 7, (args) -> onDisconnectRequest(args));
        BigDataReportUtil.endPcPadDisconnectReport(
                PcPadDisconnectReportEntry.DisconnectCauseEnum.AA_EXIT_TASK_REMOVED);
    }

}
