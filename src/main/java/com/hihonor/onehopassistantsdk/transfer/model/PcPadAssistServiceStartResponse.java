/*
 * Reply to a service start request that carries only an error code. The sender sets it with
 * setErrorCode, write stores it under tag 1, and the CREATOR reads tag 1 back into a new instance.
 * getType returns 386, which the audio switch and screen resolution responses also return.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC PAD SDK service start response.
 */
public class PcPadAssistServiceStartResponse extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistServiceStartResponse> CREATOR =
            new Parcelable.Creator<PcPadAssistServiceStartResponse>() {
                @Override
                public PcPadAssistServiceStartResponse createFromParcel(Parceler source) {
                    PcPadAssistServiceStartResponse object = new PcPadAssistServiceStartResponse();
                    if (source != null) {
                        // Reads the same tag 1 that write uses. With a null source the code stays
                        // 0 after the error is logged.
                        object.errorCode = source.getInt(1);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return object;
                }
            };
    private static final String TAG = PcPadAssistServiceStartResponse.class.getSimpleName();

    private int errorCode;

    @Override
    public int getType() {
        return 386;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            // Nothing is written for a null dest; the caller sees only a log entry.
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
        return "PcPadAssistServiceStartResponse{" + "errorCode=" + errorCode + '}';
    }
}
