/*
 * Handles an intent asking to show the floating window. Depending on global state and intent
 * extras, it refuses with a toast, stores drag or transfer settings, records super-notification
 * connection info, or starts or shows the window. handle first rejects certain StateManager
 * states, then reads extras and branches on launchType and on whether deviceName and nodeId are
 * both present, finally falling through to launchFloatWindow. launchFloatWindow starts
 * FloatWindowService when StateManager is not active, otherwise it sends a show message to
 * WindowControlManager's handler. Results reach other components through static fields in Utils
 * and through the StateManager, DragWindowManager, TransferCenterAsyncManager and OnehopSdkAdapter
 * singletons.
 */
package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.service.FloatWindowService;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.VerifyRemoteTokenUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PhonePadConnectReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Invoker;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.util.Optional;

public class ShowOutWindowHandler implements IntentHandler {
    private static final String TAG = ShowOutWindowHandler.class.getSimpleName();

    /**
     * Singleton adapter cached at construction; startFloatWindowTask uses it to initialise and
     * start the remote async support check.
     */
    private OnehopSdkAdapter adapter;
    public ShowOutWindowHandler() {
        adapter = OnehopSdkAdapter.getInstance();
    }

    /**
     * Finds the tracked activity by its simple class name and returns it only if it really is a
     * PhoneScreenNewActivity, otherwise empty. handle uses it to move that screen to the
     * background or bring it to the front.
     */
    public static Optional<PhoneScreenNewActivity> getPhoneScreenActivity() {
        Optional<Activity> optional = AaActivityManager.getInstance()
                .findActivityBySimpleName(PhoneScreenNewActivity.class.getSimpleName());
        Activity activity = optional.orElse(null);
        if (activity instanceof PhoneScreenNewActivity) {
            AaLog.info(TAG, "getPhoneScreenActivity");
            return Optional.of((PhoneScreenNewActivity) activity);
        }
        AaLog.info(TAG, "getPhoneScreenActivity empty");
        return Optional.empty();
    }

