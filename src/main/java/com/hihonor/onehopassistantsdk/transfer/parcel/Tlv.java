/*
 * One entry decoded by TlvUtils.parse, holding the type, the value length and the value bytes. The
 * value is null for zero-length entries and for nested ones.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

import java.util.List;

public class Tlv {
    private int type;
    private int length;
    private byte[] value;

    public Tlv(int type, int length, byte[] value, List<Tlv> tvList) {
        this.type = type;
        this.length = length;
        this.value = value;
    }

    public int getLength() {
        return this.length;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getValue() {
        return this.value;
    }
}
