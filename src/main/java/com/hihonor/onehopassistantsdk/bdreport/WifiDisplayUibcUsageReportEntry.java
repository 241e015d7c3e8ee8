/*
 * Carries three integer usage counters for keyboard, touchpad and stylus input and reports them as
 * a JSON string through ReportEntry. Callers set the values one by one with the setters before
 * calling toBdReportStr. equals, hashCode and toString each read all three counters through the
 * getters, so a new counter must be added to each.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

/**
 * uibc usage report entry
 */
public class WifiDisplayUibcUsageReportEntry implements ReportEntry {
    private static final String TAG = WifiDisplayUibcSwitchReportEntry.class.getSimpleName();

    /**
     * keyboard usage
     */
    private int keyboardUsage;

    /**
     * touchpad usage
     */
    private int touchpadUsage;

    /**
     * stylus usage
     */
    private int stylusUsage;

    public int getKeyboardUsage() {
        return keyboardUsage;
    }

    public void setKeyboardUsage(int keyboardUsage) {
        this.keyboardUsage = keyboardUsage;
    }

    public int getTouchpadUsage() {
        return touchpadUsage;
    }

    public void setTouchpadUsage(int touchpadUsage) {
        this.touchpadUsage = touchpadUsage;
    }

    public int getStylusUsage() {
        return stylusUsage;
    }

    public void setStylusUsage(int stylusUsage) {
        this.stylusUsage = stylusUsage;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson emits the three instance fields by name and skips the static TAG. Zero counters are
        // still written, because Gson always serializes primitive fields.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    @Override
    @SuppressWarnings("checkstyle:DeclarationOrder")
    public boolean equals(Object input) {
        if (input == this) {
            return true;
        }
        if (!(input instanceof WifiDisplayUibcUsageReportEntry)) {
            return false;
        }
        WifiDisplayUibcUsageReportEntry other = (WifiDisplayUibcUsageReportEntry) input;
        // The other object's canEqual must also accept this instance, which keeps equality
        // symmetric for subclasses that override canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        if (getKeyboardUsage() != other.getKeyboardUsage()) {
            return false;
        }
        if (getTouchpadUsage() != other.getTouchpadUsage()) {
            return false;
        }
        return getStylusUsage() == other.getStylusUsage();
    }

    protected boolean canEqual(Object other) {
        return other instanceof WifiDisplayUibcUsageReportEntry;
    }

    @Override
    @SuppressWarnings("checkstyle:DeclarationOrder")
    public int hashCode() {
        int result = 1;
        // The hash folds in each counter with 59. Keyboard 1, touchpad 2 and stylus 3 give 60,
        // then 3542, then 208981.
        result = (result * 59) + getKeyboardUsage();
        result = (result * 59) + getTouchpadUsage();
        result = (result * 59) + getStylusUsage();
        return result;
    }

    @Override
    public String toString() {
        return "WifiDisplayUibcUsageReportEntry(keyboardUsage=" + getKeyboardUsage()
            + ", touchpadUsage=" + getTouchpadUsage()
            + ", stylusUsage=" + getStylusUsage()
            + ")";
    }
}