    /**
     * An inactive StateManager means the service must be started. With primaryFlag set, the start
     * is posted to a Handler on the calling thread's looper, so it runs after the current handle
     * call returns. An active StateManager only needs the existing window shown, with a show-click
     * report unless OSD is supported.
     */
    private void launchFloatWindow(Activity activity) {
        if (!StateManager.getInstance().isActive()) {
            if (Utils.primaryFlag) {
                AaLog.info(TAG, "isAsynCastMode post startFloatWindowService");
                Handler handler = new Handler();
                handler.post(() -> startFloatWindowTask(activity));
            } else {
                startFloatWindowService(activity);
            }
        } else {
            showFloatWindow();
            if (!AssociateAssistantApplication.isSupportOsd) {
                BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.SHOW_CLICK);
            }
        }
    }

    /**
     * The service is started before the event bus and adapter are initialised and the remote async
     * support check begins.
     */
    private void startFloatWindowTask(Activity activity) {
        startFloatWindowService(activity);
        EventBusManager.getInstance().init();
        adapter.init();
        adapter.startCheckRemoteAsynSupportConvert();
    }

    /**
     * Requests the Wi-Fi mode permission with request code 1; it runs every time the service is
     * started.
     */
    private void requestWifiModePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
            new String[] {"com.hihonor.permission.ASSOCIATE_ASSISTANT_SET_WIFI_MODE"}, 1);
    }

    /**
     * Enables async transfer and copies the peer's orientation and screen size into
     * TransferCenterAsyncManager. Missing extras give orientation 1 and 0 for height and width; a
     * null intent leaves the manager unchanged.
     */
    private void applyTransferParams(Intent intent) {
        if (intent == null) {
            AaLog.error(TAG, "intent is null");
            return;
        }

        TransferCenterAsyncManager.getInstance().setAsyncEnabled(true);
        TransferCenterAsyncManager.getInstance()
                .setOrientation(intent.getIntExtra("orientation", 1));
        TransferCenterAsyncManager.getInstance().setPeerScreenHeight(intent.getIntExtra("screenHeight", 0));
        TransferCenterAsyncManager.getInstance().setPeerScreenWidth(intent.getIntExtra("screenWidth", 0));
    }

    private void showFloatWindow() {
        AaLog.info(TAG, "showFloatWindow...");
        // A null handler means nothing is sent and the request is dropped after logging.
        Handler windowControlHandler = WindowControlManager.getInstance().getWindowControlHandler();
        if (windowControlHandler != null) {
            Message showMessage = windowControlHandler.obtainMessage(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW.getMessageType());
            showMessage.sendToTarget();
        }
    }

    /**
     * The permission request comes first, then the service is started as a foreground service from
     * the application context.
     */
    private void startFloatWindowService(Activity activity) {
        AaLog.info(TAG, "start float window service");
        requestWifiModePermission(activity);
        Intent floatIntent = new Intent(activity.getApplicationContext(), FloatWindowService.class);
        activity.startForegroundService(floatIntent);
    }

    @Override
    public boolean hasPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    @Override
    public void requestPermission(Activity activity) {
        if (activity == null) {
            AaLog.error(TAG, "activity is null");
            return;
        }

        try {
            // Opens the system overlay-permission screen for this package; the result comes back
            // to the activity with request code 1234. If no activity can handle the intent, the
            // error is only logged.
            activity.startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())),
                    1234);
        } catch (ActivityNotFoundException e) {
            AaLog.error(TAG, "ActivityNotFoundException");
        }
    }

    @Override
    public void handle(Intent intent, Activity activity) {
        AaLog.info(TAG, "handle: isAsynCastModeV1:" + Utils.primaryFlag + " V2:" + Utils.secondaryFlag);

        // States 5 and 0 block the request unless secondaryFlag is set, while states 6 and 3
        // always block; both show the same toast. Example: state 0 with secondaryFlag false
        // returns here, while state 0 with secondaryFlag true continues.
        if ((StateManager.getInstance().getState() == 5
                || StateManager.getInstance().getState() == 0)
                && !Utils.secondaryFlag) {
            CommonUtils.showToastResId(activity, R.string.multi_screen_cast_mode_update);
            AaLog.info(TAG, "屏幕共享正在运行中");
            return;
        }

        if (StateManager.getInstance().getState() == 6
                || StateManager.getInstance().getState() == 3) {
            CommonUtils.showToastResId(activity, R.string.multi_screen_cast_mode_update);
            AaLog.info(TAG, "随航正在运行中");
            return;
        }

        // A null intent skips all extra handling and goes straight to launchFloatWindow.
        if (intent != null) {
            String authToken = intent.getStringExtra("authToken");
            String deviceName = intent.getStringExtra("deviceName");
            String pkgName = intent.getStringExtra("pkgName");
            String nodeId = intent.getStringExtra("nodeId");
            String sbnKey = intent.getStringExtra("sbnKey");
            String deviceType = intent.getStringExtra("deviceType");
            String appName = intent.getStringExtra("appName");
            // Missing extras default to launchType 1 and clickId -10.
            int launchType = intent.getIntExtra("launchType", 1);
            int clickId = intent.getIntExtra("clickId", -10);

            // Loading is set and async transfer disabled before branching; only the launchType 2
            // branch turns async back on, through applyTransferParams.
            StateManager.getInstance().setLoading(true);
            TransferCenterAsyncManager.getInstance().setAsyncEnabled(false);
            BigDataReportUtil.setPhonePadRemoteDeviceType(deviceType);
            Utils.remoteDeviceName = deviceName;

            // launchType 3 sets connectType "7", and messageType defaults to 1. With 1, the drag
            // geometry is stored and execution continues; Integer.MIN_VALUE marks a missing left
            // or top. With 2, the given task is focused and the phone screen moved back; with 3,
            // the phone screen is brought forward. Both 2 and 3 return at once, and any other
            // messageType continues without touching DragWindowManager.
            if (launchType == 3) {
                Utils.connectType = "7";
                int messageType = intent.getIntExtra("messageType", 1);
                AaLog.info(TAG, "launch from drag, messageType: " + messageType);
                if (messageType == 1) {
                    DragWindowManager.getInstance().setLaunchFromDragWindow(true);
                    DragWindowManager.getInstance()
                            .setLeft(intent.getIntExtra("left", Integer.MIN_VALUE));
                    DragWindowManager.getInstance()
                            .setTop(intent.getIntExtra("top", Integer.MIN_VALUE));
                    DragWindowManager.getInstance().setPeerOrientation(
                            intent.getIntExtra("orientation", 1));
                    DragWindowManager.getInstance().setPeerScreenHeight(intent.getIntExtra(
                            "screenHeight", 0));
                    DragWindowManager.getInstance().setPeerScreenWidth(intent.getIntExtra("screenWidth", 0));
                } else if (messageType == 2) {
                    // -1 is the default for a missing taskId and is the only value treated as
                    // invalid.
                    int taskId = intent.getIntExtra("taskId", -1);
                    if (taskId != -1) {
                        AaLog.info(TAG, "setFocusedTask: " + taskId);
                        ActivityManagerEx.setFocusedTask(taskId);
                    } else {
                        AaLog.warn(TAG, "invalid taskId!");
                    }
                    getPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::moveToBackground);
                    return;
                } else if (messageType == 3) {
                    getPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::bringTaskToFront);
                    return;
                }
                AaLog.info(TAG, "dragInfo: " + DragWindowManager.getInstance().toString());
            } else if (launchType == 2) {
                // A locked keyguard is woken before the transfer parameters are applied. Mirroring
                // is cleared here so the nodeId check below can set it again for this request.
                if (Environment.isKeyguardLocked()) {
                    AaLog.info(TAG, "isPadLocked = {}", Environment.isKeyguardLocked());
                    Environment.wakeLockScreen(0L, "AssociateAssistant:mWakeLock");
                }
                applyTransferParams(intent);
                StateManager.getInstance().setMirroring(false);
                DragWindowManager.getInstance().setLaunchFromDragWindow(false);
            } else {
                // Any other launchType clears the drag launch and resets the peer orientation to
                // 1.
                DragWindowManager.getInstance().setLaunchFromDragWindow(false);
                DragWindowManager.getInstance().setPeerOrientation(1);
            }

            AaLog.info(TAG, "launchType = " + launchType);
            // With both deviceName and nodeId present, connectType becomes "6", replacing the "7"
            // a drag launch set. The request stops in PC cast mode, or when mirroring is already
            // in progress.
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(nodeId)) {
                Utils.connectType = "6";

                if (HwPCUtilsEx.isPcCastMode()) {
                    AaLog.info(TAG, "电脑模式下不支持异源投屏");
                    CommonUtils.showToastResId(activity, R.string.local_conflict_with_pc_mode);
                    return;
                }

                if (StateManager.getInstance().isMirroring()) {
                    AaLog.info(TAG, "已经在进行超级通知异源投屏连接，不做任何处理");
                    return;
                }
                // Mirroring is set before the version check so a repeated request is ignored; the
                // conflict branch below sets it back to false.
                StateManager.getInstance().setMirroring(true);
                if (!TextUtils.isEmpty(authToken)) {
                    VerifyRemoteTokenUtils.getInstance().saveAuthToken(activity, authToken, 1);
                }

                // primaryFlag is turned on here only when secondaryFlag is off.
                if (!Utils.secondaryFlag) {
                    Utils.primaryFlag = true;
                }
                SuperNotifyInfors superNotifyInfors = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
                // With version 106, stored infos whose notificationId differs from nodeId count as
                // a conflict: mirroring is undone and a toast names the other device. The same
                // nodeId passes and the infos are replaced.
                if (StateManager.getInstance().getVersion() == 106 && superNotifyInfors != null
                        && !superNotifyInfors.notificationId.equals(nodeId)) {
                    StateManager.getInstance().setMirroring(false);
                    CommonUtils.showToastText(activity, Environment.getContext().getResources()
                            .getString(R.string.super_notify_p2p_conflict_update, superNotifyInfors.deviceName));
                    return;
                }
                // The new infos overwrite the stored ones. Version 106 then sends the auth
                // request, shows the window and closes the loading view via the event bus, and
                // returns without launchFloatWindow. Other versions only start the connect report
                // and continue.
                SuperNotifyInfors superNotifyInfors1 = new SuperNotifyInfors(authToken, deviceName,
                        pkgName, nodeId, sbnKey, deviceType, appName, clickId, launchType);
                AaLog.info(TAG, "handle infors : " + superNotifyInfors1.toString());
                OnehopSdkAdapter.getInstance().setSuperNotifyInfos(superNotifyInfors1);
                if (StateManager.getInstance().getVersion() == 106) {
                    OnehopSdkAdapter.getInstance().sendAuthRequest(pkgName, launchType);
                    Invoker.acceptIfNotNull(EventBusManager.getInstance().getEventBusUtil(),
                            eventBusUtil -> eventBusUtil.sendEvent(
                                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW))));
                    Invoker.acceptIfNotNull(EventBusManager.getInstance().getEventBusUtil(),
                            eventBusUtil -> eventBusUtil.sendEvent(
                                    new AaEvent(UiEventHandler.wrap(UiMessage.MSG_ASYN_CLOSE_LOADING_VIEW))));
                    return;
                } else {
                    BigDataReportUtil.startPhonePadConnectReport(String.valueOf(launchType));
                }
            } else {
                // When name or node is missing, the connect report is started with the
                // HIPLAYBUTTON type instead of launchType.
                BigDataReportUtil.startPhonePadConnectReport(
                        String.valueOf(PhonePadConnectReportEntry.ConnectTypeEnum.HIPLAYBUTTON));
                AaLog.info(TAG, "ShowOutWindowHandler remote info error");
            }

            if (TextUtils.isEmpty(nodeId) && Utils.primaryFlag) {
                CommonUtils.showToastResId(activity, R.string.asyn_cast_mode);
                AaLog.info(TAG, "异源投屏正在运行中");
                return;
            }
        }

        // Reached for a null intent, or after every check above has passed without returning.
        launchFloatWindow(activity);
    }
}
