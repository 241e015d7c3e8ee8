/*
 * Reports how multi-touch input was used, as three separate int counts that Gson serializes under
 * their field names.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

/**
 * 多点触控应用场景占比上报实体
 *
 */
@Data
public class WifiDisplayUibcMultiUsageReportEntry implements ReportEntry {
    private static final String TAG = "WifiDisplayUibcMultiUsageReportEntry";

    /**
     * 操作类型：组合按键  多指触控  笔擦除
     */
    private int combinationKeys;
    /**
     * Each count is its own JSON key, so adding another operation type means adding another field
     * here.
     */
    private int multiFingerTouch;
    private int stylusErase;

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }

}
