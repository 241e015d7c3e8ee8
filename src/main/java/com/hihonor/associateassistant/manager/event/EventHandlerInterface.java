/*
 * Lifecycle and dispatch contract for bus handlers; the defaults do nothing and report every event
 * as unhandled.
 */
package com.hihonor.associateassistant.manager.event;

import com.hihonor.associateassistant.model.AaEvent;

/**
 * 消息处理的基类
 */
public interface EventHandlerInterface {
    default void release() {
    }

    default void initialize() {
    }

    default boolean handleEvent(AaEvent event) {
        return false;
    }
}
