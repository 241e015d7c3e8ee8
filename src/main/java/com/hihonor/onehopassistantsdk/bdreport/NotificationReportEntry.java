/*
 * Report record of a notification's type, source app and time, serialized to JSON by Gson. It uses
 * Lombok getters and setters rather than @Data, so no equals or toString is generated.
 * NotifyTypeEnum maps integer codes to named types.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;
import com.hihonor.onehopassistantsdk.OhLog;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import java.util.Optional;

@Getter
@Setter
public class NotificationReportEntry implements ReportEntry {

    private static final String TAG = "NotificationReportEntry";
    
    private String notifyType;

    private String notifyApp;

    private long time;

    @AllArgsConstructor
    public enum NotifyTypeEnum {
        UNKNOWN(-1),
        REMOVE(1),
        NOTIFY(2),
        CLICK(3);

        private int typeCode;

        /**
         * Unlike ControlKeyEnum's lookup, this one is public. An unmatched code such as 4 is
         * logged and returns UNKNOWN.
         */
        public static NotifyTypeEnum fromTypeCode(int typeCode) {
            for (NotifyTypeEnum nte : NotifyTypeEnum.values()) {
                if (nte.typeCode == typeCode) {
                    return nte;
                }
            }
            OhLog.logError(TAG, "Can't find any notify typeCode by typeCode: " + typeCode);
            return UNKNOWN;
        }
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
