/*
 * Report entry holding an action string and a time, staged in its builder and serialized to JSON
 * by Gson with keys action and time.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class AppPreConnectEntry implements ReportEntry {
    private String action;
    private long time;

    AppPreConnectEntry(String action, long time) {
        this.action = action;
        this.time = time;
    }

    public static AppPreConnectEntryBuilder builder() {
        return new AppPreConnectEntryBuilder();
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson writes each non-static field and leaves out a null action. toJson returns a string
        // for this object, so the Optional is present.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    public static class AppPreConnectEntryBuilder {
        private String action;
        private long time;

        AppPreConnectEntryBuilder() {
        }

        public AppPreConnectEntryBuilder action(String action) {
            this.action = action;
            return this;
        }

        /**
         * Builder fields that were never set pass through as null and 0.
         */
        public AppPreConnectEntry build() {
            return new AppPreConnectEntry(this.action, this.time);
        }

        public AppPreConnectEntryBuilder time(long time) {
            this.time = time;
            return this;
        }

        @Override
        public String toString() {
            return "AppPreConnectEntry.AppPreConnectEntryBuilder(action=" + this.action + ", time=" + this.time + ")";
        }
    }

    public enum ActionEnum {
        START,
        CANCEL
    }
}
