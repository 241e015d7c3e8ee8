package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * data Class For Mouse Button
 *
 */
final public class MouseButtonInfo {
    /**
     * The JSON key is "keyCode", in camel case.
     */
    @SerializedName("keyCode")
    private int keyCode;

    /**
     * constructor
     *
     * @param keyCode mouse keyCode
     */
    public MouseButtonInfo(int keyCode) {
        this.keyCode = keyCode;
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
