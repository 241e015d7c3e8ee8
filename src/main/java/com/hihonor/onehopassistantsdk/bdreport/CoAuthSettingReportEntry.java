/*
 * Report entry holding one byte on-status, set through its setter, serialized by Gson as
 * {"settingOnStatus":n}, and compared by value.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class CoAuthSettingReportEntry implements ReportEntry {

    private byte settingOnStatus;

    public void setSettingOnStatus(byte settingOnStatus) {
        this.settingOnStatus = settingOnStatus;
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }


    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CoAuthSettingReportEntry)) return false;
        final CoAuthSettingReportEntry other = (CoAuthSettingReportEntry) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.getSettingOnStatus() != other.getSettingOnStatus()) return false;
        return true;
    }

    /**
     * equals needs both sides to accept each other through canEqual, so a subclass overriding it
     * does not compare equal to this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CoAuthSettingReportEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Status 1 hashes to 1*59+1 = 60; status 0 hashes to 59.
        result = result * PRIME + this.getSettingOnStatus();
        return result;
    }

    @Override
    public String toString() {
        return "CoAuthSettingReportEntry(settingOnStatus=" + this.getSettingOnStatus() + ")";
    }

    public byte getSettingOnStatus() {
        return this.settingOnStatus;
    }

}
