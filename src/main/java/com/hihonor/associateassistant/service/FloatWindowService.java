/*
 * Runs as a foreground Android service that sets up shared singleton managers, shows the
 * connection UI for each start request and tears the managers down again on destroy. onCreate
 * calls init(), which always starts the SDK adapter, event bus and notification manager, and
 * starts connection-state and window-control managers only when isSupportOsd,
 * Utils.isEitherFlagSet() and an existing window session are all false. Each onStartCommand
 * promotes the service to the foreground, reads connection extras from the intent, then shows a
 * device view or connect view, or only files a failure report, based on flags in the StateManager
 * singleton. Clients bind through a Messenger that delivers to the event bus handler, and a
 * receiver listens for a permission-guarded broadcast that triggers an exit event.
 */
package com.hihonor.associateassistant.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.activity.ConnectionNewActivity;
import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.PriorityKeepManager;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.ConnectInfo;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.PowerKitUtil;
import com.hihonor.associateassistant.utils.ProductConfigUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.onehopassistantsdk.bdreport.AppPreConnectEntry;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.utils.Utils;

public class FloatWindowService extends Service {
    private static final String logTag = FloatWindowService.class.getSimpleName();

    /**
     * Stays null unless initWindowControl or deinitWindowControl has run; onStartCommand and
     * onConfigurationChanged test it for null to decide whether the float-window path applies.
     */
    private WindowControlManager windowControlManager;

    /**
     * When null, showConnectView and showDeviceView start activities through ActivityUtils instead
     * of delegating to this manager.
     */
    private ConnectStateManager connectStateManager;

    /**
     * Set by initEventBus; onStartCommand treats a null or deinited manager as the service
     * shutting down and rejects the start.
     */
    private EventBusManager eventBusManager;

    private OnehopSdkAdapter onehopSdkAdapter;

    private EventBusManager.EventBusHandler eventBusHandler;

    /**
     * Built in init() around the event bus handler, so messages from bound clients are handled
     * there; onBind returns its binder and so depends on init() having run in onCreate.
     */
    private Messenger messenger;

    /**
     * Non-null only between registerSuperNotifyReceiver and unregisterSuperNotifyReceiver; the
     * unregister method resets it so a second call does nothing.
     */
    private SuperNotifyReceiver superNotifyReceiver;

    private AaNotificationManager notificationManager;

    /**
     * Each init/deinit helper fetches the singleton again and acts only when getInstance returned
     * non-null, so a missing instance is skipped silently.
     */
    private void initSdkAdapter() {
        onehopSdkAdapter = OnehopSdkAdapter.getInstance();
        if (onehopSdkAdapter != null) {
            onehopSdkAdapter.init();
        }
    }

    /**
     * Uses whatever instance getInstance returns now, not the one stored by initSdkAdapter, so
     * release runs even if initSdkAdapter was never called.
     */
    private void deinitSdkAdapter() {
        onehopSdkAdapter = OnehopSdkAdapter.getInstance();
        if (onehopSdkAdapter != null) {
            onehopSdkAdapter.release();
        }
    }

    private void initWindowControl() {
        windowControlManager = WindowControlManager.getInstance();
        if (windowControlManager != null) {
            windowControlManager.init();
        }
    }

    private void deinitWindowControl() {
        windowControlManager = WindowControlManager.getInstance();
        if (windowControlManager != null) {
            windowControlManager.deinit();
        }
    }

    private void initConnectState() {
        connectStateManager = ConnectStateManager.getInstance();
        if (connectStateManager != null) {
            connectStateManager.init();
        }
    }

    private void deinitConnectState() {
        connectStateManager = ConnectStateManager.getInstance();
        if (connectStateManager != null) {
            connectStateManager.deinit();
        }
    }

    private void initEventBus() {
        eventBusManager = EventBusManager.getInstance();
        if (eventBusManager != null) {
            eventBusManager.init();
        }
    }

