/*
 * Watches several device signals and reports each one to a LocalDeviceSysListener: a desktop-mode
 * broadcast, a user-switch broadcast, screen on, off and unlock changes, and the kids-mode global
 * setting. init must run before any other use because it sets the context, registers the receivers
 * and observer, creates the alarm callbacks and starts the screen monitor; deinit undoes these
 * steps in turn. On screen off it schedules two exact wakeup alarms, one to hide the float window
 * after 180000 ms (3 minutes) and one to exit after 3600000 ms (1 hour). Unlocking the device
 * cancels both alarms. The alarmRunning flag stops a repeated screen-off from scheduling a second
 * pair.
 */
package com.hihonor.associateassistant.manager.event.localdevice;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.statemonitor.ScreenStateMonitor;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;

/**
 * Local device system object.
 **/
public class LocalDeviceSys {
    private static final String TAG = "LocalDeviceSys";

    // Delay after screen off before the float window is hidden.
    private static final long CLOSE_FLOAT_WINDOW_TIME = 180000L;

    // Delay after screen off before the app exits.
    private static final long CLOSE_AA_TIME = 3600000L;

    /**
     * Null until init runs; the receivers, the kids-mode observer and startAlarms all read it.
     */
    private Context context;

    // Listen for desktop mode switching.
    private PcModeReceiver pcModeReceiver;

    // Listen for the user switching event of the device.
    private MultiUserBroadcastReceiver multiUserReceiver;

    //Listen for screen status change
    private ScreenStateMonitor screenMonitor;

    // Alarm objects.
    private AlarmManager alarmManager;

    /**
     * The same instances must be passed to cancel as were passed to setExact, so they are kept in
     * fields and not rebuilt.
     */
    private AlarmManager.OnAlarmListener exitAlarmListener;

    private AlarmManager.OnAlarmListener hideAlarmListener;

    /**
     * True only after both alarms were scheduled; cleared by onUserPresent and resetState so that
     * the next screen-off can schedule again.
     */
    private boolean alarmRunning;

