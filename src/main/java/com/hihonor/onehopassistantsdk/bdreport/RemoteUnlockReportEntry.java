/*
 * Records one remote-unlock attempt with five numbers: the start time, the elapsed time, the
 * result of the auth-token step, the overall result and an error code. toBdReportStr serializes
 * these to JSON. UNLOCK_SUCCESS is 0 and UNLOCK_FAILED is -1, and because int fields start at 0, a
 * result that was never set equals UNLOCK_SUCCESS. Equality and hashing cover all five fields, and
 * with no reference fields there are no null cases.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

/**
 * 远程解锁实体类.
 */
public class RemoteUnlockReportEntry implements ReportEntry {
    /**
     * Because it is static, Gson leaves it out of the report JSON.
     */
    private static final String TAG = "RemoteUnlockReportEntry";

    /**
     * 远程解锁成功 = 0.
     */
    public static final int UNLOCK_SUCCESS = 0;

    /**
     * 远程解锁失败 = -1
     */
    public static final int UNLOCK_FAILED = -1;

    private long startTime;

    private long consumeTime;

    /**
     * Kept apart from result, so the token step and the overall unlock can be reported with
     * different values.
     */
    private int authTokenResult;

    /**
     * Defaults to 0, which is the same value as UNLOCK_SUCCESS, so an entry whose setResult is
     * never called is indistinguishable from a success.
     */
    private int result;

    private int errCode;

	@Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RemoteUnlockReportEntry)) {
            return false;
        }
        final RemoteUnlockReportEntry other = (RemoteUnlockReportEntry) o;
        // The reverse canEqual check keeps equals symmetric when a subclass overrides canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getStartTime() != other.getStartTime()) {
            return false;
        }
        if (this.getConsumeTime() != other.getConsumeTime()) {
            return false;
        }
        if (this.getAuthTokenResult() != other.getAuthTokenResult()) {
            return false;
        }
        if (this.getResult() != other.getResult()) {
            return false;
        }
        if (this.getErrCode() != other.getErrCode()) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RemoteUnlockReportEntry;
    }

    @Override
    public int hashCode() {
        // Starting at 1, the code multiplies by 59 before adding each field. An all-zero entry
        // therefore hashes to 59 to the fifth power, which is 714924299.
        final int PRIME = 59;
        int result = 1;
        final long $startTime = this.getStartTime();
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final long $consumeTime = this.getConsumeTime();
        result = result * PRIME + (int) ($consumeTime >>> 32 ^ $consumeTime);
        result = result * PRIME + this.getAuthTokenResult();
        result = result * PRIME + this.getResult();
        result = result * PRIME + this.getErrCode();
        return result;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getConsumeTime() {
        return this.consumeTime;
    }

    public int getAuthTokenResult() {
        return this.authTokenResult;
    }

    public int getResult() {
        return this.result;
    }

    public int getErrCode() {
        return this.errCode;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setConsumeTime(final long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setAuthTokenResult(final int authTokenResult) {
        this.authTokenResult = authTokenResult;
    }

    public void setResult(final int result) {
        this.result = result;
    }

    public void setErrCode(final int errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        return "RemoteUnlockReportEntry(startTime=" + this.getStartTime()
                + ", consumeTime=" + this.getConsumeTime() + ", authTokenResult=" + this.getAuthTokenResult()
                + ", result=" + this.getResult() + ", errCode=" + this.getErrCode() + ")";
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Every field is a primitive, so all five always appear in the JSON, zeros included.
        final Gson gson = new Gson();
        return Optional.ofNullable(gson.toJson(this));
    }
}
