package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * data Class For Mouse Relative Move
 *
 */
final public class MouseRelativeMoveInfo extends VirtualInputData {
    /**
     * The JSON keys are "mouse_dx" and "mouse_dy".
     */
    @SerializedName("mouse_dx")
    private int dx;

    @SerializedName("mouse_dy")
    private int dy;

    /**
     * get dx
     *
     * @return the value of param
     */
    public int getDx() {
        return dx;
    }

    /**
     * get dy
     *
     * @return the value of param
     */
    public int getDy() {
        return dy;
    }
}
