/*
 * Calls a consumer with a value only when both are non-null; otherwise it logs the missing
 * argument and returns without calling anything.
 */
package com.hihonor.onehopassistantsdk.utils;

import com.hihonor.onehopassistantsdk.OhLog;

import java.util.function.Consumer;

/**
 * Invoker
 */
public final class Invoker {
    private static final String logTag = "Invoker";

    private Invoker(){
    }

    /**
     * 传入的不为null的变量值和消费者对象执行accept方法
     *
     * @param value 需要判空的实体类
     * @param consumer 消费者对象
     */
    public static <T> void acceptIfNotNull(T value, Consumer<T> consumer) {
        // The consumer is checked first, so when both arguments are null only the consumer error
        // is logged.
        if (consumer == null) {
            OhLog.logError(logTag, "consumer is null");
            return;
        }

        if (value == null) {
            OhLog.logError(logTag, "obj is null");
            return;
        }

        consumer.accept(value);
    }
}
