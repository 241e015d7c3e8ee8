/*
 * Converts between byte arrays and text of two-digit uppercase hex pairs separated by spaces.
 * toHexString formats the first `length` bytes, and hexToBytes parses that format back. Parse
 * failures are logged and return null instead of throwing.
 */
package com.hihonor.onehopassistantsdk.transfer.utils;

import androidx.annotation.Nullable;

import com.hihonor.onehopassistantsdk.OhLog;

import java.util.Locale;

/**
 * Hex Utils
 */
public class HexUtils {
    private static final String logTag = "HexUtils";

    private HexUtils() {
    }

    @Nullable
    public static String toHexString(byte[] bytes, final int length) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hexString = new StringBuilder("");
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes "ff" rather
            // than a negative value.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single digits to two characters, so 0x0A becomes "0a".
            if (hex.length() == 1) {
                hexString.append("0").append(hex).append(" ");
            } else {
                hexString.append(hex).append(" ");
            }
        }
        // trim drops the trailing space, so {0x0A, (byte) 0xFF} gives "0A FF".
        return hexString.toString().toUpperCase(Locale.ENGLISH).trim();
    }

    @Nullable
    public static byte[] hexToBytes(String inStr) {
        if (inStr == null) {
            return null;
        }
        // Removes all spaces so that "0A FF" and "0AFF" parse the same way.
        String newStr = inStr.replace(" ", "");
        int encodeLen = 2;
        // Integer division drops an odd trailing character, so "ABC" yields one byte.
        int strLen = newStr.length() / encodeLen;

        byte[] outBytes = new byte[strLen];

        for (int i = 0; i < strLen; i++) {
            try {
                String hexStr = newStr.substring(i * encodeLen, (i * encodeLen) + 1)
                    + newStr.substring((i * encodeLen) + 1, (i * encodeLen) + encodeLen);
                // Each pair is read as base 16 and then narrowed, so "FF" gives 255 and then byte
                // -1.
                outBytes[i] = CommUtils.toByte(Integer.parseInt(hexStr, 16));
            } catch (NumberFormatException e) {
                OhLog.logError(logTag, "hexToBytes: NumberFormatException occur " + e);
                return null;
            } catch (StringIndexOutOfBoundsException e) {
                OhLog.logError(logTag, "hexToBytes: StringIndexOutOfBoundsException occur " + e);
                return null;
            }
        }
        return outBytes;
    }
}
