/*
 * Maps bootstrap command codes to the Creators of seven message classes. It supplies the
 * ASSIST_BOOTSTRAP header and a DefaultParcelerImp to the ParcelCreatorLoader base class. The
 * instance is built eagerly during class initialization, the same step that fills the static
 * table, and getInstance returns it.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBootstrapNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcScreenStateNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcWindowStateNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistServiceStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistServiceStartResponse;
import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

import java.util.HashMap;

/**
 * 投屏启动
 *
 */
public class PcPadBootstrapCreatorLoader extends ParcelCreatorLoader {
    private static PcPadBootstrapCreatorLoader INSTANCE = new PcPadBootstrapCreatorLoader();

    /**
     * Some keys here (258 and 386) are also used by other loaders, so a code resolves to the right
     * Creator only through the loader picked by its business type.
     */
    private static HashMap<Integer, Parcelable.Creator<?>> creators = new HashMap<>();

    // 命令码 -> Creator
    static {
        creators.put(258, PcPadAssistServiceStartRequest.CREATOR);
        creators.put(386, PcPadAssistServiceStartResponse.CREATOR);
        creators.put(514,
                PcPadAssistBusinessStartRequest.CREATOR);
        creators.put(642,
                PcPadAssistBusinessStartResponse.CREATOR);
        creators.put(769, PcPadAssistBootstrapNotify.CREATOR);
        creators.put(1025, PcPadAssistPcScreenStateNotify.CREATOR);
        creators.put(1125, PcPadAssistPcWindowStateNotify.CREATOR);
    }

    /**
     * 获取实例
     *
     * @return PcPadBootstrapCreatorLoader
     */
    public static PcPadBootstrapCreatorLoader getInstance() {
        // Returns the instance built at class load; no lock is used because class initialization
        // runs once.
        return INSTANCE;
    }

    @Override
    protected Parceler createParceler() {
        return new DefaultParcelerImp();
    }

    @Override
    protected byte[] getHeader() {
        return BusinessType.ASSIST_BOOTSTRAP.getBusinessId();
    }

    @Override
    public Parcelable.Creator<?> getCreator(int commandCode) {
        return creators.get(commandCode);
    }
}
