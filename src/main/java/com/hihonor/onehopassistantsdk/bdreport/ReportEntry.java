package com.hihonor.onehopassistantsdk.bdreport;

import java.util.Optional;

/**
 * Package-private, so only entry classes in this package implement it.
 */
interface ReportEntry {

    /**
     * 转换为上报用的 JSON 字符串.
     *
     * @return JSON 字符串
     */
    Optional<String> toBdReportStr();
}
