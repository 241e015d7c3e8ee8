/*
 * Report record for a control-key event, holding a key name and a time, which Gson serializes into
 * a JSON report string. ControlKeyEnum maps integer key codes onto named constants.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;
import com.hihonor.onehopassistantsdk.OhLog;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Optional;

@Data
public class ControlKeyReportEntry implements ReportEntry {

    private static final String TAG = "ControlKeyReportEntry";
    
    private String controlKey;

    private long time;

    @AllArgsConstructor
    public enum ControlKeyEnum {
        UNKNOWN(-1),
        RECENT(1),
        HOME(2),
        SAVE(3),
        SCREENSHOT(4),
        UNDO(5),
        DISCONNECT(7),
        SWITCH_WINDOW(8);

        private int typeCode;

        /**
         * Scans every constant in turn. An unmatched code, such as 6 which no constant uses, is
         * logged and mapped to UNKNOWN, while -1 matches UNKNOWN directly without logging.
         */
        static ControlKeyEnum fromTypeCode(int typeCode) {
            for (ControlKeyEnum cke : ControlKeyEnum.values()) {
                if (cke.typeCode == typeCode) {
                    return cke;
                }
            }
            OhLog.logError(TAG, "Can't find any button typeCode by typeCode: " + typeCode);
            return UNKNOWN;
        }
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
