/*
 * Carries one file-drag message (type, key string, file bytes, size and two flags) written to a
 * Parceler under tags 1 to 6 and read back by CREATOR under the same tags. write and
 * createFromParcel must keep the same tag for each field and a matching get/put type, because the
 * tag alone identifies each field. The code 771 is its key in the drag-drop loader.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

public final class BasicModeDragFilePadToPcCommand extends Parcelable {
    public static final Creator<BasicModeDragFilePadToPcCommand> CREATOR = new Creator<BasicModeDragFilePadToPcCommand>() {
        @Override
        public BasicModeDragFilePadToPcCommand createFromParcel(Parceler source) {
            BasicModeDragFilePadToPcCommand data = new BasicModeDragFilePadToPcCommand();
            // A null source yields an object with default fields (0 and null) after logging an
            // error, instead of throwing.
            if (source != null) {
                data.msgType = source.getInt(1);
                data.shuttleValidKey = source.getString(2);
                data.fileData = source.getBytes(3);
                data.fileSize = source.getLong(4);
                data.dragFlag = source.getInt(5);
                data.fileFlag = source.getInt(6);
            } else {
                OhLog.logError(TAG, "source is null when read data");
            }
            return data;
        }
    };
    private static final String TAG = BasicModeDragFilePadToPcCommand.class.getSimpleName();
    private int msgType;
    private String shuttleValidKey;
    private byte[] fileData;
    private long fileSize;
    private int dragFlag;
    private int fileFlag;

    @Override
    public int getType() {
        // Matches the key 771 under which CREATOR is registered in
        // BasicModeDragDropModelCreatorLoader.
        return 771;
    }

    @Override
    public void write(Parceler dest) {
        // With a null dest nothing is written and only an error is logged.
        if (dest != null) {
            dest.putInt2(1, msgType);
            dest.putString(2, shuttleValidKey);
            dest.putBytes(3, fileData);
            dest.putLong2(4, fileSize);
            dest.putInt2(5, dragFlag);
            dest.putInt2(6, fileFlag);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setFileFlag(int fileFlag) {
        this.fileFlag = fileFlag;
    }

    public void setDragFlag(int dragFlag) {
        this.dragFlag = dragFlag;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
