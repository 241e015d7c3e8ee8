/*
 * Report record of an input type name and a time, serialized by Gson. InputTypeEventEnum maps
 * integer codes to FINGER, PEN or UNKNOWN.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Optional;

@Data
public class InputTypeReportEntry implements ReportEntry {
    
    private String inputType;

    private long time;

    @AllArgsConstructor
    public enum InputTypeEventEnum {
        UNKNOWN(0),
        FINGER(1),
        PEN(2);
        private int typeCode;

        /**
         * Code 0 matches UNKNOWN itself. Any other unmatched code, such as 3, also falls back to
         * UNKNOWN, but unlike the other lookups here it writes no log.
         */
        static InputTypeEventEnum fromTypeCode(int typeCode) {
            for (InputTypeEventEnum itee : InputTypeEventEnum.values()) {
                if (itee.typeCode == typeCode) {
                    return itee;
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
