/*
 * Supplies the creator lookup and the header for sidebar command messages. One shared loader,
 * built in the static block, maps the type id read from a message's two-byte sequence header to
 * PcSidebarCommand.CREATOR, and it puts the SIDEBAR_COMMAND business id in front of payloads.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.model.PcSidebarCommand;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

import java.util.HashMap;
import java.util.Map;

class PcSidebarModelCreatorLoader extends ParcelCreatorLoader {
    private static PcSidebarModelCreatorLoader instance;
    private static Map<Integer, Parcelable.Creator<?>> creators;

    static {
        instance = new PcSidebarModelCreatorLoader();
        creators = new HashMap<>();
        // Only id 259 is registered, so any other id makes getCreator return null and deserialize
        // then yields null.
        creators.put(259, PcSidebarCommand.CREATOR);
    }

    public static synchronized PcSidebarModelCreatorLoader getInstance() {
        return instance;
    }

    @Override
    protected byte[] getHeader() {
        return BusinessType.SIDEBAR_COMMAND.getBusinessId();
    }

    @Override
    public Parcelable.Creator<?> getCreator(int i) {
        return creators.get(i);
    }
}
