/*
 * Report record carrying one entrance-type string, serialized by Gson. By default a null
 * entranceType is omitted from the JSON.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

@Data
public class PcGraphicsTabletEntranceTypeReportEntry implements ReportEntry {
    private static final String TAG = "PcGraphicsTabletEntranceTypeReportEntry";
    private String entranceType;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
