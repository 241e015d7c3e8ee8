/*
 * Carries one integer, the PC screen state, between a parcel and an object. The CREATOR reads tag
 * 1 into pcScreenState, write puts it back under the same tag, and getPcScreenState exposes it to
 * the receiver. There is no setter, so the value is set only from a parcel. getType returns the
 * fixed type value 1025.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC PAD SDK PC screen state notify.
 */
public class PcPadAssistPcScreenStateNotify extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistPcScreenStateNotify> CREATOR =
            new Parcelable.Creator<PcPadAssistPcScreenStateNotify>() {
                @Override
                public PcPadAssistPcScreenStateNotify createFromParcel(Parceler source) {
                    PcPadAssistPcScreenStateNotify object = new PcPadAssistPcScreenStateNotify();
                    // With a null source the error is logged and the returned object keeps
                    // pcScreenState at 0.
                    if (source != null) {
                        object.pcScreenState = source.getInt(1);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return object;
                }
            };
    private static final String TAG = PcPadAssistPcScreenStateNotify.class.getSimpleName();
    private int pcScreenState;

    @Override
    public int getType() {
        return 1025;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, pcScreenState);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getPcScreenState() {
        return pcScreenState;
    }

    @Override
    public String toString() {
        return "PcPadAssistPcScreenStateNotify{" + "pcScreenState=" + pcScreenState + '}';
    }
}
