/*
 * Report entry recording a camera, an integer action, an application name and a time. Values are
 * staged in the builder, handed by build() to the package-private constructor, and serialized to
 * JSON by Gson using the field names as keys.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class CameraChangeReportEntry implements ReportEntry {
    private String camera;
    private int action;
    private String application;
    private long time;

    CameraChangeReportEntry(String camera, int action, String application, long time) {
        this.camera = camera;
        this.action = action;
        this.application = application;
        this.time = time;
    }

    public static CameraChangeReportEntryBuilder builder() {
        return new CameraChangeReportEntryBuilder();
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson's defaults leave a null camera or application out of the JSON, while action and
        // time always appear, as 0 when never set. For example camera "back", action 1, no
        // application and no time give {"camera":"back","action":1,"time":0}.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    public static class CameraChangeReportEntryBuilder {
        private String camera;
        private int action;
        private String application;
        private long time;

        CameraChangeReportEntryBuilder() {
        }

        public CameraChangeReportEntryBuilder action(int action) {
            this.action = action;
            return this;
        }

        public CameraChangeReportEntryBuilder application(String application) {
            this.application = application;
            return this;
        }

        public CameraChangeReportEntry build() {
            return new CameraChangeReportEntry(this.camera, this.action, this.application, this.time);
        }

        public CameraChangeReportEntryBuilder camera(String camera) {
            this.camera = camera;
            return this;
        }

        public CameraChangeReportEntryBuilder time(long time) {
            this.time = time;
            return this;
        }

        @Override
        public String toString() {
            return "CameraChangeReportEntry.CameraChangeReportEntryBuilder(camera=" + this.camera + ", action=" + this.action + ", application=" + this.application + ", time=" + this.time + ")";
        }
    }
}
