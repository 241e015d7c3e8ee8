/*
 * Maps resolution-exchange command codes to the Creators of the request (258), response (386) and
 * command (259) classes. It supplies the SCREEN_RESOLUTION_EXCHANGE header and a
 * DefaultParcelerImp to the ParcelCreatorLoader base. The holder class creates the instance lazily
 * on the first getInstance call, and that instance reads the shared static table.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionCommand;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionResponse;
import com.hihonor.onehopassistantsdk.transfer.parcel.DefaultParcelerImp;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

import java.util.HashMap;

/**
 * PcResolutionModelCreatorLoader: 框架分辨率交互
 *
 */
public class PcResolutionModelCreatorLoader extends ParcelCreatorLoader {
    private static HashMap<Integer, Parcelable.Creator<?>> creators = new HashMap<>();

    // 命令码 -> Creator
    static {
        creators.put(258,
                PcShareScreenResolutionRequest.CREATOR);
        creators.put(386,
                PcShareScreenResolutionResponse.CREATOR);
        creators.put(259, PcShareScreenResolutionCommand.CREATOR);
    }

    /**
     * getInstance
     *
     * @return PcResolutionModelCreatorLoader
     */
    public static synchronized PcResolutionModelCreatorLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected Parceler createParceler() {
        return new DefaultParcelerImp();
    }

    @Override
    protected byte[] getHeader() {
        return BusinessType.SCREEN_RESOLUTION_EXCHANGE.getBusinessId();
    }

    @Override
    public Parcelable.Creator<?> getCreator(int commandCode) {
        // The code is boxed to an Integer key. An unregistered code such as 515 returns null, so
        // callers must handle a missing Creator.
        return creators.get(commandCode);
    }

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, which happens only inside getInstance.
         */
        private static final PcResolutionModelCreatorLoader INSTANCE = new PcResolutionModelCreatorLoader();
    }
}
