/*
 * Holds an empty EventCode namespace; neither class can be instantiated or holds values.
 */
package com.hihonor.associateassistant.utils;

/**
 * 多屏协同常量配置
 */
public final class PcConstants {
    private PcConstants() {
    }

    /**
     * 常量EventCode
     */
    public static final class EventCode {

    }
}
