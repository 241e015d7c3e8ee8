/*
 * Reports why a wireless display connection dropped unexpectedly; Gson serializes the reason text
 * under the key abnormalDisconnectReason and leaves out the static TAG.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 异常断开连接原因上报实体
 *
 */
@Data
public class WifiDisplayAbnormalDisconnectReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayAbnormalDisconnectReportEntry";

    /**
     * 异常断开的原因 Nsd断开\Uibc通道断了\Hbp状态机背景触发踢人\其他
     */
    private String abnormalDisconnectReason;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
