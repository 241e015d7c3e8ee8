/*
 * Runs the floating connect windows and the steps of a connection. It builds a fixed set of views
 * and shows one at a time by hiding the rest, and it reacts to Bluetooth and Wi-Fi state
 * broadcasts. Numbered messages go through msgSender, which is built around a
 * ConnectControlHandler. Its handleMessage runs connection steps, and dispatchCommand switches
 * views; timeouts are delayed messages that later calls cancel with removeMessage. User approval
 * uses either an AlertDialog whose deny button counts down 15 seconds or a TrustDialog, picked by
 * StateManager's wait state, and the results go out as AaEvents. init must run before most
 * methods, because it sets context, msgSender, the views and the receivers.
 */
package com.hihonor.associateassistant.manager.windows;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.functions.ClickFunction;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.HiLogAuthUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.view.BaseView;
import com.hihonor.associateassistant.view.ConnectFailView;
import com.hihonor.associateassistant.view.ConnectSuccessView;
import com.hihonor.associateassistant.view.ConnectView;
import com.hihonor.associateassistant.view.ConnectingView;
import com.hihonor.associateassistant.view.DisconnectView;
import com.hihonor.associateassistant.view.HiplayContinueView;
import com.hihonor.associateassistant.view.PrivacyView;
import com.hihonor.associateassistant.view.WifiChannelInvalidView;
import com.hihonor.associateassistant.views.TrustDialog;
import com.hihonor.onehopassistantsdk.bdreport.AppPreConnectEntry;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A single shared instance from getInstance, whose fields are changed by handler callbacks,
 * broadcast receivers and dialog listeners.
 */
@Deprecated
public class ConnectStateManager {
    private static final String TAG = "ConnectStateManager";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ConnectStateManager instance;

    private Context context;

    private ManagerMsgSender msgSender;

    /**
     * Peer name used in the dialogs and the fail view; showTrustDialog, onWaitForUsrConfirm,
     * showConnectViewWithBt and updateConnectionInfo set it, and showConnectFailView clears it
     * after use.
     */
    private String deviceName = null;

    /**
     * Picks the branch in startConnectFlow: when true, the flow goes to HiPlay or user
     * confirmation; when false, it opens Bluetooth. showConnectViewWithBt sets it and
     * backToConnectView clears it.
     */
    private boolean keepBtSilent = false;

    /**
     * True from openBluetoothAndWait's enable request until the STATE_ON broadcast, the message 10
     * timeout or resetConnectView clears it; while it is true, STATE_ON brings up the QR view.
     */
    private boolean pendingBluetoothConnect = false;

    private OnehopSdkAdapter onehopSdkAdapter = OnehopSdkAdapter.getInstance();

    private ConnectView connectView;

    private ConnectingView connectingView;

    private DisconnectView disconnectView;

    private ConnectSuccessView connectSuccessView;

    private ConnectFailView connectFailView;

    private PrivacyView privacyView;

    private WifiChannelInvalidView wifiChannelInvalidView;

    private HiplayContinueView hiplayContinueView;

    private ConnectivityManager connectivityManager = null;

    /**
     * Records whether init registered both receivers, so deinit unregisters them only in that
     * case.
     */
    private boolean receiversRegistered = false;

    private AlertDialog confirmDialog;

    private TrustDialog trustDialog;

    /**
     * Set only in showStartingView, and never reset here, so the privacy view appears at most once
     * per instance.
     */
    private boolean privacyShown;

    /**
     * Synchronized list of every view; it is null until init, which is why the loops over it check
     * for null.
     */
    private List<BaseView> viewList;

    /**
     * Drives the one-second countdown ticks; created lazily by showConnectConfirmDialog and set to
     * null by updateDenyCountdown once the dialog is gone, which ends the ticking.
     */
    private Handler handler;

    /**
     * Seconds left on the deny button; setDenyButton resets it to 15, and each tick lowers it by
     * one.
     */
    private int countdown;

    /**
     * Makes deinit do nothing unless init has run since the last deinit.
     */
    private boolean inited;

