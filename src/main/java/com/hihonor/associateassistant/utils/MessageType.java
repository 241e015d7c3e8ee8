/*
 * Contract for message types: each reports a type code, and priority and delay default to 0 unless
 * overridden.
 */
package com.hihonor.associateassistant.utils;

/**
 * 标识消息类型枚举类
 *
 */
public interface MessageType {

    /**
     * 获取消息类型
     *
     * @return 消息类型
     */
    int getMessageType();

    /**
     * 获取消息的优先级
     *
     * @return 优先级
     */
    default int getPriority() {
        return 0;
    }

    /**
     * 获取消息的延时
     *
     * @return 延时时间
     */
    default int getDelay() {
        return 0;
    }
}
