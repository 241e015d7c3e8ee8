/*
 * Describes a device's display and fold state as Gson maps it from JSON. The JSON keys keep an
 * "m"/"mInt" prefix that the field names drop, so renaming an annotation changes the wire format,
 * while renaming a field does not. Height, width, orientation and navigation-bar state have
 * setters and can be adjusted after deserialization. Every other value is fixed by the JSON, and
 * an absent key leaves 0 or null.
 */
package com.hihonor.associateassistant.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    /**
     * Fold-related values (this one, the fold screen type and the fold display mode) are kept as
     * raw int codes. Nothing in this class interprets them.
     */
    @SerializedName("mFoldableState")
    private int foldableState;
    /**
     * The plain height and width are the only dimensions with setters. The full, main and sub
     * screen sizes below are read-only.
     */
    @SerializedName("mIntHeight")
    private int intHeight;
    @SerializedName("mIntWidth")
    private int intWidth;
    @SerializedName("mNavigationBarState")
    private int navigationBarState;
    @SerializedName("mOrientation")
    private int orientation;
    /**
     * Density is stored as an int, so any fractional part in the JSON value is not kept here.
     */
    @SerializedName("density")
    private int density;
    @SerializedName("mFoldScreenType")
    private int foldScreenType;
    @SerializedName("mDeviceName")
    private String deviceName;
    @SerializedName("mScreenHeightDpSize")
    private int screenHeightDpSize;
    @SerializedName("mIntFullScreenHeight")
    private int fullScreenHeight;
    @SerializedName("mIntFullScreenWidth")
    private int fullScreenWidth;
    /**
     * Main and sub screen sizes are stored as separate pairs next to the full-screen pair. Callers
     * pick whichever pair matches the device's fold state.
     */
    @SerializedName("mIntMainScreenHeight")
    private int mainScreenHeight;
    @SerializedName("mIntMainScreenWidth")
    private int mainScreenWidth;
    @SerializedName("mIntSubScreenHeight")
    private int subScreenHeight;
    @SerializedName("mIntSubScreenWidth")
    private int subScreenWidth;
    @SerializedName("mFoldDisplayMode")
    private int foldDisplayMode;
    /**
     * The device name and local node id are the only String fields. Both are null when their key
     * is absent.
     */
    @SerializedName("mLocalNodeId")
    private String localNodeId;
    /**
     * The unlock capability and the locked state are int codes, not booleans, so callers compare
     * numbers.
     */
    @SerializedName("mCrossDeviceUnlockCapability")
    private int crossDeviceUnlockCapability;
    @SerializedName("mSourceIsLocked")
    private int sourceIsLocked;

    public int getIntWidth() {
        return intWidth;
    }

    public int getMainScreenHeight() {
        return mainScreenHeight;
    }

    public int getMainScreenWidth() {
        return mainScreenWidth;
    }

    public int getSubScreenHeight() {
        return subScreenHeight;
    }

    public int getSubScreenWidth() {
        return subScreenWidth;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getIntHeight() {
        return intHeight;
    }

    public int getDensity() {
        return density;
    }

    public int getFoldDisplayMode() {
        return foldDisplayMode;
    }

    public int getFoldScreenType() {
        return foldScreenType;
    }

    public int getFoldableState() {
        return foldableState;
    }

    public int getFullScreenHeight() {
        return fullScreenHeight;
    }

    public int getFullScreenWidth() {
        return fullScreenWidth;
    }

    public int getNavigationBarState() {
        return navigationBarState;
    }

    public int getScreenHeightDpSize() {
        return screenHeightDpSize;
    }

    public int getSourceIsLocked() {
        return sourceIsLocked;
    }

    public int getCrossDeviceUnlockCapability() {
        return crossDeviceUnlockCapability;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLocalNodeId() {
        return localNodeId;
    }

    /**
     * These four setters are the only way to change a DeviceInfo after Gson fills it.
     */
    public void setIntHeight(int intHeight) {
        this.intHeight = intHeight;
    }

    public void setNavigationBarState(int navigationBarState) {
        this.navigationBarState = navigationBarState;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setIntWidth(int intWidth) {
        this.intWidth = intWidth;
    }
}
