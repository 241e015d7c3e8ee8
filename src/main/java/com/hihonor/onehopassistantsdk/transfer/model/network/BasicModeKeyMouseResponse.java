/*
 * Replies with a message type and key string under tags 1 and 2. The code 386 is its key in
 * BasicModeModelCreatorLoader, alongside the 258 request. Setters fill it for write, and getters
 * read what CREATOR decoded.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

public final class BasicModeKeyMouseResponse extends Parcelable {
    private static final String TAG = BasicModeKeyMouseResponse.class.getSimpleName();
    public static final Creator<BasicModeKeyMouseResponse> CREATOR = new Creator<BasicModeKeyMouseResponse>() {
        @Override
        public BasicModeKeyMouseResponse createFromParcel(Parceler dest) {
            BasicModeKeyMouseResponse parceler = new BasicModeKeyMouseResponse();
            // A null parcel yields msgType 0 and a null key, with an error logged.
            if (dest != null) {
                parceler.msgType = dest.getInt(1);
                parceler.shuttleValidKey = dest.getString(2);
            } else {
                OhLog.logError(TAG, "dest is null when writeToParcel");
            }
            return parceler;
        }
    };

    private int msgType;
    private String shuttleValidKey;

    @Override
    public int getType() {
        return 386;
    }

    @Override
    public void write(Parceler dest) {
        // Tags and types here must match what CREATOR reads: an int at tag 1 and a string at tag
        // 2. A null dest only logs.
        if (dest != null) {
            dest.putInt2(1, msgType);
            dest.putString(2, shuttleValidKey);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getMsgType() {
        return msgType;
    }

    public String getShuttleValidKey() {
        return shuttleValidKey;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setShuttleValidKey(String shuttleValidKey) {
        this.shuttleValidKey = shuttleValidKey;
    }

    @Override
    public String toString() {
        return "BasicModeKeyMouseResponse msgType: " + msgType + ", shuttleValidKey: " + shuttleValidKey;
    }
}