    /**
     * Watches Bluetooth adapter state. Only STATE_ON does work; the other states are just logged.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns at once on a device with no Bluetooth adapter.
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                AaLog.warn(TAG, "adapter is null");
                return;
            }
            if (intent == null) {
                AaLog.warn(TAG, "mBluetoothReceiver: intent is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                AaLog.warn(TAG, "mBluetoothReceiver: action is null ");
                return;
            }
            AaLog.info(TAG, "mBluetoothReceiver: action is " + action);

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives Integer.MIN_VALUE, which matches no case and goes to
                // default.
                switch (SafetyIntentUtils.getSafeIntExtra(intent, BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        AaLog.debug(TAG, "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        AaLog.debug(TAG, "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        AaLog.debug(TAG, "Bluetooth on");
                        // Restarts the SDK only while the connect view is on screen, so turning
                        // Bluetooth on elsewhere does not start discovery.
                        if (connectView != null && connectView.isShowing()) {
                            onehopSdkAdapter.initOnehopSdk(false, new PhonePadListener());
                        }
                        // Finishes a wait started by openBluetoothAndWait. Clearing the flag stops
                        // later STATE_ON broadcasts from opening the QR view again.
                        if (pendingBluetoothConnect) {
                            showQrConnectView();
                            // cancel the pending Bluetooth open timeout
                            msgSender.removeMessage(10);
                            pendingBluetoothConnect = false;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        AaLog.debug(TAG, "Turning Bluetooth on...");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Watches Wi-Fi enable state to start or cancel the 15-second Wi-Fi failure timer, message 11.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AaLog.error(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                AaLog.error(TAG, "action is null ");
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0, which neither case below handles.
                int wifiState = SafetyIntentUtils.getSafeIntExtra(intent, WifiManager.EXTRA_WIFI_STATE, 0);
                AaLog.info(TAG, "receive WIFI_STATE_CHANGED_ACTION. wifiState is {}", wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        AaLog.debug(TAG, "wifi is disabled.");
                        // Over a MagicLink connection the Wi-Fi radio is not needed, so turning it
                        // off there starts no failure timer.
                        if (!StateManager.getInstance().isConnectedByMagicLink()) {
                            // If Wi-Fi stays off for 15 s, message 11 makes the handler call
                            // handleConnectFail with the Wi-Fi reason. Turning Wi-Fi back on, or
                            // calling showConnectingView, removes the message first.
                            msgSender.sendMessageDelayed(11, null, 15000L);
                        }
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        AaLog.debug(TAG, "wifi is enabled.");
                        msgSender.removeMessage(11);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * handleMessage runs connection steps by msg.what and then always passes the same message to
     * dispatchCommand, which switches views. The two sets of codes do not overlap, so each message
     * runs at most one branch.
     */
    private class ConnectControlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A non-String payload is ignored, and no result is sent.
                    if (msg.obj instanceof String) {
                        String resultParam = (String) msg.obj;
                        sendUsrConfirmResult(resultParam);
                    }
                    break;
                case 2:
                    // the user did not answer the confirm dialog in time
                    onWaitForUsrConfirmTimeout();
                    sendUsrConfirmResult("cancel");
                    break;
                case 5:
                    startConnectFlow();
                    break;
                case 6:
                    if (msg.obj instanceof String) {
                        String resetRandom = (String) msg.obj;
                        sendResetQrRandom(resetRandom);
                    }
                    break;
                case 0:
                    // Reports the cancel and, only if an event-bus util was registered, sends
                    // event 10004 to it.
                    BigDataReportUtil.reportAppPreConnect(AppPreConnectEntry.ActionEnum.CANCEL);
                    msgSender.getEventBusUtil().ifPresent(event -> event.sendToEventBusHandler(10004, null));
                    break;
                case 9:
                    openBluetoothAndWait();
                    break;
                case 11:
                    handleConnectFail(context.getResources().getString(R.string.connect_fail_reason_wifi_exception));
                    break;
                case 10:
                    // Bluetooth did not turn on in time
                    pendingBluetoothConnect = false;
                    connectView.hideQrConnect();
                    break;
                default:
                    break;
            }
            dispatchCommand(msg);
        }

        /**
         * Handles the view-switching codes; it is called for every message after handleMessage's
         * own switch.
         */
        private void dispatchCommand(Message msg) {
            switch (msg.what) {
                case 3:
                    checkWifiChannelBeforeBack();
                    break;
                case 7:
                    resetConnectView();
                    break;
                case 12:
                    showStartingView();
                    break;
                case 13:
                    backToConnectView();
                    break;
                case 8:
                    showConnectingView();
                    break;
                case 14:
                    if (msg.obj instanceof String) {
                        String devicesName = (String) msg.obj;
                        updateConnectionInfo(devicesName);
                    }
                    break;
                case 16:
                    hidePrivacyPermissionView();
                    break;
                case 17:
                    showPrivacyPermissionView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ConnectStateManager() { }

    private void backToConnectView() {
        AaLog.info(TAG, "backToConnectView");
        // Clearing the flag makes the next startConnectFlow open Bluetooth again instead of going
        // straight to confirmation.
        keepBtSilent = false;
        showConnectView();
        OnehopSdkAdapter.getInstance().sendProductConfig();
    }

    private void saveWindowPosition(BaseView view) {
        StateManager.getInstance().setViewInfo(view.getxPosition(), view.getyPosition(),
            view.getViewWidth(), view.getViewHeight());
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        return btAdapter != null && btAdapter.isEnabled();
    }

    /**
     * Returns false once the privacy view has been shown, true on a mobile-data-capable device,
     * and otherwise true when tip_flag is unset or the Wi-Fi info is not synced. For example, on a
     * device without mobile data, with tip_flag set and the info synced, it returns false.
     */
    private boolean shouldShowPrivacy() {
        if (privacyShown) {
            return false;
        }
        if (CommonUtils.isMobileDataCapable()) {
            return true;
        }
        return (!SharedPreferencesUtils.getSharePreferenceFlag(context, "tip_flag")) || !CommonUtils.isWifiInfoSynced(context);
    }

    private void initView(BaseView baseView) {
        baseView.init(msgSender);
    }

    private void notifyEventBusConfirm() {
        msgSender.getEventBusUtil().ifPresent(event -> event.sendToEventBusHandler(10003, null));
    }

    private void onConfirmClick(DialogInterface dialogInterface, int whc) {
        dialogInterface.dismiss();
        onUsrConfirmed("confirm");
    }

    /**
     * Starts the SDK with true and asks the user; if the user denies, notifyEventBusConfirm sends
     * event 10003 to the event bus.
     */
    private void requestUsrConfirm() {
        onehopSdkAdapter.initOnehopSdk(true, new PhonePadListener());
        onWaitForUsrConfirm(deviceName, this::notifyEventBusConfirm);
    }

    private void onWaitForUsrConfirmTimeout() {
        AaLog.debug(TAG, "onWaitForUsrConfirmTimeout.");
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Assumes the device has a Bluetooth adapter. Without the connect permission it only requests
     * the permission, and Bluetooth stays off for now.
     */
    private void openBluetooth() {
        AaLog.info(TAG, "openBluetooth");
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!defaultAdapter.isEnabled()) {
            if (CommonUtils.hasBluetoothConnectPermission()) {
                HiLogAuthUtils.printAuthLog("ConnectStateManager.openBluetooth", "开启无线外围接口:蓝牙");
                defaultAdapter.enable();
            } else {
                CommonUtils.applyBluetoothPermission(0);
            }
        } else {
            AaLog.debug(TAG, "Bluetooth already open");
        }
    }

    /**
     * If Bluetooth is already on, the QR view shows at once. Otherwise it asks Bluetooth to turn
     * on and allows 2200 ms: STATE_ON in time shows the QR view, and message 10 after that time
     * clears the flag and hides the QR code.
     */
    private void openBluetoothAndWait() {
        if (isBluetoothEnabled()) {
            showQrConnectView();
            return;
        }
        openBluetooth();
        pendingBluetoothConnect = true;
        // timeout in case Bluetooth does not turn on
        msgSender.sendMessageDelayed(10, null, 2200L);
    }

    /**
     * Turns off an active hotspot first and then enables Wi-Fi only when it is fully disabled; any
     * other state, such as enabling, is left alone.
     */
    private void openWifi() {
        AaLog.debug(TAG, "openWifi");
        Object wifiManagerObject = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManagerObject instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) wifiManagerObject;
            if (WifiManagerEx.isWifiApEnabled(wifiManager)) {
                closeHotSpot(context);
            }
            int wifiState = wifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                HiLogAuthUtils.printAuthLog("ConnectStateManager.openWifi", "开启WLAN...");
                wifiManager.setWifiEnabled(true);
            } else {
                AaLog.debug(TAG, "Wifi already open");
            }
        }
    }

    /**
     * Besides hiding the QR code, it ends any Bluetooth wait so that neither a late STATE_ON nor
     * the timeout acts on it.
     */
    private void resetConnectView() {
        connectView.hideQrConnect();
        sendProductConfigIfBluetoothOn();
        if (pendingBluetoothConnect) {
            pendingBluetoothConnect = false;
            msgSender.removeMessage(10);
        }
    }

    private void postEvent(AaEvent event) {
        msgSender.postEvent(event);
    }

    private void setDenyButton(DialogInterface.OnClickListener clickListener) {
        // Matches the 15000 ms timeout in showConnectConfirmDialog: ticks show 15 down to 1 on the
        // deny button.
        countdown = 15;
        String denyText = context.getResources().getString(R.string.connection_confirm_deny_new, countdown);
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, denyText, clickListener);
    }

    private void setAgreeButton() {
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.connection_confirm_agree),
                (dialogInterface, whc) -> onConfirmClick(dialogInterface, whc));
    }

    /**
     * On any dismiss (agree, deny or timeout) it cancels timeout message 2 and all pending ticks,
     * so a closed dialog neither sends a late "cancel" nor keeps updating text.
     */
    private void setDismissListener() {
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AaLog.debug(TAG, "mConnectConfirmDialog onDismiss");
                if (msgSender != null) {
                    msgSender.removeMessage(2);
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    private void showConnectConfirmDialog(String devicesName, ClickFunction clickFunction) {
        // Stops a second dialog, and a second timeout and tick loop, while one is already open.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            AaLog.debug(TAG, "mConnectConfirmDialog is showing, return");
            return;
        }
        // Scheduled first; if no button is pressed within 15 s, message 2 dismisses the dialog and
        // sends "cancel".
        msgSender.sendMessageDelayed(2, null, 15000L);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 33947691);
        builder.setMessage(String.format(context.getString(R.string.connection_confirm_new), devicesName));
        confirmDialog = builder.create();

        // The buttons and listener are set between create and show, so they are in place before
        // the dialog appears.
        CommonUtils.setDialogHwFlags(confirmDialog);

        setAgreeButton();

        setDenyButton((dialogInterface, whc) -> {
            if (dialogInterface == null) {
                AaLog.error(TAG, "dialogInterface is null on MESSAGE_WAIT_FOR_USR_CONFIRM");
                return;
            }
            dialogInterface.dismiss();
            clickFunction.onClick();
        });
        setDismissListener();

        // The overlay window type lets the dialog appear from a non-activity context above other
        // apps.
        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
        confirmDialog.show();

        if (handler == null) {
            handler = new Handler();
        }
        // Ticking starts only after show, because AlertDialog.getButton returns a button only once
        // the dialog is shown.
        handler.post(new TimeTickRunnable());
    }

    private void showConnectView() {
        AaLog.debug(TAG, "showConnectView");
        // Starts the SDK only if Bluetooth is on; with Bluetooth off, the connect view just
        // restarts its guide.
        if (connectView != null) {
            if (isBluetoothEnabled()) {
                onehopSdkAdapter.initOnehopSdk(false, new PhonePadListener());
            }
            connectView.restartGuide();
            removeViewsExcept(connectView);
        }
    }

    private void showPrivacyView() {
        AaLog.debug(TAG, "showPrivacyView");
        if (privacyView != null) {
            privacyView.show();
            removeViewsExcept(privacyView);
        }
    }

    /**
     * Used for message 3. When a dual-band switch is allowed, it shows the channel-invalid view
     * with the connect-fail reason instead of going back to the connect view.
     */
    private void checkWifiChannelBeforeBack() {
        AaLog.info(TAG, "backToConnectView");
        if (CommonUtils.isDualBandSwitchAllowed(context)) {
            AaLog.info(TAG, "wifi channel is 2.4g");
            String wifiErrorString = context.getResources().getString(R.string.cannot_use_reason_summury_connect_fail);
            showWifiChannelInvalidView(wifiErrorString);
        } else {
            backToConnectView();
        }
    }

    /**
     * Checks in order: the privacy view if it is still due, then the Wi-Fi channel view, then the
     * connect view.
     */
    private void showStartingView() {
        AaLog.info(TAG, "showStartingView");
        if (shouldShowPrivacy()) {
            showPrivacyView();
            privacyShown = true;
        } else if (CommonUtils.isDualBandSwitchAllowed(context)) {
            showWifiChannelInvalidView(null);
        } else {
            showConnectView();
        }
    }

    /**
     * Caches ConnectivityManager and calls its stopTethering(int) method through reflection with
     * TYPE_MOBILE. Every reflection failure is only logged, so openWifi still goes on to enable
     * Wi-Fi.
     */
    private void closeHotSpot(Context context) {
        AaLog.debug(TAG, "closeHotSpot run ");
        try {
            if (connectivityManager == null) {
                Object connectivityManagerObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManagerObj instanceof ConnectivityManager) {
                    connectivityManager = (ConnectivityManager) connectivityManagerObj;
                }
            }
            if (connectivityManager == null) {
                AaLog.error(TAG, "mConnectivityManager is null");
                return;
            }
            Class<?>[] argClasses = {int.class};
            Method method = connectivityManager.getClass().getMethod("stopTethering", argClasses);
            method.setAccessible(true);
            method.invoke(connectivityManager, ConnectivityManager.TYPE_MOBILE);
        } catch (NoSuchMethodException e) {
            AaLog.error(TAG, "closeHopSopt NoSuchMethodException error");
        } catch (InvocationTargetException e) {
            AaLog.error(TAG, "closeHopSopt InvocationTargetException error");
        } catch (IllegalAccessException e) {
            AaLog.error(TAG, "closeHopSopt IllegalAccessException error");
        } catch (SecurityException e) {
            AaLog.error(TAG, "closeHopSopt SecurityException error");
        }
    }

    /**
     * The dialog cannot be cancelled, so only its three buttons close it: "always" sends "trust",
     * "once" sends "confirm", and "no" runs clickFunction.
     */
    private void showTrustDialog(String devicesName, ClickFunction clickFunction) {
        AaLog.debug(TAG, "showTrustDialog");
        if (trustDialog != null && trustDialog.isShowing()) {
            AaLog.debug(TAG, "trustDialog is showing, return");
            return;
        }
        this.deviceName = devicesName;
        String title = String.format(Locale.ROOT, context.getResources().getString(R.string.trust_dialog_title),
                devicesName);
        trustDialog = new TrustDialog(context, title);
        trustDialog.setCancelable(false);

        trustDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        trustDialog.getWindow().setGravity(Gravity.CENTER);
        trustDialog.show();

        trustDialog.setClickListener(new TrustDialog.ClickListenerInterface() {
            @Override
            public void onTrustAlways(@NonNull DialogInterface dialog) {
                AaLog.info(TAG, "doTrustAlways");
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                onUsrConfirmed("trust");
                BigDataReportUtil.reportTrustSelection("trust", false);
            }

            @Override
            public void onTrustOnce(@NonNull DialogInterface dialog) {
                AaLog.info(TAG, "doTrustOnce");
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                onUsrConfirmed("confirm");
                BigDataReportUtil.reportTrustSelection("confirm", false);
            }

            @Override
            public void onNoTrust(@NonNull DialogInterface dialog) {
                AaLog.info(TAG, "doNoTrust");
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                clickFunction.onClick();
                BigDataReportUtil.reportTrustSelection("cancel", false);
            }
        });
    }

    /**
     * If the dialog is already gone, it sets handler to null so TimeTickRunnable stops at its next
     * check; otherwise it updates the deny text and counts down one.
     */
    private void updateDenyCountdown(int tickCount) {
        AaLog.debug(TAG, "dynamicTicker");
        String denyText = context.getResources().getString(R.string.connection_confirm_deny_new, tickCount);

        if (confirmDialog == null) {
            AaLog.error(TAG, "mConnectConfirmDialog is null");
            handler = null;
            return;
        }
        confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(denyText);
        countdown--;
    }

    private void sendProductConfigIfBluetoothOn() {
        if (isBluetoothEnabled()) {
            onehopSdkAdapter.sendProductConfig();
        }
    }

    /**
     * Synchronized, so threads that race here still get the same instance.
     */
    public static synchronized ConnectStateManager getInstance() {
        if (instance == null) {
            instance = new ConnectStateManager();
        }
        return instance;
    }

    private void releaseSdk() {
        onehopSdkAdapter.stopDiscovery();
    }

    /**
     * Always turns Wi-Fi on first. After that, with keepBtSilent set, a matched account activates
     * HiPlay directly and an unmatched one asks the user; without it, Bluetooth is opened.
     */
    private void startConnectFlow() {
        openWifi();
        if (keepBtSilent) {
            if (StateManager.getInstance().isAccountMatched()) {
                activateHiPlay();
            } else {
                requestUsrConfirm();
            }
        } else {
            openBluetooth();
        }
    }

    private void activateHiPlay() {
        AaLog.info(TAG, "hiPlayActivate");
        onehopSdkAdapter.initOnehopSdk(true, new PhonePadListener());
    }

    public void init() {
        AaLog.debug(TAG, "ConnectStateManager init...");
        inited = true;
        context = Environment.getContext();

        // Handler's no-argument constructor binds to the calling thread's Looper, so init must run
        // on a thread that has one, and messages are handled there.
        msgSender = new ManagerMsgSender(new ConnectControlHandler());

        connectView = new ConnectView(context);
        connectingView = new ConnectingView(context);
        disconnectView = new DisconnectView(context);
        connectSuccessView = new ConnectSuccessView(context);
        connectFailView = new ConnectFailView(context);
        privacyView = new PrivacyView(context);
        wifiChannelInvalidView = new WifiChannelInvalidView(context);
        hiplayContinueView = new HiplayContinueView(context);

        // Capacity 16 holds the eight views below with room to spare.
        viewList = Collections.synchronizedList(new ArrayList<>(16));
        viewList.add(connectView);
        viewList.add(connectingView);
        viewList.add(disconnectView);
        viewList.add(connectSuccessView);
        viewList.add(connectFailView);
        viewList.add(privacyView);
        viewList.add(wifiChannelInvalidView);
        viewList.add(hiplayContinueView);
        // Hands each view the shared msgSender before any view is shown.
        viewList.stream().filter(Objects::nonNull).forEach(this::initView);

        // Stores the connect view's position and size in StateManager.
        saveWindowPosition(connectView);

        // Receivers are registered only when Utils.primaryFlag is false; receiversRegistered
        // records this for deinit.
        if (!Utils.primaryFlag) {
            receiversRegistered = true;
            IntentFilter bleIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothReceiver, bleIntentFilter, Context.RECEIVER_EXPORTED);

            IntentFilter wifiIntentFilter = new IntentFilter();
            wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            context.registerReceiver(wifiReceiver, wifiIntentFilter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Always closes any trust dialog. While the privacy view is showing, it does nothing more, and
     * no pending connect is set. The cancel reason goes back through message 3
     * (checkWifiChannelBeforeBack); any other reason shows the fail view.
     */
    protected void handleConnectFail(String connectFailedDevName) {
        AaLog.info(TAG, "Connection Fail. reason: {}", connectFailedDevName);

        if (trustDialog != null) {
            trustDialog.dismiss();
            trustDialog = null;
        }
        if (privacyView != null && privacyView.isShowing()) {
            AaLog.debug(TAG, "PrivacyView is Show");
            return;
        }
        StateManager.getInstance().setPendingConnect(true);

        String resetString = context.getResources().getString(R.string.connect_fail_reason_cancel);
        if (resetString.equals(connectFailedDevName)) {
            msgSender.sendEmptyMessage(3);
            return;
        }
        showConnectFailView(connectFailedDevName);
    }

    public void onWaitForUsrConfirm(String devicesName, ClickFunction clickFunction) {
        AaLog.debug(TAG, "onWaitForUsrConfirm: {}", devicesName);
        this.deviceName = devicesName;
        // Wait state 1 shows the confirm dialog and 2 shows the trust dialog; any other value
        // shows nothing, though deviceName has already been set.
        int mConfirmMode = StateManager.getInstance().getWaitState();
        switch (mConfirmMode) {
            case 1:
                showConnectConfirmDialog(devicesName, clickFunction);
                break;
            case 2:
                showTrustDialog(devicesName, clickFunction);
                break;
            default:
                break;
        }
    }

    public void registerEventBusHandler(EventBusManager.EventBusUtil handler) {
        // Before init, msgSender is null and the util is dropped with an error log.
        if (msgSender != null) {
            msgSender.setEventBusUtil(handler);
        } else {
            AaLog.error(TAG, "registerEventBusHandler error");
        }
    }

    /**
     * Only hides the other views and does not show baseView; callers show it before or after this
     * call.
     */
    public void removeViewsExcept(BaseView baseView) {
        if (baseView == null) {
            AaLog.error(TAG, "baseView is null");
            return;
        }
        AaLog.debug(TAG, "remove views except {}", baseView.getClass().getSimpleName());
        if (viewList != null) {
            viewList.stream().filter(Objects::nonNull).filter(view -> view != baseView).forEach(BaseView::hide);
        }
    }

    /**
     * Asks every view to lay itself out again for the new screen orientation.
     */
    protected void handleScreenRotate() {
        AaLog.debug(TAG, "handleMessage MESSAGE_SCREEN_ROTATE, pad screen rotate");
        if (viewList != null) {
            viewList.stream().filter(Objects::nonNull).forEach(BaseView::refreshLayout);
        }
    }

    protected void sendResetQrRandom(String resetTxResult) {
        postEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_RESET_QR_RANDOM, resetTxResult));
    }

    protected void sendUsrConfirmResult(String confirmResult) {
        postEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_USR_CONFIRM_RESULT, confirmResult));
    }

    /**
     * Sends the user's result, then a connect-begin event, then message 8, which shows the
     * connecting view. Before init it does nothing.
     */
    protected void onUsrConfirmed(String confirmResult) {
        if (msgSender == null) {
            AaLog.info(TAG, "mMsgUtil is null");
            return;
        }
        sendUsrConfirmResult(confirmResult);
        postEvent(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN, null));
        msgSender.sendEmptyMessage(8);
    }

    /**
     * The parameter is the failure reason, and the field deviceName supplies the peer name; the
     * field is cleared afterwards so a later failure does not reuse it.
     */
    protected void showConnectFailView(String connectFailedDevName) {
        AaLog.debug(TAG, "showConnectFailView, deviceName = {}", deviceName);
        if (connectFailView != null) {
            AaLog.info(TAG, "showConnectFailView");
            connectFailView.showConnectFailView(deviceName, connectFailedDevName);
            removeViewsExcept(connectFailView);
        }
        deviceName = null;
    }

    protected void showConnectSuccessView() {
        // Does nothing while a channel switch is in progress.
        if (ChannelSwitchState.isSwitching()) {
            AaLog.info(TAG, "channelSwitchState is true");
            return;
        }
        if (connectSuccessView != null && connectingView != null) {
            AaLog.debug(TAG, "show ConnectSuccessView");
            connectSuccessView.show();
            removeViewsExcept(connectSuccessView);
        }
    }

    protected void onDisplaySuccess() {
        // Once the display succeeds, the mirror takes the place of every connect window.
        if (viewList != null) {
            viewList.stream().filter(Objects::nonNull).forEach(BaseView::hide);
        }
    }

    /**
     * With a matched account it skips confirmation and shows the connecting state at once. A
     * locked keyguard first sends a no-co-auth event and wakes the screen; without a match it
     * follows showStartingView.
     */
    public void showConnectViewWithBt(boolean isKeepBtSilent, String deviceName) {
        AaLog.info(TAG, "showConnectView, isKeepBtSilent = {}", isKeepBtSilent);
        this.deviceName = deviceName;
        this.keepBtSilent = isKeepBtSilent;
        if (connectView != null) {
            if (StateManager.getInstance().isAccountMatched()) {
                if (Environment.isKeyguardLocked()) {
                    AaLog.info(TAG, "isPadLocked = {}", Environment.isKeyguardLocked());
                    sendNoCoAuth(true);
                    Environment.wakeLockScreen(0L, "AssociateAssistant:mWakeLock");
                }
                showConnectingView();
                connectView.showConnectingState();
            } else {
                showStartingView();
            }
        }
    }

    private void sendNoCoAuth(boolean isNoCoAuth) {
        AaLog.info(TAG, "isNoCoAuth + " + isNoCoAuth);
        postEvent(new AaEvent(CoAuthEventHandler.CommandEventType.MSG_FLAG_LOCAL_HIPLAY_COAUTH,
                                isNoCoAuth));
    }

    protected void showConnectingView() {
        if (msgSender != null) {
            // Entering the connecting view cancels the pending Wi-Fi failure timer, message 11.
            msgSender.removeMessage(11);
        }
        if (connectingView != null) {
            AaLog.debug(TAG, "showConnectingView");
            connectingView.show();
            removeViewsExcept(connectingView);
        }
    }

    protected void showDisconnectView() {
        AaLog.debug(TAG, "show DisconnectView");
        // The disconnect view does not replace a channel-invalid view that is on screen.
        if (wifiChannelInvalidView.isShowing()) {
            return;
        }

        if (disconnectView != null) {
            disconnectView.showDisconnectView(true);
            removeViewsExcept(disconnectView);
        }
    }

    public void showHiplayConnectView(String physicalId) {
        AaLog.debug(TAG, "showHiplayConnectView");
        // While a PC is connected, nothing is shown.
        if (StateManager.getInstance().isPcConnected()) {
            AaLog.debug(TAG, "the app quit and exit");
            return;
        }
        removeViewsExcept(hiplayContinueView);
        hiplayContinueView.showHiplayFailure(physicalId);
    }

    public void showPrivacyPermissionView() {
        if (privacyView != null) {
            privacyView.setPermissionVisible(true);
        }
    }

    /**
     * Assumes init has created connectView.
     */
    public void showQrConnectView() {
        connectView.showQrConnect();
        // Showing the QR code stops the discovery; the SDK stays bound, so the code's key reaches
        // the OneHop service and a phone that scans it reaches the app.
        releaseSdk();
    }

    /**
     * Hides every view, cancels the Wi-Fi timer and unregisters the receivers; the inited check
     * makes a second call do nothing.
     */
    public void deinit() {
        if (!inited) {
            AaLog.info(TAG, "not init, return");
            return;
        }
        inited = false;
        AaLog.info(TAG, "ConnectStateManager deinit...");

        if (viewList != null) {
            viewList.stream().filter(Objects::nonNull).forEach(BaseView::hide);
        }
        if (msgSender != null) {
            msgSender.removeMessage(11);
        }
        if (receiversRegistered) {
            receiversRegistered = false;
            context.unregisterReceiver(bluetoothReceiver);
            context.unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Hides the other views first and then sets the reason. showStartingView passes null here, and
     * the Wi-Fi channel check passes a fail reason.
     */
    public void showWifiChannelInvalidView(String wifiErrorString) {
        AaLog.info(TAG, "showWifiChannelInvalidView");

        removeViewsExcept(wifiChannelInvalidView);
        wifiChannelInvalidView.setReasonSummary(wifiErrorString);
    }

    public void updateConnectionInfo(String devicesName) {
        AaLog.debug(TAG, "update connection info. devName: " + devicesName);
        this.deviceName = devicesName;
        // A matched account goes through showConnectViewWithBt with keepBtSilent true; otherwise
        // the connecting view is shown.
        if (StateManager.getInstance().isAccountMatched()) {
            showConnectViewWithBt(true, devicesName);
        } else {
            showConnectingView();
        }
    }

    public void hidePrivacyPermissionView() {
        if (privacyView != null) {
            privacyView.setPermissionVisible(false);
        }
    }

    /**
     * Reposts itself every second while countdown is above 0. Starting from 15, it shows 15, 14
     * and so on down to 1, then stops when countdown reaches 0, which lines up with the 15-second
     * timeout message 2.
     */
    private class TimeTickRunnable implements Runnable {

        @Override
        public void run() {
            AaLog.debug(TAG, "mTickCount --- {}", countdown);
            if (countdown > 0) {
                updateDenyCountdown(countdown);
                if (handler == null) {
                    AaLog.error(TAG, "mTimeTickHandler is null");
                    return;
                }
                handler.postDelayed(this, 1000);
            } else {
                AaLog.debug(TAG, "wait time 15s out");
                handler.removeCallbacksAndMessages(this);
            }
        }
    }
}
