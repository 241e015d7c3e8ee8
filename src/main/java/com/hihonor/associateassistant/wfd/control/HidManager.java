/*
 * Turns Android key and motion events into HID report byte arrays through reusable keyboard, touch
 * and stylus message builders, then sends each report either over a TCP socket it opens itself or
 * through WfdManager's sendHidEvent, depending on the customHid flag. Socket connect, writes,
 * platform sends and close all run as tasks on one single-thread executor, so they happen in the
 * order they were submitted and off the caller's thread. reset() arms the first-use flags so the
 * first event of each kind is preceded by its init message(s). setHost, setCaptureEnabled and
 * setCustomHid must all be set before connect2 will open the socket.
 */
package com.hihonor.associateassistant.wfd.control;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.client.WfdManager;
import com.hihonor.associateassistant.wfd.control.constant.HidConstant;
import com.hihonor.associateassistant.wfd.control.model.KeyboardHidMessage;
import com.hihonor.associateassistant.wfd.control.model.StylusHidMessage;
import com.hihonor.associateassistant.wfd.control.model.TouchHidMessage;
import com.hihonor.associateassistant.wfd.control.model.UibcErrorInfo;
import com.hihonor.onehopassistantsdk.bdreport.WifiDisplayUibcMultiUsageReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.WifiDisplayUibcUsageReportEntry;
import com.hihonor.onehopassistantsdk.dft.DftReporter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HID(Human Interface Device) connect manager.
 */
public class HidManager {
    private static final String TAG = "HidManager";
    /**
     * Created lazily by getInstance; the constructor is also public, so other instances can exist
     * outside the singleton.
     */
    private static HidManager instance = null;
    /**
     * host and port are only stored by setHost; connect2 refuses a null host or a port of 0.
     */
    private String host;
    private int port;
    /**
     * Null until connectSocketLoop creates one and again after reset(); the event handlers drop
     * input only when a socket exists but is not connected, so a null socket lets events through.
     */
    private Socket socket;
    private boolean captureEnabled;

    /**
     * Single thread: a write queued after connect2 runs only once the whole connect loop has
     * finished, and the close queued by disconnect runs after every earlier write.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set only after a successful connect; while it is null, sendMessageByVendor drops reports
     * instead of queuing them.
     */
    private BufferedOutputStream outputStream;

    /**
     * These flags start false and become true only in reset(), so without a reset() call no init
     * message is ever sent.
     */
    private boolean firstTouch;
    private boolean firstStylus;
    private boolean firstKeyboard;

    /**
     * The builders are reused for every event and reset() does not touch them, so any state they
     * keep carries over between events and sessions.
     */
    private final KeyboardHidMessage keyboardMessage = new KeyboardHidMessage();
    private final TouchHidMessage touchMessage = new TouchHidMessage();
    private final StylusHidMessage stylusMessage = new StylusHidMessage();
    /**
     * Read by handleStylus on each stylus event; setEraserMode keeps it false while firstStylus is
     * still set.
     */
    private boolean eraserMode;
    private WfdManager wfdManager;
    /**
     * Usage flags are only ever set to 1 in this class, so once a kind of input is seen it stays
     * reported.
     */
    private WifiDisplayUibcUsageReportEntry usageReport = new WifiDisplayUibcUsageReportEntry();
    private WifiDisplayUibcMultiUsageReportEntry multiUsageReport = new WifiDisplayUibcMultiUsageReportEntry();
    /**
     * Chooses the transport on every sendMessage call: true sends over the socket, false sends
     * through WfdManager; the constructor and reset() both set it to false.
     */
    private boolean customHid;

    /**
     * HidManager Constructor.
     */
    public HidManager(Context context) {
        wfdManager = WfdManager.getInstance(context);
        customHid = false;
    }

    /**
     * Accepts only the listed byte lengths, so a 20-byte report passes and a 21-byte one is logged
     * and rejected; sendMessage applies this to every buffer, including the init messages.
     */
    private boolean isValidLength(byte[] data) {
        int length = data.length;
        switch (length) {
            case 20:
            case 26:
            case 72:
            case 108:
            case 224:
            case 18:
            case 12:
                return true;
            default:
                AaLog.warn(TAG, "illegal message length");
                return false;
        }
    }

    /**
     * Initializes the singleton instance of HidManager with the given context.
     *
     * @param context The context of the associate assistant
     * @return The singleton instance of HidManager
     */
    public static synchronized HidManager getInstance(Context context) {
        if (instance == null) {
            instance = new HidManager(context);
        }
        return instance;
    }

