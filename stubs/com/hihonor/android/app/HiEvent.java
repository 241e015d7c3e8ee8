/*
 * Stand-in for the Honor framework's HiView event (outside code): an event id and its
 * parameters, reported through HiView.
 */
package com.hihonor.android.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiEvent {
    private final int eventId;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public HiEvent(int eventId) {
        this.eventId = eventId;
    }

    public HiEvent putInt(String key, int value) {
        params.put(key, value);
        return this;
    }

    public HiEvent putString(String key, String value) {
        params.put(key, value);
        return this;
    }

    public int getEventId() {
        return eventId;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
