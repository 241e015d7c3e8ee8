/*
 * Records one PC-side disconnect: when the session started and exited, how it was started, and a
 * cause string, all serialized to JSON by toBdReportStr. Equality and hashing use all four
 * instance fields, and the two String fields are compared null-safely. DisconnectCauseEnum lists
 * the named causes, but disconnectCause is a plain String, so nothing here ties the stored text to
 * those constants.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

/**
 * pc 端断开连接保存在这里.
 *
 */
public class PcPadDisconnectReportEntry implements ReportEntry {
    /**
     * Because it is static, Gson leaves it out of the report JSON.
     */
    private static final String TAG = "PcPadDisconnectReportEntry";
    private long startTime;
    /**
     * No duration is stored. Taking exitTime minus startTime gives it, for example 5000 - 2000 =
     * 3000, in whatever unit the two values share.
     */
    private long exitTime;
    private String startMode;
    private String disconnectCause;

    /**
     * 断开链接原因.
     */
    public enum DisconnectCauseEnum {
        /*非AA区域退出*/
        AA_EXIT_SIDEBAR_DISCONNECT,
        /*通知栏退出*/
        AA_EXIT_NOTIFY_DISCONNECT,
        /*权限冲突*/
        AA_EXIT_CONFLICT_DISCONNECT,
        /* Task被主动关闭*/
        AA_EXIT_TASK_REMOVED,
        /* 中断重连失败*/
        AA_EXIT_RECONNECT_DISCONNECT,
        /* oneHop主动断开连接*/
        ONEHOP_EXIT,
        /* wifi断开*/
        WIFI_DISCONNECT,
        /* Channel断开*/
        CHANNEL_DISCONNECT,
        /* AA窗口退出*/
        AA_EXIT_FLOAT_WINDOW_DISCONNECT
    }

	@Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PcPadDisconnectReportEntry)) {
            return false;
        }
        final PcPadDisconnectReportEntry other = (PcPadDisconnectReportEntry) o;
        // The reverse canEqual check keeps equals symmetric when a subclass overrides canEqual to
        // refuse equality with this class.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        if (this.getStartTime() != other.getStartTime()) {
            return false;
        }
        if (this.getExitTime() != other.getExitTime()) {
            return false;
        }
        final Object this$startMode = this.getStartMode();
        final Object other$startMode = other.getStartMode();
        // Two nulls count as equal, while a null and a non-null do not; disconnectCause below
        // follows the same rule.
        if (this$startMode == null) {
            if (other$startMode != null) {
                return false;
            }
        } else if (!this$startMode.equals(other$startMode)) {
            return false;
        }
        final Object this$disconnectCause = this.getDisconnectCause();
        final Object other$disconnectCause = other.getDisconnectCause();
        if (this$disconnectCause == null) {
            if (other$disconnectCause != null) {
                return false;
            }
        } else if (!this$disconnectCause.equals(other$disconnectCause)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PcPadDisconnectReportEntry;
    }

    @Override
    public int hashCode() {
        // Multiplies by 59 and then adds each field's hash, using 43 for a null String. For an
        // untouched entry the result is ((1*59+0)*59+0)*59+43 = 205422, then 205422*59+43 =
        // 12119941.
        final int PRIME = 59;
        int result = 1;
        final long $startTime = this.getStartTime();
        result = result * PRIME + (int) ($startTime >>> 32 ^ $startTime);
        final long $exitTime = this.getExitTime();
        result = result * PRIME + (int) ($exitTime >>> 32 ^ $exitTime);
        final Object $startMode = this.getStartMode();
        result = result * PRIME + (($startMode == null) ? 43 : $startMode.hashCode());
        final Object $disconnectCause = this.getDisconnectCause();
        result = result * PRIME + (($disconnectCause == null) ? 43 : $disconnectCause.hashCode());
        return result;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getExitTime() {
        return this.exitTime;
    }

    public String getStartMode() {
        return this.startMode;
    }

    public String getDisconnectCause() {
        return this.disconnectCause;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setExitTime(final long exitTime) {
        this.exitTime = exitTime;
    }

    public void setStartMode(final String startMode) {
        this.startMode = startMode;
    }

    public void setDisconnectCause(final String disconnectCause) {
        this.disconnectCause = disconnectCause;
    }

    @Override
    public String toString() {
        return "PcPadDisconnectReportEntry(startMode=" + this.getStartMode() + ", startTime=" + this.getStartTime()
                + ", exitTime=" + this.getExitTime() + ", disconnectCause=" + this.getDisconnectCause() + ")";
    }

    @Override
    public Optional<String> toBdReportStr() {
        // Gson serializes the four instance fields reflectively. A null startMode or
        // disconnectCause is omitted by default, while the two times always appear, as 0 if they
        // were never set.
        final Gson gson = new Gson();
        return Optional.ofNullable(gson.toJson(this));
    }
}
