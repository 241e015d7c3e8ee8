/*
 * Message with no payload: write puts nothing and CREATOR returns a fresh instance without reading
 * its source, so the command code 2051 is all that distinguishes it. A null source is accepted
 * because it is never touched.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * BasicModeDragRequestDragCommand: 通知桌面可以拖拽数据
 *
 */
public final class BasicModeDragRequestDragCommand extends Parcelable {
    public static final Creator<BasicModeDragRequestDragCommand> CREATOR = new Creator<BasicModeDragRequestDragCommand>() {
        @Override
        public BasicModeDragRequestDragCommand createFromParcel(Parceler source) {
            return new BasicModeDragRequestDragCommand();
        }
    };

    @Override
    public int getType() {
        return 2051;
    }

    @Override
    public void write(Parceler dest) {}
}
