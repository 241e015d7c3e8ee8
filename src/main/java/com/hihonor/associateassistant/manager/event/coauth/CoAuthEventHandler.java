/*
 * Routes coauth command and trigger events to per-constant logic and watches screen on/off to
 * drive face coauth. Each enum constant carries a message code and implements processCoAuthEvent.
 * The private EventProcess default process casts the generic handler back to CoAuthEventHandler,
 * so an event reaching any other handler type returns false. The localHiplayCoAuth flag is set by
 * an event and read by the screen listener: while true it suppresses the face preshow and coauth
 * start, enables the projection-succeed UI message, and is cleared on the next screen-on.
 */
package com.hihonor.associateassistant.manager.event.coauth;

import android.text.TextUtils;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.statemonitor.ScreenStateMonitor;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.CoAuthSettings;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.JsonUtils;

import java.util.Optional;

public class CoAuthEventHandler extends EventHandler implements EventHandlerInterface {
    /**
     * Null until initialize runs; each initialize call creates and starts a new monitor and
     * replaces this reference.
     */
    private ScreenStateMonitor screenStateMonitor;
    /**
     * Written by MSG_FLAG_LOCAL_HIPLAY_COAUTH and read or reset by the screen listener callbacks
     * and handleProjectionSucceed.
     */
    private boolean localHiplayCoAuth = false;

