/*
 * Base for area handlers. Each subclass registers enum constants that serve both as message types
 * and as processors, in a command table and a trigger table keyed by message code. dispatchEvent
 * picks the table from the type's priority, 10001 for commands and 10002 for triggers. It looks up
 * the constant by code and calls its process with this handler. Each instance also starts its own
 * HandlerThread, whose LocalHandler forwards to processMessage; that method does nothing unless a
 * subclass overrides it.
 */
package com.hihonor.associateassistant.manager.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.MessageType;
import com.hihonor.associateassistant.utils.MessageTypeUtil;

public class EventHandler {
    /**
     * command message type.
     */
    public interface CommandMessage extends MessageType, EventProcessor {
        /**
         * EventBusUtil.sendEvent also uses this value as what, so both EventBusHandler and
         * dispatchEvent recognize command events by it.
         */
        @Override
        default int getPriority() {
            return 10001;
        }
    }

    /**
     * trigger message type.
     */
    public interface TriggerMessage extends MessageType, EventProcessor {
        @Override
        default int getPriority() {
            return 10002;
        }
    }

    public interface EventProcessor {
        /**
         * process event.
         *
         * @param handler event handler.
         * @param event aaEvent.
         * @return true if success, false otherwise.
         */
        boolean process(EventHandler handler, AaEvent event);
    }

    protected class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    }

    private static final String TAG = "EventHandler";
    protected EventBusManager.EventBusUtil eventBusUtil;
    protected Handler localHandler;
    /**
     * Keyed by getMessageType and filled by registerMessages from the constructor.
     */
    protected SparseArray<CommandMessage> commandMessages = new SparseArray<>();
    protected SparseArray<TriggerMessage> triggerMessages = new SparseArray<>();

    protected EventHandler(EventBusManager.EventBusUtil busUtil, CommandMessage[] commandMessages,
            TriggerMessage[] triggerMessages) {
        eventBusUtil = busUtil;
        registerMessages(commandMessages, triggerMessages);
        // Each instance starts its own thread, and every such thread carries the same name.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        if (handlerThread.getLooper() != null) {
            localHandler = new LocalHandler(handlerThread.getLooper());
        } else {
            AaLog.error(TAG, "handlerThread get null looper");
        }
    }

    /**
     * A second constant with the same code replaces the first after an error log; with two
     * constants coded 1, the table keeps only the later one.
     */
    private <T extends MessageType> void putMessages(T[] messageTypes, SparseArray<T> mapping) {
        for (T e : messageTypes) {
            T oldMsg = mapping.get(e.getMessageType());
            if (oldMsg != null) {
                AaLog.error(TAG, "messages duplicate. replace it. class: {}, replace msgCode: {}",
                        this.getClass().getSimpleName(), e.getMessageType());
            }
            mapping.put(e.getMessageType(), e);
        }
    }

    protected final void registerMessages(CommandMessage[] commandMessages, TriggerMessage[] triggerMessages) {
        if (commandMessages != null) {
            putMessages(commandMessages, this.commandMessages);
        }
        if (triggerMessages != null) {
            putMessages(triggerMessages, this.triggerMessages);
        }
    }

    /**
     * A null event or null type gives false. A priority other than 10001 or 10002, or a code
     * missing from its table, also gives false after an error log. Otherwise the result is
     * whatever the constant's process returns.
     */
    protected boolean dispatchEvent(AaEvent event) {
        if (event == null || event.getMessageType() == null) {
            AaLog.error(TAG, "dealEventMessage event error!");
            return false;
        }
        EventProcessor eventProcessor = null;
        if (event.getMessageType().getPriority() == 10001) {
            eventProcessor = MessageTypeUtil.getBySparseKey(commandMessages, event.getMessageType().getMessageType()).orElse(null);
        } else if (event.getMessageType().getPriority() == 10002) {
            eventProcessor = MessageTypeUtil.getBySparseKey(triggerMessages, event.getMessageType().getMessageType()).orElse(null);
        } else {
            AaLog.error(TAG, "event type error! type: " + event.getMessageType().getPriority());
        }
        if (eventProcessor == null) {
            AaLog.error(TAG, "get event type error. type: " + event.getMessageType().getPriority());
            return false;
        }

        AaLog.info(TAG, "process event : " + eventProcessor.toString() + ", type : " + event.getMessageType().getPriority());

        return eventProcessor.process(this, event);
    }

    protected void processMessage(Message msg) {
    }
}
