/*
 * Parses an input event body made of a big-endian 16-bit byte count followed by that many bytes of
 * UTF-16LE text. On short or inconsistent data it returns a new empty instance instead of this
 * one.
 */
package com.hihonor.onehopassistantsdk.ime;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Remote Control Event Input Details
 *
 */
public class RemoteCtrlInputEventDetail extends RemoteCtrlImeEventDetail {
    /**
     * length
     */
    private short length = 0;
    @Override
    public RemoteCtrlImeEventDetail parse(byte[] data) {
        if (data == null || data.length < 2) {
            return new RemoteCtrlInputEventDetail();
        }
        ByteBuffer buf = ByteBuffer.wrap(data, 0, 2);
        short dataLength = buf.getShort();
        // A negative count means the high bit was set. A count larger than the bytes after the
        // prefix would make the String constructor read past the array.
        if (dataLength < 0 || dataLength > data.length - 2) {
            return new RemoteCtrlInputEventDetail();
        }
        this.length = dataLength;
        String methodData = new String(data, 2, this.length, Charset.forName("UTF-16LE"));
        return this;
    }
}
