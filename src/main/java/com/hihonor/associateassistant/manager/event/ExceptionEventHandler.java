/*
 * Handles the single trigger event routed by the exception handler id. When the channel is not
 * switching, it posts an exit-and-notify UI message, which the bus delivers to the UI handler. No
 * command messages are registered. The trigger reports success whether or not it sends anything.
 */
package com.hihonor.associateassistant.manager.event;

import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;

public class ExceptionEventHandler extends EventHandler implements EventHandlerInterface {

    public ExceptionEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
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
        return super.dispatchEvent(event);
    }

    private interface EventProcess extends EventHandler.EventProcessor {
        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            if (handler instanceof ExceptionEventHandler) {
                return handleExceptionEvent((ExceptionEventHandler) handler, event);
            }
            return false;
        }

        boolean handleExceptionEvent(ExceptionEventHandler handler, AaEvent event);
    }

    public enum TriggerEventType implements EventHandler.TriggerMessage, EventProcess {
        MSG_FLAG_MSDP_DISCONNECTED(1) {
            @Override
            public boolean handleExceptionEvent(ExceptionEventHandler handler, AaEvent event) {
                // During a channel switch the disconnect is ignored, yet true is still returned,
                // so the bus logs no failure.
                if (!ChannelSwitchState.isSwitching()) {
                    // wrap makes getDelay return the UI-trigger id, so sendEvent posts this to
                    // uiHandler with what set to the UiMessage code.
                    handler.eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
                }
                return true;
            }
        },
        ;
        private int messageCode;

        TriggerEventType(int messageCode) {
            this.messageCode = messageCode;
        }

        @Override
        public int getMessageType() {
            return messageCode;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_EXCEPTION.getId();
        }
    }
}
