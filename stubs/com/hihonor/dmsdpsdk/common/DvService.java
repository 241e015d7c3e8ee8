/*
 * Stand-in for the DMSDP SDK's virtual device service record (outside code): the device it
 * belongs to and its service type (8 display, 16384 key/mouse, 65536 partial refresh).
 */
package com.hihonor.dmsdpsdk.common;

public class DvService {
    private final String deviceId;
    private final int serviceType;

    public DvService(String deviceId, int serviceType) {
        this.deviceId = deviceId;
        this.serviceType = serviceType;
    }

    /** The id of the device offering the service. */
    public String d() {
        return deviceId;
    }

    /** The service type. */
    public int e() {
        return serviceType;
    }

    @Override
    public String toString() {
        return "DvService{device=" + deviceId + ", type=" + serviceType + "}";
    }
}
