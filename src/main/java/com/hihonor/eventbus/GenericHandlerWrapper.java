/*
 * Owns one Handler that forwards every message to a worker's doWork, running either on a new
 * background HandlerThread or on a supplied Looper. Construction picks the looper and sets ready.
 * send, sendDelayed and removeMessages then act only while ready is set and the handler is
 * non-null. quit stops the looper and nulls the handler, and after that further calls are logged
 * and dropped.
 */
package com.hihonor.eventbus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class GenericHandlerWrapper<T extends AsyncWorker> {
    private static final String TAG = GenericHandlerWrapper.class.getSimpleName();

    /**
     * handler用于处理消息.
     */
    private Handler handler = null;

    /**
     * 标识当前初始化完成
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * 泛型化的异步任务.
     */
    private final T worker;

    /**
     * The handler holds the worker only weakly, but the wrapper's final worker field holds it
     * strongly, so it stays reachable as long as the wrapper does.
     */
    static class AsyncWorkHandler<T extends AsyncWorker> extends Handler {
        private final WeakReference<T> workerRef;

        AsyncWorkHandler(Looper looper, T worker) {
            super(looper);
            workerRef = new WeakReference<>(worker);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.e(TAG, "Message is null!");
                return;
            }
            T asyncWork = workerRef.get();
            if (asyncWork == null) {
                Log.e(TAG, "asyncWork has been released!");
                return;
            }
            asyncWork.doWork(msg);
        }
    }

    private void initHandler(Handler handlerToUse) {
        if (worker == null) {
            Log.e(TAG, "handlerThread get null looper OR null work. initialize failed!!!");
            ready.set(false);
            return;
        }

        // 未指定初始化handle时
        if (handlerToUse == null) {
            // 默认为子线程
            HandlerThread thread = new HandlerThread(TAG);
            // getLooper waits until the started thread has prepared its looper, so a null here
            // means the thread is not alive.
            thread.start();
            if (thread.getLooper() != null) {
                handler = new AsyncWorkHandler<>(thread.getLooper(), worker);
                ready.set(true);
            } else {
                Log.e(TAG, "Failed to start handler thread!!");
                ready.set(false);
            }
        } else {
            handler = handlerToUse;
            ready.set(true);
        }
    }

    public GenericHandlerWrapper(T work) {
        worker = work;
        initHandler(null);
    }

    public GenericHandlerWrapper(T work, Looper outsideLooper) {
        worker = work;
        // With a null looper, ready stays false and handler stays null, so every later send or
        // remove is silently ignored.
        if (outsideLooper == null) {
            Log.e(TAG, "failed to create handler wrapper, outsideLooper can't be null!!!");
            return;
        }
        initHandler(new AsyncWorkHandler<>(outsideLooper, worker));
        Log.e(TAG, "GenericHandlerWrapper constructor finished.");
    }

    private void runIfReady(Consumer<Handler> consumer) {
        // Calls made before a successful init return without any log.
        if (!ready.get()) {
            return;
        }

        if (handler != null) {
            consumer.accept(handler);
        } else {
            Log.e(TAG, "mHandler is null");
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public synchronized void quit() {
        if (handler != null && handler.getLooper() != null) {
            // quitSafely delivers messages already due and then ends the looper thread, discarding
            // delayed messages.
            handler.getLooper().quitSafely();
        }
        // ready stays true after this, so later calls reach runIfReady's null-handler branch and
        // are logged instead of sent.
        handler = null;
    }

    public void removeMessages(int eventId) {
        runIfReady(handler -> handler.removeMessages(eventId));
    }

    public void send(Message message) {
        runIfReady(handler -> handler.sendMessage(message));
    }

    public void sendDelayed(Message message, long delayMillis) {
        runIfReady(handler -> handler.sendMessageDelayed(message, delayMillis));
    }
}
