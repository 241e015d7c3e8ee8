/*
 * Holds device-collaboration limits read once from the system property
 * msc.multiscreen.devicecollaboration.config. The single shared instance is built the first time
 * getInstance touches SingletonHolder. The JVM's class initialization makes that construction
 * happen exactly once, even under concurrent first calls. The constructor parses a
 * "key:value;key:value" string into three int settings, and any key missing from the property
 * leaves its setting at 0.
 */
package com.hihonor.associateassistant.model;

import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.associateassistant.utils.AaLog;

public class DeviceCollabrationConfig {
    private static final String TAG = DeviceCollabrationConfig.class.getSimpleName();
    /**
     * All three settings default to 0. They stay at 0 when the property is empty or does not name
     * them.
     */
    private int osdSinkShortSide = 0;
    private int dynamicLowerLimit = 0;

    /**
     * 是否轻量调度设备
     */
    private int liteDevice = 0;

    /**
     * This logs the instance's toString on every call, not only the first, so it is better to
     * cache the result than to call it in tight loops.
     */
    public static DeviceCollabrationConfig getInstance() {
        AaLog.info(TAG, " created, SingletonHolder.INSTANCE: {}", SingletonHolder.INSTANCE.toString());
        return SingletonHolder.INSTANCE;
    }

    public int getDynamicLowerLimit() {
        return dynamicLowerLimit;
    }

    public int getLiteDevice() {
        return liteDevice;
    }

    public int getOsdSinkShortSide() {
        return osdSinkShortSide;
    }

    public void setDynamicLowerLimit(int dynamicLowerLimit) {
        this.dynamicLowerLimit = dynamicLowerLimit;
    }

    public void setLiteDevice(int liteDevice) {
        this.liteDevice = liteDevice;
    }

    public void setOsdSinkShortSide(int osdSinkShortSide) {
        this.osdSinkShortSide = osdSinkShortSide;
    }

    @Override
    public String toString() {
        return "PadCollabrationConfig{" + "osdSinkShortSide=" + osdSinkShortSide + ", dynamicLowerLimit="
            + dynamicLowerLimit + "liteDevice=" + liteDevice + '}';
    }

    /**
     * The property is read only here. A change to it after the first getInstance call is not seen
     * unless a setter is called.
     */
    private DeviceCollabrationConfig() {
        parseConfig(SystemPropertiesEx.get("msc.multiscreen.devicecollaboration.config"));
    }

    /**
     * 解析形如 "key:value;key:value" 的配置字符串
     */
    private void parseConfig(String config) {
        // A null or empty property skips parsing entirely, leaving all settings at 0.
        if (!TextUtils.isEmpty(config)) {
            // Spaces are removed before splitting. For example, "osd_sink_short_side: 1080;
            // lite_device:1" becomes "osd_sink_short_side:1080;lite_device:1", which sets
            // osdSinkShortSide to 1080 and liteDevice to 1.
            String trim = config.replace(" ", "");
            String[] split = trim.split(";");
            for (String value : split) {
                String[] split1 = value.split(":");
                switch (split1[0]) {
                    // This key is recognized and skipped, so it is not reported by the error log
                    // in the default branch.
                    case "source_upper_limit":
                        break;
                    case "osd_sink_short_side":
                        // Each recognized key needs a ':' and a decimal integer. A missing value
                        // makes split1[1] throw, and a non-numeric value throws
                        // NumberFormatException. Either exception escapes the constructor.
                        setOsdSinkShortSide(Integer.valueOf(split1[1]));
                        break;
                    case "sink_dynamic_lower_limit":
                        setDynamicLowerLimit(Integer.valueOf(split1[1]));
                        break;
                    case "lite_device":
                        setLiteDevice(Integer.valueOf(split1[1]));
                        break;
                    // Unknown keys are logged and ignored, and parsing continues with the next
                    // pair.
                    default:
                        AaLog.error(TAG, "Counld not parse config : " + split1[0]);
                        break;
                }
            }
        }
    }

    private static class SingletonHolder {
        private static final DeviceCollabrationConfig INSTANCE = new DeviceCollabrationConfig();
    }

}