    private void handleStylus(MotionEvent event) {
        AaLog.info(TAG, "handleStylus");
        int action = event.getActionMasked();
        // The init message is sent before the action filter, so even an ignored action such as a
        // button press triggers it on the first stylus event.
        if (firstStylus) {
            AaLog.info(TAG, "First Stylus");
            sendMessage(HidConstant.STYLUS_INIT_MESSAGE);
            firstStylus = false;
        }

        // Only press, release, move, hover and cancel actions produce stylus reports; everything
        // else is logged and ignored.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP
            && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_HOVER_MOVE
            && action != MotionEvent.ACTION_HOVER_ENTER && action != MotionEvent.ACTION_HOVER_EXIT
            && action != MotionEvent.ACTION_CANCEL) {
            AaLog.info(TAG, "The action is not suitable: " + action);
            return;
        }
        // The event and eraser flag are set before updateData and buildMessage, and the reports
        // are read only after buildMessage has run.
        stylusMessage.setEvent(event);
        stylusMessage.setEraserMode(eraserMode);
        stylusMessage.updateData();
        stylusMessage.buildMessage();
        sendStylusReports();
    }

    private void handleTouch(MotionEvent event) {
        AaLog.info(TAG, "handleTouch");
        int action = event.getActionMasked();
        // The first touch sends two init messages and switches the touch builder to
        // down-time-based mode once; later touches skip this until reset().
        if (firstTouch) {
            AaLog.info(TAG, "First Touch");
            sendMessage(HidConstant.TOUCH_INIT_MESSAGE);
            sendMessage(HidConstant.TOUCH_INIT_EXTRA_MESSAGE);
            touchMessage.setDownTimeBased(true);
            firstTouch = false;
        }
        // Unlike the stylus path, pointer down/up for extra fingers are accepted here, while hover
        // actions are rejected.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP
            && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_POINTER_DOWN
            && action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_CANCEL) {
            AaLog.info(TAG, "The action is not suitable: " + action);
            return;
        }
        touchMessage.setEvent(event);
        touchMessage.updateData();
        touchMessage.buildMessage();
        sendTouchReports();
    }

    /**
     * Tries up to attempts connections, each with a 10-second timeout and no delay between tries,
     * and stops at the first success; for example, with attempts = 3 and three timeouts, failures
     * reaches 3 and only the third finally block reports.
     */
    private void connectSocketLoop(int attempts) {
        int failures = 0;
        int errorType = 0;
        while (failures < attempts) {
            try {
                AaLog.info(TAG, "connectSocket");
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), 10000);
                // Disables Nagle's algorithm so each small HID report is sent at once instead of
                // being held back to be combined with later ones.
                socket.setTcpNoDelay(true);
                outputStream = new BufferedOutputStream(socket.getOutputStream(), 1024);
                break;
            } catch (SocketTimeoutException e) {
                failures++;
                AaLog.error(TAG, "connectSocket: SocketTimeoutException");
                errorType = UibcErrorInfo.fromName("socketTimeoutException").getCode();
            } catch (ConnectException e) {
                failures++;
                errorType = UibcErrorInfo.fromName("connectException").getCode();
                AaLog.error(TAG, "connectSocket: ConnectException");
            } catch (UnknownHostException e) {
                failures++;
                errorType = UibcErrorInfo.fromName("unknownHostException").getCode();
                AaLog.error(TAG, "connectSocket: UnknownHostException");
            } catch (PortUnreachableException e) {
                failures++;
                errorType = UibcErrorInfo.fromName("portUnreachableException").getCode();
                AaLog.error(TAG, "connectSocket: PortUnreachableException");
            } catch (IOException e) {
                failures++;
                errorType = UibcErrorInfo.fromName("iOException").getCode();
                AaLog.error(TAG, "connectSocket: IOException");
            } catch (SecurityException e) {
                failures++;
                errorType = UibcErrorInfo.fromName("securityException").getCode();
                AaLog.error(TAG, "connectSocket: SecurityException");
            } finally {
                // Report only once every attempt has failed
                if (failures == attempts) {
                    AaLog.error(TAG, "connectSocket: errorType:" + errorType);
                    DftReporter.reportInt(907701007, "ERRORTYPE", errorType);
                }
            }
        }
        AaLog.info(TAG, "connectSocket: " + socket.isConnected());
    }

    /**
     * Flushing after each write is needed because the 1024-byte buffer would otherwise hold short
     * reports back; a write failure is logged and reported, and the report is dropped.
     */
    private void writeBytes(byte[] data) {
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            AaLog.error(TAG, "sendMessageByVendor: IOException!");
            int errorType = UibcErrorInfo.fromName("iOException").getCode();
            if (errorType != 0) {
                AaLog.error(TAG, "sendMessage: errorType:" + errorType);
                DftReporter.reportInt(907701007, "ERRORTYPE", errorType);
            }
        }
    }

    private void sendByPlatform(byte[] data) {
        wfdManager.sendHidEvent(data);
    }

    /**
     * Each close has its own try so that a failure closing the stream does not stop the socket
     * from being closed.
     */
    private void closeStreams(BufferedOutputStream stream, Socket sock) {
        try {
            stream.close();
        } catch (IOException e) {
            AaLog.error(TAG, "stop: mOutputStream close failed!");
        }
        try {
            sock.close();
        } catch (IOException e) {
            AaLog.error(TAG, "stop: mSocket close failed!");
        }
    }

    private void sendKeyboardReports() {
        for (byte[] bytes : keyboardMessage.getReports()) {
            sendMessage(bytes);
        }
    }

    private void sendStylusReports() {
        for (byte[] bytes : stylusMessage.getReports()) {
            sendMessage(bytes);
        }
    }

    private void sendTouchReports() {
        for (byte[] bytes : touchMessage.getReports()) {
            sendMessage(bytes);
        }
    }

    /**
     * Set the capture flag to determine whether capture need be done.
     *
     * @param enabled the capture flag to determine whether capture represent
     */
    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    /**
     * Set whether HID data is sent over the custom HID socket instead of the platform.
     *
     * @param use true to use the custom HID socket
     */
    public void setCustomHid(boolean use) {
        customHid = use;
    }

    /**
     * Set the screen size used for touch and stylus coordinates.
     *
     * @param width Window width
     * @param height Window height
     */
    public void setResolution(int width, int height) {
        touchMessage.setScreenSize(width, height);
        stylusMessage.setScreenSize(width, height);
    }

    /**
     * disconnect HID socket.
     */
    public void disconnect() {
        // disconnect does not clear the fields; reset() does, and if reset() runs first, this
        // returns early and leaves the old socket open.
        if (socket == null) {
            AaLog.error(TAG, "mSocket is null");
            return;
        }
        if (outputStream == null) {
            AaLog.error(TAG, "mOutputStream is null");
            return;
        }
        // The current stream and socket are captured so that the queued close acts on them even if
        // reset() or a new connect replaces the fields before the task runs.
        final BufferedOutputStream stream = outputStream;
        final Socket sock = socket;
        executor.execute(() -> closeStreams(stream, sock));
    }

    /**
     * connect HID socket.
     *
     * @param attempts maximum number of connection attempts
     */
    public void connect2(final int attempts) {
        AaLog.info(TAG, "connectSocket");
        // The checks run in order and each returns without connecting; when they pass, the connect
        // is only queued, so this returns before the socket exists.
        if (!captureEnabled) {
            AaLog.info(TAG, "connectSocket\uff1anot allowed capture events!");
            return;
        }
        if (!customHid) {
            AaLog.info(TAG, "connectSocket\uff1anot custom hid!");
            return;
        }
        if (host == null) {
            AaLog.error(TAG, "connectSocket\uff1ahost is null!");
            return;
        }
        if (port == 0) {
            AaLog.error(TAG, "connectSocket\uff1aport Not legal!");
            return;
        }
        if (socket != null && socket.isConnected()) {
            AaLog.info(TAG, "connectSocket\uff1aalready connected");
            return;
        }
        executor.execute(() -> connectSocketLoop(attempts));
    }

    /**
     * Report usage of combination keys and multi-finger touch.
     *
     * @return Multi usage report
     */
    public WifiDisplayUibcMultiUsageReportEntry getMultiUsageReport() {
        // Both flags are recomputed from the builders' current state on every call, as 1 or 0,
        // while the other fields of the entry stay as they were.
        multiUsageReport.setCombinationKeys(keyboardMessage.isModifierActive() ? 1 : 0);
        multiUsageReport.setMultiFingerTouch(touchMessage.isMultiTouch() ? 1 : 0);
        return multiUsageReport;
    }

    /**
     * Report usage of keyboard, touchpad and stylus.
     *
     * @return Usage report
     */
    public WifiDisplayUibcUsageReportEntry getUsageReport() {
        return usageReport;
    }

    /**
     * Add HID event.
     *
     * @param event Key events.
     */
    public void handleKeyEvent(KeyEvent event) {
        // A null socket passes this check, which is what lets the platform path handle events when
        // no socket was ever opened.
        if (socket != null && !socket.isConnected()) {
            AaLog.warn(TAG, "handleKeyEvent: connectSocket failed! Not handle!");
            return;
        }

        int keyCode = event.getKeyCode();
        AaLog.info(TAG, "keyCode is: " + keyCode);
        if (firstKeyboard) {
            AaLog.info(TAG, "First ConnectKeyboard");
            sendMessage(HidConstant.KEYBOARD_INIT_MESSAGE);
            firstKeyboard = false;
        }
        // Key codes 210 and 745 are always forwarded; others need a HID usage mapping
        if (keyCode != 210 && keyCode != 745) {
            byte[] usageTable = HidConstant.KEYCODE_TO_HID_USAGE;
            if (keyCode >= usageTable.length) {
                return;
            }
            if (usageTable[keyCode] == -1) {
                return;
            }
        }

        keyboardMessage.setEvent(event);
        keyboardMessage.updateState();
        keyboardMessage.buildMessage();
        // Keyboard usage is set only after the key passes the mapping checks, so unmapped keys are
        // not counted.
        usageReport.setKeyboardUsage(1);
        sendKeyboardReports();
    }

    /**
     * Add HID event.
     *
     * @param event MotionEvent.
     */
    public void handleMotionEvent(MotionEvent event) {
        if (socket != null && !socket.isConnected()) {
            AaLog.warn(TAG, "handleMotionEvent: connectSocket failed! Not handle!");
            return;
        }

        AaLog.info(TAG, "handleMotionEvent");
        // Only pointer index 0's tool type picks the path; finger and mouse both go to the touch
        // builder and both count as touchpad usage.
        int toolType = event.getToolType(0);
        switch (toolType) {
            case MotionEvent.TOOL_TYPE_STYLUS:
                usageReport.setStylusUsage(1);
                handleStylus(event);
                break;
            case MotionEvent.TOOL_TYPE_FINGER:
            case MotionEvent.TOOL_TYPE_MOUSE:
                usageReport.setTouchpadUsage(1);
                handleTouch(event);
                break;
            default:
                AaLog.warn(TAG, "Unsupported device!");
        }
    }

    /**
     * HID State Initialization.
     */
    public void reset() {
        // Re-arms the init messages and drops the socket references without closing them, so call
        // disconnect() first to release the connection; captureEnabled, host, port, eraserMode and
        // the builders are left as they are.
        firstTouch = true;
        firstStylus = true;
        firstKeyboard = true;
        socket = null;
        outputStream = null;
        customHid = false;
    }

    /**
     * Send touch, pen and keyboard data.
     *
     * @param sendBuffer Data to send.
     */
    public void sendMessage(byte[] sendBuffer) {
        AaLog.info(TAG, "sendMessage");
        // Length is checked before routing, so an invalid buffer is never queued on either
        // transport.
        if (!isValidLength(sendBuffer)) {
            AaLog.error(TAG, "sendMessage: Illegal message length. Not send message");
            return;
        }
        if (customHid) {
            sendMessageByVendor(sendBuffer);
        } else {
            sendMessageByPlatform(sendBuffer);
        }
    }

    /**
     * Send touch, pen and keyboard data.
     * Use the custom HID data sending method.
     *
     * @param sendBuffer Data to send.
     */
    public void sendMessageByVendor(byte[] sendBuffer) {
        AaLog.info(TAG, "sendMessageByVendor");
        // The null check runs on the caller's thread, so reports sent while connect2's task is
        // still connecting are dropped, not held until the connection is ready.
        if (outputStream == null) {
            AaLog.error(TAG, "sendMessageByVendor: OutputStream is null!");
            return;
        }

        executor.execute(() -> writeBytes(sendBuffer));
    }

    /**
     * Send touch, pen and keyboard data.
     * Use the Platform HID data sending method.
     *
     * @param sendBuffer Data to send.
     */
    public void sendMessageByPlatform(byte[] sendBuffer) {
        AaLog.info(TAG, "sendMessageByPlatform");
        if (wfdManager == null) {
            AaLog.error(TAG, "sendMessageByPlatform: mWfdManager is null!");
            return;
        }

        // Platform sends go through the same executor as socket work, so they stay in order with
        // any queued connect or close.
        executor.execute(() -> sendByPlatform(sendBuffer));
    }

    /**
     * Set eraser mode flag.
     *
     * @param eraserMode determines enable or disable eraser mode
     */
    public void setEraserMode(boolean eraserMode) {
        // Ignore the eraser event at the start of stylus connection
        this.eraserMode = firstStylus ? false : eraserMode;
        // The stored value takes effect on the next handled stylus event; a true passed before the
        // first stylus event is stored as false and is not kept for later.
        AaLog.info(TAG, "HidManager setEraserMode: " + this.eraserMode);
    }

    /**
     * Set host and port.
     *
     * @param host ip
     * @param port port
     */
    public void setHost(String host, int port) {
        // Only stores the values; they are used the next time connect2 queues a connection.
        this.host = host;
        this.port = port;
    }

}
