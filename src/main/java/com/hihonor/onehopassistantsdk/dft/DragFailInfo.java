/*
 * Wraps one failure string and turns it into a one-entry report map.
 */
package com.hihonor.onehopassistantsdk.dft;

import java.util.HashMap;
import java.util.Map;

/**
 * Drag failure reported by the service (message 166), turned into DFT report params.
 */
public final class DragFailInfo {
    private final String failInfo;

    private DragFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }

    public static DragFailInfo parse(String msg) {
        // A null message is stored as an empty string, so failInfo is never null.
        return new DragFailInfo(msg == null ? "" : msg);
    }

    /**
     * The failure text goes under param key 0.
     */
    public Map<Short, Object> getReportInfo() {
        Map<Short, Object> params = new HashMap<>(1);
        // shortValue() gives the Short key the Map<Short, Object> needs; a plain int literal would
        // box to Integer instead.
        params.put(Integer.valueOf(0).shortValue(), failInfo);
        return params;
    }
}
