/*
 * Sends usage events to the HiViewEx reporting API on a dedicated background thread. init stores
 * the application context and creates, once, a Handler bound to a lazily started HandlerThread;
 * getHandler creates that handler on demand if init was never called. handleMessage acts only on
 * Messages whose obj is a ReportEntry, treating what as an EventEnum code. It serializes the entry
 * to JSON and reports it under an event id equal to that code plus 992140000. Messages are dropped
 * while the context is null, and in PC/Pad mode for codes below EVENT_DRAG_DROP.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.app.HiViewEx;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

public class BigDataReporter {
    private static final String TAG = "BDReporter";
    private static ReportHandler handler;
    private static Context context;

    private BigDataReporter() {
    }

    /**
     * Lazily creates the handler so messages can be posted without init. Until init supplies a
     * context, handleMessage discards every message.
     */
    static synchronized ReportHandler getHandler() {
        if (handler == null) {
            initHandler();
        }
        return handler;
    }

    /**
     * A null context is rejected before anything changes, so an earlier context and handler stay
     * in place. A later non-null context replaces the stored one but keeps the existing handler.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            OhLog.logError(TAG, "BigDataReporter init failed, context is null");
            return;
        }

        BigDataReporter.context = context;
        initHandler();
    }

    /**
     * Callers hold the class lock, so two threads cannot create two handlers. If the looper is
     * unavailable, handler stays null and the next getHandler call tries again.
     */
    private static void initHandler() {
        if (handler != null) {
            return;
        }
        HandlerThread reporterThread = ReporterThread.getInstance();
        if (reporterThread == null || reporterThread.getLooper() == null) {
            OhLog.logError(TAG, "BigDataReporter init failed, reporterThread or looper is null.");
            return;
        }
        handler = new ReportHandler(reporterThread.getLooper());
    }

    public enum EventEnum {

        EVENT_CONNECT(10),
        EVENT_INPUT_METHOD(11),
        EVENT_PHONE_CALL(12),
        EVENT_DISCONNECT(13),
        EVENT_SCREEN_INFO(14),
        EVENT_SCREEN_OPERATION(15),
        EVENT_SCREEN_STATUS(16),
        EVENT_NOTIFICATION(17),
        EVENT_CAMERA_CHANGE(18),
        EVENT_COAUTH(19),
        EVENT_COATUH_ABILITY(20),
        EVENT_COATUH_SETTING(21),
        EVENT_DRAG_DROP(22),
        EVENT_PC_PAD_CONNECT(23),
        EVENT_PC_PAD_DISCONNECT(24),
        EVENT_CONTROL_KEY(25),
        EVENT_VOICE_SWITCH(26),
        EVENT_INPUT_TYPE(27),
        EVENT_TRUST_SELECTION(28),
        EVENT_OSD_APP_USE_DATA(29),
        EVENT_MOUSE_KEYBOARD_CROSSING(30),

        EVENT_WIFI_CHANNEL_INVALID(32),
        EVENT_PC_GRAPHICS_TABLET_USE_DATA(33),
        EVENT_PC_GRAPHICS_TABLET_CONTROL_KEY(34),
        EVENT_PC_GRAPHICS_TABLET_ENTRANCE_TYPE(35),
        EVENT_PHONE_PAD_CONNECT_ENTRANCE_TYPE(36),
        EVENT_UNLOCK_REMOTE_ENTRANCE_TYPE(37),

        EVENT_WIFI_DISPLAY_TURN_ON_TYPE(250000),
        EVENT_WIFI_DISPLAY_CONNECTED_DURATION_TYPE(250001),
        EVENT_WIFI_DISPLAY_START_CONNECT_TYPE(250002),
        EVENT_WIFI_DISPLAY_CONNECT_SUCCESS_TYPE(250003),
        EVENT_WIFI_DISPLAY_CONNECT_FAILURE_TYPE(250004),
        EVENT_WIFI_DISPLAY_ABNORMAL_DISCONNECT_TYPE(250005),
        EVENT_WIFI_DISPLAY_UIBC_SWITCH(250006),
        EVENT_WIFI_DISPLAY_UIBC_USAGE(250007),
        EVENT_WIFI_DISPLAY_UIBC_MULTI_USAGE(250008),
        EVENT_WIFI_DISPLAY_UIBC_SLIDEBAR_CLICK_COUNT(250009);

        private int code;

        EventEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private static class ReporterThread extends HandlerThread {
        private static ReporterThread instance;

        private ReporterThread() {
            super("ReporterThread");
        }

        /**
         * Starts the thread on first use so getLooper, which waits for a started thread's looper,
         * has one to return; later calls reuse the same thread.
         */
        private static synchronized ReporterThread getInstance() {
            if (instance == null) {
                instance = new ReporterThread();
                instance.start();
            }
            return instance;
        }
    }

    static final class ReportHandler extends Handler {
        ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            OhLog.logInfo(TAG, "handleMessage msgId:" + msg.what);
            if (context == null) {
                OhLog.logWarning(TAG, "sContext is null");
                return;
            }
            // In PC/Pad mode EVENT_CONNECT (10) is dropped, while EVENT_PC_PAD_CONNECT (23) and
            // the 250000-range codes still go out. EVENT_DRAG_DROP (22) itself passes because the
            // test is strictly less than.
            if (SdkEnvironment.getInstance().isPcPadMode() && msg.what < EventEnum.EVENT_DRAG_DROP.getCode()) {
                return;
            }
            if (msg.obj instanceof ReportEntry) {
                ((ReportEntry) msg.obj).toBdReportStr().ifPresent(s -> {
                    OhLog.logInfo(TAG, "report event " + msg.what + ": " + BigDataReportUtil.normalizeBrandName(s));
                    try {
                        // Looks the class up first; if it cannot be found, the exception is caught
                        // and logged and nothing is reported. For EVENT_CONNECT (10) the reported
                        // event id is 992140010.
                        Class.forName("com.hihonor.android.app.HiViewEx");
                        HiViewEx.report(HiViewEx.byJson(msg.what + 992140000, s).putAppInfo(context));
                    } catch (ClassNotFoundException exception) {
                        OhLog.logError(TAG, "ClassNotFoundException");
                    }
                });
            }
        }
    }
}
