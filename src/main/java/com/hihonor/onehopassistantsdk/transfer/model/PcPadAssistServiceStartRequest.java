/*
 * Carries a control code and a mode for a service start request. The CREATOR reads tag 1 into
 * ctrlCode and tag 2 into mode, and write puts them back under the same tags. There are no
 * accessors, so the values are reachable only through the parcel and toString. getType returns
 * 258, the same value the audio switch and screen resolution requests return.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC PAD SDK service start request.
 */
public class PcPadAssistServiceStartRequest extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistServiceStartRequest> CREATOR =
            new Parcelable.Creator<PcPadAssistServiceStartRequest>() {
                @Override
                public PcPadAssistServiceStartRequest createFromParcel(Parceler source) {
                    PcPadAssistServiceStartRequest object = new PcPadAssistServiceStartRequest();
                    if (source != null) {
                        // A null source leaves both fields at 0.
                        object.ctrlCode = source.getInt(1);
                        object.mode = source.getInt(2);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return object;
                }
            };
    private static final String TAG = PcPadAssistServiceStartRequest.class.getSimpleName();

    private int ctrlCode;
    private int mode;

    @Override
    public int getType() {
        return 258;
    }

    @Override
    public void write(Parceler dest) {
        // On a null dest this logs and returns early, so nothing is written; the other classes get
        // the same result with an if-else.
        if (dest == null) {
            OhLog.logError(TAG, "dest is null");
            return;
        }
        dest.putInt2(1, ctrlCode);
        dest.putInt2(2, mode);
    }

    @Override
    public String toString() {
        return "PcPadAssistServiceStartRequest{" + "ctrlCode=" + ctrlCode + ", mode=" + mode + '}';
    }
}
