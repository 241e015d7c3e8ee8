/*
 * Describes one wireless-channel invalidation report, sent as Gson JSON: handoff state, click
 * result, connected device type, and the Wi-Fi and P2P bands. The nested classes hold int codes
 * that match the int fields.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 无线信道立即失效告测友Entity
 *
 */
@Data
public class WifiChannelInvalidEntry implements ReportEntry {
    // 接续状态
    private int isHandoffConnected;

    // 立即失效点击结果
    private int clickResult;

    // 接续设备类型
    private String connectDeviceType;

    // wifi频段
    private int wifiFreq;

    // p2p频段
    private int p2pFreq;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

    public enum ConnectDeviceType {
        PAD_PHONE,
        PAD_PC
    }

    public static class HandoffConnected {
        public static int NOT_CONNECTED = 0;
        public static int CONNECTED = 1;
    }

    /**
     * The codes are stored and reported as plain numbers, so a cancelled click appears as 4 in the
     * JSON.
     */
    public static class ClickResult {
        public static int NONE = 0;
        // 立即失效点击成功
        public static int SUCCESS = 1;
        // 立即失效点击失败
        public static int FAILURE = 2;
        // 立即失效点击取消
        public static int CANCEL = 4;
    }
}
