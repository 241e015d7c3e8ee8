/*
 * Stand-in for the device framework's co-authentication request: its type, the sensing and the
 * verifying device, and the pair group it runs in.
 */
package com.hihonor.android.coauth.auth;

public final class CoAuthContext {
    private final CoAuthType authType;

    final String sensorDeviceId;

    final String verifyDeviceId;

    final CoAuthGroup coAuthGroup;

    private CoAuthContext(Builder builder) {
        this.authType = builder.authType;
        this.sensorDeviceId = builder.sensorDeviceId;
        this.verifyDeviceId = builder.verifyDeviceId;
        this.coAuthGroup = builder.coAuthGroup;
    }

    public CoAuthType getAuthType() {
        return authType;
    }

    public static final class Builder {
        private CoAuthType authType;

        private String sensorDeviceId;

        private String verifyDeviceId;

        private CoAuthGroup coAuthGroup;

        public Builder setAuthType(CoAuthType authType) {
            this.authType = authType;
            return this;
        }

        public Builder setSensorDeviceId(String sensorDeviceId) {
            this.sensorDeviceId = sensorDeviceId;
            return this;
        }

        public Builder setVerifyDeviceId(String verifyDeviceId) {
            this.verifyDeviceId = verifyDeviceId;
            return this;
        }

        public Builder setCoAuthGroup(CoAuthGroup coAuthGroup) {
            this.coAuthGroup = coAuthGroup;
            return this;
        }

        public CoAuthContext build() {
            return new CoAuthContext(this);
        }
    }
}
