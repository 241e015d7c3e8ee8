/*
 * Runs a central event bus on its own HandlerThread and routes events to area handlers kept in an
 * id-keyed map. EventBusUtil.sendEvent sends UI-trigger events to a UI handler chosen in init. It
 * sends every other event to EventBusHandler, with the type's priority as what. handleMessage then
 * calls dispatchEvent, which picks the handler whose id equals the type's getDelay and calls its
 * handleEvent. init must run first so the core handlers and the UI handler exist; business
 * handlers are added by a later message on the same thread. deinit, and clearResources through it,
 * release every handler and set the deinited flag.
 */
package com.hihonor.associateassistant.manager.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.CallViewManager;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.devices.WifiManager;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropManager;
import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.manager.event.localdevice.LocalDeviceSysEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.notification.NotificationEventHandler;
import com.hihonor.associateassistant.manager.event.notification.RemoteNotificationManager;
import com.hihonor.associateassistant.manager.event.oppositedevice.OppositeDeviceEventHandler;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPhoneShareScreenHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.VerifyRemoteTokenUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class EventBusManager {
    private static final String TAG = "EventBusManager";
    /**
     * Created lazily by the synchronized getInstance; the constructor starts the bus thread.
     */
    private static EventBusManager instance;
    /**
     * 各个事件对应的event handler
     */
    private Map<Integer, EventHandlerInterface> handlers = new ConcurrentHashMap<>(6);

    /**
     * Null when the thread's looper was unavailable; every bus send method then logs an error and
     * drops the message.
     */
    private EventBusHandler busHandler;
    private EventBusUtil busUtil;
    /**
     * Set only by init. Until then, or when the chosen source has no handler, UI-trigger events
     * are logged and dropped.
     */
    private Handler uiHandler;
    /**
     * Set true by deinit and false again at the end of init; read through isDeinited.
     */
    private boolean deinited = false;

    private EventBusManager() {
        HandlerThread thread = new HandlerThread("EventBusManager");
        thread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, and
        // returns null only if the thread is not alive, which is the branch logged below.
        if (thread.getLooper() != null) {
            busHandler = new EventBusHandler(thread.getLooper(), this);
        } else {
            AaLog.error(TAG, "handlerThread get null looper");
        }
        // busUtil is created even when busHandler is null, so getEventBusUtil never returns null.
        busUtil = new EventBusUtil(this);
    }

    /**
     * Runs on the bus thread. getDelay serves as the handler id: an event whose type returns 14
     * goes to the handler stored under 14. A missing handler and a handler returning false both
     * give false and an info log. When no handler was found, the log prints the empty Optional.
     */
    private boolean dispatchEvent(AaEvent event) {
        boolean result = false;
        Optional<EventHandlerInterface> optionalHandler = findHandler(event.getMessageType().getDelay());
        if (optionalHandler.isPresent()) {
            AaLog.debug(TAG, "dispatch a event,type : {},msgCode : {}, EventHandler : {}",
                    event.getMessageType().getPriority(), event.getMessageType().getMessageType(),
                    optionalHandler.get().getClass().getSimpleName());
            result = optionalHandler.get().handleEvent(event);
        }
        if (!result) {
            AaLog.info(TAG, "deal event fail. type : {},msgCode : {}, EventHandler : {}",
                    event.getMessageType().getPriority(), event.getMessageType().getMessageType(), optionalHandler);
        }
        return result;
    }

    /**
     * Tear-down for the exit codes. deinit releases every handler first. Then Wi-Fi, flags,
     * pairing, cached strings, the token connection and screen sharing are reset. exitApplication
     * comes last, so it follows all other cleanup.
     */
    private void clearResources() {
        AaLog.info(TAG, "clear resource before exit");
        deinit();
        WifiManager.getInstance().restoreWifi();
        WifiManager.getInstance().recoverWifiAutoJoin();
        Utils.resetFlags();
        StateManager.getInstance().setPaired(false);
        Utils.clearCachedStrings();
        VerifyRemoteTokenUtils.getInstance().disconnect();
        AndroidScreenShareManager.getInstance().deinit();
        CommonUtils.exitApplication();
    }

    /**
     * A miss logs a warning and returns an empty Optional, which dispatchEvent treats as a failed
     * dispatch.
     */
    private Optional<EventHandlerInterface> findHandler(int eventType) {
        Optional<EventHandlerInterface> result = Optional.ofNullable(handlers.get(eventType));
        if (!result.isPresent()) {
            AaLog.warn(TAG, "Can't find any handler by eventType: " + eventType);
        }
        return result;
    }

    /**
     * synchronized stops two threads from each building a manager, which would start two bus
     * threads.
     */
    public static synchronized EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    /**
     * Runs from message 10005, with the Integer payload as deviceType. Types 3 and 4 only log.
     * Type 1 registers six business handlers, each initialized as it is added, then sends a
     * start-share-screen command through busUtil. Any other value does nothing.
     */
    private void initBusinessHandler(int deviceType) {
        AaLog.info(TAG, "initBusinessHandler. type: {}", deviceType);
        if (deviceType == 3 || deviceType == 4) {
            AaLog.debug(TAG, "register PC BusinessHandler.");
        } else if (deviceType == 1) {
            registerBusinessHandler(EventHandlerId.EVENT_TYPE_INPUTMETHOD.getId(),
                    new InputMethodEventHandler(busUtil));
            registerBusinessHandler(EventHandlerId.EVENT_TYPE_SHARESCREEN.getId(), new PadPhoneShareScreenHandler(busUtil));
            registerBusinessHandler(EventHandlerId.EVENT_TYPE_NOTIFICATION.getId(),
                    new NotificationEventHandler(busUtil));
            registerBusinessHandler(EventHandlerId.EVENT_TYPE_COAUTH.getId(), new CoAuthEventHandler(busUtil));
            registerBusinessHandler(EventHandlerId.EVENT_TYPE_PHONE_STATE_INFO.getId(),
                    new PhoneCallStateEventHandler(busUtil));
            registerBusinessHandler(EventHandlerId.EVENT_TYPE_DRAG_DROP.getId(), new DragDropEventHandler(busUtil));
            busUtil.sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_START_SHARE_SCREEN));
        }
    }

    /**
     * The handler is in the map before initialize runs on it. put replaces any existing entry
     * under the same id, and the replaced handler's release is not called here.
     */
    private void registerBusinessHandler(int handlerId, EventHandlerInterface handler) {
        AaLog.info(TAG, "registerBusinessHandler. handlerId: {}", handlerId);
        handlers.put(handlerId, handler);
        handler.initialize();
    }

    /**
     * Release happens before removal. An id with no entry skips release, and remove then changes
     * nothing, so repeated calls for one id only log.
     */
    private void unregisterBusinessHandler(int handlerId) {
        AaLog.info(TAG, "unregisterBusinessHandler. handlerId: {}", handlerId);
        Optional.ofNullable(handlers.get(handlerId)).ifPresent(EventHandlerInterface::release);
        handlers.remove(handlerId);
    }

    /**
     * Sets deinited first and releases the external managers. Then it releases and clears every
     * handler, core and business alike. After this, findHandler finds nothing and every dispatch
     * fails until init runs again.
     */
    public void deinit() {
        AaLog.info(TAG, "deinit...");
        deinited = true;
        OnehopSdkAdapter.getInstance().release();
        CoAuthManagerProxy.getInstance().reset();
        DragDropManager.getInstance().deinit();
        RemoteNotificationManager.getInstance().deinit();
        AaNotificationManager.getInstance().clearNotifications();
        if (handlers != null) {
            handlers.entrySet().forEach(v -> v.getValue().release());
            handlers.clear();
        }
    }

    /**
     * Undoes the type-1 registrations of initBusinessHandler by id and leaves the five core
     * handlers from init in place. Ids that were never registered are skipped. deinited is not
     * changed.
     */
    public void deinitBusinessHandler() {
        AaLog.info(TAG, "deinitBusinessHandler.");
        CoAuthManagerProxy.getInstance().reset();
        OnehopSdkAdapter.getInstance().release();
        unregisterBusinessHandler(EventHandlerId.EVENT_TYPE_INPUTMETHOD.getId());
        unregisterBusinessHandler(EventHandlerId.EVENT_TYPE_SHARESCREEN.getId());
        unregisterBusinessHandler(EventHandlerId.EVENT_TYPE_NOTIFICATION.getId());
        unregisterBusinessHandler(EventHandlerId.EVENT_TYPE_COAUTH.getId());
        unregisterBusinessHandler(EventHandlerId.EVENT_TYPE_PHONE_STATE_INFO.getId());
        unregisterBusinessHandler(EventHandlerId.EVENT_TYPE_DRAG_DROP.getId());
    }

    public EventBusHandler getEventBusHandler() {
        return busHandler;
    }

    public EventBusUtil getEventBusUtil() {
        return busUtil;
    }

    /**
     * 初始化各个EventHandler.
     */
    public void init() {
        AaLog.info(TAG, "init");

        // AaActivityManager may supply no handler; uiHandler is then null, and UI-trigger events
        // are logged and dropped.
        if (!AssociateAssistantApplication.isSupportOsd && !Utils.isEitherFlagSet()) {
            // UI messages go to the window control handler
            uiHandler = WindowControlManager.getInstance().getWindowControlHandler();
            WindowControlManager.getInstance().registerEventBusHandler(busUtil);
            ConnectStateManager.getInstance().registerEventBusHandler(busUtil);
        } else {
            // UI messages go to the activity manager's handler
            uiHandler = AaActivityManager.getInstance().getWindowControlHandler().orElse(null);
            CallViewManager.getInstance().registerEventBusHandler(busUtil);
            AaActivityManager.getInstance().registerEventBusHandler(busUtil);
        }

        CoAuthManagerProxy.getInstance().setEventBusUtil(busUtil);

        // Core handlers are put directly, without the initialize call that registerBusinessHandler
        // makes. The loop below initializes every map entry, which includes any business handler
        // still registered from before.
        handlers.put(EventHandlerId.EVENT_TYPE_LOCALDEVICESYS.getId(), new LocalDeviceSysEventHandler(busUtil));
        handlers.put(EventHandlerId.EVENT_TYPE_OPPOSITEDEVICE.getId(), new OppositeDeviceEventHandler(busUtil));
        handlers.put(EventHandlerId.EVENT_TYPE_CONNECT.getId(), new ConnectEventHandler(busUtil));
        handlers.put(EventHandlerId.EVENT_TYPE_EXCEPTION.getId(), new ExceptionEventHandler(busUtil));
        handlers.put(EventHandlerId.EVENT_TYPE_ABILITY.getId(), new AbilityEventHandler(busUtil));
        for (Map.Entry<Integer, EventHandlerInterface> handler : handlers.entrySet()) {
            handler.getValue().initialize();
        }
        // Cleared only after all handlers are in place, so isDeinited stays true while init runs
        // after a deinit.
        deinited = false;
    }

    public boolean isDeinited() {
        return deinited;
    }

    /**
     * Ids are the keys of the handlers map and also the value each message type returns from
     * getDelay; an event whose id has no registered handler fails in findHandler. Neither init nor
     * initBusinessHandler registers anything under 3, 6 or 15, and 12 sends events to the UI
     * handler instead of the map.
     */
    public enum EventHandlerId {
        // Input method related events.
        EVENT_TYPE_INPUTMETHOD(1),

        // Local device system related events
        EVENT_TYPE_LOCALDEVICESYS(2),

        // Floating window related events
        EVENT_TYPE_FLOATWINDOW(3),

        // Related events of the opposite device
        EVENT_TYPE_OPPOSITEDEVICE(4),

        // Screen sharing related events
        EVENT_TYPE_SHARESCREEN(5),

        EVENT_TYPE_DRAG_DROP_CANCEL_STATE(6),

        // Connection related events
        EVENT_TYPE_CONNECT(7),

        // Phone state related events
        EVENT_TYPE_PHONE_STATE_INFO(8),

        // Abnormal event
        EVENT_TYPE_EXCEPTION(9),

        // Notification message related events
        EVENT_TYPE_NOTIFICATION(10),

        // Cooperation related events
        EVENT_TYPE_COAUTH(11),

        // UI trigger event
        EVENT_TYPE_UI_TRIGGER(12),

        // drag drop
        EVENT_TYPE_DRAG_DROP(13),

        // monitor app ability status
        EVENT_TYPE_ABILITY(14),

        EVENT_TYPE_PC(15),
        ;

        private int id;

        EventHandlerId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Used by handlers to post events. It holds the manager weakly and checks it on each call. A
     * UI-trigger event (getDelay 12) is posted to uiHandler with what set to the message code and
     * obj set to the payload, so the UI side sees the bare code. Any other event is posted whole
     * to the bus thread with what set to its priority.
     */
    public static class EventBusUtil {
        private final WeakReference<EventBusManager> managerRef;

        EventBusUtil(EventBusManager eventBusManager) {
            this.managerRef = new WeakReference<>(eventBusManager);
        }

        public void sendEvent(AaEvent aaEvent) {
            // A null event is dropped without a log.
            if (aaEvent == null) {
                return;
            }
            if (aaEvent.getMessageType().getDelay() == EventHandlerId.EVENT_TYPE_UI_TRIGGER.getId()) {
                sendToUiHandler(aaEvent.getMessageType().getMessageType(), aaEvent.getPayload());
            } else {
                EventBusManager eventBusManager = managerRef.get();
                if (eventBusManager == null) {
                    AaLog.error(TAG, "eventProcess error! manager null!");
                    return;
                }
                if (eventBusManager.busHandler != null) {
                    final Message msg = eventBusManager.busHandler.obtainMessage();
                    // what carries the priority (10001 or 10002), not the message code, so
                    // handleMessage can tell that this is a dispatch. The code stays inside the
                    // AaEvent for the handler's table lookup.
                    msg.what = aaEvent.getMessageType().getPriority();
                    msg.obj = aaEvent;
                    eventBusManager.busHandler.sendMessage(msg);
                } else {
                    AaLog.error(TAG, "process event handler is null: msgId " + aaEvent.getMessageType().getPriority());
                }
            }
        }

        private <T> void sendToUiHandler(int action, T data) {
            EventBusManager eventBusManager = managerRef.get();
            if (eventBusManager == null) {
                AaLog.error(TAG, "sendMessageToUiHandler error! manager null!");
                return;
            }
            if (eventBusManager.uiHandler != null) {
                Message msg = eventBusManager.uiHandler.obtainMessage();
                msg.what = action;
                msg.obj = data;
                eventBusManager.uiHandler.sendMessage(msg);
            } else {
                AaLog.error(TAG, "sendMessage to WindowControlHandler: mWindowControlHandler is null: msgId " + action);
            }
        }

        /**
         * delayed is in milliseconds, as Handler.sendMessageDelayed expects. A missing manager or
         * UI handler is handled as in sendToUiHandler.
         */
        public <T> void sendToUiHandlerDelayed(int action, T data, long delayed) {
            EventBusManager eventBusManager = managerRef.get();
            if (eventBusManager == null) {
                AaLog.error(TAG, "sendMessageToUiHandler error! manager null!");
                return;
            }
            if (eventBusManager.uiHandler != null) {
                Message msg = eventBusManager.uiHandler.obtainMessage();
                msg.what = action;
                msg.obj = data;
                eventBusManager.uiHandler.sendMessageDelayed(msg, delayed);
            } else {
                AaLog.error(TAG, "sendMessage to WindowControlHandler: mWindowControlHandler is null: msgId " + action);
            }
        }

        /**
         * Posts a raw what code to the bus thread without wrapping it in an AaEvent. handleMessage
         * acts on codes 10001 to 10006 and only logs other codes. Code 10005 does something only
         * when data is an Integer, and 10001 or 10002 only when data is an AaEvent.
         */
        public <T> void sendToEventBusHandler(int action, T data) {
            EventBusManager eventBusManager = managerRef.get();
            if (eventBusManager == null) {
                AaLog.error(TAG, "sendMessageToEventBusHandler error! manager null!");
                return;
            }
            if (eventBusManager.busHandler != null) {
                Message msg = eventBusManager.busHandler.obtainMessage();
                msg.what = action;
                msg.obj = data;
                eventBusManager.busHandler.sendMessage(msg);
            } else {
                AaLog.error(TAG, "sendMessage to EventBusHandler: handler is null: msgId " + action);
            }
        }

        /**
         * delayms is in milliseconds; the null handling is the same as in sendToEventBusHandler.
         */
        public <T> void sendToEventBusHandlerDelayed(int action, T data, long delayms) {
            EventBusManager eventBusManager = managerRef.get();
            if (eventBusManager == null) {
                AaLog.error(TAG, "sendMessageToEventBusHandlerDelay error! manager null!");
                return;
            }
            if (eventBusManager.busHandler != null) {
                Message msg = eventBusManager.busHandler.obtainMessage();
                msg.what = action;
                msg.obj = data;
                eventBusManager.busHandler.sendMessageDelayed(msg, delayms);
            } else {
                AaLog.error(TAG, "sendMessage to EventBusHandler delay: handler is null: msgId " + action);
            }
        }
    }

    /**
     * All its work runs on the single bus looper, so dispatch, tear-down and business-handler
     * changes happen one at a time in the order they were posted.
     */
    public static class EventBusHandler extends Handler {
        private final WeakReference<EventBusManager> managerRef;

        EventBusHandler(Looper looper, EventBusManager eventBusManager) {
            super(looper);
            this.managerRef = new WeakReference<>(eventBusManager);
        }

        @Override
        public void handleMessage(Message msg) {
            EventBusManager eventBusManager = managerRef.get();
            if (eventBusManager == null) {
                AaLog.error(TAG, "EventBusHandler handle message error! manager null!");
                return;
            }
            // Dispatch codes 10001 and 10002 skip this log because dispatchEvent logs them itself.
            if (msg.what != 10001 && msg.what != 10002) {
                AaLog.info(TAG, "msg.what: {}", msg.what);
            }
            switch (msg.what) {
                case 10001:
                case 10002:
                    // A dispatch code whose payload is not an AaEvent is ignored without a log.
                    if (msg.obj instanceof AaEvent) {
                        eventBusManager.dispatchEvent((AaEvent) msg.obj);
                    }
                    break;
                case 10003:
                case 10004:
                    // Both codes broadcast state 2 before clearResources, so the broadcast goes
                    // out before the handlers are released and the application exits.
                    StateManager.getInstance().broadcastState(2);
                    eventBusManager.clearResources();
                    break;
                case 10005:
                    // Only an Integer payload is accepted; it is unboxed as the device type.
                    if (msg.obj instanceof Integer) {
                        eventBusManager.initBusinessHandler((int) msg.obj);
                    }
                    break;
                case 10006:
                    eventBusManager.deinitBusinessHandler();
                    break;
                default:
                    AaLog.warn(TAG, "handleMessage unkown." + msg.what);
                    break;
            }
        }
    }
}
