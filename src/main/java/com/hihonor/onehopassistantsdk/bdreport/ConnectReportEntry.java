/*
 * Report entry describing one connection: remote device name, connection type, several timestamps
 * and durations, an error message and three integer result codes. Each field is set on its own
 * through a setter and nothing is derived, so consumeTime is stored as given rather than computed
 * from startTime and endTime. toBdReportStr serializes the instance fields to JSON with Gson, and
 * equals and hashCode cover all eleven fields. ConnectTypeEnum maps integer type codes to named
 * types.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;
import com.hihonor.onehopassistantsdk.OhLog;

import java.util.Optional;

public class ConnectReportEntry implements ReportEntry {
    private static final String TAG = "ConnectReportEntry";
    /**
     * Static, so Gson leaves these constants out of the JSON. Success is 0 and failure 1 for both
     * the connect and display pairs. The int setters accept any value without checking against
     * them.
     */
    protected static final int CONNECT_FAILED = 1;

    protected static final int CONNECT_SUCCESS = 0;
    protected static final int DISPLAY_FAILED = 1;
    protected static final int DISPLAY_SUCCESS = 0;
    private String remoteDeviceName;
    /**
     * Stored as a plain string; nothing in this class ties it to ConnectTypeEnum.
     */
    private String connectType;
    private long startAppTime;
    private long startTime;
    private long endTime;
    private long consumeTime;
    private long displayTime;
    private String errMsg;
    private int result;
    private int prjResult;
    private int hwAuthRst;

    public void setRemoteDeviceName(String remoteDeviceName) {
        this.remoteDeviceName = remoteDeviceName;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setStartAppTime(long startAppTime) {
        this.startAppTime = startAppTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setPrjResult(int prjResult) {
        this.prjResult = prjResult;
    }

    public void setHwAuthRst(int hwAuthRst) {
        this.hwAuthRst = hwAuthRst;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson writes all eleven instance fields except null strings, which its defaults omit. The
        // time and result fields always appear, as 0 when never set.
        return Optional.ofNullable(new Gson().toJson(this));
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConnectReportEntry)) return false;
        final ConnectReportEntry other = (ConnectReportEntry) o;
        // canEqual is asked of the other object, so a subclass that overrides it can refuse
        // equality with this class and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        // Primitive comparisons run first so a mismatch returns early. The nullable strings come
        // last, where two nulls count as equal.
        if (this.getStartAppTime() != other.getStartAppTime()) return false;
        if (this.getStartTime() != other.getStartTime()) return false;
        if (this.getEndTime() != other.getEndTime()) return false;
        if (this.getConsumeTime() != other.getConsumeTime()) return false;
        if (this.getDisplayTime() != other.getDisplayTime()) return false;
        if (this.getResult() != other.getResult()) return false;
        if (this.getPrjResult() != other.getPrjResult()) return false;
        if (this.getHwAuthRst() != other.getHwAuthRst()) return false;
        final Object this$remoteDeviceName = this.getRemoteDeviceName();
        final Object other$remoteDeviceName = other.getRemoteDeviceName();
        if (this$remoteDeviceName == null ? other$remoteDeviceName != null : !this$remoteDeviceName.equals(other$remoteDeviceName))
            return false;
        final Object this$connectType = this.getConnectType();
        final Object other$connectType = other.getConnectType();
        if (this$connectType == null ? other$connectType != null : !this$connectType.equals(other$connectType))
            return false;
        final Object this$errMsg = this.getErrMsg();
        final Object other$errMsg = other.getErrMsg();
        if (this$errMsg == null ? other$errMsg != null : !this$errMsg.equals(other$errMsg))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConnectReportEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $startAppTime = this.getStartAppTime();
        // Each long is folded to an int by XORing its high 32 bits into its low 32 bits. For
        // example, startAppTime 0x100000002 contributes 3. Null strings add 43.
        result = result * PRIME + (int) ($startAppTime >>> 32 ^ $startAppTime);
        final long $startTime = this.getStartTime();
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final long $endTime = this.getEndTime();
        result = result * PRIME + (int) ($endTime >>> 32 ^ $endTime);
        final long $consumeTime = this.getConsumeTime();
        result = result * PRIME + (int) ($consumeTime >>> 32 ^ $consumeTime);
        final long $displayTime = this.getDisplayTime();
        result = result * PRIME + (int) ($displayTime >>> 32 ^ $displayTime);
        result = result * PRIME + this.getResult();
        result = result * PRIME + this.getPrjResult();
        result = result * PRIME + this.getHwAuthRst();
        final Object $remoteDeviceName = this.getRemoteDeviceName();
        result = result * PRIME + ($remoteDeviceName == null ? 43 : $remoteDeviceName.hashCode());
        final Object $connectType = this.getConnectType();
        result = result * PRIME + ($connectType == null ? 43 : $connectType.hashCode());
        final Object $errMsg = this.getErrMsg();
        result = result * PRIME + ($errMsg == null ? 43 : $errMsg.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ConnectReportEntry(remoteDeviceName=" + this.getRemoteDeviceName() + ", connectType=" + this.getConnectType() + ", startAppTime=" + this.getStartAppTime() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", consumeTime=" + this.getConsumeTime() + ", displayTime=" + this.getDisplayTime() + ", errMsg=" + this.getErrMsg() + ", result=" + this.getResult() + ", prjResult=" + this.getPrjResult() + ", hwAuthRst=" + this.getHwAuthRst() + ")";
    }

    public String getRemoteDeviceName() {
        return this.remoteDeviceName;
    }

    public String getConnectType() {
        return this.connectType;
    }

    public long getStartAppTime() {
        return this.startAppTime;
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

    public long getDisplayTime() {
        return this.displayTime;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public int getResult() {
        return this.result;
    }

    public int getPrjResult() {
        return this.prjResult;
    }

    public int getHwAuthRst() {
        return this.hwAuthRst;
    }

    public enum ConnectTypeEnum {
        UNKNOWN(-1),
        NFC(1),
        NEARBY(2),
        QRCODE(3),
        HIPLAY(5),
        SUPER_NOTIFICATION(6),
        ASYNCAST_FROM_DRAG(7),
        /**
         * Codes are not contiguous: 4 is skipped and 1006 stands apart from the small codes, so
         * fromCode searches by value rather than by position.
         */
        CONTROL_OR_TRANSFER(1006);

        private int code;

        ConnectTypeEnum(int code) {
            this.code = code;
        }

        /**
         * Scans every value in turn. A code with no match, such as 4, is logged and mapped to
         * UNKNOWN. -1 also yields UNKNOWN, but without a log, since UNKNOWN itself carries -1.
         */
        static ConnectTypeEnum fromCode(int typeCode) {
            for (ConnectTypeEnum type : ConnectTypeEnum.values()) {
                if (type.code == typeCode) {
                    return type;
                }
            }
            OhLog.logError(TAG, "Can't find any connect typeCode by typeCode: " + typeCode);
            return UNKNOWN;
        }

        public int getCode() {
            return code;
        }
    }
}
