/*
 * Reply to a business start request, carrying an error code, a message and a status. The handler
 * fills the fields through the setters, and write stores them under tags 1 to 3. The CREATOR reads
 * the same tags back into the same fields, so all three round-trip unchanged. getType returns the
 * fixed type value 642.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC PAD SDK business start response.
 */
public class PcPadAssistBusinessStartResponse extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistBusinessStartResponse> CREATOR =
            new Parcelable.Creator<PcPadAssistBusinessStartResponse>() {
                @Override
                public PcPadAssistBusinessStartResponse createFromParcel(Parceler source) {
                    PcPadAssistBusinessStartResponse object = new PcPadAssistBusinessStartResponse();
                    if (source != null) {
                        // Tag 2 is read as a string and tags 1 and 3 as integers, matching write.
                        // A null source leaves errorCode and status at 0 and message null.
                        object.errorCode = source.getInt(1);
                        object.message = source.getString(2);
                        object.status = source.getInt(3);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return object;
                }
            };
    private static final String TAG = PcPadAssistBusinessStartResponse.class.getSimpleName();

    private int errorCode;
    private String message;
    private int status;

    @Override
    public int getType() {
        return 642;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, errorCode);
            dest.putString(2, message);
            // status goes under tag 3, after the message at tag 2. Changing tags here without
            // changing the CREATOR would put values into the wrong fields on read.
            dest.putInt2(3, status);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    /**
     * Set errorCode.
     *
     * @param errorCode param for PcPadAssistBusinessStartResponse.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Set message.
     *
     * @param message param for PcPadAssistBusinessStartResponse.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set status.
     *
     * @param status param for PcPadAssistBusinessStartResponse.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Only errorCode appears in the text; message and status are not printed.
        return "PcPadAssistBusinessStartResponse{" + "errorCode=" + errorCode + '}';
    }
}
