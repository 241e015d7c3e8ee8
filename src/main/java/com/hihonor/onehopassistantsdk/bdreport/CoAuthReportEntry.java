/*
 * Report entry with a type string, a byte success value and a long consuming time. Each is set
 * through its own setter, the whole entry is serialized to JSON by Gson, and equals and hashCode
 * compare all three fields.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class CoAuthReportEntry implements ReportEntry {

    private String coAuthType;
    private byte success;
    private long consumingTime;

    public void setCoAuthType(String coAuthType) {
        this.coAuthType = coAuthType;
    }

    public void setSuccess(byte success) {
        this.success = success;
    }

    public void setConsumingTime(long consumingTime) {
        this.consumingTime = consumingTime;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // A null coAuthType is omitted from the JSON; success and consumingTime always appear.
        return Optional.ofNullable(new Gson().toJson(this));
    }


    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CoAuthReportEntry)) return false;
        final CoAuthReportEntry other = (CoAuthReportEntry) o;
        if (!other.canEqual((Object) this)) return false;
        // Primitive fields are compared first and the nullable type string last, with two nulls
        // counting as equal.
        if (this.getSuccess() != other.getSuccess()) return false;
        if (this.getConsumingTime() != other.getConsumingTime()) return false;
        final Object this$coAuthType = this.getCoAuthType();
        final Object other$coAuthType = other.getCoAuthType();
        if (this$coAuthType == null ? other$coAuthType != null : !this$coAuthType.equals(other$coAuthType))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CoAuthReportEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getSuccess();
        final long $consumingTime = this.getConsumingTime();
        // Folds the long into an int by XORing its high and low halves, and a null type adds 43.
        // With success 1, consumingTime 5 and a null type: ((1*59+1)*59+5)*59+43 = 209198.
        result = result * PRIME + (int) ($consumingTime >>> 32 ^ $consumingTime);
        final Object $coAuthType = this.getCoAuthType();
        result = result * PRIME + ($coAuthType == null ? 43 : $coAuthType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CoAuthReportEntry(coAuthType=" + this.getCoAuthType() + ", success=" + this.getSuccess() + ", consumingTime=" + this.getConsumingTime() + ")";
    }

    public String getCoAuthType() {
        return this.coAuthType;
    }

    public byte getSuccess() {
        return this.success;
    }

    public long getConsumingTime() {
        return this.consumingTime;
    }


}
