/*
 * Single-method callback, so a lambda can implement it; it is handed the whole android.os.Message.
 */
package com.hihonor.eventbus;

import android.os.Message;

/**
 * Work that a GenericHandlerWrapper runs for each message on its handler's thread.
 */
public interface AsyncWorker {
    void doWork(Message msg);
}
