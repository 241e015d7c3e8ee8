/*
 * Carries one event through the app: a MessageType, plus an optional KeyEvent and an arbitrary
 * payload object. Readers call getMessageType, which never returns null, so code that switches on
 * the type or prints the event does not need its own null check.
 */
package com.hihonor.associateassistant.model;

import android.view.KeyEvent;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.MessageType;

import java.util.Date;

/**
 *  AA消息事件实体类
 */
public class AaEvent {
    private static final String TAG = AaEvent.class.getSimpleName();

    private String source;

    private Date time;

    private MessageType messageType;

    private KeyEvent keyEvent;

    private Object payload;

    public Object getPayload() {
        return payload;
    }

    public KeyEvent getKeyEvent() {
        return keyEvent;
    }

    /**
     * When no type was set (for example, after the no-arg constructor), this logs an error and
     * returns a new anonymous MessageType whose getMessageType is 0. Each call builds a fresh
     * object, so callers should compare the codes rather than the instances.
     */
    public MessageType getMessageType() {
        if (messageType == null) {
            AaLog.error(TAG, "getMessageType null");
            return new MessageType() {
                @Override
                public int getMessageType() {
                    return 0;
                }
            };
        }
        return messageType;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    @Override
    public String toString() {
        // This goes through the getter rather than the field, so printing an event without a type
        // shows code 0 instead of throwing.
        MessageType type = getMessageType();
        return "AaEvent{" + "handlerId='" + type.getDelay() + '\'' + ", msgCode='" + type.getMessageType()
            + '\'' + ", source='" + source + '\'' + ", time=" + time + '}';
    }

    public AaEvent() {
    }

    /**
     * Sets the payload to null explicitly. The two-argument constructor below differs only in
     * filling the payload.
     */
    public AaEvent(MessageType eventType) {
        this.messageType = eventType;
        this.payload = null;
    }

    public AaEvent(MessageType eventType, Object payload) {
        this.payload = payload;
        this.messageType = eventType;
    }
}
