/*
 * Reports one successful wireless display connection with its connected time; Gson writes only
 * connectedTime, which stays 0 if the Lombok setter was never called.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 连接成功次数实体（无论是主动连接还是被动连接，统一计数）
 *
 */
@Data
public class WifiDisplayConnectSuccessReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayConnectSuccessReportEntry";

    /**
     * 连接时间
     */
    private long connectedTime;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

}
