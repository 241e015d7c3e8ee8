package com.hihonor.onehopassistantsdk.ime;

import com.hihonor.onehopassistantsdk.OhLog;

/**
 * Remote Control Event Details
 *
 */
public class RemoteCtrlEventDetail {
    private static final String logTag = RemoteCtrlEventDetail.class.getSimpleName();

    private byte type = 0;

    private short msgLength = 0;

    private RemoteCtrlImeEventDetail imeDetail;

    /**
     * Picks the detail subclass from the type, so parseDetail fills in a focus or input detail to
     * match.
     */
    public RemoteCtrlEventDetail(byte type) {
        this.type = type;
        if (type == 0x1) {
            this.imeDetail = new RemoteCtrlFocusEventDetail();
        } else {
            imeDetail = new RemoteCtrlInputEventDetail();
        }
    }

    /**
     * Get the remote device input event details.
     *
     * @return Return the remote device input event details
     */
    public RemoteCtrlImeEventDetail getImeDetail() {
        return imeDetail;
    }

    /**
     * Type of remote device input event (0x01=focus event, otherwise input event)
     *
     * @return Return the remote input device event input type
     */
    public byte getType() {
        return type;
    }

    /**
     * Parse remote control input instance data
     *
     * @param data byte array
     * @return Return an instance of remote control input details
     */
    public RemoteCtrlEventDetail parseDetail(byte[] data) {
        // Needs one type byte and a two-byte length before the payload.
        if (data == null || data.length < 3) {
            OhLog.logWarning(logTag, "event detail length error.");
            // Returns a fresh instance, leaving this one unparsed.
            return new RemoteCtrlEventDetail(type);
        }
        this.type = data[0];
        // Big-endian 16-bit length; for example bytes 0x01 0x02 give 258. Values above 32767 turn
        // negative once stored in a short.
        this.msgLength = Integer.valueOf((data[1] << 8) & 0xFF00 | (data[2] & 0xFF)).shortValue();
        OhLog.logInfo(logTag, "Msg length:" + msgLength);

        byte[] methodData = new byte[data.length - 3];
        System.arraycopy(data, 3, methodData, 0, data.length - 3);
        // The payload after the three-byte prefix goes to the subclass chosen in the constructor;
        // the result is ignored, so a failed parse leaves imeDetail at its defaults.
        this.imeDetail.parse(methodData);
        return this;
    }
}
