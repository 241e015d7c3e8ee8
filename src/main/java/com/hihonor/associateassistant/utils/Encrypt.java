/*
 * Computes an HMAC-SHA256 tag of the given bytes under the given key, returning null instead of
 * throwing when the Mac cannot be created or initialised.
 */
package com.hihonor.associateassistant.utils;

import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密类
 *
 */
public class Encrypt {
    private static final String TAG = "Encrypt";

    private Encrypt() {
    }

    /**
     * HMAC-SHA256 计算
     *
     * @param text 待计算内容
     * @param key  密钥
     * @return 计算结果，失败时为null
     */
    @Nullable
    public static byte[] hmacSha256(final byte[] text, final byte[] key) {
        // Stays null unless doFinal completes, which is how callers detect failure.
        byte[] enc = null;
        final SecretKeySpec mStringKey = new SecretKeySpec(key, "hmacSha256");
        try {
            final Mac macd = Mac.getInstance("HMAC/sha256");
            macd.init(mStringKey);
            enc = macd.doFinal(text);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            AaLog.error(TAG, "hmacSha256 error");
        }
        return enc;
    }
}
