/*
 * Maps the key-mouse command codes 258, 386 and 513 to the Creators of their message classes. It
 * also gives the ParcelCreatorLoader base this business's header bytes and a DefaultParcelerImp.
 * One lazily created instance reads a static table filled at class load, and unknown codes give
 * null from getCreator.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

import java.util.HashMap;

public class BasicModeModelCreatorLoader extends ParcelCreatorLoader {
    private static HashMap<Integer, Parcelable.Creator<?>> creators = new HashMap<>();

    // 命令码 -> Creator
    static {
        creators.put(513, BasicModeKeyMousePcStopNotification.CREATOR);
        creators.put(258, BasicModeKeyMouseRequest.CREATOR);
        creators.put(386, BasicModeKeyMouseResponse.CREATOR);
    }

    /**
     * getInstance
     *
     * @return BasicModeModelCreatorLoader
     */
    public static synchronized BasicModeModelCreatorLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected Parceler createParceler() {
        return new DefaultParcelerImp();
    }

    @Override
    protected byte[] getHeader() {
        // getBusinessId returns a copy on each call, so changing the returned header does not
        // alter BusinessType.
        return BusinessType.BASIC_MODE_KEYMOUSE.getBusinessId();
    }

    @Override
    public Parcelable.Creator<?> getCreator(int commandCode) {
        return creators.get(commandCode);
    }

    private static class SingletonHolder {
        private static final BasicModeModelCreatorLoader INSTANCE = new BasicModeModelCreatorLoader();
    }
}
