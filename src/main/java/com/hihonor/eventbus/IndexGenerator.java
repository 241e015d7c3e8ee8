/*
 * Process-wide counter for invocation sequence numbers, starting at 1; AtomicInteger gives
 * concurrent worker and UI callers distinct values.
 */
package com.hihonor.eventbus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成调用结果的序列号
 */
public final class IndexGenerator {
    private AtomicInteger counter = new AtomicInteger(0);

    private static class LazyHolder {
        private static final IndexGenerator instance = new IndexGenerator();
    }

    static IndexGenerator getInstance() {
        return LazyHolder.instance;
    }

    public int next() {
        return counter.incrementAndGet();
    }
}
