package com.hihonor.associateassistant.utils;

import android.text.TextUtils;

/**
 * This class provides the common utils.
 */
public class AaUtil {
    private AaUtil() {
    }

    /**
     * Replaces the long brand prefix with the short one.
     *
     * @param inputStr inputString
     * @return converted string
     */
    public static String normalizeBrandName(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) {
            return inputStr;
        }
        // Replaces every occurrence, case-sensitively; "HIHONOR" is left unchanged.
        return inputStr.replaceAll("hihonor", "honor");
    }
}
