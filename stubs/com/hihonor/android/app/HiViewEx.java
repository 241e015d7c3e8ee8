/*
 * Stand-in for the Honor framework's JSON event reporter (outside code). The device's report
 * service is not rebuilt: reported events are kept for the program's runner to read.
 */
package com.hihonor.android.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class HiViewEx {
    private static final List<HiEventEx> REPORTED = new ArrayList<>();

    private HiViewEx() {
    }

    /** One event with its JSON content and the reporting app's package. */
    public static final class HiEventEx {
        private final int eventId;
        private final String json;
        private String packageName;

        HiEventEx(int eventId, String json) {
            this.eventId = eventId;
            this.json = json;
        }

        public HiEventEx putAppInfo(Context context) {
            packageName = context == null ? null : context.getPackageName();
            return this;
        }

        public int getEventId() {
            return eventId;
        }

        public String getJson() {
            return json;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static HiEventEx byJson(int eventId, String json) {
        return new HiEventEx(eventId, json);
    }

    public static synchronized void report(HiEventEx event) {
        if (event != null) {
            REPORTED.add(event);
        }
    }

    public static synchronized List<HiEventEx> getReportedEvents() {
        return new ArrayList<>(REPORTED);
    }
}
