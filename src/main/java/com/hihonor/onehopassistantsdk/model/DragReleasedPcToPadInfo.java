package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * PC To Pad Drag File Event Info Class
 *
 */
final public class DragReleasedPcToPadInfo {
    /**
     * Serialized under the key "port".
     */
    @SerializedName("port")
    private int port;

    /**
     * Constructor
     *
     * @param port target port
     */
    public DragReleasedPcToPadInfo(int port) {
        this.port = port;
    }

    /**
     * Get the target port
     *
     * @return port
     */
    public int getPort() {
        return port;
    }
}
