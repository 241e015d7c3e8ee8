/*
 * A message that carries one integer control code, written and read as TLV entry 1. serialize
 * stamps its fixed type 4097 into the two-byte header, and deserialize reaches CREATOR only
 * through a loader whose getCreator maps 4097 to it.
 */
package com.hihonor.onehopassistantsdk.transfer.model.translator;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

public class PcPadAudioRecoverNotify extends Parcelable {
    private static final String TAG = "PcPadAudioRecoverNotify";

    public static final Creator<PcPadAudioRecoverNotify> CREATOR = new Creator<PcPadAudioRecoverNotify>() {
        @Override
        public PcPadAudioRecoverNotify createFromParcel(Parceler parceler) {
            PcPadAudioRecoverNotify notify = new PcPadAudioRecoverNotify();
            // A null parceler still returns an instance with ctrlCode left at 0. A parceler
            // without entry 1 also gives 0, because getInt defaults to 0.
            if (parceler != null) {
                notify.ctrlCode = parceler.getInt(1);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return notify;
        }
    };

    private int ctrlCode;

    @Override
    public void write(Parceler parceler) {
        if (parceler != null) {
            // putInt2 emits six bytes: type 1, length byte 4, then the big-endian int.
            parceler.putInt2(1, ctrlCode);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public void setCtrlCode(int ctrlCode) {
        this.ctrlCode = ctrlCode;
    }

    @Override
    public String toString() {
        return "PcPadAudioRecoverNotify{" +
                "ctrlCode=" + ctrlCode +
                '}';
    }

    /**
     * Overrides the inherited type field, so serialize writes 4097 whatever that field holds.
     */
    @Override
    public int getType() {
        return 4097;
    }
}
