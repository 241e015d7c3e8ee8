/*
 * Report record of a connection's start and end times and its cause as text, with Gson writing the
 * instance fields to JSON.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.Data;

import java.util.Optional;

@Data
public class DisconnectReportEntry implements ReportEntry {

    private long startTime;


    private long endTime;


    private String disconnectCause;

    public enum DisconnectCauseEnum {
        AA_EXIT,
        ONEHOP_EXIT,
        WIFI_DISCONNECT,
        BLUETOOTH_DISCONNECT
    }

    @Override
    public Optional<String> toBdReportStr() {
        // By default Gson leaves a null disconnectCause out of the JSON.
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
