/*
 * Report record of a package name and a display id, serialized by Gson, with one static string set
 * shared across all instances.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

@Data
public class OsdAppUseDataReportEntry implements ReportEntry {
    private static final String TAG = "OsdAppUseDataReportEntry";

    private String packageName;

    private static Set<String> sAppUseData = new HashSet<>();

    private int displayId;

    /**
     * Returns the set itself, so callers edit shared state. Because the field is static, Gson
     * omits it.
     */
    public static Set<String> getAppUseData() {
        return sAppUseData;
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
