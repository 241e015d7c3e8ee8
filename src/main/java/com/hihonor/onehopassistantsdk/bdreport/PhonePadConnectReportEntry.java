/*
 * Collects the outcome of one phone-to-pad connection: how it was made, whether it succeeded or
 * why it failed, its timing, and the local and remote device types. toBdReportStr serializes it to
 * JSON. The class also exposes public constants, namely five numeric code heads spaced 1,000,000
 * apart from 100000000 to 104000000 and a default remote type string; because they are static,
 * none of them appear in the JSON. Equality and hashing compare all nine instance fields,
 * comparing numbers directly and Strings null-safely. ConnectTypeEnum pairs connection methods
 * with numbers, while the connectType field itself is a plain String.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class PhonePadConnectReportEntry implements ReportEntry {
    /**
     * Static like the code heads, so Gson excludes it from the report.
     */
    private static final String TAG = "PhonePadConnectReportEntry";

    /**
     * AA 代码头.
     */
    public static final int HEAD_CODE_AA = 102000000;

    /**
     * P2P 代码头.
     */
    public final static int HEAD_CODE_P2P = 100000000;

    /**
     * P2P Conflict 代码头.
     */
    public final static int HEAD_CODE_P2P_CONFLICT = 101000000;

    /**
     * Session 代码头.
     */
    public final static int HEAD_CODE_SESSION = 103000000;

    /**
     * DMSDP 代码头.
     */
    public final static int HEAD_CODE_DMSDP = 104000000;

    /**
     * 默认的remote type值.
     */
    public final static String DEFAULT_REMOTE_TYPE = "Phone";

    /**
     * 连接方式.
     * NFC = 1, HiPlay = 2, HiPlayButton = 3;
     */
    public enum ConnectTypeEnum {
        /**
         * 未知类型.
         */
        UNKNOWN(-1),
        /**
         * NFC = 1.
         */
        NFC(1),
        /**
         * HiPlay = 2.
         */
        HIPLAY(2),
        /**
         * HiPlayButton = 3.
         */
        HIPLAYBUTTON(3);

        ConnectTypeEnum(int code) {
        }
    }

    private String connectType;

    /**
     * Held as an int rather than a boolean, so the JSON shows a number; nothing here limits it to
     * 0 or 1.
     */
    private int isAsync;

    /**
     * Stored exactly as given, and reads 0 if setFailReason is never called.
     */
    private int failReason;

    private long startTime;

    private long endTime;

    /**
     * Kept independently of startTime and endTime; nothing here computes it from them.
     */
    private long consumeTime;

    private int result;

    private String localDeviceType;

    /**
     * Starts as null rather than DEFAULT_REMOTE_TYPE, and a null value is left out of Gson's
     * default JSON output.
     */
    private String remoteDeviceType;

	@Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PhonePadConnectReportEntry)) {
            return false;
        }
        final PhonePadConnectReportEntry other = (PhonePadConnectReportEntry) o;
        // The reverse canEqual check keeps equals symmetric when a subclass overrides canEqual.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        // The six numeric fields are checked first because they are cheap, and the three
        // null-aware String comparisons come after them.
        if (this.getIsAsync() != other.getIsAsync()) {
            return false;
        }
        if (this.getFailReason() != other.getFailReason()) {
            return false;
        }
        if (this.getStartTime() != other.getStartTime()) {
            return false;
        }
        if (this.getEndTime() != other.getEndTime()) {
            return false;
        }
        if (this.getConsumeTime() != other.getConsumeTime()) {
            return false;
        }
        if (this.getResult() != other.getResult()) {
            return false;
        }
        final Object this$connectType = this.getConnectType();
        final Object other$connectType = other.getConnectType();
        // Two null strings are equal, while a null and a non-null are not; localDeviceType and
        // remoteDeviceType follow the same rule.
        if (this$connectType == null) {
            if (other$connectType != null) {
                return false;
            }
        } else if (!this$connectType.equals(other$connectType)) {
            return false;
        }
        final Object this$localDeviceType = this.getLocalDeviceType();
        final Object other$localDeviceType = other.getLocalDeviceType();
        if (this$localDeviceType == null) {
            if (other$localDeviceType != null) {
                return false;
            }
        } else if (!this$localDeviceType.equals(other$localDeviceType)) {
            return false;
        }
        final Object this$remoteDeviceType = this.getRemoteDeviceType();
        final Object other$remoteDeviceType = other.getRemoteDeviceType();
        if (this$remoteDeviceType == null) {
            if (other$remoteDeviceType != null) {
                return false;
            }
        } else if (!this$remoteDeviceType.equals(other$remoteDeviceType)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PhonePadConnectReportEntry;
    }

    @Override
    public int hashCode() {
        // Uses the same order as equals, multiplying by 59 and then adding each field's hash.
        // Since 59 to the sixth power already exceeds Integer.MAX_VALUE, the running value wraps
        // around, which changes only the number and not agreement with equals.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getIsAsync();
        result = result * PRIME + this.getFailReason();
        final long $startTime = this.getStartTime();
        // XOR-ing the high and low halves turns each long into 32 bits; for example, 0x100000002
        // becomes 3.
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final long $endTime = this.getEndTime();
        result = result * PRIME + (int) ($endTime >>> 32 ^ $endTime);
        final long $consumeTime = this.getConsumeTime();
        result = result * PRIME + (int) ($consumeTime >>> 32 ^ $consumeTime);
        result = result * PRIME + this.getResult();
        final Object $connectType = this.getConnectType();
        // A null String adds 43, so two entries that are equal with null fields still produce the
        // same hash.
        result = result * PRIME + (($connectType == null) ? 43 : $connectType.hashCode());
        final Object $localDeviceType = this.getLocalDeviceType();
        result = result * PRIME + (($localDeviceType == null) ? 43 : $localDeviceType.hashCode());
        final Object $remoteDeviceType = this.getRemoteDeviceType();
        result = result * PRIME + (($remoteDeviceType == null) ? 43 : $remoteDeviceType.hashCode());
        return result;
    }

    public String getConnectType() {
        return this.connectType;
    }

    public int getIsAsync() {
        return this.isAsync;
    }

    public int getFailReason() {
        return this.failReason;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getConsumeTime() {
        return this.consumeTime;
    }

    public int getResult() {
        return this.result;
    }

    public String getLocalDeviceType() {
        return this.localDeviceType;
    }

    public String getRemoteDeviceType() {
        return this.remoteDeviceType;
    }

    public void setConnectType(final String connectType) {
        this.connectType = connectType;
    }

    public void setIsAsync(final int isAsync) {
        this.isAsync = isAsync;
    }

    public void setFailReason(final int failReason) {
        this.failReason = failReason;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public void setConsumeTime(final long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setResult(final int result) {
        this.result = result;
    }

    public void setLocalDeviceType(final String localDeviceType) {
        this.localDeviceType = localDeviceType;
    }

    public void setRemoteDeviceType(final String remoteDeviceType) {
        this.remoteDeviceType = remoteDeviceType;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson writes every numeric field, zeros included, and by default skips any String field
        // that is still null.
        final Gson gson = new Gson();
        return Optional.ofNullable(gson.toJson(this));
    }

    @Override
    public String toString() {
        return "PhonePadConnectReportEntry(connectType=" + this.getConnectType() + ", isAsync=" + this.getIsAsync()
                + ", failReason=" + this.getFailReason() + ", startTime=" + this.getStartTime()
                + ", endTime=" + this.getEndTime() + ", consumeTime=" + this.getConsumeTime()
                + ", result=" + this.getResult() + ", localDeviceType=" + this.getLocalDeviceType()
                + ", remoteDeviceType=" + this.getRemoteDeviceType() + ")";
    }
}
