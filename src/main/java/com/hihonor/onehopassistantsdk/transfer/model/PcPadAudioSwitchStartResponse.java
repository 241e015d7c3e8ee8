/*
 * Audio switch reply carrying an error code and the control code. The CREATOR reads tag 1 into
 * errorCode and tag 2 into ctrlCode, write puts them under the same tags, and the getters let the
 * receiver read both. There are no setters, so the values come only from a parcel. getType returns
 * 386.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * Audio switch Response.
 */
public class PcPadAudioSwitchStartResponse extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Creator<PcPadAudioSwitchStartResponse> CREATOR =
            new Creator<PcPadAudioSwitchStartResponse>() {
                @Override
                public PcPadAudioSwitchStartResponse createFromParcel(Parceler source) {
                    PcPadAudioSwitchStartResponse response = new PcPadAudioSwitchStartResponse();
                    if (source != null) {
                        // The tag order is errorCode first, then ctrlCode, the reverse of the
                        // field declarations. write uses the same order, so the value at tag 1
                        // lands in errorCode.
                        response.errorCode = source.getInt(1);
                        response.ctrlCode = source.getInt(2);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return response;
                }
            };
    private static final String TAG = PcPadAudioSwitchStartResponse.class.getSimpleName();
    private int ctrlCode;
    private int errorCode;

    @Override
    public int getType() {
        return 386;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, errorCode);
            dest.putInt2(2, ctrlCode);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getCtrlCode() {
        return ctrlCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "PcPadAudioSwitchStartResponse{" + "ctrlCode=" + ctrlCode + ", errorCode=" + errorCode + '}';
    }
}
