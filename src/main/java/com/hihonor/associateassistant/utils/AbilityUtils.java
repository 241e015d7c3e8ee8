/*
 * Holds a fixed table from ability key names to trigger event types defined in
 * AbilityEventHandler, so a caller can turn a string key into its MessageType.
 */
package com.hihonor.associateassistant.utils;

import com.hihonor.associateassistant.manager.event.AbilityEventHandler;

import java.util.HashMap;
import java.util.Map;

public class AbilityUtils {
    /**
     * Built once through an anonymous HashMap subclass; getMessageTypeMap hands out this same
     * mutable map, so a caller's changes are seen by every later caller, and an unknown key gives
     * null.
     */
    private static Map<String, MessageType> messageTypeMap = new HashMap<String, MessageType>() {
        {
            put("multiCall", AbilityEventHandler.TriggerEventType.MSG_FLAG_SUPPORT_MULTI_CALL);
            put("audioDefaultPhone",
                    AbilityEventHandler.TriggerEventType.MSG_FLAG_AUDIO_DEFAULT_PHONE);
            put("callSelectedAuto",
                    AbilityEventHandler.TriggerEventType.MSG_FLAG_CALL_SELECTED_AUTO);
        }
    };

    private AbilityUtils() {
    }

    /**
     * returns messageType map
     * @return messageType
     */
    public static Map<String, MessageType> getMessageTypeMap() {
        return messageTypeMap;
    }
}
