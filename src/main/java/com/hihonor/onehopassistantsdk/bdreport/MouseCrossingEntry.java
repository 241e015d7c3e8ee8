/*
 * Report record holding a mouse-crossing type string, with two string constants defined alongside
 * it, serialized by Gson. It uses no Lombok, so a setter is the only accessor.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import java.util.Optional;

public class MouseCrossingEntry implements ReportEntry {

    /**
     * 鼠标跨界到PAD上Folding
     */
    public static final String MOUSE_OVER_PAD_OR_FOLDING = "PadOrFolding";

    /**
     * 鼠标跨界到PC上
     */
    public static final String MOUSE_OVER_PC = "PC";

    private String mMouseCrossingType;

    public void setMouseCrossingType(String mMouseCrossingType) {
        this.mMouseCrossingType = mMouseCrossingType;
    }

    @Override
    public Optional<String> toBdReportStr() {
        // The JSON key is the field name as written, mMouseCrossingType.
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