    //Listen for kidsmode state.
    private ContentObserver kidsModeObserver = new ContentObserver(new Handler()) {
        // The no-argument Handler above binds to the Looper of the thread that constructs this
        // object, and onChange is delivered there.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A missing setting counts as 0; only the switch turning on triggers an exit, and
            // turning it off does nothing.
            boolean isKidsModeSwitchOn = (Settings.Global.getInt(context.getContentResolver(),
                    "hwkidsmode_running", 0) == 1);
            if (isKidsModeSwitchOn) {
                AaLog.info(TAG, "exit app when kidsmode is running");
                listener.onKidsModeExit();
            }
        }
    };

    /**
     * Receives every callback from receivers, observer, screen monitor and alarms; it is not
     * null-checked.
     */
    private LocalDeviceSysListener listener;

    /**
     * Constructor of LocalDeviceSys
     * @param listener LocalDeviceSysListener
     */
    public LocalDeviceSys(LocalDeviceSysListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels any pending hide and exit alarms and clears the alarm fields after deinit, so the
     * screen-off path finds no listeners until init runs again.
     */
    private void resetState() {
        // All three must be set before cancelling, which is only true after a screen-off scheduled
        // the alarms.
        if (alarmManager != null && hideAlarmListener != null && exitAlarmListener != null) {
            alarmManager.cancel(hideAlarmListener);
            alarmManager.cancel(exitAlarmListener);
        }
        exitAlarmListener = null;
        hideAlarmListener = null;
        alarmManager = null;
        alarmRunning = false;
    }

    private void initAlarmListeners() {
        // Bound method references, created once per init and cleared by resetState.
        exitAlarmListener = this::onAlarmExit;
        hideAlarmListener = this::onAlarmHide;
    }

    private void onAlarmExit () {
        AaLog.info(TAG, " Alarm time is reached and exit");
        listener.exitApp();
    }

    private void onAlarmHide () {
        AaLog.info(TAG, " Alarm time is reached and hide window");
        listener.hideWindow();
    }

    private void registerPcModeReceiver () {
        pcModeReceiver = new PcModeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.server.pc.action.desktop_mode");
        // Uses the four-argument permission overload, so only broadcasters holding the given
        // permission reach the receiver; RECEIVER_EXPORTED lets other apps send it.
        context.registerReceiver(pcModeReceiver,
                intentFilter, "com.hihonor.permission.VASSIST_DESKTOP", null,
                Context.RECEIVER_EXPORTED);
    }

    private void registerUserSwitchReceiver () {
        multiUserReceiver = new MultiUserBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.USER_SWITCHED");
        // Registered with no sender permission, so any exported sender of this action is
        // delivered.
        context.registerReceiver(multiUserReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void listenKidsMode() {
        AaLog.info(TAG, "start listenKidsmodestate");
        // Passing false for notifyForDescendants limits notifications to this exact setting URI.
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("hwkidsmode_running"),
                false, kidsModeObserver);
    }

    private void initScreenMonitor() {
        screenMonitor = new ScreenStateMonitor(Environment.getContext());
        screenMonitor.setListener(new ScreenStateMonitor.LockScreenListener() {
            @Override
            public void onScreenOn() {
                AaLog.debug(TAG, "onScreenOn");
                listener.onScreenStateChanged(true);
            }

            @Override
            public void onScreenOff() {
                AaLog.debug(TAG, "onScreenOff");
                listener.onScreenStateChanged(false);
                // Worked case: screen off at elapsed time T schedules the hide for T+180000 ms and
                // the exit for T+3600000 ms; a second screen-off before unlock skips scheduling
                // because alarmRunning is already true.
                if (!AaMagicCommonUtil.isDemoBuild() && !alarmRunning) {
                    startAlarms();
                } else {
                    AaLog.debug(TAG,
                            "AA is marketPlace version or alarm service is running or display state is ActivityDisplay");
                }
            }

            @Override
            public void onUserPresent() {
                AaLog.debug(TAG, "onUserPresent");
                listener.onScreenStateChanged(true);
                // Screen-on alone does not cancel the alarms; only unlock does. The listeners are
                // kept, so the next startAlarms can fetch the service again.
                if (alarmManager != null && hideAlarmListener != null && exitAlarmListener != null) {
                    alarmManager.cancel(hideAlarmListener);
                    alarmManager.cancel(exitAlarmListener);
                }
                alarmRunning = false;
                alarmManager = null;
                // Unlocking also dismisses the ringing notification.
                AaNotificationManager.getInstance().cancelNotification(
                        NotificationEnum.NOTIFICATION_VOIP_RINGING.getNotificationId());
            }
        });
        screenMonitor.startListen();
    }

    private void startAlarms() {
        AaLog.debug(TAG, "startTimeSchedule");
        // The listeners are null before init and after deinit, so no alarm is set with a null
        // callback then.
        if (exitAlarmListener == null || hideAlarmListener == null) {
            AaLog.error(TAG, "AlarmListener is null");
            return;
        }
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. A
        // null Handler makes the callbacks run on the main thread.
        Object alarmService = context.getSystemService(Context.ALARM_SERVICE);
        if (alarmService instanceof AlarmManager) {
            alarmManager = (AlarmManager) alarmService;
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + CLOSE_FLOAT_WINDOW_TIME,
                    null,
                    hideAlarmListener,
                    null);
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + CLOSE_AA_TIME,
                    null,
                    exitAlarmListener,
                    null);
            // Set only when the service was obtained; otherwise the next screen-off tries again.
            alarmRunning = true;
        }
    }

    private void stopKidsModeListen() {
        if (kidsModeObserver != null) {
            context.getContentResolver().unregisterContentObserver(kidsModeObserver);
        }
    }

    private void releaseScreenMonitor() {
        if (screenMonitor != null) {
            screenMonitor.stopListen();
        }
    }

    /**
     * Init the localDeviceSys.
     **/
    public void init() {
        // The context must be assigned first because each registration below uses it.
        this.context = Environment.getContext();
        registerPcModeReceiver();
        registerUserSwitchReceiver();
        // The alarm listeners are created before the screen monitor starts, since an early
        // screen-off calls startAlarms, which needs them.
        initAlarmListeners();
        initScreenMonitor();
        listenKidsMode();
    }

    /**
     * Deinit the localDeviceSys.
     **/
    public void deinit() {
        // Requires a prior init: context is null and the receivers are unregistered otherwise.
        context.unregisterReceiver(pcModeReceiver);
        context.unregisterReceiver(multiUserReceiver);
        releaseScreenMonitor();
        stopKidsModeListen();
        // Runs last so that alarms are cancelled after the screen monitor can no longer start new
        // ones.
        resetState();
    }

    /**
     * Listens for desktop mode switching.
     **/
    private class PcModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AaLog.debug(TAG, "onReceive PcModeReceiver...");
            if (intent == null) {
                AaLog.warn(TAG, "PcModeReceiver onReceive intent is null");
                return;
            }
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                AaLog.warn(TAG, "PcModeReceiver action is null");
                return;
            }
            // Only the desktop-mode action is forwarded; any other action is dropped without a
            // callback.
            if (!"com.android.server.pc.action.desktop_mode".equals(action)) {
                return;
            }
            listener.onDesktopMode();
        }
    }

    /**
     * Listens for the user switching event of the device.
     **/
    private class MultiUserBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AaLog.debug(TAG, "onReceive MultiUserBroadcastReceiver...");
            if (intent == null) {
                AaLog.warn(TAG, "MultiUserBroadcastReceiver onReceive intent is null");
                return;
            }
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                AaLog.warn(TAG, "MultiUserBroadcastReceiver action is null");
                return;
            }
            // Any non-empty action counts as a user switch; the filter registers only
            // USER_SWITCHED.
            listener.onUserSwitched();
        }
    }
}
