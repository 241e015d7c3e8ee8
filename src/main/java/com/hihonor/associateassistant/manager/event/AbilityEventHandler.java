/*
 * Maps ability-status trigger events to state setters on Environment and PhoneStateManager.
 * EventBusManager routes an event here when its type's getDelay returns the ability handler id.
 * handleEvent hands the event to the base dispatchEvent, which finds the TriggerEventType constant
 * by message code and calls process; process casts the handler and calls that constant's
 * handleAbilityEvent. Each constant checks the payload type, turns it into a boolean and passes it
 * to one private setter. For example, a MSG_FLAG_SUPPORT_MULTI_CALL event carrying Boolean.TRUE is
 * posted with what 10002, reaches findHandler(14), looks up code 2 in the trigger table and ends
 * in PhoneStateManager.setScreenLocked(true).
 */
package com.hihonor.associateassistant.manager.event;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;

public class AbilityEventHandler extends EventHandler implements EventHandlerInterface {
    private static final String TAG = "AbilityEventHandler";

    public AbilityEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        // Only trigger messages are registered. The null command array leaves the command table
        // empty, so a command-priority event routed here finds no processor and fails.
        super(eventBusUtil, null, TriggerEventType.values());
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean handleEvent(AaEvent event) {
        // Returns false when the event is null, has no type, or carries a code that is not among
        // the five registered trigger codes.
        return super.dispatchEvent(event);
    }

    private void handleSwitchPhoneDevice(boolean isSwitchPhoneDevice) {
        Environment.setDimmed(isSwitchPhoneDevice);
    }

    private void handleSupportMultiCall(boolean isSupportMultiCall) {
        AaLog.info(TAG, "isSupportMultiCall: {}", isSupportMultiCall);
        PhoneStateManager.getInstance().setScreenLocked(isSupportMultiCall);
    }

    private void handleAudioDefaultPhone(boolean defaultPhone) {
        AaLog.info(TAG, "isAudioDefaultPhone: {}", defaultPhone);
        PhoneStateManager.getInstance().setFreeForm(defaultPhone);
    }

    private void handleCallSelectedAuto(boolean callSelectedAuto) {
        AaLog.info(TAG, "handleCallSelectedAuto: {}", callSelectedAuto);
        PhoneStateManager.getInstance().setKeyguardShown(callSelectedAuto);
    }

    private void handleMultiScreenOsd(boolean supported) {
        AaLog.info(TAG, "handleMultiScreenOsd: {}", supported);
        Environment.setInMultiWindow(supported);
    }

    /**
     * Lets each enum constant receive the concrete handler and call its private setters. process
     * returns false for any other EventHandler subclass, so these constants act only on an
     * AbilityEventHandler.
     */
    private interface EventProcess extends EventHandler.EventProcessor {
        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            if (handler instanceof AbilityEventHandler) {
                return handleAbilityEvent((AbilityEventHandler) handler, event);
            }
            return false;
        }

        boolean handleAbilityEvent(AbilityEventHandler handler, AaEvent event);
    }

    public enum TriggerEventType implements EventHandler.TriggerMessage, EventProcess {
        MSG_FLAG_SUPPORT_SWITCH_PHONE_DEVICE(1) {
            @Override
            public boolean handleAbilityEvent(AbilityEventHandler handler, AaEvent event) {
                // Only this constant takes a String payload. Boolean.parseBoolean yields true only
                // for "true" in any letter case, so "yes" or "1" become false. A Boolean payload
                // fails the check and returns false.
                if (handler == null || event == null || !(event.getPayload() instanceof String)) {
                    return false;
                }

                boolean isSupportedSwitchPhoneDevice = Boolean.parseBoolean((String) event.getPayload());
                handler.handleSwitchPhoneDevice(isSupportedSwitchPhoneDevice);
                return true;
            }
        },
        MSG_FLAG_SUPPORT_MULTI_CALL(2) {
            @Override
            public boolean handleAbilityEvent(AbilityEventHandler handler, AaEvent event) {
                // The other four constants need a Boolean payload; a String such as "true" fails
                // the instanceof check, and the event is reported as not handled. The instanceof
                // test also excludes null, so the unboxing below cannot throw.
                if (handler == null || event == null || !(event.getPayload() instanceof Boolean)) {
                    return false;
                }

                boolean isSupportedMultiCall = (boolean) event.getPayload();
                handler.handleSupportMultiCall(isSupportedMultiCall);
                return true;
            }
        },
        MSG_FLAG_AUDIO_DEFAULT_PHONE(3) {
            @Override
            public boolean handleAbilityEvent(AbilityEventHandler handler, AaEvent event) {
                if (handler == null || event == null || !(event.getPayload() instanceof Boolean)) {
                    return false;
                }

                boolean isAudioDefaultPhone = (boolean) event.getPayload();
                handler.handleAudioDefaultPhone(isAudioDefaultPhone);
                return true;
            }
        },
        MSG_FLAG_CALL_SELECTED_AUTO(4) {
            @Override
            public boolean handleAbilityEvent(AbilityEventHandler handler, AaEvent event) {
                if (handler == null || event == null || !(event.getPayload() instanceof Boolean)) {
                    return false;
                }

                boolean isCallSelectedAuto = (boolean) event.getPayload();
                handler.handleCallSelectedAuto(isCallSelectedAuto);
                return true;
            }
        },
        MSG_FLAG_OSD_SUPPORTED(5) {
            @Override
            public boolean handleAbilityEvent(AbilityEventHandler handler, AaEvent event) {
                if (handler == null || event == null || !(event.getPayload() instanceof Boolean)) {
                    return false;
                }

                boolean isMultiScreenOsdSupported = (boolean) event.getPayload();
                handler.handleMultiScreenOsd(isMultiScreenOsdSupported);
                return true;
            }
        },
        ;
        /**
         * Key in the handler's trigger table. Codes must be unique within this enum, because
         * registration keeps only the later of two equal codes.
         */
        private int messageCode;

        TriggerEventType(int messageCode) {
            this.messageCode = messageCode;
        }

        @Override
        public int getMessageType() {
            return messageCode;
        }

        /**
         * Returns the ability handler id, 14, not a time value. EventBusManager.dispatchEvent
         * passes getDelay to findHandler, so every one of these events is routed to the handler
         * stored under 14.
         */
        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_ABILITY.getId();
        }
    }
}
