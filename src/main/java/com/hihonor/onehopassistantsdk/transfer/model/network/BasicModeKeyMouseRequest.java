/*
 * Carries a key-mouse request with a message type, a direction, an X/Y point, a drag flag and a
 * key string, written under tags 1 to 6 and rebuilt by CREATOR under the same tags. Callers fill
 * it with setters before write and read it with getters after decoding. The code 258 is its key in
 * BasicModeModelCreatorLoader. toString prints every field, including the key string.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

public final class BasicModeKeyMouseRequest extends Parcelable {
    public static final Creator<BasicModeKeyMouseRequest> CREATOR = new Creator<BasicModeKeyMouseRequest>() {
        @Override
        public BasicModeKeyMouseRequest createFromParcel(Parceler parcel) {
            BasicModeKeyMouseRequest data = new BasicModeKeyMouseRequest();
            // Fields are read in tag order 1 to 6, each with the getter matching the put used in
            // write (getInt for putInt2, getString for putString). A null parcel leaves every int
            // at 0 and the key null.
            if (parcel != null) {
                data.msgType = parcel.getInt(1);
                data.shuttleDirection = parcel.getInt(2);
                data.shuttlePointX = parcel.getInt(3);
                data.shuttlePointY = parcel.getInt(4);
                data.shuttleDragFlag = parcel.getInt(5);
                data.shuttleValidKey = parcel.getString(6);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return data;
        }
    };
    private static final String TAG = BasicModeKeyMouseRequest.class.getSimpleName();
    private int msgType;
    private int shuttleDirection;
    private int shuttlePointX;
    private int shuttlePointY;
    private int shuttleDragFlag;
    private String shuttleValidKey;

    @Override
    public int getType() {
        // PcPadBootstrapCreatorLoader, PcResolutionModelCreatorLoader and
        // PcPadMediaSwitchCreatorLoader also map 258, each to a different class. The code is
        // therefore unique only within its loader, and the loader is chosen by BusinessType.
        return 258;
    }

    @Override
    public void write(Parceler dest) {
        // A null dest is logged and nothing is written.
        if (dest != null) {
            dest.putInt2(1, msgType);
            dest.putInt2(2, shuttleDirection);
            dest.putInt2(3, shuttlePointX);
            dest.putInt2(4, shuttlePointY);
            dest.putInt2(5, shuttleDragFlag);
            dest.putString(6, shuttleValidKey);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getMsgType() {
        return msgType;
    }

    public int getShuttleDirection() {
        return shuttleDirection;
    }

    public int getShuttlePointX() {
        return shuttlePointX;
    }

    public int getShuttlePointY() {
        return shuttlePointY;
    }

    public String getShuttleValidKey() {
        return shuttleValidKey;
    }

    public void setShuttleDragFlag(int shuttleDragFlag) {
        this.shuttleDragFlag = shuttleDragFlag;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setShuttleDirection(int shuttleDirection) {
        this.shuttleDirection = shuttleDirection;
    }

    public void setShuttlePointX(int shuttlePointX) {
        this.shuttlePointX = shuttlePointX;
    }

    public void setShuttlePointY(int shuttlePointY) {
        this.shuttlePointY = shuttlePointY;
    }

    public void setShuttleValidKey(String shuttleValidKey) {
        this.shuttleValidKey = shuttleValidKey;
    }

    @Override
    public String toString() {
        return "BasicModeKeyMouseRequest msgType: "
                + msgType
                + ", shuttleDirection: "
                + shuttleDirection
                + ", shuttlePointX: "
                + shuttlePointX
                + ", shuttlePointY: "
                + shuttlePointY
                + ", shuttleDragFlag: "
                + shuttleDragFlag
                + ", shuttleValidKey: "
                + shuttleValidKey;
    }
}
