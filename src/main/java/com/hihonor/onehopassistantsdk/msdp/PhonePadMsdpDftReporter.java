/*
 * Fills the inherited codeMap for PHONE-PAD screen sharing: 1, 2, 3 and 5 map to themselves, 6 to
 * 8 map one higher, and 9 maps to 6.
 */
package com.hihonor.onehopassistantsdk.msdp;

/**
 * PHONE-PAD 分享屏幕模式 MSDP 错误码处理器
 */
public final class PhonePadMsdpDftReporter extends MsdpDftReporter {
    PhonePadMsdpDftReporter() {
        // 错误码映射表
        fillMappings();
    }

    protected void fillMappings() {
        codeMap.put(1, 1);
        codeMap.put(2, 2);
        codeMap.put(3, 3);
        codeMap.put(5, 5);
        codeMap.put(6, 7);
        codeMap.put(7, 8);
        codeMap.put(8, 9);
        codeMap.put(9, 6);
    }
}
