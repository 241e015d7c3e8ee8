/*
 * Looks up MessageType values either by SparseArray key or by a linear scan for a matching type
 * code. Both return empty instead of null.
 */
package com.hihonor.associateassistant.utils;

import android.util.SparseArray;

import java.util.Optional;

/**
 * 消息类型的工具类
 *
 */
public class MessageTypeUtil {

    private MessageTypeUtil() {
    }

    /**
     * 通过SparseArray的key获取T
     *
     * @param messages 待查集合
     * @param key      类型key
     * @param <T>      类型
     * @return T对象
     */
    public static <T extends MessageType> Optional<T> getBySparseKey(
            SparseArray<T> messages, int key) {
        if (messages == null) {
            return Optional.empty();
        }
        // SparseArray.get returns null for a missing key, which becomes an empty Optional.
        return Optional.ofNullable(messages.get(key));
    }

    /**
     * 通过消息的类型查找枚举类
     *
     * @param messages         待查枚举类集合
     * @param messagesToSearch 待查类型
     * @return 枚举类
     */
    public static <T extends MessageType> Optional<T> findByType(
            T[] messages, int messagesToSearch) {
        if (messages == null) {
            return Optional.empty();
        }
        // The first match wins, so duplicate type codes resolve to the earliest element; null
        // entries are skipped.
        for (T messageType : messages) {
            if (messageType != null && messageType.getMessageType() == messagesToSearch) {
                return Optional.of(messageType);
            }
        }
        return Optional.empty();
    }
}
