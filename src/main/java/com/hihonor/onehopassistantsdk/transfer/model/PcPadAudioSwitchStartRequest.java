/*
 * Audio switch request that carries only a control code. The sender sets ctrlCode, write stores it
 * under tag 1, and the CREATOR reads tag 1 into a new request. getType returns 258, the same value
 * as the service start request, so the type value alone does not tell the two apart.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * Audio switch request.
 */
public class PcPadAudioSwitchStartRequest extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Creator<PcPadAudioSwitchStartRequest> CREATOR =
            new Creator<PcPadAudioSwitchStartRequest>() {
                @Override
                public PcPadAudioSwitchStartRequest createFromParcel(Parceler source) {
                    PcPadAudioSwitchStartRequest request = new PcPadAudioSwitchStartRequest();
                    if (source != null) {
                        // A null source logs an error and returns a request with ctrlCode 0.
                        request.ctrlCode = source.getInt(1);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return request;
                }
            };
    private static final String TAG = PcPadAudioSwitchStartRequest.class.getSimpleName();
    private int ctrlCode;

    @Override
    public int getType() {
        return 258;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, ctrlCode);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public void setCtrlCode(int ctrlCode) {
        this.ctrlCode = ctrlCode;
    }

    @Override
    public String toString() {
        return "PcPadAudioSwitchStartRequest{" + "ctrlCode=" + ctrlCode + '}';
    }
}
