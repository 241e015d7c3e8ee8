package com.hihonor.onehopassistantsdk.ime;

import com.hihonor.onehopassistantsdk.OhLog;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Remote Control Event Gets Focus, Details Lose Focus
 *
 */
public class RemoteCtrlFocusEventDetail extends RemoteCtrlImeEventDetail {
    /**
     * state (1=focus, 0=lose focus)
     */
    private byte state = 0;

    /**
     * Input Box Attribute
     */
    private int left = 0;

    /**
     * Input Box Attribute
     */
    private int top = 0;

    /**
     * Input Box Attribute
     */
    private int right = 0;

    /**
     * Input Box Attribute
     */
    private int bottom = 0;

    /**
     * Layout is 1 state byte followed by four big-endian ints (left, top, right, bottom), so 17
     * bytes in all.
     */
    @Override
    public RemoteCtrlImeEventDetail parse(byte[] data) {
        if (data == null || data.length < 17) {
            OhLog.logWarning(RemoteCtrlImeEventDetail.class.getSimpleName(), "event focus event length error.");
            // A short buffer returns a new default detail and leaves this one with zero state and
            // bounds.
            return new RemoteCtrlFocusEventDetail();
        }
        this.state = data[0];
        // Absolute gets index the view from data[1], so extra bytes after the first 17 are
        // ignored.
        IntBuffer buf = ByteBuffer.wrap(data, 1, (data.length - 1)).asIntBuffer();
        this.left = buf.get(0);
        this.top = buf.get(1);
        this.right = buf.get(2);
        this.bottom = buf.get(3);
        return this;
    }

    /**
     * getBottom
     *
     * @return return the lower edge of the input box.
     */
    public double getBottom() {
        return bottom;
    }

    /**
     * getState
     *
     * @return return attribute state.
     */
    public byte getState() {
        return state;
    }

    /**
     * getLeft
     *
     * @return return the left edge of the input box.
     */
    public double getLeft() {
        return left;
    }

    /**
     * getRight
     *
     * @return return the right edge of the input box.
     */
    public double getRight() {
        return right;
    }

    /**
     * getTop
     *
     * @return return the top edge of the input box.
     */
    public double getTop() {
        return top;
    }

    /**
     * Set whether or not state accepts input. (1=focus, 0=lose focus)
     *
     * @param state State Value
     */
    public void setState(byte state) {
        this.state = state;
    }

    /**
     * Convert to a byte array
     *
     * @return Exchange for the byte array represented
     */
    public byte[] toBytes() {
        // Writes the same 17-byte layout that parse reads, big-endian by ByteBuffer default.
        ByteBuffer buf = ByteBuffer.allocate(17);
        buf.put(state);
        buf.putInt(left);
        buf.putInt(top);
        buf.putInt(right);
        buf.putInt(bottom);
        return buf.array();
    }
}
