/*
 * Stand-in for the status object of Qualcomm's Wi-Fi display session (com.qualcomm.wfd.*), which
 * comes with the device's Wi-Fi display service and is not available here. Written from the
 * app's call (QcomWfdManager.getStatus reads field c).
 */
package com.qualcomm.wfd;

/**
 * Status of a session.
 */
public class WfdStatus {
    /** Session state (WfdEnums.SessionState ordinal). */
    public int c;
}
