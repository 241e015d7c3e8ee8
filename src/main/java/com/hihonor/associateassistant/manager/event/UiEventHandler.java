/*
 * Wraps a message type so that EventBusUtil.sendEvent delivers it to the UI handler under its own
 * code.
 */
package com.hihonor.associateassistant.manager.event;

import com.hihonor.associateassistant.utils.MessageType;

public class UiEventHandler {
    private UiEventHandler() {
    }

    public static MessageType wrap(MessageType messageType) {
        return new UiEventMessageType(messageType);
    }
}
