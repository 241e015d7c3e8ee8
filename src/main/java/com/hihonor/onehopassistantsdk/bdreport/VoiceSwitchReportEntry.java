/*
 * Carries a voice handoff switch state and its time for KPI reporting as Gson JSON, with
 * VoiceSwitchEnum turning numeric control codes into a switch target.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;
import com.hihonor.onehopassistantsdk.OhLog;

import lombok.Data;

import java.util.Optional;

/**
 * 语音接续开关盒子kpi上报实体
 *
 */
@Data
public class VoiceSwitchReportEntry implements ReportEntry {
    private static final String TAG = "VoiceSwitchReportEntry";

    /**
     * 开关状态
     */
    private String voiceSwitch;

    /**
     * 开关时间
     */
    private long time;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

    public enum VoiceSwitchEnum {
        // 未知
        UNKNOWN(-1),
        PC(0),
        PAD(1);

        private int ctrlCode;

        VoiceSwitchEnum(int ctrlCode) {
            this.ctrlCode = ctrlCode;
        }

        /**
         * Linear search over the three constants: 0 gives PC, 1 gives PAD and -1 gives UNKNOWN
         * without logging, while any other code, say 5, logs a warning and also returns UNKNOWN.
         */
        static VoiceSwitchEnum fromCtrlCode(int ctrlCode) {
            for (VoiceSwitchEnum voiceSwitchEnum : VoiceSwitchEnum.values()) {
                if (voiceSwitchEnum.ctrlCode == ctrlCode) {
                    return voiceSwitchEnum;
                }
            }

            OhLog.logWarning(TAG, "Can't switch by ctrlCode" + ctrlCode);
            return UNKNOWN;
        }
    }
}
