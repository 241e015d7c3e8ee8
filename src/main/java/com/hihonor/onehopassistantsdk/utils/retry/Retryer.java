/*
 * Runs an action, then repeats it after a fixed delay on a handler while a predicate returns true,
 * ending with onSuccess once it returns false or with onFailure after the maximum count. Instances
 * live in a static map keyed by their master object, so create hands back the same instance for
 * the same master until its run ends and the entry is removed. Callers go through create, then
 * setRetryable and setCondition, then start. When a run ends, the handler is quit and the instance
 * is dropped from the map.
 */
package com.hihonor.onehopassistantsdk.utils.retry;

import android.os.Message;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.utils.AsyncWork;
import com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper;
import com.hihonor.onehopassistantsdk.utils.Invoker;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Retries an action while its condition holds, up to a maximum number of times.
 */
public final class Retryer {
    private static final String TAG = "Retryer";
    /**
     * Holds one Retryer per master: an entry is added in create and removed when a run ends,
     * whether it succeeded or failed.
     */
    private static Map<Object, Retryer> RUNNERS = new ConcurrentHashMap<>();

    private final Object master;

    private final int maxRetries;

    private final long intervalMillis;

    private Retryable retryable;

    private Predicate condition;

    private RetryCallback callback;

    /**
     * Counts the attempts in the current run and goes back to zero when the run ends.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Set true in runAttempt and false when the run ends; while it is true, start and both setters
     * do nothing.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private GenericHandlerWrapper<AsyncWork> handler = new GenericHandlerWrapper<>(this::handleMessage);

    private Retryer(Object master, int maxRetries, long intervalMillis) {
        this.master = master;
        this.maxRetries = maxRetries;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Create a Retryable work.
     *
     * @param master The master of the new retry work.
     * @param maxRetries Maximum retry times.
     * @param intervalMillis Retry interval.
     * @return The Retryer instance.
     */
    public static Optional<Retryer> create(Object master, int maxRetries, long intervalMillis) {
        if (master == null) {
            OhLog.logError(TAG, "Master of retryer work shoud not be null.");
            return Optional.empty();
        } else {
            Retryer retryer = RUNNERS.get(master);
            if (retryer == null) {
                retryer = new Retryer(master, maxRetries, intervalMillis);
                RUNNERS.put(master, retryer);
            } else {
                // The existing instance keeps its original maxRetries and interval, and the new
                // arguments are ignored.
                logStatus(master, "is already existed.");
            }
            return Optional.of(retryer);
        }
    }

    /**
     * Start retry attemp.
     */
    private void runAttempt() {
        running.set(true);
        // The action runs before the count goes up, so the call from start is attempt 1.
        retryable.execute();

        // Update retry info
        int nowRetryCount = retryCount.incrementAndGet();

        // With maxRetries 3 and a condition that stays true, counts 1 to 3 each schedule another
        // attempt; the fourth execution gets count 4, which exceeds 3, so onFailure follows
        // without the condition being tested.
        if (nowRetryCount <= maxRetries) {
            // Retry condition is true , retry the action.
            if (condition.test(null)) {
                // Progress is logged only on rounds that are multiples of 10, such as 10 and 20.
                if (retryCount.get() % 10 == 0) {
                    logProgress(master, "retry at round: " + retryCount.get());
                }
                // Message id 0 comes back through handleMessage into runAttempt after
                // intervalMillis.
                handler.sendMessageDelayed(handler.obtainMessageWithObject(0, null), intervalMillis);
            } else {
                if (retryCount.get() % 10 == 0) {
                    logProgress(master, "retry succeed at round: " + retryCount.get());
                }
                // Pending retry messages are cleared before the callback, so no further attempt
                // runs.
                handler.removeMessages(0);
                retryCount.getAndSet(0);
                Invoker.acceptIfNotNull(callback, key -> key.onSuccess());
                running.set(false);
                RUNNERS.remove(master);
                handler.quit();
            }
        } else {
            logStatus(master, "is already retry " + maxRetries + " times , still fail.");
            handler.removeMessages(0);
            retryCount.getAndSet(0);
            Invoker.acceptIfNotNull(callback, key -> key.onFailure());
            running.set(false);
            RUNNERS.remove(master);
            handler.quit();
        }
    }

    private void handleMessage(Message msg) {
        // Id 0 is the only message this class posts.
        if (msg.what != 0) {
            OhLog.logInfo(TAG, "Message id is not RETRY_MESSAGE_ID");
        } else {
            runAttempt();
        }
    }

    private static void logProgress(Object master, String status) {
        OhLog.logInfo(TAG, "Retryer of " + master.getClass().getSimpleName() + status);
    }

    private static void logStatus(Object master, String status) {
        OhLog.logInfo(TAG, "Retryer of " + master.getClass().getSimpleName() + status);
    }

    /**
     * Start retry.
     *
     * @param callback Retry finished callback.
     */
    public void start(RetryCallback callback) {
        if (running.get()) {
            logStatus(master, "is running now.");
            return;
        }
        // The callback is stored even when the action or condition is missing; in that case
        // nothing runs and running stays false.
        this.callback = callback;
        if (retryable == null) {
            OhLog.logWarning(TAG, "Retry action is null.");
        } else if (condition == null) {
            OhLog.logWarning(TAG, "Retry condition is null.");
        } else {
            runAttempt();
        }
    }

    /**
     * To set retry action.
     *
     * @param retryable The action need to retry.
     * @return The Retryer itself.
     */
    public Retryer setRetryable(Retryable retryable) {
        if (!running.get()) {
            this.retryable = retryable;
        }
        return this;
    }

    /**
     * Set retry condition predicate , which will judge if need to continue to retry.
     *
     * @param condition The retry condition.
     * @return The Retryer itself.
     */
    public Retryer setCondition(Predicate condition) {
        if (!running.get()) {
            this.condition = condition;
        }
        return this;
    }
}
