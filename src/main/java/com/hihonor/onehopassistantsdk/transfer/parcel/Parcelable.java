/*
 * Base for messages: write stores fields into a parceler, getType supplies the header id, and a
 * Creator rebuilds instances.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

public abstract class Parcelable {
    protected int type;

    public int getType() {
        return type;
    }

    public abstract void write(Parceler parceler);

    public interface Creator<T extends Parcelable> {
        T createFromParcel(Parceler parceler);
    }
}
