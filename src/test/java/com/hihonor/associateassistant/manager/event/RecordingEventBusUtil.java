/*
 * Records every event passed to sendEvent in the public events list, in call order, instead of
 * dispatching it, so a test can read back what a view posted.
 */
package com.hihonor.associateassistant.manager.event;

import com.hihonor.associateassistant.model.AaEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: an event bus util that keeps the events a view posts instead of dispatching them.
 */
public class RecordingEventBusUtil extends EventBusManager.EventBusUtil {
    /**
     * A plain unsynchronized list that a test reads directly.
     */
    public final List<AaEvent> events = new ArrayList<>();

    public RecordingEventBusUtil() {
        super(null);
    }

    @Override
    public void sendEvent(AaEvent aaEvent) {
        events.add(aaEvent);
    }
}
