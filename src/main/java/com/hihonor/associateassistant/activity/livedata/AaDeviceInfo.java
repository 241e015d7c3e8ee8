package com.hihonor.associateassistant.activity.livedata;

/**
 * 硬件基本信息
 *
 */
public interface AaDeviceInfo {
}