    private void deinitEventBus() {
        eventBusManager = EventBusManager.getInstance();
        if (eventBusManager != null) {
            eventBusManager.deinit();
        }
    }

    private void initNotificationManager() {
        notificationManager = AaNotificationManager.getInstance();
        if (notificationManager != null) {
            notificationManager.init(getApplicationContext());
        }
    }

    /**
     * The two foreground helpers use different notification ids from NotificationEnum; which one
     * anchors the service is chosen in startForegroundNotification.
     */
    private void startFloatWindowForeground(Notification notification) {
        startForeground(NotificationEnum.NOTIFICATION_FLOAT_WINDOW_START_PROMPT.getNotificationId(), notification);
    }

    private void startAppForeground(Notification notification) {
        startForeground(NotificationEnum.NOTIFICATION_APP_START_PROMPT.getNotificationId(), notification);
    }

    /**
     * Chooses how to show the connect UI in priority order: Utils.primaryFlag wins and sets state
     * 4 before starting the activity with type 7 and "true"; otherwise, with OSD support or no
     * connectStateManager, an existing window session starts screen sharing, Utils.secondaryFlag
     * starts type 7 with "false", and anything else starts type 0 with flag and devName; only the
     * remaining case hands off to showConnectViewWithBt. Example: primaryFlag false, isSupportOsd
     * false, manager non-null gives showConnectViewWithBt(flag, devName).
     */
    private void showConnectView(boolean flag, String devName) {
        if (Utils.primaryFlag) {
            AaLog.info(logTag,"show asyn view");
            StateManager.getInstance().setState(4);
            ActivityUtils.startConnectionActivity(7, Boolean.toString(true), null);
        } else if (AssociateAssistantApplication.isSupportOsd || connectStateManager == null) {
            if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
                AndroidScreenShareManager.getInstance().startShareScreen();
            } else {
                if (Utils.secondaryFlag) {
                    ActivityUtils.startConnectionActivity(7, Boolean.toString(false), null);
                } else {
                    ActivityUtils.startConnectionActivity(0, String.valueOf(flag), devName);
                }
            }
        } else {
            connectStateManager.showConnectViewWithBt(flag, devName);
        }
    }

    /**
     * Uses the same fallback rule as showConnectView: an activity of type 1 when OSD is supported
     * or the manager is absent, the manager's hiplay view otherwise.
     */
    private void showDeviceView(String deviceName) {
        if (AssociateAssistantApplication.isSupportOsd || connectStateManager == null) {
            ActivityUtils.startConnectionActivity(1, null, deviceName);
        } else {
            connectStateManager.showHiplayConnectView(deviceName);
        }
    }

    /**
     * Picks the app-start notification under the same conditions that make init() skip the window
     * managers, and the float-window notification otherwise; if createNotification yields an empty
     * Optional, startForeground is not called at all.
     */
    private void startForegroundNotification() {
        if (AssociateAssistantApplication.isSupportOsd || Utils.isEitherFlagSet()
                || AndroidScreenShareManager.getInstance().hasWindowSession()) {
            NotificationEnum.NOTIFICATION_APP_START_PROMPT.createNotification(this)
                    .ifPresent(notification -> startAppForeground(notification));
        } else {
            NotificationEnum.NOTIFICATION_FLOAT_WINDOW_START_PROMPT.createNotification(this)
                    .ifPresent(notification -> startFloatWindowForeground(notification));
        }
    }

    /**
     * Missing int and boolean extras fall back to 0 and false, so an intent with no extras gives
     * userType 0 and every flag false.
     */
    private ConnectInfo buildConnectInfo(Intent intent) {
        ConnectInfo connectInfo = new ConnectInfo();
        connectInfo.setDevName(SafetyIntentUtils.getSafeStringExtra(intent, "devName"));
        connectInfo.setUserType(SafetyIntentUtils.getSafeIntExtra(intent, "userType", 0));
        connectInfo.setKeepBtSilent(SafetyIntentUtils.getSafeBooleanExtra(intent,
                "isKeepBtSilent", false));
        connectInfo.setAuthResult(SafetyIntentUtils.getSafeBooleanExtra(intent, "auth_result", false));
        connectInfo.setAsyncAccountTrusted(SafetyIntentUtils.getSafeBooleanExtra(intent,
                "asyncAccountTrusted", false));
        return connectInfo;
    }

    /**
     * Releases in the order connect state, event bus, window control, SDK adapter, then the
     * broadcast receiver; onDestroy calls this before leaving the foreground.
     */
    public void deinit() {
        AaLog.info(logTag, "deinit");
        deinitConnectState();
        deinitEventBus();
        deinitWindowControl();
        deinitSdkAdapter();
        unregisterSuperNotifyReceiver();
    }

    /**
     * The window managers are started only when OSD is unsupported, Utils.isEitherFlagSet() is
     * false and no window session exists, which is also the case where startForegroundNotification
     * picks the float-window notification.
     */
    public void init() {
        if (!AssociateAssistantApplication.isSupportOsd && !Utils.isEitherFlagSet()
                && !AndroidScreenShareManager.getInstance().hasWindowSession()) {
            initConnectState();
            initWindowControl();
        }
        initSdkAdapter();
        initEventBus();
        initNotificationManager();
        // Dereferences eventBusManager directly, so initEventBus must run before this line.
        eventBusHandler = eventBusManager.getEventBusHandler();
        messenger = new Messenger(eventBusHandler);
        ProductConfigUtils.init(getApplicationContext());
        registerSuperNotifyReceiver();
    }

    /**
     * Delivery requires the sender to hold the named permission; the receiver is registered as
     * exported so broadcasts from other apps can reach it.
     */
    public void registerSuperNotifyReceiver() {
        superNotifyReceiver = new SuperNotifyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hihonor.associateassistant.SUPER_NOTIFY_NOT_EXIST");
        registerReceiver(superNotifyReceiver, filter, "hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM", null,
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AaLog.info(logTag, "onBind");
        return messenger.getBinder();
    }

    /**
     * Marks a request as pending and clears pending connect before init(), then opens the connect
     * report; a non-empty Utils.connectType starts it with that type and device name, and a
     * magic-link connection starts it again with type "1006".
     */
    @Override
    public void onCreate() {
        AaLog.info(logTag, "onCreate");
        StateManager.getInstance().setPendingRequest(true);
        StateManager.getInstance().setPendingConnect(false);
        PowerKitUtil.getInstance().init(this);
        init();
        BigDataReportUtil.reportAppPreConnect(AppPreConnectEntry.ActionEnum.START);
        BigDataReportUtil.createConnectReport();
        if (!TextUtils.isEmpty(Utils.connectType)) {
            BigDataReportUtil.startConnectReportWithType(Utils.connectType);
            BigDataReportUtil.setRemoteDeviceName(Utils.remoteDeviceName);
        }
        if (StateManager.getInstance().isConnectedByMagicLink()) {
            BigDataReportUtil.startConnectReportWithType("1006");
        }
        PriorityKeepManager.INSTANT.bindService(this);
    }

    /**
     * Does nothing unless the orientation differs from the one held by Environment; the new value
     * is stored before dispatch and the screen size is refreshed after it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Environment.getOrientation()) {
            AaLog.info(logTag, "orientation changed, newOrientation:{}, oldOrientation:{}",
                newConfig.orientation, Environment.getOrientation());
            Environment.setOrientation(newConfig.orientation);

            // The activity path covers OSD support, Utils.primaryFlag, or an absent window
            // manager; activities are found by simple name, and the instanceof checks also reject
            // the null from orElse(null).
            if (AssociateAssistantApplication.isSupportOsd || Utils.primaryFlag || windowControlManager == null) {
                Activity connectActivity = AaActivityManager.getInstance().findActivityBySimpleName(ConnectionNewActivity.class.getSimpleName())
                    .orElse(null);
                if (connectActivity instanceof ConnectionNewActivity) {
                    ((ConnectionNewActivity) connectActivity).onDisplayConfigChanged(newConfig.orientation, false);
                }
                Activity screenActivity = AaActivityManager.getInstance()
                    .findActivityBySimpleName(PhoneScreenNewActivity.class.getSimpleName())
                    .orElse(null);
                if (screenActivity instanceof PhoneScreenNewActivity) {
                    ((PhoneScreenNewActivity) screenActivity).onPadConfigurationChanged(newConfig.orientation);
                }
            } else {
                // This branch relies on init() having created windowControlManager; it runs only
                // when neither OSD nor async mode holds and the manager exists.
                Handler handler = windowControlManager.getWindowControlHandler();
                // The orientation is passed as the message object of a screen-rotate message, and
                // nothing is sent if the manager has no handler.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(UiMessage.MESSAGE_SCREEN_ROTATE.getMessageType(),
                        newConfig.orientation));
                }
            }
            Environment.refreshScreenSize(newConfig.orientation);
        }
    }

    /**
     * Clears pending-request before tearing down, and resets wireless-ready afterwards so a later
     * start runs the full first-start path; stopForeground(true) also removes the notification.
     */
    @Override
    public void onDestroy() {
        AaLog.info(logTag, "onDestroy executed");
        StateManager.getInstance().setPendingRequest(false);
        deinit();
        stopForeground(true);
        StateManager.getInstance().setWirelessReady(false);
        super.onDestroy();
    }

    /**
     * Every path returns START_NOT_STICKY; only a null intent exits before the service goes to the
     * foreground, so rejected starts still show the notification.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        AaLog.info(logTag, "onStartCommand... ");
        if (intent == null) {
            AaLog.error(logTag, "onStartCommand, intent is null");
            return Service.START_NOT_STICKY;
        }
        // State 5 is set only when Utils.isEitherFlagSet() is false; otherwise the current state
        // is left alone.
        if (!Utils.isEitherFlagSet()) {
            StateManager.getInstance().setState(5);
        }
        startForegroundNotification();
        // Runs before this intent's extras are stored at setAccountInfo, so it sees whatever
        // account state StateManager already holds.
        if (StateManager.getInstance().isAccountMatched()) {
            AaLog.info(logTag, "Hiplay is started.");
            BigDataReportUtil.reportPhonePadConnectFailure(102000108);
            return Service.START_NOT_STICKY;
        }
        if (eventBusManager == null || eventBusManager.isDeinited()) {
            AaLog.error(logTag, "AA is exiting.");
            BigDataReportUtil.reportPhonePadConnectFailure(102000108);
            return Service.START_NOT_STICKY;
        }
        ConnectInfo connectInfo = buildConnectInfo(intent);
        // Stores this intent's account flags; the checks from here on read the updated state.
        StateManager.getInstance().setAccountInfo(connectInfo.isAuthResult(), connectInfo.isAsyncAccountTrusted());
        BigDataReportUtil.setAuthResult(connectInfo.isAuthResult(), connectInfo.isAsyncAccountTrusted());
        // A matched account with dual-band switching allowed only opens the device view and does
        // not set wireless-ready.
        if (StateManager.getInstance().isAccountMatched()
            && CommonUtils.isDualBandSwitchAllowed(getApplicationContext())) {
            AaLog.info(logTag, "sink connect hiplay in 2.4G wifi");
            showDeviceView(connectInfo.getDevName());
            return Service.START_NOT_STICKY;
        }
        // Wireless-ready is set at the end of a completed first start, so this branch handles
        // later starts: a matched account without dual-band switching reopens the connect view,
        // and any other case only files a failure report.
        if (StateManager.getInstance().isWirelessReady()) {
            AaLog.info(logTag, "AA is started.");
            if (StateManager.getInstance().isAccountMatched()
                && !CommonUtils.isDualBandSwitchAllowed(getApplicationContext())) {
                AaLog.info(logTag, "sink connect hiplay in 5G wifi");
                showConnectView(connectInfo.isKeepBtSilent(), connectInfo.getDevName());
                if (windowControlManager != null) {
                    windowControlManager.hideFloatBall();
                }
                StateManager.getInstance().setWirelessReady(true);
            } else {
                BigDataReportUtil.reportPhonePadConnectFailure(102000108);
            }
            return Service.START_NOT_STICKY;
        }
        // First start: show the connect view, hide the float ball when window control exists,
        // record a non-empty device name, then mark wireless ready so later starts take the branch
        // above.
        showConnectView(connectInfo.isKeepBtSilent(), connectInfo.getDevName());
        if (windowControlManager != null) {
            windowControlManager.hideFloatBall();
        }
        if (!TextUtils.isEmpty(connectInfo.getDevName())) {
            BigDataReportUtil.setRemoteDeviceName(connectInfo.getDevName());
        }
        StateManager.getInstance().setWirelessReady(true);
        AaLog.info(logTag, "hiplayAuth= {}, userType= {}", connectInfo.isAuthResult(),
                connectInfo.getUserType());
        return Service.START_NOT_STICKY;
    }

    /**
     * Acts only when the removed task's root is ConnectionNewActivity or PhoneScreenNewActivity,
     * compared by fully qualified class name.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (rootIntent == null || rootIntent.getComponent() == null) {
            return;
        }
        // rootIntent and its component are known to be non-null here.
        AaLog.info(logTag, "on task removed: " + rootIntent.getComponent().getClassName()
                + ", wndMode: " + PhoneScreenWndModel.getFoldStatus()
                + ", isPhoneScreenConnected: " + StateManager.getInstance().isBubbleShown()
        );
        String className = rootIntent.getComponent().getClassName();
        if (!ConnectionNewActivity.class.getName().equals(className)
            && !PhoneScreenNewActivity.class.getName().equals(className)) {
            AaLog.info(logTag, "current activity not PhoneScreenNewActivity");
            return;
        }
        // All activities are finished when the bubble is showing or no phone-screen activity
        // exists; otherwise they stay open.
        if (StateManager.getInstance().isBubbleShown()
            || !StateManager.getInstance().isPhoneScreenActivityExist()) {
            AaActivityManager.getInstance().finishAllActivities();
        }
    }

    public void unregisterSuperNotifyReceiver() {
        if (superNotifyReceiver != null) {
            unregisterReceiver(superNotifyReceiver);
            superNotifyReceiver = null;
        }
    }

    /**
     * Only the reason "notifyNotExist" has an effect: it clears notify-exist in StateManager and
     * sends the exit-and-notify UI event, skipping the send when the event bus util is null.
     */
    private class SuperNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AaLog.info(logTag, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                AaLog.info(logTag, "action is empty");
                return;
            }

            // 处理通知不存在的广播，然后发送退出并通知的事件
            switch (action) {
                case "com.hihonor.associateassistant.SUPER_NOTIFY_NOT_EXIST":
                    String reason = SafetyIntentUtils.getSafeStringExtra(intent, "reason");
                    if ("notifyNotExist".equals(reason)) {
                        AaLog.info(logTag, "SUPER_NOTIFY_ACTION reason = " + reason);
                        StateManager.getInstance().setNotifyExist(false);
                        EventBusManager.EventBusUtil eventBusUtil = EventBusManager.getInstance().getEventBusUtil();
                        if (eventBusUtil != null) {
                            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
                        }
                    }
                    break;
                default:
                    AaLog.info(logTag, "unknown action :" + action);
            }
        }
    }
}
