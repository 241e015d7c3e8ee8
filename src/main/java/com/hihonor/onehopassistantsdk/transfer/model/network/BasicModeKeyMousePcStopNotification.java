/*
 * Notification with no payload: write puts nothing and CREATOR ignores its source, so the code
 * 513, registered in BasicModeModelCreatorLoader, is its only content.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * 投射停止通知
 *
 */
public final class BasicModeKeyMousePcStopNotification extends Parcelable {
    public static final Creator<BasicModeKeyMousePcStopNotification> CREATOR = new Creator<BasicModeKeyMousePcStopNotification>() {
        @Override
        public BasicModeKeyMousePcStopNotification createFromParcel(Parceler source) {
            return new BasicModeKeyMousePcStopNotification();
        }
    };

    @Override
    public int getType() {
        // Keep equal to its key 513 in BasicModeModelCreatorLoader's table.
        return 513;
    }

    @Override
    public void write(Parceler dest) {}
}
