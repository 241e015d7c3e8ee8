/*
 * Stand-in for the DMSDP SDK's DvKit connection callback (outside code).
 */
package com.hihonor.dmsdpsdk.dvagent;

public interface IDvKitConnectCallback {
    /** Connect result, 0 on success. */
    void a(int result);

    void onDisconnect();
}
