package com.hihonor.onehopassistantsdk.utils.retry;

/**
 * Retryer callback.
 */
public interface RetryCallback {
    /**
     * Called when the retry finishes successfully.
     */
    void onSuccess();

    /**
     * Called when all retries are used up without success.
     */
    default void onFailure() {
    }
}
