/*
 * Holds the measurements of one PC-to-pad connection attempt as a mutable bean that callers fill
 * through setters and then turn into a JSON report string with toBdReportStr. Equality and hashing
 * cover all eight instance fields, so two entries with the same values behave as the same key in
 * maps and sets. The nested enums name connection channels and account relations, but the entry
 * stores connectType and accountType as plain Strings, so the JSON carries whatever text the
 * caller sets. AccountTypeEnum maps an integer code back to a constant and falls back to
 * ASYNC_ACCOUNT when no code matches.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;
import com.hihonor.onehopassistantsdk.OhLog;

import java.util.Optional;

/**
 * 实体类, pc-pad连接.
 */
public class PcPadConnectReportEntry implements ReportEntry {
    /**
     * Used as the log tag by AccountTypeEnum.fromTypeCode; because it is static, Gson leaves it
     * out of the report JSON.
     */
    private static final String TAG = "PcPadConnectReportEntry";

    private long startTime;

    private long endTime;

    /**
     * Stored exactly as set; nothing here derives it from startTime and endTime, so callers must
     * keep the three values consistent themselves.
     */
    private long consumeTime;

    private String startMode;

    private int result;

    private String connectType;

    private String accountType;

    private int triggerType;

    public enum ConnectTypeEnum {
        USB,
        ONE_HOP,
        MAGIC_LINK
    }

    public enum AccountTypeEnum {
        NO_ACCOUNT(-1),
        SAME_ACCOUNT(1),
        ASYNC_ACCOUNT(2);

        /**
         * The code each constant carries, -1, 1 or 2; only fromTypeCode reads it.
         */
        private int typeCode;

        AccountTypeEnum(int typeCode) {
            this.typeCode = typeCode;
        }

        /**
         * Scans values() in declaration order, so there are at most three comparisons. A code
         * outside -1, 1 and 2, such as 0, logs a warning and returns ASYNC_ACCOUNT instead of
         * null, so callers always get a constant back.
         */
        static AccountTypeEnum fromTypeCode(int typeCode) {
            for (AccountTypeEnum accountType : values()) {
                if (accountType.typeCode == typeCode) {
                    return accountType;
                }
            }
            OhLog.logWarning(TAG, "Can't find any connectType by typeCode: " + typeCode);
            return ASYNC_ACCOUNT;
        }
    }



	@Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PcPadConnectReportEntry)) {
            return false;
        }
        final PcPadConnectReportEntry other = (PcPadConnectReportEntry) o;
        // The reverse canEqual check lets a subclass that overrides canEqual refuse equality with
        // a plain entry, which keeps equals symmetric in both directions.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        // The primitive fields are compared first because they are cheap, and the null-aware
        // String checks come after them.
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
        if (this.getTriggerType() != other.getTriggerType()) {
            return false;
        }
        final Object this$connectType = this.getConnectType();
        final Object other$connectType = other.getConnectType();
        // Two null strings count as equal, while a null and a non-null never do; the same pattern
        // repeats for accountType and startMode.
        if (this$connectType == null) {
            if (other$connectType != null) {
                return false;
            }
        } else if (!this$connectType.equals(other$connectType)) {
            return false;
        }
        final Object this$accountType = this.getAccountType();
        final Object other$accountType = other.getAccountType();
        if (this$accountType == null) {
            if (other$accountType != null) {
                return false;
            }
        } else if (!this$accountType.equals(other$accountType)) {
            return false;
        }
        final Object this$startMode = this.getStartMode();
        final Object other$startMode = other.getStartMode();
        if (this$startMode == null) {
            if (other$startMode != null) {
                return false;
            }
        } else if (!this$startMode.equals(other$startMode)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PcPadConnectReportEntry;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 59 and then adds that field's hash,
        // always in the same order. The int arithmetic wraps silently on overflow.
        final int PRIME = 59;
        int result = 1;
        final long $startTime = this.getStartTime();
        // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves; for example,
        // 0x100000002 gives 1 ^ 2 = 3.
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final long $endTime = this.getEndTime();
        result = result * PRIME + (int) ($endTime >>> 32 ^ $endTime);
        final long $consumeTime = this.getConsumeTime();
        result = result * PRIME + (int) ($consumeTime >>> 32 ^ $consumeTime);
        result = result * PRIME + this.getResult();
        result = result * PRIME + this.getTriggerType();
        final Object $connectType = this.getConnectType();
        // A null String adds the fixed value 43, which keeps the hash consistent with equals
        // treating two nulls as equal.
        result = result * PRIME + (($connectType == null) ? 43 : $connectType.hashCode());
        final Object $accountType = this.getAccountType();
        result = result * PRIME + (($accountType == null) ? 43 : $accountType.hashCode());
        final Object $startMode = this.getStartMode();
        result = result * PRIME + (($startMode == null) ? 43 : $startMode.hashCode());
        return result;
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

    public String getStartMode() {
        return this.startMode;
    }

    public int getResult() {
        return this.result;
    }

    public String getConnectType() {
        return this.connectType;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public int getTriggerType() {
        return this.triggerType;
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

    public void setStartMode(final String startMode) {
        this.startMode = startMode;
    }

    public void setResult(final int result) {
        this.result = result;
    }

    public void setConnectType(final String connectType) {
        this.connectType = connectType;
    }

    public void setAccountType(final String accountType) {
        this.accountType = accountType;
    }

    public void setTriggerType(final int triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson reads the instance fields reflectively, so no getters are involved. By default it
        // omits null Strings, while unset numbers still appear as 0.
        final Gson gson = new Gson();
        // toJson on this non-null object returns a String, so when no exception is thrown the
        // Optional is present.
        return Optional.ofNullable(gson.toJson(this));
    }

    @Override
    public String toString() {
        return "PcPadConnectReportEntry(connectType=" + this.getConnectType() + ", accountType=" + this.getAccountType()
                + ", startMode=" + this.getStartMode() + ", startTime=" + this.getStartTime()
                + ", endTime=" + this.getEndTime() + ", consumeTime=" + this.getConsumeTime()
                + ", result=" + this.getResult() + ", triggerType=" + this.getTriggerType() + ")";
    }
}
