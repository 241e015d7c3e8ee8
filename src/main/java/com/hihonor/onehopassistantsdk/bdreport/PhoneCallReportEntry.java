/*
 * Records a single phone-call event as an event-type string plus a timestamp, and serializes it to
 * JSON through toBdReportStr. CallEventEnum names the events, including which device answered,
 * hung up or dialled, but the entry stores the type as a String. Equality and hashing use both
 * fields.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class PhoneCallReportEntry implements ReportEntry {

    public enum CallEventEnum {
        CALLIN,
        REJECT,
        CALL_MUTE,
        CALL_UNMUTE,
        CALL_TIME,
        HANG_UP_BY_PAD,
        HANG_UP_BY_PHONE,
        ANSWER_BY_PAD,
        ANSWER_BY_PHONE,
        CALL_OUT_BY_PAD,
        CALL_OUT_BY_PHONE
    }

    /**
     * Accepts any text; nothing here checks it against the CallEventEnum names.
     */
    private String callEventType;

    private long time;

	@Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PhoneCallReportEntry)) {
            return false;
        }
        final PhoneCallReportEntry other = (PhoneCallReportEntry) o;
        // The reverse canEqual check keeps equals symmetric if a subclass overrides canEqual.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        if (this.getTime() != other.getTime()) {
            return false;
        }
        final Object this$callEventType = this.getCallEventType();
        final Object other$callEventType = other.getCallEventType();
        // Two null event types count as equal, while a null and a non-null never do.
        if (this$callEventType == null) {
            if (other$callEventType != null) {
                return false;
            }
        } else if (!this$callEventType.equals(other$callEventType)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PhoneCallReportEntry;
    }

    @Override
    public int hashCode() {
        // For an untouched entry, with time 0 and a null type, the result is (1*59+0)*59+43 =
        // 3524.
        final int PRIME = 59;
        int result = 1;
        final long $time = this.getTime();
        // Folds the long into an int by XOR-ing its high and low 32 bits.
        result = result * PRIME + (int) ($time >>> 32 ^ $time);
        final Object $callEventType = this.getCallEventType();
        result = result * PRIME + (($callEventType == null) ? 43 : $callEventType.hashCode());
        return result;
    }

    public String getCallEventType() {
        return this.callEventType;
    }

    public long getTime() {
        return this.time;
    }

    public void setCallEventType(final String callEventType) {
        this.callEventType = callEventType;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "PhoneCallReportEntry(callEventType=" + this.getCallEventType() + ", time=" + this.getTime() + ")";
    }

	@Override
    public Optional<String> toBdReportStr() {
        // By default Gson omits a null callEventType, while time always appears, as 0 if it was
        // never set.
        final Gson gson = new Gson();
        return Optional.ofNullable(gson.toJson(this));
    }
}
