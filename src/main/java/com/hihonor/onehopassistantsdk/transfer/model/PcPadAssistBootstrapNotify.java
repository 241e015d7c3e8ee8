/*
 * Carries one integer error code as a parcel message. The sender sets it with setErrorCode, write
 * stores it under tag 1, and the CREATOR reads tag 1 back into a new instance on the receiving
 * side. getType returns the fixed type value 769.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC PAD SDK bootstrap notify.
 */
public class PcPadAssistBootstrapNotify extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistBootstrapNotify> CREATOR =
            new Parcelable.Creator<PcPadAssistBootstrapNotify>() {
                @Override
                public PcPadAssistBootstrapNotify createFromParcel(Parceler source) {
                    // The instance is built before the null check, so a null source still yields
                    // an object, with errorCode left at 0.
                    PcPadAssistBootstrapNotify object = new PcPadAssistBootstrapNotify();
                    if (source != null) {
                        // Tag 1 must match the tag write uses, or the code would be read from a
                        // different slot.
                        object.errorCode = source.getInt(1);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return object;
                }
            };
    private static final String TAG = PcPadAssistBootstrapNotify.class.getSimpleName();

    private int errorCode;

    @Override
    public int getType() {
        return 769;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, errorCode);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "PcPadAssistBootstrapNotify{" + "errorCode=" + errorCode + '}';
    }
}
