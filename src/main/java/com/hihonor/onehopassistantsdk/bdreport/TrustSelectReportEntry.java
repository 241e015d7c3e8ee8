/*
 * Records which trust option a user picked in a handoff prompt, together with its business type
 * and time, and serializes the record to JSON through Gson; Lombok's @Data supplies the accessors
 * callers use to fill it.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 接续弹框选择实体
 *
 */
@Data
public class TrustSelectReportEntry implements ReportEntry {
    private static final String TAG = "TrustSelectReportEntry";

    private String businessType;

    private String choice;

    private long time;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

    public enum TrustChoiceEnum {
        // 不再信任
        NOT_TRUST("cancel"),
        // 始终信任
        TRUST_ALWAYS("trust"),
        // 仅此一次
        TRUST_ONCE("confirm");

        private String value;

        TrustChoiceEnum(String value) {
            this.value = value;
        }

        /**
         * Matches the stored wire string, so "trust" gives TRUST_ALWAYS; an unknown or null value
         * matches nothing and falls back to NOT_TRUST.
         */
        static TrustChoiceEnum fromValue(String value) {
            for (TrustChoiceEnum confirm : values()) {
                if (confirm.value.equals(value)) {
                    return confirm;
                }
            }

            return NOT_TRUST;
        }
    }

    public enum BusinessTypeEnum {
        // 手机1Hop接续
        PAD_PHONE,
        // PC1Hop接续
        PAD_PC
    }
}
