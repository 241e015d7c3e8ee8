/*
 * Reports the reason a wireless display connection attempt failed as Gson JSON; only
 * connectFailReason is written, because Gson excludes the static TAG field.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 连接失败次数实体
 *
 */
@Data
public class WifiDisplayConnectFailureReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayConnectFailureReportEntry";

    /**
     * 连接失败的原因 Direct连接失败/获取IP拿不到/Nsd连接失败/Uibc通道建立失败
     */
    private String connectFailReason;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

}
