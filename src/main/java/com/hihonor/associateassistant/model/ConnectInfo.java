/*
 * Describes a connection to a remote device as Gson maps it from JSON: authentication result,
 * device name and model, user type, version data and link flags. Several JSON keys differ from the
 * field names (auth_result, isNeedWait, isConnectedByMagicLink, isKeepBtSilent), so the
 * annotations, not the field names, fix the wire format. A field whose key is absent keeps the
 * Java default of false, 0 or null. Only the device name, user type, auth result, async trust and
 * Bluetooth silence have setters. The other fields are fixed once deserialized.
 */
package com.hihonor.associateassistant.model;

import com.google.gson.annotations.SerializedName;

/**
 * 设备连接信息
 */
public class ConnectInfo {
    /**
     * 是否认证成功
     */
    @SerializedName("auth_result")
    private boolean authResult;

    /**
     * 连接设备名称
     */
    @SerializedName("devName")
    private String devName;

    /**
     * 用户类型
     */
    @SerializedName("userType")
    private int userType;

    /**
     * 是否需要等待
     */
    @SerializedName("isNeedWait")
    private int needWait;

    /**
     * 远端设备apk版本
     */
    @SerializedName("apkVersion")
    private int apkVersion;

    /**
     * 远端设备型号
     */
    @SerializedName("modelName")
    private String modelName;

    /**
     * 远端设备magic版本
     */
    @SerializedName("magicVersion")
    private String magicVersion;

    /**
     * 是否异步账号可信
     */
    @SerializedName("asyncAccountTrusted")
    private boolean asyncAccountTrusted;

    /**
     * 是否通过magiclink连接
     */
    @SerializedName("isConnectedByMagicLink")
    private boolean connectedByMagicLink;

    /**
     * 是否需要保持蓝牙静默
     */
    @SerializedName("isKeepBtSilent")
    private boolean keepBtSilent;

    /**
     * The apk version is an int, while the magic version below is a String, so the two are
     * compared in different ways.
     */
    public int getApkVersion() {
        return apkVersion;
    }

    public String getDevName() {
        return devName;
    }

    public String getMagicVersion() {
        return magicVersion;
    }

    public String getModelName() {
        return modelName;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * This wait flag is an int, not a boolean, because it comes from the isNeedWait key. Callers
     * test its numeric value.
     */
    public int getNeedWait() {
        return needWait;
    }

    public boolean isAsyncAccountTrusted() {
        return asyncAccountTrusted;
    }

    public boolean isConnectedByMagicLink() {
        return connectedByMagicLink;
    }

    public boolean isKeepBtSilent() {
        return keepBtSilent;
    }

    public boolean isAuthResult() {
        return authResult;
    }

    /**
     * These setters let a locally built or adjusted ConnectInfo override the matching deserialized
     * values.
     */
    public void setAsyncAccountTrusted(boolean asyncAccountTrusted) {
        this.asyncAccountTrusted = asyncAccountTrusted;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setKeepBtSilent(boolean keepBtSilent) {
        this.keepBtSilent = keepBtSilent;
    }

    public void setAuthResult(boolean authResult) {
        this.authResult = authResult;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
