/*
 * Holds a single release flag sent under tag 1. The code 1283 ties it to the drag-drop loader's
 * table, and getReleaseFlag reads the value after CREATOR has rebuilt it from a Parceler.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * BasicModeDragReleasedCommand: 通知拖拽数据
 *
 */
public final class BasicModeDragReleasedCommand extends Parcelable {
    public static final Creator<BasicModeDragReleasedCommand> CREATOR = new Creator<BasicModeDragReleasedCommand>() {
        @Override
        public BasicModeDragReleasedCommand createFromParcel(Parceler source) {
            BasicModeDragReleasedCommand data = new BasicModeDragReleasedCommand();
            // When source is null the returned object keeps releaseFlag at 0, so the value alone
            // cannot show whether a parcel was missing or the flag was zero.
            if (source != null) {
                data.releaseFlag = source.getInt(1);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return data;
        }
    };
    private static final String TAG = BasicModeDragReleasedCommand.class.getSimpleName();
    private int releaseFlag;

    @Override
    public int getType() {
        return 1283;
    }

    @Override
    public void write(Parceler dest) {
        // A null dest only logs an error; nothing is written.
        if (dest != null) {
            dest.putInt2(1, releaseFlag);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getReleaseFlag() {
        return releaseFlag;
    }

    public void setReleaseFlag(int releaseFlag) {
        this.releaseFlag = releaseFlag;
    }
}
