/*
 * Singleton that drives the board manager class named in drawBoardManagerClass through reflection,
 * with the class and methods looked up once when this class loads. Public calls do not touch the
 * board directly. Each one queues a task on a single-thread executor, so connect, key, motion and
 * bounds calls run one at a time, in submission order, off the caller's thread. Each task logs,
 * calls the matching reflected method, and catches and logs NoClassDefFoundError and
 * UnsupportedOperationException.
 */
package com.hihonor.associateassistant.graphicstablet;

import android.content.Context;
import android.graphics.Rect;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ReflectionUtil;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class PcGTUsbManager {
    private static final String TAG = PcGTUsbManager.class.getSimpleName();
    private static PcGTUsbManager instance;
    /**
     * These lookups run in static initializers, so they happen once per process, when
     * PcGTUsbManager is first used.
     */
    private static final Class<?> drawBoardManagerClass =
            ReflectionUtil.getClass("com.hihonor.android.usb.HnDrawBoardManager");
    private static final Method connectMethod =
            ReflectionUtil.getMethod(drawBoardManagerClass, "connect");
    private static final Method disconnectMethod =
            ReflectionUtil.getMethod(drawBoardManagerClass, "disconnect");

    static {
        ReflectionUtil.getMethod(drawBoardManagerClass, "getConnectState");
    }

    private static final Method setBoardBoundsMethod =
            ReflectionUtil.getMethod(drawBoardManagerClass, "setBoardBounds", Rect.class);
    private static final Method sendShortcutKeyMethod =
            ReflectionUtil.getMethod(drawBoardManagerClass, "sendShortcutKey",
                    byte[].class, byte[].class);
    private static final Method sendMotionEventMethod =
            ReflectionUtil.getMethod(drawBoardManagerClass, "sendMotionEvent", byte[].class);
    /**
     * Only stored and returned; nothing here changes it apart from setState.
     */
    private int state = 0;
    private Object drawBoardManager;
    /**
     * Completion results are never consumed; the service is used only to run tasks on its pool.
     */
    private CompletionService<Boolean> executor;

    /**
     * If construction fails, the error is logged and drawBoardManager stays null;
     * later public calls then fail inside their queued tasks.
     */
    private PcGTUsbManager(Context context) {
        // One thread serializes every board call in submission order.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        // offer returns true without storing anything, so finished futures are discarded instead
        // of accumulating in a queue that nothing here polls.
        executor = new ExecutorCompletionService<>(pool, new LinkedBlockingQueue<Future<Boolean>>() {
            @Override
            public boolean offer(Future<Boolean> future) {
                return true;
            }
        });
        try {
            // The constructor taking a Context is invoked with the context passed to the first
            // getInstance call.
            drawBoardManager =
                    ReflectionUtil.newInstance(
                            ReflectionUtil.getConstructor(drawBoardManagerClass, Context.class),
                            context);
        } catch (NoClassDefFoundError e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        }
    }

    // 获取单例
    public static synchronized PcGTUsbManager getInstance(Context context) {
        // The context matters only on the first call; later calls ignore it and return the
        // existing instance.
        if (instance == null) {
            instance = new PcGTUsbManager(context);
        }
        return instance;
    }

    private void doConnect() {
        try {
            AaLog.info(TAG, "HnDrawBoardManager connect");
            ReflectionUtil.invokeMethod(drawBoardManager, connectMethod);
        } catch (NoClassDefFoundError e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        }
    }

    private void doDisconnect() {
        try {
            AaLog.info(TAG, "HnDrawBoardManager disconnect");
            ReflectionUtil.invokeMethod(drawBoardManager, disconnectMethod);
        } catch (NoClassDefFoundError e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        }
    }

    private void doSendMotionEvent(byte[] data) {
        try {
            AaLog.info(TAG, "sendMotionEvent: " + Arrays.toString(data));
            ReflectionUtil.invokeMethod(drawBoardManager, sendMotionEventMethod,
                    new Object[] {data});
        } catch (NoClassDefFoundError e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        }
    }

    private void doSendShortcutKey(byte[] code1, byte[] code2) {
        try {
            AaLog.info(TAG, "sendShortcutKey code1: " + Arrays.toString(code1) + ", code2: "
                    + Arrays.toString(code2));
            // The key pair is reported before the invocation, so it is counted even if the
            // reflected call then fails.
            BigDataReportUtil.reportPcGraphicsTabletControlKey(
                    "code1: " + Arrays.toString(code1) + ", code2: " + Arrays.toString(code2));
            ReflectionUtil.invokeMethod(drawBoardManager, sendShortcutKeyMethod, code1, code2);
        } catch (NoClassDefFoundError e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        }
    }

    private void doSetBoardBounds(Rect rect) {
        try {
            AaLog.info(TAG, "setBoardBounds: " + rect);
            ReflectionUtil.invokeMethod(drawBoardManager, setBoardBoundsMethod, rect);
        } catch (NoClassDefFoundError e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "NoClassDefFoundError");
        }
    }

    public void connect() {
        // Each future's result is the fixed value true, and any other exception thrown inside the
        // task is captured by that Future, which is dropped here, so callers get no feedback.
        executor.submit(() -> doConnect(), true);
    }

    public void disconnect() {
        executor.submit(this::doDisconnect, true);
    }

    /**
     * Returns the value last passed to setState, 0 by default; connect and disconnect do not
     * update it.
     */
    public int getState() {
        return state;
    }

    public void sendMotionEvent(byte[] data) {
        // The array is captured by reference, so changing it after this call but before the task
        // runs changes what is sent.
        executor.submit(() -> doSendMotionEvent(data), true);
    }

    public void sendShortcutKey(byte[] code1, byte[] code2) {
        // code1 and code2 are captured by reference too; the report and the send both happen later
        // on the worker thread.
        executor.submit(() -> doSendShortcutKey(code1, code2), true);
    }

    public void setBoardBounds(Rect rect) {
        // The Rect is captured as passed and read only when the task runs.
        executor.submit(() -> doSetBoardBounds(rect), true);
    }

    public void setState(int state) {
        this.state = state;
    }
}
