/*
 * Gson writes the cursor coordinates under the keys "x" and "y", reading the private fields
 * directly, since there are no getters.
 */
package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * data Class For virtual mouse cursor position
 *
 */
final public class MousePositionInfo extends VirtualInputData {
    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    public MousePositionInfo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
