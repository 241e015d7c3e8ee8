/*
 * Holds co-authentication state that Gson reads and writes under the annotated key names. Each int
 * state starts at -1, meaning "not fetched". merge lets partial results arrive in any order: each
 * one overwrites only the states it actually carries and keeps the earlier values for the rest.
 */
package com.hihonor.associateassistant.model;

import com.google.gson.annotations.SerializedName;

/**
 * 协同认证设置属性类
 */
public class CoAuthSettings {
    /**
     * coauth服务状态：-1 未获取
     */
    @SerializedName("coauthServiceState")
    private int coauthServiceState = -1;

    /**
     * coauth 开关状态: -1 未获取
     */
    @SerializedName("coauthSwitchState")
    private int coauthSwitchState = -1;

    /**
     * 人脸授权状态：-1 未获取
     */
    @SerializedName("faceAuthState")
    private int faceAuthState = -1;

    /**
     * pin授权状态: -1 未获取
     */
    @SerializedName("pinAuthState")
    private int pinAuthState = -1;

    /**
     * The two udid strings have no -1 sentinel and are not touched by merge, so they keep whatever
     * value was deserialized into this object.
     */
    @SerializedName("peerUdid")
    private String peerUdid;

    @SerializedName("selfUdid")
    private String selfUdid;

    public int getCoauthServiceState() {
        return coauthServiceState;
    }

    public int getCoauthSwitchState() {
        return coauthSwitchState;
    }

    public int getFaceAuthState() {
        return faceAuthState;
    }

    public String getPeerUdid() {
        return peerUdid;
    }

    public int getPinAuthState() {
        return pinAuthState;
    }

    public String getSelfUdid() {
        return selfUdid;
    }

    public void setCoauthSwitchState(int coauthSwitchState) {
        this.coauthSwitchState = coauthSwitchState;
    }

    /**
     * 合并协同认证设置属性(其中如果某属性为-1，表示未获取)
     *
     * @param toMergeSettings 待合并属性
     */
    public void merge(CoAuthSettings toMergeSettings) {
        // A null argument leaves every state unchanged.
        if (toMergeSettings == null) {
            return;
        }
        // Only a value that is not -1 overwrites the current one. For example, if the current
        // switch state is 1, an incoming -1 keeps it at 1, while an incoming 0 replaces it with 0.
        // The same check repeats for the service, face and pin states.
        int coauthSwitchState = toMergeSettings.getCoauthSwitchState();
        if (coauthSwitchState != -1) {
            this.coauthSwitchState = coauthSwitchState;
        }
        int coauthServiceState = toMergeSettings.getCoauthServiceState();
        if (coauthServiceState != -1) {
            this.coauthServiceState = coauthServiceState;
        }
        int faceAuthState = toMergeSettings.getFaceAuthState();
        if (faceAuthState != -1) {
            this.faceAuthState = faceAuthState;
        }
        int pinAuthState = toMergeSettings.getPinAuthState();
        if (pinAuthState != -1) {
            this.pinAuthState = pinAuthState;
        }
    }
}
