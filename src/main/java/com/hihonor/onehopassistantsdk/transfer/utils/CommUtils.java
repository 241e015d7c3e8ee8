/*
 * Narrows an int to a byte, keeping only its low eight bits.
 */
package com.hihonor.onehopassistantsdk.transfer.utils;

/**
 * CommUtils
 */
public class CommUtils {
    private CommUtils() {
    }

    public static byte toByte(int i) {
        return Integer.valueOf(i).byteValue();
    }
}
