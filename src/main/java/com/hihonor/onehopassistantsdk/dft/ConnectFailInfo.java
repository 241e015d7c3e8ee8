/*
 * Maps the reason strings the service sends onto fixed constants and their int codes. parse does
 * the lookup by exact string match, and getCode gives the number to report.
 */
package com.hihonor.onehopassistantsdk.dft;

/**
 * Connect failure reasons sent by the service, with the code each is reported under. The codes
 * are this project's own numbering.
 */
public enum ConnectFailInfo {
    ERRORCODE_UNKNOWN(0, ""),
    ERRORCODE_USER_CANCLE_CONN(1, "userCancel"),
    ERRORCODE_BT_CONN_TIMEOUT(2, "btConnTimeout"),
    ERRORCODE_BT_AUTH_TIMEOUT(3, "btAuthTimeout"),
    ERRORCODE_SEC_AUTHEN_FAIL(4, "secAuthenFail"),
    ERRORCODE_WIFI_P2P_SETUP_FAIL(5, "wifiP2pSetupFail"),
    ERRORCODE_WIFI_P2P_TIMEOUT(6, "wifiP2pTimeout"),
    ERRORCODE_BLUETOOTH_CONN_FAIL(7, "bluetoothConnFail"),
    ERRORCODE_CREATE_GO_FAIL(8, "createGoFail"),
    ERRORCODE_STS_VERIFY_FAIL(9, "stsVerifyFail"),
    ERRORCODE_UNSUPPORT_SHARE_SCREEN_FAIL(10, "unSupportShareScreenFail"),
    ERRORCODE_WIFI_P2P_UNSUPPORT_4G(11, "wifiP2pUnsupport4G"),
    ERRORCODE_WIFI_P2P_RECOVERY_FAIL(12, "wifiP2pRecoveryFail");

    private final int code;

    private final String reason;

    ConnectFailInfo(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown or null reason gives ERRORCODE_UNKNOWN, never null.
     */
    public static ConnectFailInfo parse(String failReason) {
        // values() returns the constants in declaration order, so the scan stops at the first
        // equal reason; the reasons are all distinct, so at most one can match.
        for (ConnectFailInfo info : values()) {
            // Calling equals on the constant's own reason means a null argument does not throw; it
            // simply never matches. Example: "btAuthTimeout" gives ERRORCODE_BT_AUTH_TIMEOUT,
            // whose code is 3, while "BtAuthTimeout" matches nothing because the comparison is
            // case-sensitive.
            if (info.reason.equals(failReason)) {
                return info;
            }
        }
        return ERRORCODE_UNKNOWN;
    }
}
