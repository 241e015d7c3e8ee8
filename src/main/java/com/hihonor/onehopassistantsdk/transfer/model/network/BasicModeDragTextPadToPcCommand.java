/*
 * Carries a text-drag message (type, text, raw bytes and a flag) written to a Parceler under tags
 * 1 to 4 and read back by CREATOR under the same tags. Tag numbers in write and createFromParcel
 * must stay in step. The code 259 is its key in the drag-drop loader.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

public final class BasicModeDragTextPadToPcCommand extends Parcelable {
    public static final Creator<BasicModeDragTextPadToPcCommand> CREATOR = new Creator<BasicModeDragTextPadToPcCommand>() {
        @Override
        public BasicModeDragTextPadToPcCommand createFromParcel(Parceler source) {
            BasicModeDragTextPadToPcCommand data = new BasicModeDragTextPadToPcCommand();
            // A null source returns an object with 0 and null fields after logging an error.
            if (source != null) {
                data.msgType = source.getInt(1);
                data.text = source.getString(2);
                data.data = source.getBytes(3);
                data.textFlag = source.getInt(4);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return data;
        }
    };
    private static final String TAG = BasicModeDragTextPadToPcCommand.class.getSimpleName();
    private int msgType;
    private String text;
    private byte[] data;
    private int textFlag;

    @Override
    public int getType() {
        return 259;
    }

    @Override
    public void write(Parceler dest) {
        // A null dest logs an error and writes nothing. The text goes in as a string at tag 2, and
        // data goes in as raw bytes at tag 3.
        if (dest != null) {
            dest.putInt2(1, msgType);
            dest.putString(2, text);
            dest.putBytes(3, data);
            dest.putInt2(4, textFlag);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextFlag(int textFlag) {
        this.textFlag = textFlag;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
