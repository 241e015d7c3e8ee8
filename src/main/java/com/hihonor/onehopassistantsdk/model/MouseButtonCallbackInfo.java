package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * data Class For Mouse Button Callback
 *
 */
final public class MouseButtonCallbackInfo extends VirtualInputData {
    /**
     * The JSON key is lowercase "keycode", unlike MouseButtonInfo's "keyCode".
     */
    @SerializedName("keycode")
    private int keyCode;

    @SerializedName("action")
    private int action;

    /**
     * get action
     *
     * @return the value of param
     */
    public int getAction() {
        return action;
    }

    /**
     * get keyCode
     *
     * @return the value of param
     */
    public int getKeyCode() {
        return keyCode;
    }
}
