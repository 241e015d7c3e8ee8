/*
 * Stand-in for the device framework's co-authentication types.
 */
package com.hihonor.android.coauth.auth;

public enum CoAuthType {
    FACE,
    REMOTEPIN
}
