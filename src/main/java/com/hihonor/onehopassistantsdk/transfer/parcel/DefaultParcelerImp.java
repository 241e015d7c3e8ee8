/*
 * Encodes and decodes one message as a two-byte big-endian sequence header followed by TLV
 * entries, each made of a one-byte type, a TlvUtils length and the value. For writing, the put
 * methods append encoded entries to buffers, and toBytes then prepends the header and concatenates
 * everything. For reading, loadBuffer fills sequence and tlvList, and each get method then scans
 * tlvList for the first entry of the wanted type. The getters return null, 0 or -1 instead of
 * throwing.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

import androidx.annotation.Nullable;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.utils.CommUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

public class DefaultParcelerImp implements Parceler {
    /**
     * Message type id. toBytes writes its low two bytes as the header, and loadBuffer replaces it
     * from the input.
     */
    private int sequence = 0;
    private int headerLength = 2;
    /**
     * Parsed entries. It stays null until loadBuffer succeeds, so before that every getter returns
     * its default.
     */
    private List<Tlv> tlvList = null;
    /**
     * Encoded entries in write order. totalLength must equal the sum of their sizes, because
     * toBytes allocates exactly that many bytes.
     */
    private List<ByteBuffer> buffers = new LinkedList<>();
    private int totalLength = 0;

    /**
     * Right-aligns the value bytes inside a four-byte big-endian buffer so the missing high bytes
     * are zero: {0x01, 0x02} becomes 00 00 01 02, which is 258. Returns -1 when checkRange rejects
     * the input, for example a value longer than four bytes.
     */
    private int readInt(byte[] bytes, int position, int length) {
        int result = -1;
        if (!checkRange(bytes, position, length, 4)) {
            return result;
        }
        ByteBuffer buf = ByteBuffer.allocate(4);
        ((Buffer) buf).position(4 - length);
        buf.put(bytes, position, length);
        ((Buffer) buf).flip();
        result = buf.getInt();
        return result;
    }

    /**
     * Works like readInt over eight bytes. A single byte 0xFF reads as 255, not -1, because the
     * high bytes are zero-filled.
     */
    private long readLong(byte[] bytes, int position, int length) {
        long result = -1;
        if (!checkRange(bytes, position, length, 8)) {
            return result;
        }
        ByteBuffer buf = ByteBuffer.allocate(8);
        ((Buffer) buf).position(8 - length);
        buf.put(bytes, position, length);
        ((Buffer) buf).flip();
        result = buf.getLong();
        return result;
    }

    /**
     * Checks both conditions separately, so one bad call can log twice. Returns true only when
     * length is 1 to maxLength and the range from position to position+length lies inside bytes.
     */
    private boolean checkRange(byte[] bytes, int position, int length, int maxLength) {
        boolean isLengthFine = true;
        boolean isRangeFine = true;
        if (length <= 0 || length > maxLength) { // 长度只允许1到maxLength字节，读取时高位补零
            OhLog.logError("Parceler", "Invalid parameter: length[{" + length + "}]");
            isLengthFine = false;
        }

        if (length > (bytes.length - position) || position < 0 || position > bytes.length) {
            OhLog.logError("Parceler",
                "bytesToInt: invalid parameter: position " + position +
                    " bytes.length " + bytes.length);
            isRangeFine = false;
        }

        return isLengthFine && isRangeFine;
    }

    @Nullable
    @Override
    public String getString(int type) {
        String result = null;
        if (tlvList == null) {
            return null;
        }
        for (int i = 0, size = tlvList.size(); i < size; i++) {
            Tlv tlv = tlvList.get(i);
            // Only the first entry with this type counts, and later duplicates are ignored.
            if (tlv != null && tlv.getType() == type) {
                // TlvUtils.parse stores zero-length entries with a null value, so this branch
                // returns an empty string instead of decoding null.
                if (tlv.getLength() == 0) {
                    OhLog.logWarning("Parceler", "read String null.");
                    result = "";
                } else {
                    result = new String(tlv.getValue(), StandardCharsets.UTF_8);
                }
                break;
            }
        }

        return result;
    }

    @Override
    public long getLong(int type) {
        long result = 0;
        if (tlvList == null) {
            return 0;
        } else {
            for (int i = 0, size = tlvList.size(); i < size; i++) {
                Tlv tlv = tlvList.get(i);
                if (tlv != null && tlv.getType() == type) {
                    // The value is null for zero-length and nested entries, which leaves the
                    // result at 0. A value longer than eight bytes gives -1 from readLong.
                    if (tlv.getValue() != null) {
                        result = readLong(tlv.getValue(), 0, tlv.getValue().length);
                    }
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public int getInt(int type) {
        int result = 0;
        if (tlvList == null) {
            return 0;
        } else {
            for (int i = 0, size = tlvList.size(); i < size; i++) {
                Tlv tlv = tlvList.get(i);
                if (tlv != null && tlv.getType() == type) {
                    if (tlv.getValue() != null) {
                        // As in getLong, a null value gives 0 and a value longer than four bytes
                        // gives -1.
                        result = readInt(tlv.getValue(), 0, tlv.getValue().length);
                    }
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public byte[] toBytes() {
        byte[] head = new byte[headerLength];
        int seqTmp = sequence;
        // Writes sequence as two base-256 digits with the least significant last, so 4097 gives
        // digits 16 and 1. Only the low 16 bits are kept.
        for (int i = head.length - 1; i >= 0; i--) {
            head[i] = CommUtils.toByte(seqTmp % 256);
            seqTmp = seqTmp / 256;
        }
        // The header goes in front of all pending entries and is added to totalLength, so every
        // put must happen before toBytes.
        buffers.add(0, ByteBuffer.allocate(headerLength).put(head));
        totalLength += headerLength;
        ByteBuffer result = ByteBuffer.allocate(totalLength);
        for (int i = 0, size = buffers.size(); i < size; i++) {
            ByteBuffer buf = buffers.get(i);
            if (buf != null) {
                // Copies each buffer's whole backing array. Every put method fills its buffer
                // exactly, so no extra bytes are added.
                result = result.put(buf.array());
            }
        }
        return result.array();
    }

    @Override
    public boolean loadBuffer(byte[] bytes, int length, int offset) {
        sequence = 0;
        // Reads the header big-endian starting at offset, so the bytes 16 and 1 give 4097.
        for (int i = 0; i < headerLength; i++) {
            sequence = sequence * 256 + (bytes[i + offset] & 0xFF);
        }
        int tlvStartPosition = headerLength + offset;
        // length works as the end index of the data, not as a count from offset. With offset 3 and
        // length 20, TLVs are parsed from index 5 for 15 bytes, ending at 20.
        int tlvSize = length - headerLength - offset;

        try {
            tlvList = TlvUtils.parse(bytes, tlvStartPosition, tlvSize);
        } catch (ParcelException e) {
            OhLog.logError("Parceler", "loadbuffer builderTlvList error" + e.getLocalizedMessage());
            // Returning false makes ParcelCreatorLoader.deserialize return null.
            return false;
        }
        return true;
    }

    @Override
    public void putLong2(int type, long data) {
        // Fixed ten-byte entry: type, length byte 8, then the big-endian long. The local
        // totalLength shadows the field, which is why this.totalLength is used below.
        int totalLength = 10;
        ByteBuffer buffer = ByteBuffer.allocate(totalLength)
            .put(CommUtils.toByte(type))
            .put(CommUtils.toByte(8))
            .putLong(data);
        buffers.add(buffer);
        this.totalLength += totalLength;
    }

    @Nullable
    @Override
    public byte[] getBytes(int type) {
        // Returns the parsed entry's own array. It returns null when the entry is absent,
        // zero-length or nested.
        byte[] result = null;
        if (tlvList == null) {
            return null;
        }
        for (int i = 0, size = tlvList.size(); i < size; i++) {
            Tlv tlv = tlvList.get(i);
            if (tlv != null && tlv.getType() == type) {
                result = tlv.getValue();
                break;
            }
        }
        return result;
    }

    @Override
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public void putBytes(int type, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        // The length uses the variable TlvUtils encoding, so a 200-byte array takes two length
        // bytes and makes a 203-byte entry. A null array writes nothing.
        byte[] lenArray = TlvUtils.encodeLength(bytes.length);
        int position = 1 + lenArray.length + bytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(position)
            .put(CommUtils.toByte(type))
            .put(lenArray)
            .put(bytes);
        buffers.add(buffer);
        totalLength += position;
    }

    /**
     * Fixed six-byte entry. A type whose written byte has its high bit set is parsed back as a
     * nested entry with a null value, so getters then return their defaults.
     */
    @Override
    public void putInt2(int type, int data) {
        int totalLength = 6;
        ByteBuffer buffer = ByteBuffer.allocate(totalLength)
            .put(CommUtils.toByte(type))
            .put(CommUtils.toByte(4))
            .putInt(data);
        buffers.add(buffer);
        this.totalLength += totalLength;
    }

    @Override
    public int getSequence() {
        return this.sequence;
    }

    @Override
    public void putString(int type, String data) {
        if (data == null) {
            return;
        }
        // An empty string encodes as length byte 0 with no value, and getString returns it as "".
        // A null string writes no entry, so getString returns null.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] lenArray = TlvUtils.encodeLength(bytes.length);
        int position = 1 + lenArray.length + bytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(position)
            .put(CommUtils.toByte(type))
            .put(lenArray)
            .put(bytes);
        buffers.add(buffer);
        totalLength += position;
    }
}
