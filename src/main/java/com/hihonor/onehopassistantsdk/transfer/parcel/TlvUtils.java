/*
 * Decodes and encodes TLV data in which each entry is a one-byte type, a length in seven-bit
 * groups with a continuation high bit, and that many value bytes. parse walks a byte range and
 * recurses into entries whose type has its high bit set. It throws ParcelException when an entry
 * runs past the range. readLength and encodeLength convert the length field in each direction.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.utils.CommUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlvUtils {

    private static final String TAG = "TlvUtils";

    private TlvUtils() {
    }

    /**
     * Pairs a decoded length with the index of the first byte after the length field.
     */
    private static class LenPositon {
        private int length;
        private int position;

        LenPositon(int length, int position) {
            this.length = length;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public int getLength() {
            return length;
        }
    }

    public static List<Tlv> parse(byte[] tlvArrays, int position, int messageLen) throws ParcelException {
        int off = position;
        List<Tlv> tlvList = new ArrayList<>();
        // The range runs from position to position + messageLen. Nested calls use the parent
        // value's bounds, so a child cannot read past its parent.
        while (off < position + messageLen) {
            byte[] bytes;
            int type = 0;
            if (tlvArrays == null || off >= tlvArrays.length) {
                throw new ParcelException("Index out of bound.");
            } else {
                type = (0xFF & (tlvArrays[off]));
            }
            off += 1;
            // A type byte at the very end of the range leaves no room for a length field, so the
            // entry is rejected.
            if (off >= position + messageLen) {
                throw new ParcelException("Unknown Message Analysis TLV Failed");
            }
            LenPositon lenPositon = TlvUtils.readLength(tlvArrays, off);
            int length = lenPositon.getLength();
            off = lenPositon.getPosition();
            // A length larger than the bytes left in the range, or a negative one from an
            // overflowed length field, rejects the whole message.
            if (length > (position + messageLen) - off) {
                throw new ParcelException("Unknown Message Analysis TLV Failed");
            } else {
                if (length < 0) {
                    throw new ParcelException("Unknown Message Analysis TLV Failed:length is error");
                } else if (length == 0) {
                    Tlv tlv = new Tlv(type, length, null, null);
                    tlvList.add(tlv);
                    off += length;
                    continue;
                } else if (((type >>> 7) & 0x1) == 1) {
                    // 类型最高位为1表示嵌套结构，递归解析其内容
                    int constructTlv = off;
                    int constructLen = length;
                    // A malformed child throws and fails the whole parse. The outer entry's value
                    // stays null.
                    List<Tlv> tvList = parse(tlvArrays, constructTlv, constructLen);
                    Tlv tlv = new Tlv(type, length, null, tvList);
                    tlvList.add(tlv);
                    off += length;
                    continue;
                } else {
                    bytes = new byte[length];
                    System.arraycopy(tlvArrays, off, bytes, 0, length);
                }
                off += length;
                Tlv tlv = new Tlv(type, length, bytes, null);
                tlvList.add(tlv);
            }
        }
        return tlvList;
    }

    // 长度按每字节7位编码，最高位为1表示后面还有字节
    public static LenPositon readLength(byte[] bytes, int position) {
        // Example: the bytes 0x81 0x48 give 1*128 + 72 = 200, and the returned position is two
        // bytes further on. If the input runs out, it logs and returns the length so far, with the
        // position at the array end.
        int length = 0;
        int off = position;
        do {
            int a = 0;
            if (bytes == null || off >= bytes.length) {
                OhLog.logError(TAG, "Index out of bound.");
                break;
            } else {
                a = (0xFF & bytes[off++]);
            }
            length = length * 128;
            length += (a & 0x7F);
            if (((a >>> 7) & 0x1) != 1) {
                break;
            }
        } while (true);
        return new LenPositon(length, off);
    }

    /**
     * Fills a five-byte array backward from the low end and adds 128 to every group except the
     * last. For 200 this writes 72 and then 1+128, returning the values 129 and 72. For 0 it
     * returns a single zero byte.
     */
    public static byte[] encodeLength(int len) {
        byte[] toDivideByte = new byte[5];
        int temp = len;
        int position = 5;
        do {
            int i = temp % 128;
            if (position == 5) {
                toDivideByte[--position] = CommUtils.toByte(i);
            } else {
                toDivideByte[--position] = CommUtils.toByte(128 + i);
            }
            temp = temp / 128;
        } while (temp > 0);
        return Arrays.copyOfRange(toDivideByte, position, 5);
    }
}
