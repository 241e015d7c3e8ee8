/*
 * Stand-in for the Honor framework's HiView event reporter (outside code). The device's report
 * service is not rebuilt: reported events are kept for the program's runner to read.
 */
package com.hihonor.android.app;

import java.util.ArrayList;
import java.util.List;

public final class HiView {
    private static final List<HiEvent> REPORTED = new ArrayList<>();

    private HiView() {
    }

    public static synchronized void report(HiEvent event) {
        if (event != null) {
            REPORTED.add(event);
        }
    }

    public static synchronized List<HiEvent> getReportedEvents() {
        return new ArrayList<>(REPORTED);
    }
}
