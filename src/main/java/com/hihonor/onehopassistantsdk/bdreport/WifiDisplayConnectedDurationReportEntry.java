/*
 * Reports how long the wireless display page stayed connected as Gson JSON; connectDuration is not
 * computed here, so for connect 1000 and disconnect 6000 the caller must set 5000.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 一碰传投屏页面停留时长上报实体
 *
 */
@Data
public class WifiDisplayConnectedDurationReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayConnectedDurationReportEntry";

    /**
     * 连接成功的时间（进入连接成功的页面）
     */
    private long connectTime;

    /**
     * 断开时间（点击断开按钮、状态机状态为断开时）
     */
    private long disconnectTime;

    /**
     * 连接时长 = 断开时间 - 连接时间
     */
    private long connectDuration;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

}
