/*
 * Runs an AsyncWork's handleMessage on a dedicated background HandlerThread, which the constructor
 * starts. The send, remove and obtain calls go through postToHandler or callOnHandler. These do
 * nothing, or return null, unless the ready flag is set and a handler still exists. quit stops the
 * looper and clears the handler, so every later call becomes a logged no-op. The inner
 * AsyncWorkHandler holds the work only weakly and drops messages once that reference is cleared.
 */
package com.hihonor.onehopassistantsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.onehopassistantsdk.OhLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * ohw中handler封装类
 */

public final class GenericHandlerWrapper<T extends AsyncWork> {
    private static final String logTag = "GenericHandlerWrapper";
    /**
     * Stays null if thread start-up fails, and is reset to null by quit.
     */
    private Handler handler = null;

    /**
     * Set true only once a handler has been assigned; quit does not reset it, so after quit the
     * null-handler branch is what stops calls.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    // handler对应的工作任务
    private final T work;

    /**
     * Always passes null to initHandler, so every wrapper creates and owns its own thread.
     */
    public GenericHandlerWrapper(T work) {
        this.work = work;
        initHandler(null);
    }

    /**
     * A null work leaves ready false, so the wrapper never dispatches anything. A non-null
     * workHandler is adopted as-is, with no new thread.
     */
    private void initHandler(Handler workHandler) {
        if (work == null) {
            OhLog.logError(logTag, "handlerThread get null looper OR null work. initialize failed!!!");
            this.ready.set(false);
            return;
        }
        if (workHandler == null) {
            // The thread is named with the log tag and runs until quit ends its looper.
            HandlerThread handlerThread = new HandlerThread(logTag);
            handlerThread.start();

            // getLooper waits until the started thread has prepared its looper and returns null if
            // the thread is no longer alive.
            if (handlerThread.getLooper() != null) {
                handler = new AsyncWorkHandler<>(handlerThread.getLooper(), this.work);
                this.ready.set(true);
            }
            else {
                OhLog.logError(logTag, "Failed to start handler thread!!");
                this.ready.set(false);
            }
        }
        else {
            handler = workHandler;
            this.ready.set(true);
        }
    }

    /**
     * Copies the field into a local before use, so a concurrent quit that nulls the field cannot
     * cause a NullPointerException between the check and the call.
     */
    private void postToHandler(Consumer<Handler> command) {
        if (!this.ready.get()) {
            return;
        }
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            command.accept(currentHandler);
        } else {
            OhLog.logError(logTag, "mHandler is null");
        }
    }

    @Nullable
    private <R> R callOnHandler(Function<Handler, R> command) {
        if (!this.ready.get()) {
            return null;
        }
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            return command.apply(currentHandler);
        } else {
            OhLog.logError(logTag, "mHandler is null");
            return null;
        }
    }

    /**
     * 判断handler中是否有此类型message.
     *
     * @param what 消息标记
     */
    public boolean hasMessage(int what) {
        // Skips the ready check and simply returns false once the handler is gone.
        Handler currentHandler = this.handler;
        return currentHandler != null && currentHandler.hasMessages(what);
    }

    /**
     * 从handler的消息队列获取消息，若队列为空则创建一个新的消息并返回该消息
     */
    public Message obtainMessage(int what, int arg1, int arg2) {
        return callOnHandler(handler -> handler.obtainMessage(what, arg1, arg2));
    }

    /**
     * 从handler的消息队列获取消息，若队列为空则创建一个新的消息并返回该消息
     */
    public Message obtainMessageWithObject(int what, Object obj) {
        return callOnHandler(handler -> handler.obtainMessage(what, obj));
    }

    /**
     * 退出子线程的消息队列
     */
    public synchronized void quit() {
        // quitSafely lets messages that are already due finish, then discards those still waiting
        // for a later delivery time.
        if (this.handler != null && this.handler.getLooper() != null) {
            this.handler.getLooper().quitSafely();
        }
        this.handler = null;
    }

    /**
     * 移除消息队列里特定类型的消息
     *
     * @param what 消息标识
     */
    public void removeMessages(int what) {
        postToHandler(handler -> handler.removeMessages(what));
    }

    /**
     * 发送一个空的消息
     *
     * @param what 消息标记
     */
    public void sendEmptyMessage(int what) {
        // Obtains a message bound to this handler and enqueues it immediately, equivalent to
        // sending an empty message.
        postToHandler(handler -> handler.obtainMessage(what).sendToTarget());
    }

    /**
     * 消息延时传递到子线程，发送一个空的消息
     *
     * @param what  消息标记
     * @param delay 延时时间
     */
    public void sendEmptyMessageDelayed(int what, long delay) {
        // The delay is in milliseconds and is measured from when the message is enqueued.
        postToHandler(handler -> handler.sendEmptyMessageDelayed(what, delay));
    }

    /**
     * 将消息立即传递到子线程
     *
     * @param msg Message对象
     */
    public void sendMessage(Message msg) {
        postToHandler(handler -> handler.sendMessage(msg));
    }

    /**
     * 消息延时传递到子线程
     *
     * @param msg   Message对象
     * @param delay 延时时间
     */
    public void sendMessageDelayed(Message msg, long delay) {
        postToHandler(handler -> handler.sendMessageDelayed(msg, delay));
    }

    /**
     * handler内部类，用于实现handler的传递
     *
     * @param <T> AsyncWork接口
     */
    static class AsyncWorkHandler<T extends AsyncWork> extends Handler {
        // 弱引用AsyncWork
        private final WeakReference<T> workRef;

        /**
         * Stores the work as a weak reference, so this handler alone does not keep the work object
         * alive.
         */
        AsyncWorkHandler(@NonNull Looper looper, @NonNull T work) {
            super(looper);
            workRef = new WeakReference<>(work);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg == null) {
                OhLog.logError(logTag, "Message is null!");
                return;
            }
            OhLog.logInfo(logTag, "handleMessage id: " + msg.what);
            // If the work has been collected, the message is logged and ignored rather than
            // delivered.
            T asyncWork = workRef.get();
            if (asyncWork == null) {
                OhLog.logError(logTag, "asyncWork has been released!");
                return;
            }
            asyncWork.handleMessage(msg);
        }
    }
}
