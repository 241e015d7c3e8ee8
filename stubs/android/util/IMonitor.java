/*
 * Stand-in for the device framework's fault (DFT) monitor (outside code), reached by reflection.
 * The device's fault service is not rebuilt: sent events are kept for the program's runner to
 * read, as HiViewEx keeps its reports.
 */
package android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IMonitor {
    private static final List<EventStream> SENT = new ArrayList<>();

    private IMonitor() {
    }

    /** One fault event: its id and the params set on it. */
    public static final class EventStream {
        private final int eventId;
        private final Map<Short, Object> params = new HashMap<>();

        EventStream(int eventId) {
            this.eventId = eventId;
        }

        public EventStream setParam(short key, int value) {
            params.put(key, value);
            return this;
        }

        public EventStream setParam(short key, String value) {
            params.put(key, value);
            return this;
        }

        public int getEventId() {
            return eventId;
        }

        public Map<Short, Object> getParams() {
            return params;
        }
    }

    public static EventStream openEventStream(int eventId) {
        return new EventStream(eventId);
    }

    public static synchronized boolean sendEvent(EventStream stream) {
        return stream != null && SENT.add(stream);
    }

    /** Nothing is held open here. */
    public static void closeEventStream(EventStream stream) {
    }

    public static synchronized List<EventStream> getSentEvents() {
        return new ArrayList<>(SENT);
    }
}
