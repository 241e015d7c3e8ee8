/*
 * Holds a device screen-lock status and a time for reporting. The constructor is package-private,
 * so callers go through the nested builder: they chain screenLockedStatus and time, then call
 * build, which copies both values into a new entry. toBdReportStr then serializes the entry with
 * Gson into JSON keyed by the field names.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

/**
 * 设备锁屏状态实体
 *
 */
public class ScreenStatusReportEntry implements ReportEntry {

    private byte screenLockedStatus;

    private long time;

    ScreenStatusReportEntry(byte screenLockedStatus, long time) {
        this.screenLockedStatus = screenLockedStatus;
        this.time = time;
    }

    public static ScreenStatusReportEntryBuilder builder() {
        return new ScreenStatusReportEntryBuilder();
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson reads the two instance fields by reflection, so renaming them changes the reported
        // JSON keys.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    public static class ScreenStatusReportEntryBuilder {
        private byte screenLockedStatus;

        private long time;

        ScreenStatusReportEntryBuilder() {

        }

        public ScreenStatusReportEntry build() {
            return new ScreenStatusReportEntry(this.screenLockedStatus, this.time);
        }

        public ScreenStatusReportEntryBuilder screenLockedStatus(byte screenLockedStatus) {
            this.screenLockedStatus = screenLockedStatus;
            return this;
        }

        public ScreenStatusReportEntryBuilder time(long time) {
            this.time = time;
            return this;
        }

        @Override
        public String toString() {
            return "ScreenStatusReportEntry.ScreenStatusReportEntryBuilder(screenLockedStatus="
                    + this.screenLockedStatus + ", time=" + this.time + ")";
        }
    }
}
