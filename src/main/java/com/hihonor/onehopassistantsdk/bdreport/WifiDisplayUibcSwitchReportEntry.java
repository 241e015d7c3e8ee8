/*
 * Wraps one integer switch state as a report entry. toBdReportStr serializes it to JSON with Gson,
 * and equals, hashCode and toString compare, hash or print only that single value.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

/**
 * uibc switch report entry
 */
public class WifiDisplayUibcSwitchReportEntry implements ReportEntry {
    private static final String TAG = WifiDisplayUibcSwitchReportEntry.class.getSimpleName();

    /**
     * uibc switch state
     */
    private int uibcSwitchState;

    public int getUibcSwitchState() {
        return uibcSwitchState;
    }

    public void setUibcSwitchState(int uibcSwitchState) {
        this.uibcSwitchState = uibcSwitchState;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson writes only the instance field, so a state of 1 serializes as
        // {"uibcSwitchState":1}. The static TAG is skipped.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    @Override
    @SuppressWarnings("checkstyle:DeclarationOrder")
    public boolean equals(Object input) {
        if (input == this) {
            return true;
        }
        if (!(input instanceof WifiDisplayUibcSwitchReportEntry)) {
            return false;
        }
        WifiDisplayUibcSwitchReportEntry other = (WifiDisplayUibcSwitchReportEntry) input;
        // Calling canEqual on the other object keeps equals symmetric when a subclass narrows
        // canEqual to its own type.
        if (!other.canEqual(this)) {
            return false;
        }
        return getUibcSwitchState() == other.getUibcSwitchState();
    }

    protected boolean canEqual(Object other) {
        return other instanceof WifiDisplayUibcSwitchReportEntry;
    }

    @Override
    @SuppressWarnings("checkstyle:DeclarationOrder")
    public int hashCode() {
        int result = 1;
        // With a state of 2 the hash is 1 * 59 + 2 = 61, so equal states always give equal hashes.
        result = (result * 59) + getUibcSwitchState();
        return result;
    }

    @Override
    public String toString() {
        return "WifiDisplayUibcSwitchReportEntry(uibcSwitchState=" + getUibcSwitchState() + ")";
    }
}
