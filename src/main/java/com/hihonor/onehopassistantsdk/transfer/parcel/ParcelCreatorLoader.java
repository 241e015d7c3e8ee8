/*
 * Base for per-business loaders. serialize turns a Parcelable into a sequence header plus TLVs
 * through a fresh parceler. deserialize parses bytes and picks the subclass's Creator by the
 * header's type id. addHeader and prefixWithName put the subclass's getHeader bytes in front of a
 * payload.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public abstract class ParcelCreatorLoader {

    private static byte toByte(int data) {
        return Integer.valueOf(data).byteValue();
    }

    public byte[] addHeader(byte[] bytes) {
        byte[] header = getHeader();
        byte[] result = new byte[bytes.length + header.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(bytes, 0, result, header.length, bytes.length);
        return result;
    }

    /**
     * Layout is header, one length byte, UTF-8 name, then payload. The length byte keeps only the
     * low eight bits of the name's byte count, so it describes names of up to 255 bytes.
     */
    public byte[] prefixWithName(byte[] bytes, String model) {
        byte[] header = getHeader();
        byte[] name = model.getBytes(StandardCharsets.UTF_8);
        byte length = toByte(name.length);
        ByteBuffer buf = ByteBuffer.allocate(header.length + name.length + 1 + bytes.length)
            .put(header).put(length).put(name).put(bytes);
        return buf.array();
    }

    @Nullable
    public byte[] serialize(Parcelable parcelable) {
        byte[] data = null;
        if (parcelable == null) {
            return data;
        }
        Parceler parceler = createParceler();
        // The parcelable's type becomes the header, and deserialize later uses it to find the
        // creator.
        parceler.setSequence(parcelable.getType());
        parcelable.write(parceler);
        data = parceler.toBytes();
        return data;
    }

    @Nullable
    public Parcelable deserialize(byte[] bytes, int length, int offset) {
        Parcelable parcelable = null;
        Parceler parceler = createParceler();
        // Returns null both for data that cannot be parsed and for a type id that has no
        // registered creator.
        if (!parceler.loadBuffer(bytes, length, offset)) {
            return parcelable;
        }
        Parcelable.Creator<?> creator = getCreator(parceler.getSequence());
        if (creator == null) {
            return parcelable;
        }
        parcelable = creator.createFromParcel(parceler);
        return parcelable;
    }

    /**
     * Subclasses can override this to use another Parceler implementation.
     */
    protected Parceler createParceler() {
        return new DefaultParcelerImp();
    }

    protected abstract byte[] getHeader();

    public abstract Parcelable.Creator<?> getCreator(int type);
}
