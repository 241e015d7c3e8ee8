/*
 * Carries one integer operation value in a parcel. The CREATOR reads it from tag 1, and write puts
 * it back under the same tag. Unlike the sibling classes, the field starts at -1, and the log tag
 * is a literal string rather than a TAG constant. getType returns 1125.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PcPadAssistPcWindowState notify for pc.
 */
public class PcPadAssistPcWindowStateNotify extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcPadAssistPcWindowStateNotify> CREATOR =
            new Parcelable.Creator<PcPadAssistPcWindowStateNotify>() {
                @Override
                public PcPadAssistPcWindowStateNotify createFromParcel(Parceler source) {
                    PcPadAssistPcWindowStateNotify object = new PcPadAssistPcWindowStateNotify();
                    // When source is null nothing is read, so getOperation returns the initial -1
                    // rather than 0.
                    if (source != null) {
                        object.operation = source.getInt(1);
                    } else {
                        OhLog.logError("PcPadAssistPcWindowStateNotify", "source is null when read data");
                    }
                    return object;
                }
            };

    /**
     * Starts at -1 rather than the default 0; write sends -1 as is for an object that was never
     * filled from a parcel.
     */
    private int operation = -1;

    @Override
    public int getType() {
        return 1125;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, operation);
        } else {
            OhLog.logError("PcPadAssistPcWindowStateNotify", "dest is null when writeToParcel");
        }
    }

    public int getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return "PcPadAssistPcWindowStateNotify { mOperation = " + operation + "}";
    }
}
