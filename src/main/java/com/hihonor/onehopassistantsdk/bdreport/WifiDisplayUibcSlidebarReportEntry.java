/*
 * Holds four integer counters for slidebar actions (back to home, switch window, global
 * annotation, disconnect) and turns them into a JSON report string through the ReportEntry
 * contract. Callers fill the counters with the setters and then call toBdReportStr. equals,
 * hashCode and toString all read the same four values through the getters, so a new counter has to
 * be added to each of them.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

/**
 * slidebar report entry
 */
public class WifiDisplayUibcSlidebarReportEntry implements ReportEntry {
    private static final String TAG = WifiDisplayUibcSlidebarReportEntry.class.getSimpleName();

    /**
     * back to home usage
     */
    private int backToHome;

    /**
     * switch window usage
     */
    private int switchWindow;

    /**
     * global annotation usage
     */
    private int globalAnnotation;

    /**
     * disconnect usage
     */
    private int disconnect;

    public int getBackToHome() {
        return backToHome;
    }

    public void setBackToHome(int backToHome) {
        this.backToHome = backToHome;
    }

    public int getSwitchWindow() {
        return switchWindow;
    }

    public void setSwitchWindow(int switchWindow) {
        this.switchWindow = switchWindow;
    }

    public int getGlobalAnnotation() {
        return globalAnnotation;
    }

    public void setGlobalAnnotation(int globalAnnotation) {
        this.globalAnnotation = globalAnnotation;
    }

    public int getDisconnect() {
        return disconnect;
    }

    public void setDisconnect(int disconnect) {
        this.disconnect = disconnect;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson writes the instance fields by name and leaves out the static TAG, so the result is
        // an object with the four counter keys. toJson returns a string for a non-null object, so
        // the Optional is present in practice.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    @Override
    @SuppressWarnings("checkstyle:DeclarationOrder")
    public boolean equals(Object input) {
        if (input == this) {
            return true;
        }
        if (!(input instanceof WifiDisplayUibcSlidebarReportEntry)) {
            return false;
        }
        WifiDisplayUibcSlidebarReportEntry other = (WifiDisplayUibcSlidebarReportEntry) input;
        // Calling canEqual on the other object keeps equality symmetric if a subclass overrides
        // canEqual to accept only its own type.
        if (!other.canEqual(this)) {
            return false;
        }
        if (getBackToHome() != other.getBackToHome()) {
            return false;
        }
        if (getSwitchWindow() != other.getSwitchWindow()) {
            return false;
        }
        if (getGlobalAnnotation() != other.getGlobalAnnotation()) {
            return false;
        }
        return getDisconnect() == other.getDisconnect();
    }

    protected boolean canEqual(Object other) {
        return other instanceof WifiDisplayUibcSlidebarReportEntry;
    }

    @Override
    @SuppressWarnings("checkstyle:DeclarationOrder")
    public int hashCode() {
        int result = 1;
        // Each step multiplies by 59 and adds the next counter. With backToHome 1 and the rest 0,
        // the result goes 60, 3540, 208860, 12322740; int overflow simply wraps.
        result = (result * 59) + getBackToHome();
        result = (result * 59) + getSwitchWindow();
        result = (result * 59) + getGlobalAnnotation();
        result = (result * 59) + getDisconnect();
        return result;
    }

    @Override
    public String toString() {
        return "WifiDisplayUibcSlidebarReportEntry(backToHome=" + getBackToHome()
            + ", switchWindow=" + getSwitchWindow()
            + ", globalAnnotation=" + getGlobalAnnotation()
            + ", disconnect=" + getDisconnect()
            + ")";
    }
}
