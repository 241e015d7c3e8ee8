/*
 * Receives dragged text under tag 1 and has no setter, so text is filled only by CREATOR from a
 * Parceler. getText returns null if that source was null. The code 515 is its key in the drag-drop
 * loader.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

public final class BasicModeDragTextPcToPadCommand extends Parcelable {
    /**
     * CREATOR reads TAG only when createFromParcel runs, so the order of these static fields does
     * not affect the logged value.
     */
    private static final String TAG = BasicModeDragTextPcToPadCommand.class.getSimpleName();

    public static final Creator<BasicModeDragTextPcToPadCommand> CREATOR = new Creator<BasicModeDragTextPcToPadCommand>() {
        @Override
        public BasicModeDragTextPcToPadCommand createFromParcel(Parceler source) {
            BasicModeDragTextPcToPadCommand data = new BasicModeDragTextPcToPadCommand();
            if (source != null) {
                data.text = source.getString(1);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return data;
        }
    };

    private String text;

    @Override
    public int getType() {
        return 515;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putString(1, text);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public String getText() {
        return text;
    }
}
