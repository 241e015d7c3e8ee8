/*
 * Turns input-method events into text or key input forwarded through OnehopSdkAdapter. The enum
 * acts as the command table passed to the EventHandler base class, and handleEvent hands routing
 * to that base class's dispatchEvent. The EventProcess interface narrows the generic handler to
 * this class, so each enum constant can call buildContentJson. Both text commands wrap the String
 * payload in a JSON object with a numeric type (0 for a message, 1 for a letter) before sending
 * it, while the key command passes the event's key event through unchanged.
 */
package com.hihonor.associateassistant.manager.event.inputmethod;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for input event.
 */
public class InputMethodEventHandler extends EventHandler implements EventHandlerInterface {
    private static final String TAG = "InputMethodEventHandler";

    /**
     * Message type id
     */
    public enum CommandEventType implements CommandMessage, EventProcess {
        /**
         * Rejects a missing handler or event, or a payload that is not a String, so
         * buildContentJson never receives null content.
         */
        MSG_FLAG_INPUTMETHOD_SEND_MESSAGE(1) {
            @Override
            public boolean process(InputMethodEventHandler handler, AaEvent event) {
                if ((handler == null) || (event == null) || !(event.getPayload() instanceof String)) {
                    return false;
                }
                String contentJson = handler.buildContentJson((String) event.getPayload(), 0);
                OnehopSdkAdapter.getInstance().sendInputText(contentJson);
                return true;
            }
        },

        /**
         * Message ids are chained from the previous constant, giving 1 for send-message, 2 for
         * send-letter and 3 for send-keycode.
         */
        MSG_FLAG_INPUTMETHOD_SEND_LETTER(MSG_FLAG_INPUTMETHOD_SEND_MESSAGE.getMessageType() + 1) {
            @Override
            public boolean process(InputMethodEventHandler handler, AaEvent event) {
                if ((handler == null) || (event == null) || !(event.getPayload() instanceof String)) {
                    return false;
                }
                // Type 1 marks a letter; for example, payload "a" becomes a JSON object with
                // content "a" and type 1.
                String contentJson = handler.buildContentJson((String) event.getPayload(), 1);
                OnehopSdkAdapter.getInstance().sendInputText(contentJson);
                return true;
            }
        },

        MSG_FLAG_INPUTMETHOD_SEND_KEYCODE(MSG_FLAG_INPUTMETHOD_SEND_LETTER.getMessageType() + 1) {
            @Override
            public boolean process(InputMethodEventHandler handler, AaEvent event) {
                // Only the event is checked here because this branch never uses the handler or
                // buildContentJson.
                if (event == null) {
                    return false;
                }
                OnehopSdkAdapter.getInstance().sendKeyEvent(event.getKeyEvent());
                return true;
            }
        };

        private int commandId;

        CommandEventType(int id) {
            this.commandId = id;
        }

        @Override
        public int getMessageType() {
            return commandId;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_INPUTMETHOD.getId();
        }
    }

    /**
     * Constructor of InputMethodEventHandler
     * @param eventBusUtil EventBusUtil
     */
    public InputMethodEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        // The enum values become the command table that dispatchEvent matches incoming events
        // against.
        super(eventBusUtil, CommandEventType.values(), null);
    }

    @Override
    public boolean handleEvent(AaEvent event) {
        return super.dispatchEvent(event);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
    }

    /**
     * Returns an empty string if JSONObject.put throws, and the size log still runs afterwards.
     * Callers reject null payloads, so content.length() is never called on null.
     */
    private String buildContentJson(String content, int type) {
        String ret = "";
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            jsonObject.put("type", type);
            ret = jsonObject.toString();
        } catch (JSONException e) {
            AaLog.error(TAG, "callBackPhone fail," + e.getMessage());
        }
        AaLog.info(TAG, "input content size {}, type is {}", content.length(), type);
        return ret;
    }

    /**
     * Handle command
     */
    private interface EventProcess extends EventProcessor {
        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            // A handler of any other type is refused with false rather than cast.
            if (handler instanceof InputMethodEventHandler) {
                return process((InputMethodEventHandler) handler, event);
            }
            return false;
        }

        /**
         * Process event with this method.
         * @param handler InputMethodEventHandler
         * @param event AaEvent
         * @return Process result
         */
        boolean process(InputMethodEventHandler handler, AaEvent event);
    }
}
