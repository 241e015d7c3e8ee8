/*
 * Reports a wireless display switch change as a free-form status string serialized by Gson; a null
 * switchStatus is omitted from the JSON, since Gson drops nulls by default.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 开关打开次数上报实体
 *
 */
@Data
public class WifiDisplayTurnOnReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayTurnOnReportEntry";

    /**
     * 开关状态 开/关/开启自动连接/下拉快捷菜单开关
     */
    private String switchStatus;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

}
