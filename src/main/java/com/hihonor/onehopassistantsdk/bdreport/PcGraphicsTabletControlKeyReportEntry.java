/*
 * Report record carrying one control-key string, written to JSON by Gson, which skips the static
 * TAG field.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

@Data
public class PcGraphicsTabletControlKeyReportEntry implements ReportEntry {
    private static final String TAG = "PcGraphicsTabletControlKeyReportEntry";

    private String controlKey;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
