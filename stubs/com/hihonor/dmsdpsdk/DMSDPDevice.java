/*
 * Stand-in for the DMSDP SDK's device record (outside code): an id, a type and the properties
 * the caller sets, carried across a Parcel.
 */
package com.hihonor.dmsdpsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries its id, type, address, name, session key and property map across a Parcel;
 * createFromParcel reads them back in the order writeToParcel writes them, so the two must change
 * together, and it refills the properties through readMap.
 */
public class DMSDPDevice implements Parcelable {
    public static final Creator<DMSDPDevice> CREATOR = new Creator<DMSDPDevice>() {
        @Override
        public DMSDPDevice createFromParcel(Parcel in) {
            DMSDPDevice device = new DMSDPDevice(in.readString(), in.readInt());
            device.address = in.readString();
            device.name = in.readString();
            device.sessionKey = in.createByteArray();
            in.readMap(device.properties, DMSDPDevice.class.getClassLoader());
            return device;
        }

        @Override
        public DMSDPDevice[] newArray(int size) {
            return new DMSDPDevice[size];
        }
    };

    private final String deviceId;
    private final int deviceType;
    private String address;
    private String name;
    private byte[] sessionKey;
    private final Map<Integer, Object> properties = new HashMap<>();

    public DMSDPDevice(String deviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /** Sets a device property. */
    public void a(int key, Object value) {
        properties.put(key, value);
    }

    /** The device id. */
    public String b() {
        return deviceId;
    }

    /** Sets the device address. */
    public void f(String deviceAddress) {
        address = deviceAddress;
    }

    /** Sets the device name. */
    public void g(String deviceName) {
        name = deviceName;
    }

    /** Sets the session key. */
    public void h(byte[] key) {
        sessionKey = key;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Map<Integer, Object> getProperties() {
        return properties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(deviceType);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeByteArray(sessionKey);
        dest.writeMap(properties);
    }

    @Override
    public String toString() {
        return "DMSDPDevice{id=" + deviceId + ", type=" + deviceType + ", address=" + address + "}";
    }
}
