/*
 * Drives the connection screen of a floating window. It picks which BaseView presenter to show
 * from the intent that onResume handles, walks the user through privacy, Wi-Fi, Bluetooth and
 * confirm or trust dialogs, and resizes the free-form window on rotation or fold changes. Most
 * deferred work goes through msgSender, which onPrepare builds around ConnectControlHandler;
 * integer codes posted or delayed there (for example 2, 10, 11, 20) are turned back into calls on
 * this activity, and removing a code cancels that step. Intents are stored by onCreate and
 * onNewIntent and acted on only in onResume. Within this class, switchView is the only place the
 * current presenter is replaced, and the receivers, fold listener and system UI callback
 * registered in onCreate are released in onDestroy.
 */
package com.hihonor.associateassistant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.fsm.FoldScreenManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.functions.ClickFunction;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.statemonitor.SystemUiEventMonitor;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.AaUtil;
import com.hihonor.associateassistant.utils.CachedThreadPoolUtils;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.HiLogAuthUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.utils.VerifyRemoteTokenUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.associateassistant.views.AsynConnectFailView;
import com.hihonor.associateassistant.views.AsynLoadingView;
import com.hihonor.associateassistant.views.BaseView;
import com.hihonor.associateassistant.views.ConnectFailView;
import com.hihonor.associateassistant.views.ConnectMainView;
import com.hihonor.associateassistant.views.ConnectView;
import com.hihonor.associateassistant.views.ConnectingView;
import com.hihonor.associateassistant.views.DisconnectView;
import com.hihonor.associateassistant.views.HiplayContinueView;
import com.hihonor.associateassistant.views.PrivacyView;
import com.hihonor.associateassistant.views.TrustDialog;
import com.hihonor.associateassistant.views.WifiChannelInvalidView;
import com.hihonor.onehopassistantsdk.bdreport.AppPreConnectEntry;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionNewActivity extends BasePresenterActivity<BaseView> implements View.OnTouchListener {
    private static final String TAG = ConnectionNewActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance in the process: once showStartingView sets it, the
     * privacy view is skipped until onSaveInstanceState clears it while PrivacyView is current.
     */
    private static AtomicBoolean privacyShown = new AtomicBoolean(false);

    /**
     * True while the current presenter is a WifiChannelInvalidView; switchView keeps it in step,
     * and onWaitForUsrConfirm answers "cancel" at once while it is set.
     */
    private boolean wifiChannelInvalid = false;

    /**
     * Last orientation applied by onDisplayConfigChanged; a later call with the same value returns
     * early unless it comes from a fold or window-mode change.
     */
    private int displayMode = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Connect confirmation dialog whose deny button shows the countdown; created in
     * showConnectConfirmDialog and set back to null on timeout or destroy.
     */
    private AlertDialog confirmDialog;

    private TrustDialog trustDialog;

    /**
     * Peer name from the latest intent or confirm request; ConnectFailView takes it, and
     * showConnectFailView clears it afterwards.
     */
    private String deviceName = null;

    /**
     * When true, handleOpenWifiAndBluetooth skips turning Bluetooth on and goes straight to the
     * SDK; set by showConnectViewWithSilent and reset by initReconnectView.
     */
    private boolean keepBtSilent = false;

    /**
     * Set while the QR view waits for Bluetooth to come on; the Bluetooth receiver, removeQrView
     * and code 10 each clear it.
     */
    private boolean qrBluetoothPending = false;

    /**
     * Marks that the current gesture has already reported a move, so setCustomPosition(true) is
     * called at most once per gesture.
     */
    private boolean touchDown = false;

    /**
     * Guards unregisterReceiver in onDestroy, because onCreate registers the receivers only when
     * Utils.primaryFlag is false and can return before reaching that step.
     */
    private boolean receiversRegistered = false;

    private OnehopSdkAdapter onehopSdkAdapter = OnehopSdkAdapter.getInstance();

    private VerifyRemoteTokenUtils verifyTokenUtils;

    /**
     * Cached lazily by closeHotSpot on its first use.
     */
    private ConnectivityManager connectivityManager = null;

    /**
     * Registered in onCreate and removed in onDestroy; closing the free-form window finishes every
     * activity that AaActivityManager tracks.
     */
    private SystemUiEventMonitor.EventCallback systemUiEventCallback = new SystemUiEventMonitor.EventCallback() {
        @Override
        public void onFreeFormClosed() {
            AaLog.info(TAG, "closingFreeFormWindow");
            AaActivityManager.getInstance().finishAllActivities();
        }
    };

    /**
     * Reacts to Bluetooth adapter state changes; only STATE_ON does any work, and the other states
     * are just logged.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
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
            AaLog.info(TAG, "mBluetoothReceiver: action is  " + action);

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR, which falls to the default branch
                // and does nothing.
                int state = SafetyIntentUtils.getSafeIntExtra(intent, BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        AaLog.debug(TAG, "Turning Bluetooth on...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        AaLog.debug(TAG, "Bluetooth on");
                        // Starts the SDK only while the connect view is up, which covers the case
                        // where showConnectView skipped that call because Bluetooth was off.
                        if (presenter instanceof ConnectView) {
                            onehopSdkAdapter.initOnehopSdk(false, new PhonePadListener());
                        }
                        // Bluetooth came on before the 2200 ms wait started by
                        // openBluetoothForQrView ran out, so the QR layout is shown now and code
                        // 10 is cancelled, which keeps the handler from also stopping the prompt
                        // animation.
                        if (qrBluetoothPending) {
                            refreshConnectView();
                            msgSender.removeMessage(10);
                            qrBluetoothPending = false;
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        AaLog.debug(TAG, "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        AaLog.debug(TAG, "Turning Bluetooth off...");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Watches Wi-Fi on/off and network changes; if Wi-Fi stays off for 15 s, code 11 leads to the
     * fail view with the Bluetooth-exception reason.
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
                // A missing extra defaults to WIFI_STATE_DISABLING, which no case handles, so
                // nothing is scheduled.
                int wifiState = SafetyIntentUtils.getSafeIntExtra(intent, WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLING);
                AaLog.info(TAG, "receive WIFI_STATE_CHANGED_ACTION. wifiState is {}", wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        AaLog.debug(TAG, "wifi is disabled.");
                        // Code 11 fires after 15000 ms unless Wi-Fi comes back first, because the
                        // enabled case removes it; no timer is set while isConnectedByMagicLink
                        // reports a link.
                        if (!StateManager.getInstance().isConnectedByMagicLink()) {
                            msgSender.sendMessageDelayed(11, null, 15000);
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
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                AaLog.info(TAG, "mWifiReceiver receive {}", action);
                // Every network state change re-checks the band, and when isDualBandSwitchAllowed
                // holds, the channel-invalid UI event is posted with the connect-fail summary.
                if (CommonUtils.isDualBandSwitchAllowed(getApplicationContext())) {
                    msgSender.postEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_WIFI_CHANNE_INVALID),
                        Environment.getContext().getString(R.string.cannot_use_reason_summury_connect_fail)));
                }
            }
        }
    };

    /**
     * Runs TimeTickRunnable for the confirm countdown; created lazily in showConnectConfirmDialog,
     * and its callbacks are cleared on dismiss and on destroy.
     */
    private Handler tickHandler;

    /**
     * Seconds left on the deny button; setConfirmDenyButton sets it to 15 and
     * updateConfirmCountdown decrements it.
     */
    private int tickCount;

    private HwFoldScreenManagerEx.FoldDisplayModeListener foldDisplayModeListener;

    /**
     * Latest intent from onCreate or onNewIntent, waiting for onResume; onResume sets it to null
     * only after acting on one of its three known actions.
     */
    private Intent pendingIntent;

    @Override
    protected Class<ConnectMainView> getPresenterClass() {
        return ConnectMainView.class;
    }

    @Override
    protected void onPrepare() {
        // Every code sent through msgSender is dispatched by ConnectControlHandler, which holds
        // this activity only through a weak reference, so queued delayed codes do not keep it
        // alive.
        msgSender = new ManagerMsgSender(new ConnectControlHandler(this));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AaLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // When opened from the launcher while PhoneScreenNewActivity is still alive, control
        // passes to that screen and this activity finishes instead of showing the connection flow.
        Uri uri = getReferrer();
        Optional<Activity> activity = AaActivityManager.getInstance().findActivity(PhoneScreenNewActivity.class);
        if (uri != null) {
            AaLog.info(TAG, "ConnectionNewActivity is called by " + uri.toString());
            if ("android-app://com.hihonor.android.launcher".equals(uri.toString()) && (activity.isPresent())) {
                AaLog.info(TAG, "jump to PhoneScreenNewActivity");
                startActivity(new Intent(this, PhoneScreenNewActivity.class));
                finish();
                return;
            }
        }

        // Without a pending request there is nothing to connect: the failure is reported, code
        // 10003 goes to the event bus handler, and the activity finishes before any receiver or
        // listener is registered.
        if (!StateManager.getInstance().isPendingRequest()) {
            AaLog.error(TAG, "Exiting the Application in Exceptions");
            EventBusManager.getInstance().getEventBusUtil()
                .sendToEventBusHandler(10003, null);
            ActivityUtils.finishActivity(this);
            BigDataReportUtil.reportPhonePadConnectFailure(102000111);
            return;
        }

        displayMode = Environment.getOrientation();
        // With Utils.primaryFlag set, no receiver is registered, so Bluetooth STATE_ON and the
        // Wi-Fi timers never reach this activity.
        if (!Utils.primaryFlag) {
            IntentFilter mBluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, mBluetoothFilter, Context.RECEIVER_EXPORTED);
            IntentFilter mWifiFilter = new IntentFilter();
            mWifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mWifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver, mWifiFilter, Context.RECEIVER_EXPORTED);
            receiversRegistered = true;
        }


        // The launch intent is only stored here; onResume acts on it, which is the same path
        // onNewIntent uses.
        pendingIntent = getIntent();
        SystemUiEventMonitor.getInstance().addCallback(systemUiEventCallback);

        registerFoldListener();
    }

    @Override
    protected void onDestroy() {
        // The current presenter is torn down first, then receivers, dialogs, pending ticks and
        // queued codes, so no delayed step reaches a destroyed activity.
        presenter.onDestroy();
        AaLog.debug(TAG, "onDestroy");
        if (receiversRegistered) {
            unregisterReceiver(bluetoothReceiver);
            unregisterReceiver(wifiReceiver);
            receiversRegistered = false;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (trustDialog != null) {
            trustDialog.dismiss();
            trustDialog = null;
        }

        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
        }
        if (msgSender != null) {
            msgSender.removeAllMessages();
        }
        SystemUiEventMonitor.getInstance().removeCallback(systemUiEventCallback);
        unregisterFoldListener();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It cancels and exits only when there is no presenter or the
        // presenter is not full screen; otherwise the press is swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AaLog.info(TAG, "KeyEvent.KEYCODE_BACK");
            if (presenter == null || !presenter.isFullScreen()) {
                cancelAndExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only window mode 102 triggers a forced relayout; passing true skips the same-orientation
        // early return in onDisplayConfigChanged.
        if (ActivityManagerEx.getActivityWindowMode(this) == 102) {
            onDisplayConfigChanged(Environment.getOrientation(), true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AaLog.info(TAG, "onNewIntent");
        pendingIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AaLog.debug(TAG, "onResume");
        AaNotificationManager.getInstance().resetInitFlag();
        if (pendingIntent == null) {
            AaLog.debug(TAG, "no Intent to execute.");
            return;
        } else {
            // Maps the action string to 0, 1 or 2. Any other action keeps -1, leaves pendingIntent
            // in place and only removes the fake window.
            int intentAction = -1;
            String action = pendingIntent.getAction();
            if (action == null) {
                AaLog.info(TAG, "onResume action is null");
                return;
            }
            AaLog.info(TAG, "onResume action is {}", action);
            switch (action) {
                case "ACTION_SHOW_CONNECTION_VIEW":
                    intentAction = 0;
                    break;
                case "ACTION_SHOW_CONNECT_CONFIRM_VIEW":
                    intentAction = 1;
                    break;
                case "ACTION_SHOW_QRVIEW":
                    intentAction = 2;
                    break;
                default:
                    break;
            }

            switch (intentAction) {
                case 0:
                    handleViewModeIntent(pendingIntent);
                    pendingIntent = null;
                    break;
                case 1:
                    // A confirm request from an intent: the negative choice answers "cancel" and
                    // reports the trust selection, but does not leave the activity.
                    onWaitForUsrConfirm(SafetyIntentUtils.getSafeStringExtra(pendingIntent, "devName"),
                        () -> {
                            cancelUserConfirm();
                        });
                    pendingIntent = null;
                    break;
                case 2:
                    refreshConnectView();
                    pendingIntent = null;
                    break;
                default:
                    break;
            }
        }
        // Reached only when pendingIntent was non-null and had a non-null action, because both
        // earlier cases return before this line.
        DragWindowManager.getInstance().removeFakeWindow();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the static flag lets showStartingView show the privacy view again after the
        // activity is recreated from saved state.
        if (presenter instanceof PrivacyView) {
            privacyShown.set(false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        // Only the first ACTION_MOVE of a gesture flags a custom window position, and DOWN, UP and
        // CANCEL rearm it. Returning true consumes every event given to this listener.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!touchDown) {
                    touchDown = true;
                    StateManager.getInstance().setCustomPosition(true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Target of code 3, which onConnectFailed sends when the user cancels. When
     * isDualBandSwitchAllowed holds, the channel-invalid view is shown; otherwise a non-tablet
     * exits without asking, and only a tablet returns to the connect view.
     */
    private void backToConnectView() {
        AaLog.info(TAG, "backToConnectView");
        if (CommonUtils.isDualBandSwitchAllowed(this)) {
            AaLog.info(TAG, "wifi channel is 2.4g");
            showWifiChannelInvalidView(getResources().getString(R.string.cannot_use_reason_summury_connect_fail));
        } else {
            if (!CommonUtils.isTabletDevice()) {
                AaLog.info(TAG, "local device is not on pad, exit app, return");
                if (null != msgSender) {
                    msgSender.getEventBusUtil().ifPresent(bus -> bus.sendEvent(new AaEvent(
                        UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM))));
                }
                return;
            }
            initReconnectView();
            // Cleared only on the tablet path, after the reconnect view is up.
            Utils.backToConnect = false;
        }
    }

    /**
     * Turns off the mobile hotspot for openWifi; every reflection failure is logged and swallowed,
     * which leaves the hotspot as it was.
     */
    private void closeHotSpot(final Context mContext) {
        AaLog.debug(TAG, "closeHotSpot run ");
        try {
            if (connectivityManager == null) {
                Object connectivityObj = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityObj instanceof ConnectivityManager) {
                    connectivityManager = (ConnectivityManager) connectivityObj;
                }
            }
            if (connectivityManager == null) {
                AaLog.error(TAG, "mConnectivityManager is null");
                return;
            }
            // stopTethering is hidden API, so it is reached through reflection
            Method stopTethering = connectivityManager.getClass().getMethod("stopTethering", int.class);
            stopTethering.setAccessible(true);
            stopTethering.invoke(connectivityManager, ConnectivityManager.TYPE_MOBILE);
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
     * Writes the given count into the deny button label, then decrements the field, so successive
     * ticks show 15, 14 and so on. If the dialog is already gone, tickHandler is dropped so that
     * TimeTickRunnable stops rescheduling.
     */
    private void updateConfirmCountdown(int tickCount) {
        AaLog.debug(TAG, "dynamicTicker");
        String timeTip = getResources().getString(R.string.connection_confirm_deny_new, tickCount);
        if (confirmDialog == null) {
            AaLog.error(TAG, "mConnectConfirmDialog is null");
            tickHandler = null;
            return;
        }
        confirmDialog.getButton(Dialog.BUTTON_NEGATIVE).setText(timeTip);
        // Decrements the field rather than the parameter; TimeTickRunnable passes in the same
        // value.
        this.tickCount--;
    }

    private void setConfirmDenyButton(DialogInterface.OnClickListener negativeListener) {
        // Starts the countdown at 15, matching the 15000 ms code 2 timeout that
        // showConnectConfirmDialog schedules.
        tickCount = 15;
        String timeTip = getResources().getString(R.string.connection_confirm_deny_new, tickCount);
        confirmDialog.setButton(Dialog.BUTTON_NEGATIVE, timeTip, negativeListener);
    }

    /**
     * Reports the pre-connect cancel and asks the event bus to exit without a second confirmation;
     * the back key, code 0 and cancelConnection all share this path.
     */
    private void cancelAndExit() {
        BigDataReportUtil.reportAppPreConnect(AppPreConnectEntry.ActionEnum.CANCEL);
        msgSender.getEventBusUtil().ifPresent(bus -> bus.sendEvent(
            new AaEvent(
                UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM))));
    }

    /**
     * Agree goes through onConfirmClicked, which dismisses the dialog and begins a connection with
     * the "confirm" answer.
     */
    private void setConfirmAgreeButton() {
        confirmDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.connection_confirm_agree),
            (dialogInterface, which) -> {
                onConfirmClicked(dialogInterface, which);
            });
    }

    /**
     * Target of code 5. Wi-Fi is always opened through code 18, then Bluetooth is either bypassed
     * in silent mode or turned on. In silent mode with a matched account the SDK starts directly;
     * without a match it starts and a confirm dialog is awaited.
     */
    private void handleOpenWifiAndBluetooth() {
        msgSender.sendEmptyMessage(18);
        if (keepBtSilent) {
            if (StateManager.getInstance().isAccountMatched()) {
                activateHiPlay();
            } else {
                connectAndWaitConfirm();
            }
        } else {
            AaLog.debug(TAG, "handleOpenWifiAndBluetooth openBluetooth");
            ensureBluetoothOn();
        }
    }

    /**
     * Any dismissal cancels the pending code 2 timeout and the countdown ticks, so a closed dialog
     * cannot later send "cancel".
     */
    private void setConfirmDismissListener() {
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AaLog.debug(TAG, "mConnectConfirmDialog onDismiss");
                if (msgSender != null) {
                    msgSender.removeMessage(2);
                }
                if (tickHandler != null) {
                    tickHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * The negative choice here cancels and exits the whole flow, unlike the intent path, which
     * only answers "cancel".
     */
    private void connectAndWaitConfirm() {
        onehopSdkAdapter.initOnehopSdk(true, new PhonePadListener());
        onWaitForUsrConfirm(deviceName,
            () -> {
                cancelConnection();
            });
    }

    private void activateHiPlay() {
        AaLog.info(TAG, "hiPlayActivate");
        onehopSdkAdapter.initOnehopSdk(true, new PhonePadListener());
    }

    /**
     * Target of code 22. It calls ActivityManagerEx.moveHwFreeFormToBack by reflection; if the
     * method is absent or throws, the task is moved to the back instead.
     */
    private void moveFreeFormToBack(Activity mActivity) {
        try {
            Method method =
                ActivityManagerEx.class.getMethod("moveHwFreeFormToBack", Activity.class, boolean.class);

            Object result = method.invoke(null, mActivity, true);
            AaLog.debug(TAG, "moveFreeFormToBack result is " + result);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
            | IllegalArgumentException e) {
            AaLog.debug(TAG, "moveFreeFormToBack exception... ");
            mActivity.moveTaskToBack(true);
        }
    }

    /**
     * Posts MSG_FLAG_LOCAL_HIPLAY_COAUTH with the flag; showConnectViewWithSilent sends true when
     * the screen was locked while the account matched.
     */
    private void sendNoCoAuthEvent(boolean isNoCoAuth) {
        AaLog.info(TAG, "isNoCoAuth + " + isNoCoAuth);
        sendEvent(new AaEvent(CoAuthEventHandler.CommandEventType.MSG_FLAG_LOCAL_HIPLAY_COAUTH,
            isNoCoAuth));
    }

    /**
     * Shows the loading view and arms code 20, whose handler switches to AsynConnectFailView. If
     * keepSilent is "true" (in any case), the SDK is not started here: with the floating window
     * visible, code 23 restarts it after 5 s and the fail view waits 20 s, otherwise it waits 15
     * s. Any other value, null included, starts the SDK at once with a 15 s limit.
     */
    private void showAsynLoadingView(String keepSilent) {
        AaLog.info(TAG, "showAsynLoadingView");
        switchView(new AsynLoadingView(this));
        boolean silentFlag = Boolean.parseBoolean(keepSilent);
        if (silentFlag) {
            if (StateManager.getInstance().isFloatingVisible()) {
                msgSender.sendMessageDelayed(23, null, 5000);
                msgSender.sendMessageDelayed(20, null, 20000);
            } else {
                msgSender.sendMessageDelayed(20, null, 15000);
            }
        } else {
            msgSender.sendMessageDelayed(20, null, 15000);
            onehopSdkAdapter.initOnehopSdk(Utils.secondaryFlag, new PhonePadListener());
        }
    }

    /**
     * Resets silent mode so that a later code 5 turns Bluetooth on, then shows the connect view
     * and resends the product config.
     */
    private void initReconnectView() {
        AaLog.info(TAG, "initReconnectView");
        keepBtSilent = false;
        showConnectView();
        OnehopSdkAdapter.getInstance().sendProductConfig();
    }

    private void showConnectConfirmDialog(String devName, final ClickFunction negativeOperator) {
        // A second request while the dialog is showing is ignored, so the existing countdown and
        // timeout keep running.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            AaLog.debug(TAG, "mConnectConfirmDialog is showing, return");
            return;
        }
        // Code 2 dismisses the dialog and answers "cancel" after 15 s, unless the dismiss listener
        // removes it first.
        msgSender.sendMessageDelayed(2, null, 15000);
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            AssociateAssistantApplication.createNormalFontContext(this),
            33947691);

        // Locale.ENGLISH fixes the formatting; the device name fills the message template.
        builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.connection_confirm_new), devName));

        // The dialog has to exist before the button and listener setters run, because each of them
        // dereferences confirmDialog.
        confirmDialog = builder.create();
        CommonUtils.setDialogHwFlags(confirmDialog);
        setConfirmAgreeButton();
        setConfirmDenyButton((dialog, which) -> {
            if (dialog == null) {
                AaLog.error(TAG, "dialogInterface is null on MESSAGE_WAIT_FOR_USR_CONFIRM");
                return;
            }
            dialog.dismiss();
            negativeOperator.onClick();
        });
        setConfirmDismissListener();

        // TYPE_APPLICATION_OVERLAY lets the dialog draw above other apps' windows.
        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
        confirmDialog.show();

        // updates the countdown on the deny button once per second
        if (tickHandler == null) {
            tickHandler = new Handler();
        }
        // The first tick runs at once with tickCount at 15; later ticks repost themselves every
        // 1000 ms.
        tickHandler.post(new TimeTickRunnable());
    }

    /**
     * A device without a Bluetooth adapter counts as disabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * deviceName is cleared once the view has taken it, so a later fail view shows no name unless
     * a new one is stored first.
     */
    private void showConnectFailView(String reason) {
        AaLog.info(TAG, "showConnectFailView, deviceName = {}", deviceName);
        ConnectFailView view = new ConnectFailView(deviceName, reason);
        switchView(view);
        deviceName = null;
    }

    /**
     * One countdown step: while tickCount is above zero it updates the label and reposts itself
     * after 1000 ms; at zero it stops. Starting from 15, the label reaches 1 after about 14 s, and
     * code 2 ends the wait at 15 s.
     */
    private class TimeTickRunnable implements Runnable {
        @Override
        public void run() {
            AaLog.debug(TAG, "mTickCount --- {}", tickCount);
            if (tickCount > 0) {
                updateConfirmCountdown(tickCount);
                // updateConfirmCountdown nulls tickHandler when the dialog is gone, and that ends
                // the loop here.
                if (tickHandler == null) {
                    AaLog.error(TAG, "mTimeTickHandler is null");
                    return;
                }
                tickHandler.postDelayed(this, 1000);
            } else {
                AaLog.debug(TAG, "wait time 15s out");
                tickHandler.removeCallbacksAndMessages(this);
            }
        }
    }

    /**
     * Acts only when Bluetooth is off. Mobile-data-capable devices outside the special user type
     * are asked first through a dialog; all others turn Bluetooth on directly.
     */
    private void ensureBluetoothOn() {
        AaLog.debug(TAG, "isBluetoothOn");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            if (CommonUtils.isMobileDataCapable() && !AaMagicCommonUtil.isSpecialUserType()) {
                AaLog.info(TAG, "is 5G Pad and domestic");
                openBluetoothDialog();
            } else {
                openBluetooth();
            }
        } else {
            AaLog.info(TAG, "Bluetooth already open");
        }
    }

    /**
     * While Bluetooth is off the SDK is not started here; the Bluetooth receiver starts it on
     * STATE_ON if this view is still current.
     */
    private void showConnectView() {
        AaLog.info(TAG, "showConnectView");
        switchView(new ConnectView());
        if (isBluetoothEnabled()) {
            onehopSdkAdapter.initOnehopSdk(false, new PhonePadListener());
        }
    }

    /**
     * Privacy comes first, once per process: it is shown when not yet shown and the device is
     * mobile-data capable, or the tip flag is unset, or the Wi-Fi info is not synced.
     */
    private boolean shouldShowPrivacy() {
        return !privacyShown.get() && (CommonUtils.isMobileDataCapable()
            || !SharedPreferencesUtils.getSharePreferenceFlag(this, "tip_flag")
            || !CommonUtils.isWifiInfoSynced(this));
    }

    /**
     * Always false on tablets and in portrait. Otherwise the fold screen type decides: type -1
     * always uses the fold layout, types 0 and 2 use it only in one specific display mode each,
     * and any other type never does.
     */
    private boolean shouldUseFoldLayout() {
        boolean isUseFoldScreenLayout = false;
        if (CommonUtils.isTabletDevice() || Environment.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            return isUseFoldScreenLayout;
        }

        switch (FoldScreenManagerEx.getFoldScreenType()) {
            case -1:
                isUseFoldScreenLayout = true;
                break;
            case 0:
                isUseFoldScreenLayout = HwFoldScreenManagerEx.getDisplayMode() == 2;
                break;
            case 2:
                isUseFoldScreenLayout = HwFoldScreenManagerEx.getDisplayMode() == 1;
                break;
            default:
                isUseFoldScreenLayout = false;
                break;
        }
        return isUseFoldScreenLayout;
    }

    private void cancelConnection() {
        cancelAndExit();
    }

    private void showPrivacyView() {
        AaLog.info(TAG, "showPrivacyView");
        switchView(new PrivacyView());
    }

    /**
     * Negative action for confirm requests from intents: it answers "cancel" and reports the
     * choice without leaving the activity.
     */
    private void cancelUserConfirm() {
        sendUserConfirmResult("cancel");
        BigDataReportUtil.reportTrustSelection("cancel", false);
    }

    /**
     * Target of code 12 and of the unmatched-account path; the priority is the privacy view, then
     * the channel-invalid view, then the connect view.
     */
    private void showStartingView() {
        AaLog.info(TAG, "showStartingView");
        if (shouldShowPrivacy()) {
            showPrivacyView();
            // Set after showing, so any later starting view skips privacy, even in a new instance,
            // because the flag is static.
            privacyShown.set(true);
        } else if (CommonUtils.isDualBandSwitchAllowed(this)) {
            showWifiChannelInvalidView(null);
        } else {
            showConnectView();
        }
    }

    /**
     * Offers a three-way trust choice in a non-cancelable overlay dialog; a repeat request while
     * it is showing is ignored.
     */
    private void showTrustDialog(String devName, final ClickFunction negativeOperator) {
        AaLog.info(TAG, "showTrustDialog");
        if (trustDialog != null && trustDialog.isShowing()) {
            AaLog.debug(TAG, "trustDialog is showing, return");
            return;
        }
        deviceName = devName;
        String titleString = String.format(Locale.ROOT,
            getResources().getString(R.string.trust_dialog_title), devName);

        trustDialog = new TrustDialog(AssociateAssistantApplication.createNormalFontContext(this),
            titleString);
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
                beginConnect("trust");
                BigDataReportUtil.reportTrustSelection("trust", false);
            }

            @Override
            public void onTrustOnce(@NonNull DialogInterface dialog) {
                AaLog.info(TAG, "doTrustOnce");
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                beginConnect("confirm");
                BigDataReportUtil.reportTrustSelection("confirm", false);
            }

            @Override
            public void onNoTrust(@NonNull DialogInterface dialog) {
                AaLog.info(TAG, "doNoTrust");
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                negativeOperator.onClick();
            }
        });
    }

    /**
     * Positive button of openBluetoothDialog; the permission check in openBluetooth still applies.
     */
    private void onTurnOnBluetoothClicked(DialogInterface dialog, int which) {
        AaLog.info(TAG, "user turns on Bluetooth");
        openBluetooth();
    }

    /**
     * Dispatches on the showConnectionView extra, which defaults to 0 when absent. Depending on
     * the mode, connectionInfo serves as a silent flag, a failure reason, a keepSilent string or
     * an exit tag. Mode 5, negative modes and modes above 8 do nothing.
     */
    private void handleViewModeIntent(Intent intent) {
        int showView = SafetyIntentUtils.getSafeIntExtra(intent, "showConnectionView", 0);
        String mInfo = SafetyIntentUtils.getSafeStringExtra(intent, "connectionInfo");
        String mName = SafetyIntentUtils.getSafeStringExtra(intent, "devName");
        AaLog.info(TAG, "view mode is {}", showView);
        switch (showView) {
            case 0:
                // A connectionInfo of "true" (in any case) keeps Bluetooth silent; anything else,
                // null included, does not.
                showConnectViewWithSilent(Boolean.parseBoolean(mInfo), mName);
                break;
            case 1:
                showHiplayConnectView(mName);
                break;
            case 2:
                // With either SDK flag set, the asynchronous fail view replaces the plain
                // disconnect or fail view.
                if (Utils.isEitherFlagSet()) {
                    showAsynConnectFailView();
                } else {
                    showDisconnectView();
                }
                // A passive exit on a landscape phone that uses the fold layout triggers a forced
                // relayout on the UI thread.
                if ("passiveExit".equals(mInfo)) {
                    if (shouldUseFoldLayout()) {
                        runOnUiThread(this::refreshLayoutAfterResize);
                    }
                }
                break;
            case 3:
                if (Utils.isEitherFlagSet()) {
                    showAsynConnectFailView();
                } else {
                    onConnectFailed(mInfo);
                }
                break;
            case 4:
                updateConnectionInfo(mName);
                break;
            case 6:
                showWifiChannelInvalidView(mInfo);
                break;
            case 7:
                showAsynLoadingView(mInfo);
                break;
            case 8:
                showAsynConnectFailView();
                break;
            default:
                break;
        }
    }

    /**
     * Forces a relayout for the current orientation; passing true skips the same-orientation early
     * return.
     */
    private void refreshLayoutForDisplay() {
        onDisplayConfigChanged(Environment.getOrientation(), true);
    }

    /**
     * Resends the product config to the SDK adapter, and only while Bluetooth is on.
     */
    private void startBluetoothDiscovery() {
        AaLog.info(TAG, "startDiscovery");
        if (isBluetoothEnabled()) {
            onehopSdkAdapter.sendProductConfig();
        }
    }

    /**
     * Fold listener target. It refreshes the cached screen size, then relayouts through the
     * msgSender handler: 800 ms later in landscape and at once otherwise. If that handler is null,
     * no relayout happens.
     */
    private void onScreenDisplayModeChange(int newdisplayMode) {
        Environment.refreshScreenSize(1);

        AaLog.info(TAG, "onScreenDisplayModeChange: " + newdisplayMode + " getApplicationContext: "
            + getApplicationContext().getResources().getDisplayMetrics().heightPixels + " "
            + getApplicationContext().getResources().getDisplayMetrics().widthPixels
            + " environment: " + Environment.getScreenWidth() + " " + Environment.getScreenHeight());

        Handler handler = msgSender.getHandler();
        if (handler != null) {
            int delayTime = Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 800 : 0;
            handler.postDelayed(() -> refreshLayoutForDisplay(), delayTime);
        }
    }

    /**
     * Target of code 19 and of refreshConnectView; it stops the adapter's discovery.
     */
    private void resetConnectionAdapter() {
        onehopSdkAdapter.stopDiscovery();
    }

    /**
     * Synchronized on the activity, so two calls cannot interleave the presenter swap and the flag
     * update.
     */
    private synchronized void switchView(BaseView newView) {
        // With either flag set, a new view of the same class as the current one is dropped, so
        // repeated fail or loading views do not rebuild the screen.
        if (Utils.isEitherFlagSet() && newView.getClass().getSimpleName()
            .equals(presenter.getClass().getSimpleName())) {
            return;
        }
        if (presenter == newView) {
            AaLog.info(TAG, "same view. no need switch");
            return;
        }
        // The old presenter is destroyed before the new one gets msgSender, inflates and becomes
        // the content view, and onViewShown runs only after setContentView.
        presenter.onDestroy();
        presenter = newView;
        presenter.setMsgSender(msgSender);
        presenter.createView(getLayoutInflater(), null);
        setContentView(presenter.getView());
        presenter.onViewShown();

        if (presenter.getView() != null) {
            // Routes touches on each new view to onTouch for custom-position tracking.
            presenter.getView().setOnTouchListener(this);
        }
        if (newView instanceof WifiChannelInvalidView) {
            wifiChannelInvalid = true;
        } else {
            wifiChannelInvalid = false;
        }
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        beginConnect("confirm");
    }

    /**
     * Does nothing when no listener is registered, and nulls the field so that
     * registerFoldListener can register again.
     */
    private void unregisterFoldListener() {
        if (foldDisplayModeListener != null) {
            AaLog.info(TAG, "unregisterFoldDisplayModeListener");
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(foldDisplayModeListener);
            foldDisplayModeListener = null;
        }
    }

    /**
     * Same relayout as refreshLayoutForDisplay, posted from the passive-exit case in
     * handleViewModeIntent.
     */
    private void refreshLayoutAfterResize() {
        onDisplayConfigChanged(Environment.getOrientation(), true);
    }

    /**
     * Same reflective call as moveFreeFormToBack, but on this activity and with a caller-chosen
     * flag, which is also passed to the moveTaskToBack fallback.
     */
    private void moveToBackFreeForm(boolean onBackPressed) {
        try {
            Method method =
                ActivityManagerEx.class.getMethod("moveHwFreeFormToBack", Activity.class,
                    boolean.class);

            Object result = method.invoke(null, this, onBackPressed);
            AaLog.debug(TAG, "moveFreeFormToBack result is " + result);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                 | IllegalArgumentException e) {
            AaLog.debug(TAG, "moveFreeFormToBack exception... ");
            moveTaskToBack(onBackPressed);
        }
    }

    /**
     * Marks a connect as pending again and closes the trust dialog. A reason equal to the cancel
     * string goes back through code 3 to backToConnectView; any other reason shows the fail view.
     */
    private void onConnectFailed(String reason) {
        AaLog.info(TAG, "Connection Fail. reason: {}", reason);
        if (trustDialog != null) {
            trustDialog.dismiss();
            trustDialog = null;
        }
        StateManager.getInstance().setPendingConnect(true);
        if (getResources().getString(R.string.connect_fail_reason_cancel).equals(reason)) {
            msgSender.sendEmptyMessage(3);
        } else {
            showConnectFailView(reason);
        }
    }

    /**
     * Dismissing here also fires the dismiss listener, which clears code 2 and the ticks.
     */
    private void onWaitForUsrConfirmTimeout() {
        AaLog.debug(TAG, "onWaitForUsrConfirmTimeout.");
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Asks before turning Bluetooth on; cancel only closes the dialog, so Bluetooth stays off.
     */
    private void openBluetoothDialog() {
        AaLog.info(TAG, "openBluetoothDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(
            AssociateAssistantApplication.createNormalFontContext(this), 33947691);
        builder.setMessage(R.string.whether_to_turn_on_BT).setNegativeButton(R.string.cancel_BT, (dialog, which) -> {
            AaLog.info(TAG, "dismiss BT dialog");
            dialog.dismiss();
        }).setPositiveButton(R.string.turn_on, (dialog, which) -> onTurnOnBluetoothClicked(dialog, which));
        AlertDialog bluetoothDialog = builder.create();
        // Uses the system dialog window type so the prompt shows above other windows.
        bluetoothDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        bluetoothDialog.show();
    }

    /**
     * With Bluetooth already on, the QR layout is shown at once. Else Bluetooth is turned on and
     * then the QR view waits up to 2200 ms for STATE_ON. If the
     * receiver sees Bluetooth come on first, it shows the QR layout and clears code 10.
     */
    private void openBluetoothForQrView() {
        AaLog.info(TAG, "openBluetoothForQrView");
        if (isBluetoothEnabled()) {
            refreshConnectView();
            return;
        }
        ensureBluetoothOn();
        qrBluetoothPending = true;
        msgSender.sendMessageDelayed(10, null, 2200);
    }

    /**
     * Registers at most once, and only on foldable devices; display mode changes then call
     * onScreenDisplayModeChange.
     */
    private void registerFoldListener() {
        if (HwFoldScreenManagerEx.isFoldable() && foldDisplayModeListener == null) {
            foldDisplayModeListener = newDisplayMode -> {
                onScreenDisplayModeChange(newDisplayMode);
            };
            HwFoldScreenManagerEx.registerFoldDisplayMode(foldDisplayModeListener);
        } else {
            AaLog.info(TAG, "not foldScreen or had registerListener, does not require registration");
        }
    }

    /**
     * Target of code 7. It returns to the main layout, resends the product config while Bluetooth
     * is on, and cancels any QR Bluetooth wait together with code 10.
     */
    private void removeQrView() {
        AaLog.info(TAG, "removeQrView");
        if (presenter instanceof ConnectView) {
            ((ConnectView) presenter).showMainLayout();
        }
        startBluetoothDiscovery();
        if (qrBluetoothPending) {
            qrBluetoothPending = false;
            msgSender.removeMessage(10);
        }
    }

    private void sendEvent(AaEvent event) {
        msgSender.postEvent(event);
    }

    /**
     * Code 5 is handled by handleOpenWifiAndBluetooth.
     */
    private void sendMessageOpenWiFiBt() {
        AaLog.info(TAG, "sendMessageOpenWiFiBt");
        if (msgSender != null) {
            msgSender.sendEmptyMessage(5);
        }
    }

    public void hidePrivacyProgress() {
        if (presenter instanceof PrivacyView) {
            ((PrivacyView) presenter).setPermissionVisible(false);
        }
    }

    protected void showConnectingView() {
        AaLog.debug(TAG, "showConnectingView");
        switchView(new ConnectingView());
    }

    public void showHiplayConnectView(String devName) {
        AaLog.debug(TAG, "showHiplayConnectView");
        if (StateManager.getInstance().isPcConnected()) {
            AaLog.debug(TAG, "the app quit and exit");
            return;
        } else {
            HiplayContinueView hiplayContinueView = new HiplayContinueView();
            switchView(hiplayContinueView);
            hiplayContinueView.showReason(devName);
        }
    }

    /**
     * Stores the peer name and the silent flag. A matched account skips privacy and goes straight
     * to connecting, first waking a locked screen and sending the no-co-auth flag; an unmatched
     * account goes through the starting view.
     */
    public void showConnectViewWithSilent(boolean isKeepBtSilent, String devName) {
        AaLog.info(TAG, "showConnectView, isKeepBtSilent = {}", isKeepBtSilent);
        deviceName = devName;
        this.keepBtSilent = isKeepBtSilent;
        if (StateManager.getInstance().isAccountMatched()) {
            if (Environment.isKeyguardLocked()) {
                AaLog.info(TAG, "isPadLocked = {}", Environment.isKeyguardLocked());
                Environment.wakeLockScreen(0L, "AssociateAssistant:mWakeLock");
                sendNoCoAuthEvent(true);
            }
            showConnectingView();
            sendMessageOpenWiFiBt();
        } else {
            showStartingView();
        }
    }

    /**
     * showStartingView passes a null reason here, while backToConnectView passes the connect-fail
     * summary.
     */
    public void showWifiChannelInvalidView(String reason) {
        AaLog.info(TAG, "showWifiChannelInvalidView");
        WifiChannelInvalidView view = new WifiChannelInvalidView();
        switchView(view);
        view.setReasonSummary(reason);
    }

    public void showPrivacyProgress() {
        if (presenter instanceof PrivacyView) {
            ((PrivacyView) presenter).setPermissionVisible(true);
        }
    }

    /**
     * Target of ACTION_SHOW_QRVIEW and of the Bluetooth-on path. It shows the QR layout if the
     * connect view is current, and stops discovery either way.
     */
    public void refreshConnectView() {
        if (presenter instanceof ConnectView) {
            ((ConnectView) presenter).showQrLayout();
        }
        resetConnectionAdapter();
    }

    /**
     * A still-valid token goes straight to authSuccess; otherwise the remote password check runs
     * and reports back through msgSender. In primary mode the collaboration-init event is posted
     * as well.
     */
    public void startAsynAuth() {
        AaLog.info(TAG, "startAsynAuth");
        verifyTokenUtils = VerifyRemoteTokenUtils.getInstance();
        if (verifyTokenUtils.isTokenValid(ConnectionNewActivity.this)) {
            authSuccess();
        } else {
            verifyTokenUtils.verifyRemotePasswordAuth(ConnectionNewActivity.this, msgSender);
        }
        if (Utils.primaryFlag) {
            sendEvent(
                new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_INIT_COLLABORATION_PHONE));
        }
    }

    /**
     * The collaboration-init event is always posted; the asynchronous share-screen start is posted
     * only in primary mode.
     */
    public void startShareScreen() {
        AaLog.info(TAG, "startShareScreen");
        sendEvent(
            new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_INIT_COLLABORATION_PHONE));

        if (Utils.primaryFlag) {
            sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_START_ASYN_SHARE_SCREEN));
        }
    }

    /**
     * Does nothing while the channel-invalid view is up, so that message is not replaced;
     * otherwise it marks the connect as pending and lays out the view for the current displayMode.
     */
    public void showDisconnectView() {
        AaLog.info(TAG, "show DisconnectView");
        if (presenter instanceof WifiChannelInvalidView) {
            AaLog.debug(TAG, "WifiChannelInvalidView showed");
            return;
        }
        StateManager.getInstance().setPendingConnect(true);
        DisconnectView disconnectView = new DisconnectView();
        switchView(disconnectView);
        disconnectView.refreshLayout(displayMode);
    }

    public void sendUserConfirmResult(String result) {
        sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_USR_CONFIRM_RESULT, result));
    }

    /**
     * Target of mode 4 and code 14: a matched account restarts the silent connect path, and others
     * see the connecting view.
     */
    public void updateConnectionInfo(String devName) {
        AaLog.info(TAG, "update connection info. devName: {}", AaUtil.normalizeBrandName(devName));
        deviceName = devName;
        if (StateManager.getInstance().isAccountMatched()) {
            showConnectViewWithSilent(true, devName);
        } else {
            showConnectingView();
        }
    }

    public void moveToBack() {
        moveToBackFreeForm(true);
    }

    /**
     * Resizes the free-form window to fit the new orientation. It records the current stack
     * bounds, swaps width and height in landscape, sizes phones at 85% of the screen height, and
     * places the window toward the bottom-right corner. For a 1080x2400 portrait phone, the height
     * is 2040 and the width is 2040*250/580 = 879.
     */
    public void onDisplayConfigChanged(int newConfig, boolean fromFoldStatus) {
        AaLog.info(TAG, "onConfigurationChanged, newConfig : {}", newConfig);
        if (displayMode == newConfig && !fromFoldStatus) {
            AaLog.info(TAG, "orientation not changed, no need to update :{}", newConfig);
            return;
        }

        // The current bounds are saved to StateManager, both as position and as view info, before
        // the resize.
        ActivityUtils.getActivityStackBounds(this).ifPresent(bounds -> {
            StateManager.getInstance().setPosition(bounds.left, bounds.top);
            StateManager.getInstance().setViewInfo(bounds.left, bounds.top, bounds.width(), bounds.height());
        });


        displayMode = newConfig;
        // Tablets keep the size stored in StateManager; only phones recompute it below.
        int widthTemp = StateManager.getInstance().getWidth();
        int heightTemp = StateManager.getInstance().getHeight();
        int environmentWidth = Environment.getScreenWidth();
        int environmentHeight = Environment.getScreenHeight();

        // Landscape swaps the two: with screen width 1080 and height 2400, the layout uses 2400
        // wide by 1080 high.
        if (displayMode == Configuration.ORIENTATION_LANDSCAPE) {
            environmentWidth = Environment.getScreenHeight();
            environmentHeight = Environment.getScreenWidth();
        }

        // on phones the window keeps a 250:580 aspect and fits the screen
        if (!CommonUtils.isTabletDevice()) {
            heightTemp = (int) (environmentHeight * 0.85);
            // The fold layout sets width to 0.73 of height. With 1080 high in landscape, the
            // height is 918 and the width 670, against 395 from the 250:580 ratio.
            if (shouldUseFoldLayout()) {
                widthTemp = (int) (heightTemp * 0.73);
            } else {
                widthTemp = heightTemp * 250 / 580;
            }
            // If the window would be wider than the screen, the width drops to 90% of the screen
            // width and the height follows at 580:250.
            if (widthTemp > environmentWidth) {
                widthTemp = (int) (environmentWidth * 0.9);
                heightTemp = widthTemp * 580 / 250;
            }
            if (presenter instanceof DisconnectView) {
                ((DisconnectView) presenter).refreshLayout(newConfig);
            }
        }

        // x leaves the default right margin and y leaves room for the status bar. With a 1080 wide
        // screen and an 879 wide window, x = 201 minus the margin.
        int x = environmentWidth - widthTemp - ViewCommonUtil.defaultRightMargin;
        int y = environmentHeight - heightTemp - AaMagicCommonUtil.getStatusBarHeight();

        int right = x;
        int bottom = y;

        // right and bottom hold the left and top edges of the Rect. A negative x snaps to the
        // margin, and a negative y snaps to the status bar height.
        if (right < 0) {
            right = ViewCommonUtil.defaultRightMargin;
        } else if (right + widthTemp > environmentWidth) {
            right = environmentWidth - widthTemp - ViewCommonUtil.defaultRightMargin;
        }
        if (bottom < 0) {
            bottom = AaMagicCommonUtil.getStatusBarHeight();
        } else if (bottom > environmentHeight - heightTemp) {
            bottom = environmentHeight - heightTemp - AaMagicCommonUtil.getStatusBarHeight();
        }

        AaLog.info(TAG, "onConfigurationChanged posX : " + right + " posY: " + bottom + " width: " + widthTemp
            + " height: " + heightTemp);
        // The Rect is left, top, left + width, top + height.
        ActivityUtils.resizeFreeFormActivity(this, new Rect(right, bottom, widthTemp + right, heightTemp + bottom));
    }

    /**
     * Always records the name; while the channel-invalid view is up, the request is refused with
     * "cancel". Wait state 1 shows the countdown confirm dialog, 2 shows the trust dialog, and any
     * other state shows nothing.
     */
    public void onWaitForUsrConfirm(String devName, final ClickFunction negativeOperator) {
        AaLog.info(TAG, "onWaitForUsrConfirm: {}", devName);
        deviceName = devName;
        if (wifiChannelInvalid) {
            AaLog.warn(TAG, "wifi channel invalid, connect cancel!");
            sendUserConfirmResult("cancel");
            return;
        }

        switch (StateManager.getInstance().getWaitState()) {
            case 1:
                showConnectConfirmDialog(devName, negativeOperator);
                break;
            case 2:
                showTrustDialog(devName, negativeOperator);
                break;
            default:
                break;
        }
    }

    /**
     * Without the Bluetooth connect permission it requests that permission and returns; the enable
     * call is not retried here.
     */
    public void openBluetooth() {
        AaLog.info(TAG, "openBluetooth");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!CommonUtils.hasBluetoothConnectPermission()) {
            CommonUtils.applyBluetoothPermission(0);
            return;
        }
        HiLogAuthUtils.printAuthLog("ConnectionActivity.openBluetooth",
            "\u5f00\u542f\u65e0\u7ebf\u5916\u56f4\u63a5\u53e3:\u84dd\u7259");
        bluetoothAdapter.enable();
    }

    /**
     * Sends the user's answer ("trust" or "confirm"), then the connect-begin trigger, then code 8,
     * which switches to the connecting view.
     */
    protected void beginConnect(String trustAlways) {
        if (msgSender == null) {
            AaLog.info(TAG, "mMsgSender is null");
            return;
        }
        sendUserConfirmResult(trustAlways);
        sendEvent(
            new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN, null));
        msgSender.sendEmptyMessage(8);
    }

    protected void resetQrRandom(String qRcode) {
        sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_RESET_QR_RANDOM, qRcode));
    }

    public void openSessionFail() {
        AaLog.info(TAG, "openSessionFail");
        showAsynConnectFailView();
    }

    /**
     * Removes any pending message with this code from msgSender; nothing is sent.
     */
    public void sendMessage(int message) {
        if (msgSender != null) {
            msgSender.removeMessage(message);
        }
    }

    /**
     * Posts the request for the remote token, carrying the verify info that VerifyRemoteTokenUtils
     * builds for this activity.
     */
    public void authSuccess() {
        AaLog.info(TAG, "authSuccess");
        sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_ASYN_AUTH_SUCCESS_REQUEST_REMOTE_TOKEN,
            VerifyRemoteTokenUtils.getInstance().buildVerifyInfo(this)));
    }

    /**
     * Target of code 20 and of the other failure paths. It removes a pending code 20 so the
     * timeout cannot fire again, shows the asynchronous fail view, and exits without confirmation
     * when the SDK reports link type 2.
     */
    public void showAsynConnectFailView() {
        msgSender.removeMessage(20);
        switchView(new AsynConnectFailView(this));
        if (onehopSdkAdapter.getSuperNotifyInfos().linkType == 2) {
            msgSender.postEvent(
                new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM)));
        }
    }

    /**
     * Runs the SDK reconnect on the cached thread pool instead of the calling thread.
     */
    private void reconnectInBackground() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OnehopSdkAdapter.getInstance().reConnectAsynSupportConvertCast();
            }
        });
    }

    /**
     * Target of code 18. A running hotspot is turned off first, then a disabled Wi-Fi is enabled
     * on an AsyncTask worker; enabling and other states are left alone.
     */
    private void openWifi() {
        AaLog.debug(TAG, "openWifi");
        Object wifiManagerObj = getSystemService(Context.WIFI_SERVICE);
        if (wifiManagerObj instanceof WifiManager) {
            final WifiManager wifiManager = (WifiManager) wifiManagerObj;
            int wifiApState = WifiManagerEx.isWifiApEnabled(wifiManager) ? 1 : 0;
            if (wifiApState != 0) {
                closeHotSpot(this);
            }
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        AaLog.debug(TAG, "set wifi enable");
                        HiLogAuthUtils.printAuthLog("ConnectionNewActivity.openWifi", "\u5f00\u542fWLAN...");
                        wifiManager.setWifiEnabled(true);
                        return null;
                    }
                }.execute();
            } else {
                AaLog.debug(TAG, "Wifi already open");
            }
        }
    }

    /**
     * Target of code 21. It restarts the 15 s code 20 timeout by removing and resending it, shows
     * the loading view, and retries according to the version StateManager reports: 100 reconnects
     * in the background, 102 and 103 rerun asynchronous auth, and others restart the SDK.
     */
    private void reconnect() {
        AaLog.info(TAG, "reConnect failState : " + StateManager.getInstance().getVersion());
        msgSender.removeMessage(20);
        msgSender.sendMessageDelayed(20, null, 15000);
        switchView(new AsynLoadingView(this));

        switch (StateManager.getInstance().getVersion()) {
            case 100:
                reconnectInBackground();
                break;
            case 102:
            case 103:
                startAsynAuth();
                break;
            default:
                // In secondary mode the SDK restarts only when MSDP is inactive, and the flags
                // flip to primary first; with MSDP active nothing more happens, and the 15 s
                // timeout decides the outcome.
                if (Utils.secondaryFlag) {
                    if (!onehopSdkAdapter.isMsdpActive()) {
                        Utils.primaryFlag = true;
                        Utils.secondaryFlag = false;
                        onehopSdkAdapter.initOnehopSdk(false, new PhonePadListener());
                    }
                } else {
                    onehopSdkAdapter.initOnehopSdk(false, new PhonePadListener());
                }
                break;
        }
    }

    /**
     * Turns msgSender codes back into activity calls. It holds the activity through a
     * WeakReference, so the activity can be collected while delayed codes are queued; such codes
     * are then logged and dropped.
     */
    private static class ConnectControlHandler extends Handler {
        private final WeakReference<ConnectionNewActivity> activityRef;

        ConnectControlHandler(ConnectionNewActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        private String getStringResource(ConnectionNewActivity cna, int resId) {
            return cna.getResources().getString(resId);
        }

        /**
         * The two dispatch methods cover disjoint sets of codes, so each message acts at most once
         * even though handleMessage runs both.
         */
        private void dispatchFirstMessages(ConnectionNewActivity cna, Message msg) {
            switch (msg.what) {
                case 0:
                    cna.cancelAndExit();
                    break;
                case 1:
                    // Code 1 carries the user's answer as a String; any other obj is ignored.
                    if (msg.obj instanceof String) {
                        String result = (String) msg.obj;
                        cna.sendUserConfirmResult(result);
                    }
                    break;
                case 2:
                    // Code 2 is the 15 s confirm timeout: the dialog closes and the connection
                    // side is told "cancel".
                    cna.onWaitForUsrConfirmTimeout();
                    cna.sendUserConfirmResult("cancel");
                    break;
                case 11:
                    cna.showConnectFailView(
                        getStringResource(cna, R.string.connect_fail_reason_bt_exception));
                    break;
                case 5:
                    cna.handleOpenWifiAndBluetooth();
                    break;
                case 18:
                    cna.openWifi();
                    break;
                case 22:
                    cna.moveFreeFormToBack(cna);
                    break;
                case 19:
                    cna.resetConnectionAdapter();
                    break;
                case 9:
                    cna.openBluetoothForQrView();
                    break;
                // Code 10 ends the 2200 ms QR Bluetooth wait: the wait is dropped and the prompt
                // animation is stopped.
                case 10:
                    cna.qrBluetoothPending = false;
                    if (cna.presenter instanceof ConnectView) {
                        ((ConnectView) cna.presenter).stopPromptAnimation();
                    }
                    break;
                case 6:
                    if (msg.obj instanceof String) {
                        cna.resetQrRandom((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }

        private void dispatchLaterMessages(ConnectionNewActivity cna, Message msg) {
            switch (msg.what) {
                case 12:
                    cna.showStartingView();
                    break;
                case 3:
                    cna.backToConnectView();
                    break;
                case 13:
                    cna.initReconnectView();
                    break;
                case 14:
                    if (msg.obj instanceof String) {
                        String devName = (String) msg.obj;
                        cna.updateConnectionInfo(devName);
                    }
                    break;
                case 21:
                    cna.reconnect();
                    break;
                case 7:
                    cna.removeQrView();
                    break;
                case 8:
                    cna.showConnectingView();
                    break;
                case 16:
                    cna.hidePrivacyProgress();
                    break;
                case 17:
                    cna.showPrivacyProgress();
                    break;
                // Code 23 comes from a silent showAsynLoadingView: it stops the remote support
                // check and restarts the SDK with the current secondary flag.
                case 23:
                    OnehopSdkAdapter.getInstance().stopCheckRemoteAsynSupportConvert();
                    OnehopSdkAdapter.getInstance().initOnehopSdk(Utils.secondaryFlag, new PhonePadListener());
                    break;
                case 20:
                    cna.showAsynConnectFailView();
                    break;
                case 24:
                    AaLog.info(TAG, "recv MESSAGE_RESIZE_WINDOW_SIZE");
                    // Code 24 resizes the window to the Rect it carries; other obj types are
                    // ignored.
                    if (msg.obj instanceof Rect) {
                        Rect rect = (Rect) msg.obj;
                        AaLog.info(TAG, "MESSAGE_RESIZE_WINDOW_SIZE" + " rect:  " + rect);
                        ActivityUtils.resizeFreeFormActivity(activityRef.get(), rect);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected activity means the code arrived after it was gone, so nothing runs.
            ConnectionNewActivity cna = activityRef.get();
            if (cna == null) {
                AaLog.error(TAG, "ConnectionNewActivity null!");
                return;
            }
            AaLog.info(TAG, "ConnectControlHandler msg.what: " + msg.what);
            dispatchFirstMessages(cna, msg);
            dispatchLaterMessages(cna, msg);
        }
    }
}
