/*
 * Parcelable record of a device: its type, rendering Surface, window session name, id, name and
 * integer-keyed extras, so it can travel through the setDeviceInfo Binder call. writeToParcel and
 * the Parcel constructor define the wire format together and must handle the fields in the same
 * order. CREATOR is what the receiving side uses to rebuild an instance.
 */
package com.hihonor.onehopassistantsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class AndroidSinkMsdpDeviceInfo implements Parcelable {
    /**
     * Only assigned by the Parcel constructor; an instance built with the public constructor keeps
     * 0.
     */
    private int deviceType;

    private Map<Integer, Object> extras = new HashMap<>();

    private Surface surface;

    private String windowSessionName;

    private String deviceId;

    private String deviceName;

    public AndroidSinkMsdpDeviceInfo() {
    }

    /**
     * Merges into the existing map, so a repeated key takes the new value. Every value must be a
     * type Parcel.writeMap can marshal, or writeToParcel throws.
     */
    public void addExtras(Map<Integer, Object> extras) {
        this.extras.putAll(extras);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setWindowSessionName(String windowSessionName) {
        this.windowSessionName = windowSessionName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "AndroidSinkMsdpDeviceInfo{, mDeviceType=" +
                this.deviceType + ", windowSessionName='" +
                this.windowSessionName + '\'' +
                '}';
    }


    /**
     * This order is the wire format: session name, type, surface, extras, id, name. Changing it
     * here without changing the Parcel constructor misreads every later field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.windowSessionName);
        dest.writeInt(this.deviceType);
        dest.writeParcelable(this.surface, 0);
        dest.writeMap(this.extras);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);

    }

    public static final Creator<AndroidSinkMsdpDeviceInfo> CREATOR = new Creator<AndroidSinkMsdpDeviceInfo>() {
        public AndroidSinkMsdpDeviceInfo createFromParcel(Parcel in) {
            return new AndroidSinkMsdpDeviceInfo(in);
        }

        public AndroidSinkMsdpDeviceInfo[] newArray(int size) {
            return new AndroidSinkMsdpDeviceInfo[size];
        }
    };

    protected AndroidSinkMsdpDeviceInfo(Parcel in) {
        this.windowSessionName = in.readString();
        this.deviceType = in.readInt();
        this.surface = (Surface) in.readParcelable(Surface.class.getClassLoader());
        this.extras = in.readHashMap(HashMap.class.getClassLoader());
        this.deviceId = in.readString();
        this.deviceName = in.readString();
    }
}
