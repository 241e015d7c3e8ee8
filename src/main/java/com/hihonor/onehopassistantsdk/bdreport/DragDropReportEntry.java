/*
 * Report record holding a drag direction code and an extension type, serialized to JSON by Gson.
 * EventEnum exposes its two drag codes through a Lombok getter.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

import java.util.Optional;

@Data
public class DragDropReportEntry implements ReportEntry {
    
    private int dragDirection;

    private String extensionType;

    @AllArgsConstructor
    public enum EventEnum {
        EVENT_DRAG_FROM_PAD2PC(4),
        EVENT_DRAG_FROM_PC2PAD(5);

        @Getter
        private int typeCode;
    }

    @Override
    public Optional<String> toBdReportStr() {
        return Optional.ofNullable(new Gson().toJson(this));
    }
}
