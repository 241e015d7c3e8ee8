/*
 * Holds a PC display resolution and sidebar value that Gson maps from the JSON keys mIntWidth,
 * mIntHeight and mSidebar. Any key absent from the JSON leaves its field at 0.
 */
package com.hihonor.associateassistant.model;

import com.google.gson.annotations.SerializedName;

public class PcResolutionInfo {
    @SerializedName("mIntWidth")
    private int width;

    @SerializedName("mIntHeight")
    private int height;

    @SerializedName("mSidebar")
    private int sidebar;

    public int getHeight() {
        return this.height;
    }

    public int getSidebar() {
        return this.sidebar;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSidebar(int sidebar) {
        this.sidebar = sidebar;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    // The value is intentionally ignored.
    public void setReserved(int reserved) {}
}
