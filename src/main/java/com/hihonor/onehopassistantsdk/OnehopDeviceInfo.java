/*
 * Holds descriptive data for one device (name, address, type, code, model, image bytes, icon,
 * enabled flag) plus two session strings. Instances come either from the constructor and setters
 * or from builder(), whose build() copies each staged value onto a fresh object. The session
 * strings can only be filled by build(), which writes the private fields directly because the
 * class has no setters for them. The icon can only be set afterwards through setIcon, since the
 * builder has no slot for it. No field is validated, so any value may be null or empty.
 */
package com.hihonor.onehopassistantsdk;

import android.graphics.Bitmap;

public class OnehopDeviceInfo {
    private String deviceName;
    private String deviceAddress;
    private String deviceType;
    private String deviceCode;
    /**
     * Stored as the caller's array reference, not a copy, both here and via the builder, so later
     * changes to that array show through getImageData.
     */
    private byte[] imageData;
    private String deviceModel;
    private Bitmap icon;
    private String sessionToken;
    private String sessionKey;
    private boolean enabled;

    /**
     * Public entry to the builder, whose own constructor is package-private.
     */
    public static Builder builder() {
        return new Builder();
    }

    public Bitmap getIcon() {
        return icon;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setReserved(int reserved) {
        // The value is not stored.
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public static class Builder {
        private String deviceName;
        private String deviceAddress;
        private String deviceType;
        private String deviceCode;
        private byte[] imageData;
        private String deviceModel;
        private int reserved;
        private String sessionToken;
        private String sessionKey;
        private boolean enabled;

        /**
         * Copies every staged value in one pass. Builder fields never assigned reach the object as
         * null, false or zero. The builder can be reused to make further objects with the same
         * values.
         */
        public OnehopDeviceInfo build() {
            OnehopDeviceInfo deviceInfo = new OnehopDeviceInfo();
            deviceInfo.setDeviceName(deviceName);
            deviceInfo.setDeviceAddress(deviceAddress);
            deviceInfo.setImageData(imageData);
            deviceInfo.setReserved(reserved);
            deviceInfo.setDeviceType(deviceType);
            deviceInfo.setDeviceModel(deviceModel);
            deviceInfo.setDeviceCode(deviceCode);
            deviceInfo.sessionToken = sessionToken;
            deviceInfo.sessionKey = sessionKey;
            deviceInfo.setEnabled(enabled);
            return deviceInfo;
        }

        public Builder imageData(byte[] imageData) {
            this.imageData = imageData;
            return this;
        }

        Builder() {
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder deviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder deviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

    }

}
