/*
 * Stand-in for the device framework's remote password request: the peer device it asks.
 */
package com.hihonor.android.coauth.auth;

import android.content.Context;

public final class RemoteAuthContext {
    final String peerDeviceName;

    final String peerDeviceId;

    final boolean autoFinishActivity;

    private RemoteAuthContext(Builder builder) {
        this.peerDeviceName = builder.peerDeviceName;
        this.peerDeviceId = builder.peerDeviceId;
        this.autoFinishActivity = builder.autoFinishActivity;
    }

    public static final class Builder {
        private String peerDeviceName;

        private String peerDeviceId;

        private boolean autoFinishActivity;

        public Builder(Context context) {
        }

        public Builder setPeerDeviceName(String peerDeviceName) {
            this.peerDeviceName = peerDeviceName;
            return this;
        }

        public Builder setPeerDeviceId(String peerDeviceId) {
            this.peerDeviceId = peerDeviceId;
            return this;
        }

        public Builder setAutoFinishActivity(boolean autoFinishActivity) {
            this.autoFinishActivity = autoFinishActivity;
            return this;
        }

        public RemoteAuthContext build() {
            return new RemoteAuthContext(this);
        }
    }
}
