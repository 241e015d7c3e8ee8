/*
 * Routes notification events from the event bus. Every TriggerEventType constant is registered
 * with the base EventHandler, handleEvent defers to dispatchEvent, and the matching constant's
 * process method does the work. INIT_REMOTE_NOTIFICATION_LISTENER turns on
 * RemoteNotificationManager's listener using this handler's eventBusUtil, and
 * RECEIVE_NOTIFICATION_FROM_SOURCE passes a String payload on for parsing. initialize caches the
 * OnehopSdkAdapter, and release calls onDestroy on it.
 */
package com.hihonor.associateassistant.manager.event.notification;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * 消息事件Handler
 */
public class NotificationEventHandler extends EventHandler implements EventHandlerInterface {
    private static final String TAG = "NotificationEventHandler";

    private OnehopSdkAdapter sdkAdapter;

    /**
     * 构造函数
     */
    public NotificationEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        // Registers all enum constants as this handler's triggers; the second base argument is
        // passed as null.
        super(eventBusUtil, null, TriggerEventType.values());
    }

    @Override
    public void release() {
        // If release runs before initialize, the adapter is still null and nothing happens.
        if (sdkAdapter != null) {
            sdkAdapter.onDestroy();
        }
    }

    @Override
    public void initialize() {
        sdkAdapter = OnehopSdkAdapter.getInstance();
        AaLog.debug("NotificationEventHandler", "init, setOnShareScreenExpandListener");
    }

    @Override
    public boolean handleEvent(AaEvent event) {
        return super.dispatchEvent(event);
    }

    /**
     * Uses the eventBusUtil of the handler passed in; the enum passes the same instance it was
     * dispatched with.
     */
    private void initRemoteListener(NotificationEventHandler notificationHandler) {
        AaLog.info(TAG, "initRemoteNotificationListener");
        RemoteNotificationManager.getInstance().enableNotificationListener(notificationHandler.eventBusUtil);
    }

    /**
     * 消息事件类型
     */
    public enum TriggerEventType implements TriggerMessage, EventProcess {
        /** 通知事件：未知类型 */
        UNKNOWN(-1) {
            @Override
            public boolean process(NotificationEventHandler handler, AaEvent event) {
                AaLog.info(TAG, "UNKNOWN");
                // Logs the event and returns false.
                return false;
            }
        },

        /** 通知事件：注册远端消息监听器 */
        INIT_REMOTE_NOTIFICATION_LISTENER(0) {
            @Override
            public boolean process(NotificationEventHandler handler, AaEvent event) {
                if (handler != null) {
                    handler.initRemoteListener(handler);
                    return true;
                }
                return false;
            }
        },

        /** 消息事件：收到通知消息 */
        RECEIVE_NOTIFICATION_FROM_SOURCE(1) {
            @Override
            public boolean process(NotificationEventHandler handler, AaEvent event) {
                if (event == null) {
                    AaLog.error(TAG, "event is null");
                    return false;
                }
                Object payload = event.getPayload();
                // A null or non-String payload returns false and nothing is parsed.
                if (payload instanceof String) {
                    AaLog.debug(TAG, "RECEIVE_NOTIFICATION_FROM_SOURCE");
                    String notificationData = (String) payload;
                    RemoteNotificationManager.getInstance().parseNotification(notificationData);
                    return true;
                }
                return false;
            }
        };

        private int id;

        TriggerEventType(int id) {
            this.id = id;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_NOTIFICATION.getId();
        }

        @Override
        public int getMessageType() {
            return id;
        }
    }

    /**
     * Bridges the generic EventProcessor signature to the typed one; for a handler of any other
     * class it returns false without calling the typed method.
     */
    private interface EventProcess extends EventProcessor {
        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            if (!(handler instanceof NotificationEventHandler)) {
                return false;
            }
            return process((NotificationEventHandler) handler, event);
        }

        boolean process(NotificationEventHandler handler, AaEvent event);
    }
}
