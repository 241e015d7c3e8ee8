/*
 * Report entry with a single byte status, filled through its setter, serialized to JSON by Gson,
 * and compared by value through equals and hashCode.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class CoAuthAbilityReportEntry implements ReportEntry {


    private byte configuredStatus;

    public void setConfiguredStatus(byte configuredStatus) {
        this.configuredStatus = configuredStatus;
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CoAuthAbilityReportEntry)) return false;
        final CoAuthAbilityReportEntry other = (CoAuthAbilityReportEntry) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.getConfiguredStatus() != other.getConfiguredStatus()) return false;
        return true;
    }

    /**
     * A subclass that overrides canEqual can decline equality with this class, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CoAuthAbilityReportEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Status 3 hashes to 1*59+3 = 62. A negative byte such as -1 is sign-extended and gives
        // 58.
        result = result * PRIME + this.getConfiguredStatus();
        return result;
    }


    @Override
    public String toString() {
        return "CoAuthAbilityReportEntry(configuredStatus=" + this.getConfiguredStatus() + ")";
    }

    public byte getConfiguredStatus() {
        return this.configuredStatus;
    }

}