    public CoAuthEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        // Both enums' constants are handed to the base class, which matches incoming events
        // against them.
        super(eventBusUtil, CommandEventType.values(), TriggerEventType.values());
    }

    @Override
    public boolean handleEvent(AaEvent aaEvent) {
        return super.dispatchEvent(aaEvent);
    }

    @Override
    public void release() {
        stopLockScreenMonitor();
    }

    @Override
    public void initialize() {
        startLockScreenMonitor();
    }

    /**
     * An empty or null string returns before parsing. A parse that yields an empty Optional is
     * only logged. A parsed CoAuthSettings is pushed to the proxy.
     */
    private void handleAuthSettings(String coAuthPhoneInfo) {
        if (TextUtils.isEmpty(coAuthPhoneInfo)) {
            AaLog.debug("CoAuthEventHandler", "auth settings message is null");
            return;
        }
        Optional<CoAuthSettings> coAuthSettings = JsonUtils.fromJson(coAuthPhoneInfo, CoAuthSettings.class);
        if (coAuthSettings.isPresent()) {
            CoAuthManagerProxy.getInstance().updateSettings(coAuthSettings.get());
        } else {
            AaLog.debug("CoAuthEventHandler", "receive coauth info is null");
        }
    }

    private void handleProjectionSucceed() {
        // The projection-succeed UI message is forwarded only while a local coauth flagged by
        // MSG_FLAG_LOCAL_HIPLAY_COAUTH is active; otherwise the trigger has no effect.
        if (localHiplayCoAuth) {
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_PROJECTION_SUCCEED)));
        }
    }

    private void handleDeviceInfo(String phoneInfo) {
        if (TextUtils.isEmpty(phoneInfo)) {
            AaLog.debug("CoAuthEventHandler", "background size message is null");
            return;
        }
        // Only width and height are taken from the parsed DeviceInfo and sent on with false as the
        // third argument.
        Optional<DeviceInfo> deviceInfo = JsonUtils.fromJson(phoneInfo, DeviceInfo.class);
        if (deviceInfo.isPresent()) {
            DeviceInfo runtime = deviceInfo.get();
            OnehopSdkAdapter.getInstance().sendDisplayState(runtime.getIntWidth(), runtime.getIntHeight(), false);
        } else {
            AaLog.debug("CoAuthEventHandler", "receive background size info is null");
        }
    }

    private void startLockScreenMonitor() {
        screenStateMonitor = new ScreenStateMonitor(Environment.getContext());
        screenStateMonitor.setListener(new ScreenStateMonitor.LockScreenListener() {
            @Override
            public void onScreenOff() {
                // The face preshow is shown on screen-off only when all three hold: no local
                // coauth is flagged, the proxy reports canCoAuth, and StateManager reports no drag
                // in progress.
                if (!localHiplayCoAuth
                    && CoAuthManagerProxy.getInstance().canCoAuth()
                    && !StateManager.getInstance().isDragging()) {
                    eventBusUtil.sendEvent(
                        new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_PRESHOW_FACE)));
                }
            }

            @Override
            public void onUserPresent() {
                // empty
            }

            @Override
            public void onScreenOn() {
                // Without the local flag, screen-on starts FACE coauth unless a drag is in
                // progress. With the flag, no coauth starts and the flag is reset, so it
                // suppresses exactly one screen-on.
                if (!localHiplayCoAuth) {
                    if (!StateManager.getInstance().isDragging()) {
                        CoAuthManagerProxy.getInstance().startCoAuth(CoAuthManagerProxy.AuthType.FACE);
                    }
                } else {
                    localHiplayCoAuth = false;
                }
            }
        });
        screenStateMonitor.startListen();
    }

    private void stopLockScreenMonitor() {
        // The null check lets release run without a prior initialize.
        if (screenStateMonitor != null) {
            screenStateMonitor.stopListen();
        }
    }

    /**
     * Codes here overlap those of TriggerEventType, which also starts at 0x01, so a code
     * identifies a constant only within its own enum.
     */
    public enum CommandEventType implements EventHandler.CommandMessage, EventProcess {
        /**
         * lock phone
         */
        MSG_FLAG_LOCK_PHONE(0x01) {
            @Override
            public boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent aaEvent) {
                OnehopSdkAdapter.getInstance().pauseConnection();
                return true;
            }
        },
        /**
         * face is not set
         */
        MSG_FACE_UNSET(0x02) {
            @Override
            public boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent aaEvent) {
                OnehopSdkAdapter.getInstance().notifyFaceUnset();
                return true;
            }
        },
        /**
         * update board size
         */
        MSG_FLAG_COAUTH_INFO(0x03) {
            @Override
            public boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent aaEvent) {
                // Returns false when the handler or event is null or the payload is not a String,
                // leaving the event unhandled.
                if (handler != null && aaEvent != null && aaEvent.getPayload() instanceof String) {
                    handler.handleDeviceInfo((String) aaEvent.getPayload());
                    return true;
                }
                return false;
            }
        },
        /**
         * when coauth with hiplay
         */
        MSG_FLAG_LOCAL_HIPLAY_COAUTH(0x04) {
            @Override
            public boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent aaEvent) {
                // The Boolean payload is unboxed into the flag. For example, true makes the next
                // screen-off skip the preshow and the next screen-on clear the flag instead of
                // starting coauth.
                if (handler != null && aaEvent != null && aaEvent.getPayload() instanceof Boolean) {
                    handler.localHiplayCoAuth = (Boolean) aaEvent.getPayload();
                    return true;
                }
                return false;
            }
        };

        private int code;

        CommandEventType(int code) {
            this.code = code;
        }

        @Override
        public int getMessageType() {
            return code;
        }

        @Override
        public int getDelay() {
            // Returns the id of EVENT_TYPE_COAUTH from EventHandlerId.
            return EventBusManager.EventHandlerId.EVENT_TYPE_COAUTH.getId();
        }
    }

    public enum TriggerEventType implements EventHandler.TriggerMessage, EventProcess {
        /**
         * coauth setting
         */
        MSG_FLAG_AUTH_SETTING(0x01) {
            @Override
            public boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent aaEvent) {
                if (handler != null && aaEvent != null && aaEvent.getPayload() instanceof String) {
                    handler.handleAuthSettings((String) aaEvent.getPayload());
                    return true;
                }
                return false;
            }
        },
        /**
         * projection succeeded
         */
        MSG_FLAG_PROJECTION_SUCCEED(0x02) {
            @Override
            public boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent aaEvent) {
                // Needs no payload; only a non-null handler is required.
                if (handler != null) {
                    handler.handleProjectionSucceed();
                    return true;
                }
                return false;
            }
        };

        private int code;

        TriggerEventType(int code) {
            this.code = code;
        }

        @Override
        public int getMessageType() {
            return code;
        }

        @Override
        public int getDelay() {
            // Returns the same coauth handler id as CommandEventType.getDelay.
            return EventBusManager.EventHandlerId.EVENT_TYPE_COAUTH.getId();
        }
    }

    private interface EventProcess extends EventHandler.EventProcessor {
        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            // The instanceof check guards the cast, so a processor invoked with a different
            // handler type reports false instead of throwing.
            if (handler instanceof CoAuthEventHandler) {
                return processCoAuthEvent((CoAuthEventHandler) handler, event);
            }
            return false;
        }

        boolean processCoAuthEvent(CoAuthEventHandler handler, AaEvent event);
    }
}
