/*
 * Stand-in for the device framework's co-authentication peer device: its id and address.
 */
package com.hihonor.android.coauth.auth;

public final class CoAuthDevice {
    final String deviceId;

    final String ip;

    final String port;

    private CoAuthDevice(Builder builder) {
        this.deviceId = builder.deviceId;
        this.ip = builder.ip;
        this.port = builder.port;
    }

    public static final class Builder {
        private String deviceId;

        private String ip;

        private String port;

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder setPort(String port) {
            this.port = port;
            return this;
        }

        public CoAuthDevice build() {
            return new CoAuthDevice(this);
        }
    }
}
