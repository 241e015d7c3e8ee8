/*
 * Looks up the ParcelCreatorLoader for a business type in a static map filled once at class load
 * with six singleton loaders. Unregistered types such as SHARE_SCREEN, SHARE_SCREEN_CALL and
 * SHARE_SCREEN_NOTIFICATION give an empty Optional.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;

import java.util.HashMap;
import java.util.Optional;

public class ModelCreatorLoaderFactory {
    private static HashMap<BusinessType, ParcelCreatorLoader> loaders = new HashMap<>();

    static {
        loaders.put(BusinessType.ASSIST_BOOTSTRAP, PcPadBootstrapCreatorLoader.getInstance());
        loaders.put(BusinessType.SCREEN_RESOLUTION_EXCHANGE, PcResolutionModelCreatorLoader.getInstance());
        loaders.put(BusinessType.SIDEBAR_COMMAND, PcSidebarModelCreatorLoader.getInstance());
        loaders.put(BusinessType.BASIC_MODE_KEYMOUSE, BasicModeModelCreatorLoader.getInstance());
        loaders.put(BusinessType.BASIC_MODE_DRAGDROP, BasicModeDragDropModelCreatorLoader.getInstance());
        loaders.put(BusinessType.MEDIA_SWITCH, PcPadMediaSwitchCreatorLoader.getInstance());
    }

    private ModelCreatorLoaderFactory() {}

    /**
     * getCreatorLoader
     *
     * @param bizType 业务类型
     * @return 对应的 ParcelCreatorLoader，未注册时为空
     */
    public static Optional<ParcelCreatorLoader> getCreatorLoader(BusinessType bizType) {
        // A null bizType also gives an empty Optional, since HashMap.get(null) returns null when
        // no null key is stored.
        return Optional.ofNullable(loaders.get(bizType));
    }
}
