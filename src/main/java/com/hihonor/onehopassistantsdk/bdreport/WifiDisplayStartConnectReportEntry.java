/*
 * Reports the start of a passive wireless display connection by its start time; Gson writes
 * startConnectTime as a number and skips the static TAG.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 开始连接（被动连接） 需要排除状态机背景拉起的
 *
 */
@Data
public class WifiDisplayStartConnectReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayStartConnectReportEntry";

    /**
     * 连接时间
     */
    private long startConnectTime;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

}
