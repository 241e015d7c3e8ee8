/*
 * Sidebar command carrying one integer state. The sender sets it with setState, write stores it
 * under tag 1, and the CREATOR reads tag 1 into a new command. There is no getter, so the state is
 * seen elsewhere only through the parcel. getType returns 259, the same as the resolution command,
 * so the type value alone does not distinguish them.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC sidebar command class.
 */
public class PcSidebarCommand extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcSidebarCommand> CREATOR =
            new Parcelable.Creator<PcSidebarCommand>() {
                @Override
                public PcSidebarCommand createFromParcel(Parceler source) {
                    PcSidebarCommand command = new PcSidebarCommand();
                    if (source != null) {
                        // A null source logs an error and returns a command with state 0.
                        command.state = source.getInt(1);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return command;
                }
            };
    private static final String TAG = PcSidebarCommand.class.getSimpleName();
    private int state;

    @Override
    public int getType() {
        return 259;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, state);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public void setState(int state) {
        this.state = state;
    }
}
