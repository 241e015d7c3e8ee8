package com.hihonor.onehopassistantsdk.utils.retry;

/**
 * Retry interface.
 */
public interface Retryable {
    /**
     * The execute logic of retry action.
     */
    void execute();
}
