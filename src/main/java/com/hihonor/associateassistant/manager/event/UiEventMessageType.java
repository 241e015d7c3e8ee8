/*
 * Copies a message type's code and reports the UI-trigger id from getDelay, so sendEvent posts it
 * to the UI handler with that code as what. A null source leaves the code at 0.
 */
package com.hihonor.associateassistant.manager.event;

import com.hihonor.associateassistant.utils.MessageType;

public class UiEventMessageType implements MessageType {

    private int messageCode;

    public UiEventMessageType(MessageType messageType) {
        if (messageType != null) {
            this.messageCode = messageType.getMessageType();
        }
    }

    @Override
    public int getMessageType() {
        return messageCode;
    }

    @Override
    public int getDelay() {
        return EventBusManager.EventHandlerId.EVENT_TYPE_UI_TRIGGER.getId();
    }
}
