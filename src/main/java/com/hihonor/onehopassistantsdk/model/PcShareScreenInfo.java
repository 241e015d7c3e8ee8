/*
 * Value holder for seven int fields. Lombok generates its getters, setters, equals, hashCode,
 * toString and builder.
 */
package com.hihonor.onehopassistantsdk.model;

import lombok.Builder;
import lombok.Data;

/**
 * pc share scene state callback
 *
 */
@Data
@Builder
public class PcShareScreenInfo {
    private int posX;
    private int posY;
    private int screenWidth;
    private int screenHeight;
    private int pcWidth;
    private int pcHeight;
    private int sidebarWidth;
}
