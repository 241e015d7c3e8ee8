/*
 * Holds a command code, a mode and a string payload for a business start request. The CREATOR
 * reads them from a parcel and write puts them back. Both sides use tags 1, 2 and 3 for the same
 * fields, so all three round-trip unchanged. There are only getters, so the fields are filled only
 * from a parcel.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC PAD SDK business start request.
 */
public class PcPadAssistBusinessStartRequest extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistBusinessStartRequest> CREATOR
            = new Parcelable.Creator<PcPadAssistBusinessStartRequest>() {
        @Override
        public PcPadAssistBusinessStartRequest createFromParcel(Parceler source) {
            PcPadAssistBusinessStartRequest object = new PcPadAssistBusinessStartRequest();
            if (source != null) {
                // Tags 1 to 3 pair with the putInt2 and putString calls in write. With a null
                // source, cmdCode and mode stay 0 and payload stays null.
                object.cmdCode = source.getInt(1);
                object.mode = source.getInt(2);
                object.payload = source.getString(3);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return object;
        }
    };
    private static final String TAG = PcPadAssistBusinessStartRequest.class.getSimpleName();

    private int cmdCode;

    private int mode;

    private String payload;

    @Override
    public int getType() {
        return 514;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, cmdCode);
            dest.putInt2(2, mode);
            dest.putString(3, payload);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getCmdCode() {
        return cmdCode;
    }

    public String getPayload() {
        return payload;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        // payload is left out of the text, so log lines show only cmdCode and mode.
        return "PcPadAssistBusinessStartRequest{" + "cmdCode=" + cmdCode + ", mode=" + mode + '}';
    }
}
