/*
 * Enumerates the business types, each tied to a byte-array id from ModelConstant, and maps
 * received ids back to a type. findByBusinessId compares array contents in declaration order and
 * returns the first match. getBusinessId hands out copies so the stored arrays stay unchanged.
 */
package com.hihonor.onehopassistantsdk.transfer.model.network;

import com.hihonor.onehopassistantsdk.transfer.InvalidBusinessId;
import com.hihonor.onehopassistantsdk.transfer.utils.HexUtils;
import com.hihonor.onehopassistantsdk.transfer.utils.ModelConstant;

import java.util.Arrays;

/**
 * 业务类型
 *
 */
public enum BusinessType {
    /** 投屏业务 */
    SHARE_SCREEN(ModelConstant.getCommandCode1()),
    /** 共享电话 */
    SHARE_SCREEN_CALL(ModelConstant.getCommandCode5()),
    /** 共享通知 */
    SHARE_SCREEN_NOTIFICATION(ModelConstant.getCommandCode3()),
    /** 投屏启动 */
    ASSIST_BOOTSTRAP(ModelConstant.getCommandCode16()),
    /** 分辨率业务 */
    SCREEN_RESOLUTION_EXCHANGE(ModelConstant.getCommandCode10()),
    /** 侧边栏 */
    SIDEBAR_COMMAND(ModelConstant.getCommandCode13()),
    /** 键鼠与拖拽 */
    BASIC_MODE_KEYMOUSE(ModelConstant.getCommandCode11()),
    BASIC_MODE_DRAGDROP(ModelConstant.getCommandCode12()),
    /** 媒体切换 */
    MEDIA_SWITCH(ModelConstant.getCommandCode14()),
    ;

    private final byte[] businessId;

    BusinessType(byte[] data) {
        businessId = data;
    }

    /**
     * 业务枚举
     *
     * @param businessId 业务id
     * @return 枚举
     * @throws InvalidBusinessId 无效 businessId
     */
    public static BusinessType findByBusinessId(byte[] businessId) throws InvalidBusinessId {
        for (BusinessType businessType : BusinessType.values()) {
            // Arrays.equals compares contents, not references, so a freshly received array
            // matches; two nulls also compare equal.
            if (Arrays.equals(businessType.businessId, businessId)) {
                return businessType;
            }
        }
        // An id that matches no constant ends in InvalidBusinessId rather than a null return.
        throw new InvalidBusinessId();
    }

    public byte[] getBusinessId() {
        return businessId.clone();
    }

    @Override
    public String toString() {
        // Guards the hex formatting below, which needs the array length.
        if (businessId == null) {
            return "BusinessType{" + "mBusinessId = null" + '}';
        }
        return "BusinessType{" + "mBusinessId=" + HexUtils.toHexString(businessId, businessId.length) + '}';
    }
}
