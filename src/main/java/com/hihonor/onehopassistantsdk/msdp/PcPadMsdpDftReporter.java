/*
 * Fills the inherited codeMap with PC-PAD error translations; for example, MSDP code 5 becomes 13
 * and code 9 becomes 6.
 */
package com.hihonor.onehopassistantsdk.msdp;

/**
 * PC-PAD 连接业务 MSDP 错误码处理器
 */
public final class PcPadMsdpDftReporter extends MsdpDftReporter {
    PcPadMsdpDftReporter() {
        // 错误码映射表
        fillMappings();
    }

    protected void fillMappings() {
        codeMap.put(1, 10);
        codeMap.put(2, 11);
        codeMap.put(3, 12);
        codeMap.put(5, 13);
        codeMap.put(6, 15);
        codeMap.put(7, 16);
        codeMap.put(8, 17);
        codeMap.put(9, 6);
    }
}
