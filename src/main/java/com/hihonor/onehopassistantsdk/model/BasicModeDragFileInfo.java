package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data Class For Basic Mode Drag File
 *
 */
final public class BasicModeDragFileInfo {
    /**
     * The serialized key must stay "dragHash" to match the JSON field.
     */
    @SerializedName("dragHash")
    private int dragHash;

    /**
     * constructor
     *
     * @param dragHash hash value
     */
    public BasicModeDragFileInfo(int dragHash) {
        this.dragHash = dragHash;
    }

    /**
     * get dragHash value
     *
     * @return dragHash value
     */
    public int getDragHash() {
        return dragHash;
    }

}
