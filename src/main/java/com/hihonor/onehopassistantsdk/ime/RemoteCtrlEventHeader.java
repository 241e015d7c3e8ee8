package com.hihonor.onehopassistantsdk.ime;

import com.hihonor.onehopassistantsdk.OhLog;

/**
 * Remote Ctrl Event Header
 *
 */
public class RemoteCtrlEventHeader {
    private static final String logTag = RemoteCtrlEventHeader.class.getSimpleName();

    /**
     * extract bits from byte
     *
     * @param bits byte value
     * @param begin bit begin pos(0, 1, 2, 3, 4, 5, 6, 7)
     * @param count bit count from begin pos
     * @return bits value
     */
    private short extractBits(byte bits, int begin, int count) {
        // Bit 0 is the most significant bit; for begin 5 and count 1, mask is 0x04 and the shift
        // is 2.
        byte mask = 0;
        for (int i = begin; i < begin + count; i ++) {
            mask |= 1 << (7 - i);
        }
        return Integer.valueOf((bits & mask & 0xFF) >> (8 - begin - count)).shortValue();
    }

    /**
     * parse this header
     *
     * @param datas eventheader field byte array
     * @return this header, or a new empty header when the length is wrong
     */
    public RemoteCtrlEventHeader parseHeader(byte[] datas) {
        // The header is always exactly 10 bytes; any other length yields a new empty header.
        if (datas == null || datas.length != 10) {
            OhLog.logWarning(logTag, "event header length error.");
            return new RemoteCtrlEventHeader();
        }
        short version = extractBits(datas[0], 0, 3);
        short isTest = extractBits(datas[0], 3, 1);
        short didInt32 = extractBits(datas[0], 4, 1);
        short eventInt32 = extractBits(datas[0], 5, 1);
        short enableSec = extractBits(datas[0], 6, 1);
        // keyId spans two bits: the lowest bit of byte 0 and the highest bit of byte 1, giving
        // values 0 to 3.
        short keyId = Integer.valueOf((datas[0] & 0x1) << 1 | (datas[1] >> 7 & 0x1)).shortValue();
        short flags = extractBits(datas[1], 1, 7);
        // length of the data carried by the tlv field, read as an unsigned 16-bit value
        short tlvLen = Integer.valueOf(((datas[2] << 8) & 0xFF00) | (datas[3] & 0xFF)).shortValue();
        byte byte4 = datas[4];
        byte byte5 = datas[5];
        byte byte6 = datas[6];
        byte byte7 = datas[7];
        byte byte8 = datas[8];
        byte byte9 = datas[9];
        return this;
    }
}
