/*
 * Mutable holder for one notification exchanged with the connected device. NotificationUtil fills
 * it from JSON, NotificationFilter reads it, and the click receiver builds one to report a click.
 * The @SerializedName keys match the JSON keys NotificationUtil writes by hand. Icon byte arrays
 * are copied on every set and get, so outside code never shares the stored array, and an unset
 * icon reads as an empty Optional.
 */
package com.hihonor.associateassistant.manager.event.notification;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

/**
 * 解析的消息通知信息类
 */
public class RemoteNotificationInfo {
    @SerializedName("appName")
    private String appName;
    @SerializedName("autoCancel")
    private boolean autoCancel;
    @SerializedName("content")
    private String content;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("smallIcon")
    private byte[] smallIcon;
    /**
     * An id of 0 marks the first of a missed-call pair in NotificationFilter, and it is also what
     * parsing gives when the key is missing.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("key")
    private String key;
    @SerializedName("largeIcon")
    private byte[] largeIcon;
    @SerializedName("postTime")
    private long postTime;
    @SerializedName("title")
    private String title;
    /**
     * The click receiver sets 3 here for a click report.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("packageName")
    private String packageName;
    /**
     * Set to 1 while projecting and 0 otherwise by the click receiver; parseNotification doesn't
     * read it.
     */
    @SerializedName("windowMode")
    private int windowMode;

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Optional<byte[]> getSmallIcon() {
        // Clones on each call, so changing the returned array doesn't alter this object.
        return smallIcon == null ? Optional.empty() : Optional.of(smallIcon.clone());
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Optional<byte[]> getLargeIcon() {
        return largeIcon == null ? Optional.empty() : Optional.of(largeIcon.clone());
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPostTime() {
        return postTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public int getWindowMode() {
        return windowMode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSmallIcon(byte[] smallIcon) {
        // Stores a copy, so later edits to the caller's array don't show here; null clears the
        // icon.
        this.smallIcon = smallIcon == null ? null : smallIcon.clone();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLargeIcon(byte[] largeIcon) {
        this.largeIcon = largeIcon == null ? null : largeIcon.clone();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWindowMode(int windowMode) {
        this.windowMode = windowMode;
    }
}
