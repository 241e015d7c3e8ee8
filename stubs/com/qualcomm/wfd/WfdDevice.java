/*
 * Stand-in for Qualcomm's Wi-Fi display device description (com.qualcomm.wfd.WfdDevice), which
 * comes with the device's Wi-Fi display service and is not available here. Written from the
 * app's calls (QcomWfdManager): only the fields it sets and reads.
 */
package com.qualcomm.wfd;

/**
 * A Wi-Fi display peer as handed to the session.
 */
public class WfdDevice {
    /** WFD device type. */
    public int c;
    /** Network type (WfdEnums.NetType ordinal). */
    public int d;
    /** MAC address. */
    public String e;
    /** Device name. */
    public String f;
    /** IP address. */
    public String g;
    /** RTSP control port. */
    public int h;
    /** Decoder latency. */
    public int i;
    /** Whether the peer is available for a session. */
    public boolean j;
    /** Numeric value the app clears to 0. */
    public int k;
    /** Reference the app clears to null. */
    public Object l;
    /** Numeric value the app clears to 0. */
    public int m;
    /** Sink revision: 0 for R1, 1 for R2. */
    public int n;
}
