/*
 * Stand-in for the DMSDP SDK's local device info (outside code): id, name, type, the surface to
 * render into and a property map, handed to the DMSDP service by DvManager.y.
 */
package com.hihonor.dmsdpsdk;

import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    private final String deviceId;
    private String deviceName;
    private int deviceType;
    private Surface surface;
    private final Map<Integer, Object> properties = new HashMap<>();

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Adds or replaces a property; true once it is stored. */
    public boolean addDeviceProperty(int key, Object value) {
        properties.put(key, value);
        return true;
    }

    /** Sets the device name. */
    public void d(String name) {
        deviceName = name;
    }

    /** Sets the device type. */
    public void e(int type) {
        deviceType = type;
    }

    /** Sets the surface the projection renders into. */
    public void f(Surface renderSurface) {
        surface = renderSurface;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Surface getSurface() {
        return surface;
    }

    public Map<Integer, Object> getProperties() {
        return properties;
    }
}
