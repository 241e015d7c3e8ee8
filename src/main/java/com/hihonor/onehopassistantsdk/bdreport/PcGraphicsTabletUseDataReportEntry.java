/*
 * Report record of a boolean and a long time value, serialized by Gson under the field names.
 * Lombok names the boolean's getter isDrawBoard().
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

@Data
public class PcGraphicsTabletUseDataReportEntry implements ReportEntry {
    private static final String TAG = "PcGraphicsTabletUseDataReportEntry";
    private boolean isDrawBoard;
    private long drawBoardSustainedTime;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
