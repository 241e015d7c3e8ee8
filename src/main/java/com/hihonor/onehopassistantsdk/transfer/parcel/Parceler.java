/*
 * Contract for a message codec: put methods append typed fields and toBytes encodes them with the
 * sequence, while loadBuffer parses input and get methods then read fields by type.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

public interface Parceler {
    String getString(int type);

    long getLong(int type);

    int getInt(int type);

    byte[] toBytes();

    boolean loadBuffer(byte[] data, int length, int offset);

    void putLong2(int type, long data);

    byte[] getBytes(int type);

    void setSequence(int sequence);

    void putBytes(int type, byte[] data);

    void putInt2(int type, int data);

    int getSequence();

    void putString(int type, String data);
}
