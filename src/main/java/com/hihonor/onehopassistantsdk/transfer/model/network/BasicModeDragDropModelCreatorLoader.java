/*
 * Maps drag-and-drop command codes to the Creator that rebuilds each message from a Parceler, and
 * gives the ParcelCreatorLoader base class this business's header bytes and a DefaultParcelerImp.
 * The single instance reads a static table that is filled once at class load. getCreator returns
 * null for any code not registered here.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

import java.util.HashMap;

public class BasicModeDragDropModelCreatorLoader extends ParcelCreatorLoader {
    /**
     * Shared table keyed by command code; each key equals the getType value of the class whose
     * CREATOR it holds, e.g. 771 pairs with BasicModeDragFilePadToPcCommand.
     */
    private static HashMap<Integer, Parcelable.Creator<?>> creators = new HashMap<>();

    // 命令码 -> Creator
    static {
        creators.put(259, BasicModeDragTextPadToPcCommand.CREATOR);
        creators.put(515,
                BasicModeDragTextPcToPadCommand.CREATOR);
        creators.put(771,
                BasicModeDragFilePadToPcCommand.CREATOR);
        creators.put(1283, BasicModeDragReleasedCommand.CREATOR);
        creators.put(2051, BasicModeDragRequestDragCommand.CREATOR);
    }

    /**
     * getInstance
     *
     * @return BasicModeDragDropModelCreatorLoader
     */
    public static synchronized BasicModeDragDropModelCreatorLoader getInstance() {
        // The instance is built only when SingletonHolder is first touched, and that happens only
        // here.
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected Parceler createParceler() {
        return new DefaultParcelerImp();
    }

    @Override
    protected byte[] getHeader() {
        return BusinessType.BASIC_MODE_DRAGDROP.getBusinessId();
    }

    @Override
    public Parcelable.Creator<?> getCreator(int commandCode) {
        return creators.get(commandCode);
    }

    private static class SingletonHolder {
        private static final BasicModeDragDropModelCreatorLoader INSTANCE = new BasicModeDragDropModelCreatorLoader();
    }
}
