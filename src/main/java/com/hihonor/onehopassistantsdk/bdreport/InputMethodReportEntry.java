/*
 * Report record of the input caller and a byte for keyboard use, serialized by Gson.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

@Data
public class InputMethodReportEntry implements ReportEntry {
    
    private String inputCaller;

    private byte usingKeyboard;

    /**
     * This is static, so Gson leaves it out of the JSON.
     */
    public static final String CALLER_PAD = "PAD";

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
