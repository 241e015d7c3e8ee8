package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Pad To PC Drag File Event Info Class
 *
 */
final public class DragReleasedPadToPcInfo {
    @SerializedName("displayId")
    private int displayId;
    /**
     * Serialized as "x" and "y", not by the field names.
     */
    @SerializedName("x")
    private int posX;
    @SerializedName("y")
    private int posY;

    /**
     * Constructor
     *
     * @param posX posX
     * @param posY posY
     * @param displayId display id
     */
    public DragReleasedPadToPcInfo(int posX, int posY, int displayId) {
        this.posX = posX;
        this.posY = posY;
        this.displayId = displayId;
    }

    /**
     * get display id
     *
     * @return display id
     */
    public int getDisplayId() {
        return displayId;
    }

    /**
     * get pos x
     *
     * @return pos x
     */
    public int getPosX() {
        return posX;
    }

    /**
     * get pos y
     *
     * @return pos y
     */
    public int getPosY() {
        return posY;
    }
}
