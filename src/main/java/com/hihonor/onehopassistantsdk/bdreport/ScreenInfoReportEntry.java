/*
 * Carries the pad orientation, the shared-screen orientation, the navigation bar state, a PC mode
 * flag and an x/y position. Instances are built through Lombok's generated builder and serialized
 * to JSON by toBdReportStr.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

import java.util.Optional;

/**
 * The all-args constructor is package-private, so code outside this package must create instances
 * through builder().
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class ScreenInfoReportEntry implements ReportEntry {
    private int padOrientation;

    private int shareScreenOrientation;

    private int navigationBarState;

    /**
     * Declared as a byte, so Gson writes it as a plain number.
     */
    private byte pcMode;

    private int posX;

    private int posY;

    @Override
    public Optional<String> toBdReportStr() {
        final Gson gson = new Gson();
        return Optional.ofNullable(gson.toJson(this));
    }
}
