/*
 * Stand-in for the DMSDP SDK's data callback (outside code): data of one type from a device.
 */
package com.hihonor.dmsdpsdk;

public interface DataListener {
    void onDataReceived(DMSDPDevice device, int dataType, byte[] data);
}
