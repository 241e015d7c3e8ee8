/*
 * Fixed-size round-robin pool of wrappers, each on its own background HandlerThread, all
 * forwarding to the same worker.
 */
package com.hihonor.eventbus;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HandlerPool {
    private final List<GenericHandlerWrapper<AsyncWorker>> wrappers;
    private int nextIndex = 0;

    public HandlerPool(int capacity, AsyncWorker work) {
        wrappers = new ArrayList<>(capacity);
        for (int index = 0; index < capacity; index++) {
            wrappers.add(new GenericHandlerWrapper<>(work));
        }
    }

    @Nullable
    public GenericHandlerWrapper<AsyncWorker> nextWrapper() {
        // capacity must be at least 1, since an empty list makes this modulo throw. With 5
        // wrappers, indices run 0 to 4, then 5 % 5 resets to 0.
        nextIndex %= wrappers.size();
        return nextIndex < wrappers.size() ? wrappers.get(nextIndex++) : null;
    }

    public void releaseAll() {
        wrappers.forEach(GenericHandlerWrapper :: quit);
    }
}
