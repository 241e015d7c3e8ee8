/*
 * Package-private loader that maps the media-switch command codes 258, 386 and 4097 to their
 * Creators and gives the MEDIA_SWITCH header to the ParcelCreatorLoader base. Unlike the other
 * loaders shown, it does not override createParceler, so it uses whatever the base class provides.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.translator.PcPadAudioRecoverNotify;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

import java.util.HashMap;
import java.util.Map;

class PcPadMediaSwitchCreatorLoader extends ParcelCreatorLoader {
    private static PcPadMediaSwitchCreatorLoader INSTANCE = new PcPadMediaSwitchCreatorLoader();

    private static Map<Integer, Parcelable.Creator<?>> creators = new HashMap<>();

    // 命令码 -> Creator
    static {
        creators.put(258, PcPadAudioSwitchStartRequest.CREATOR);
        creators.put(386, PcPadAudioSwitchStartResponse.CREATOR);
        creators.put(4097, PcPadAudioRecoverNotify.CREATOR);
    }

    /**
     * getInstance
     *
     * @return PcPadMediaSwitchCreatorLoader
     */
    public static synchronized PcPadMediaSwitchCreatorLoader getInstance() {
        // The instance is built at class load, so synchronized only adds a lock around reading it.
        return INSTANCE;
    }

    @Override
    protected byte[] getHeader() {
        return BusinessType.MEDIA_SWITCH.getBusinessId();
    }

    @Override
    public Parcelable.Creator<?> getCreator(int commandCode) {
        // Returns null for any code outside the three registered.
        return creators.get(commandCode);
    }
}
