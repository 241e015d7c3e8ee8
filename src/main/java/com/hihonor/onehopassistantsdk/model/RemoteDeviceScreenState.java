package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data Class For Remote Device Screen State
 *
 */
public class RemoteDeviceScreenState {
    /**
     * The JSON keys keep their "m" prefix even though the fields drop it.
     */
    @SerializedName("mKeyguardStatus")
    private int keyguardStatus;

    @SerializedName("mScreenStatus")
    private int screenStatus;

    @SerializedName("mVideoEventType")
    private int videoEventType;

    @SerializedName("mVideoStateType")
    private int videoStateType;

    /**
     * Get KeyguardStatus
     *
     * @return the value of keyguardStatus
     */
    public int getKeyguardStatus() {
        return keyguardStatus;
    }

    /**
     * Get ScreenStatus
     *
     * @return the value of screenStatus
     */
    public int getScreenStatus() {
        return screenStatus;
    }

    /**
     * Get VideoEventType
     *
     * @return the value of videoEventType
     */
    public int getVideoEventType() {
        return videoEventType;
    }

    /**
     * Get VideoStateType
     *
     * @return the value of videoStateType
     */
    public int getVideoStateType() {
        return videoStateType;
    }
}
