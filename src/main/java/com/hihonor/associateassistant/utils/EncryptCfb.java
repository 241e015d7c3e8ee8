/*
 * Encrypts a colon-separated Bluetooth MAC address with AES in CFB mode and returns the ciphertext
 * as hex. The caller's Base64 key, or an embedded one when none is given, is run through
 * HMAC-SHA256 under a root key. The first 16 bytes of that tag become the AES key and the last 16
 * the IV. The root key is built from two embedded Base64 constants and a string resource by
 * rotating and XOR-ing their bytes. Derived keys, IVs and the root key are zeroed after use.
 */
package com.hihonor.associateassistant.utils;

import android.util.Base64;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密蓝牙的mac地址，加密方式为aes/cfb
 *
 */
public class EncryptCfb {
    /**
     * Caches the resource string read by getC3Key so the resources lookup runs only on first use.
     */
    private static String sC3Key;

    private EncryptCfb() {

    }

    /**
     * 加密方法
     *
     * @param bluetoothMac 蓝牙mac地址
     * @param randomKey    随机密钥
     * @return 加密后字符串
     */
    public static Optional<String> encryptMac(String bluetoothMac, String randomKey) {
        String result = "";
        // A null or empty address gives an empty string, not an empty Optional. An empty Optional
        // means only that the hex could not be parsed.
        if (bluetoothMac == null || bluetoothMac.isEmpty()) {
            return Optional.of(result);
        }
        // Stripping colons turns "AA:BB:CC:DD:EE:FF" into 12 hex digits, which parse into the 6
        // bytes checked below.
        String macWithoutColon = bluetoothMac.replace(":", "");
        byte[] macBytes;
        try {
            macBytes = CommonUtils.hexStringToBytes(macWithoutColon);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            AaLog.error("EncryptCfb", "error in getBluetoothMacBytes " + e.getLocalizedMessage());
            return Optional.empty();
        }
        byte[] byteClear;
        // Only a 6-byte address is encrypted. Any other length, or an encryption failure, falls
        // through to an empty-string result.
        if (macBytes != null && macBytes.length == 6) {
            byte[] key = null;
            // A null randomKey selects the embedded key; a non-null one is decoded as Base64.
            if (randomKey == null) {
                key = Base64.decode("P8lNNVJgEOyTILz+AHoeVQ==", Base64.DEFAULT);
            } else {
                key = Base64.decode(randomKey, Base64.DEFAULT);
            }
            try {
                byteClear = encryptAes(macBytes, key);
            } catch (EncryptCfbFailException e) {
                AaLog.error("EncryptCfb", "Error in encrypt" + e.getLocalizedMessage());
                byteClear = null;
            }
            if (byteClear != null) {
                result = CommonUtils.bytesToHex(byteClear, byteClear.length);
            }
        }
        return Optional.of(result);
    }

    /**
     * 使用主key派生的key和iv进行aes/cfb加密
     *
     * @param key 主key
     * @param in  待加密字符
     * @return 加密后
     * @throws EncryptCfbFailException 加密过程中出现异常
     */
    public static byte[] encryptAes(byte[] in, byte[] key) throws EncryptCfbFailException {
        // Both arrays are filled in place by deriveKeyAndIv. 16 bytes match an AES-128 key and the
        // AES block size needed for the IV.
        byte[] subKey = new byte[16];
        byte[] subIv = new byte[16];

        // Argument order is key, iv, out: the IV buffer goes second and the key buffer third.
        deriveKeyAndIv(key, subIv, subKey);
        return aesCfbEncrypt(in, subKey, subIv);
    }

    private static byte[] aesCfbEncrypt(byte[] in, byte[] key, byte[] iv)
            throws EncryptCfbFailException {
        byte[] out;
        // Null input, key or IV gives an empty array rather than an exception.
        if (in == null || key == null || iv == null) {
            AaLog.error("EncryptCfb", "encrypt Key null");
            return new byte[0];
        }

        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            // CFB works as a stream mode, so NoPadding is enough: 6 MAC bytes encrypt to 6 bytes
            // and the hex result has 12 digits.
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            out = cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new EncryptCfbFailException("encrypt fail");
        } finally {
            // The finally block zeroes the derived key and IV whether encryption succeeds or
            // throws, so these arrays hold only zeros after the call.
            Arrays.fill(key, (byte) 0);
            Arrays.fill(iv, (byte) 0);
        }

        return out;
    }

    /**
     * 该方法根据主key获取派生key和iv，供cfb加密使用
     *
     * @param key 主key
     * @param iv  派生出的iv
     * @param out 派生出的key
     * @throws EncryptCfbFailException 加密过程中出现异常
     */
    private static void deriveKeyAndIv(byte[] key, byte[] iv, byte[] out)
            throws EncryptCfbFailException {
        // The root key is rebuilt on every call from the two embedded strings and the cached
        // resource string.
        byte[] rootKey = generateRootKey("AnIqp+OQ+x5omVY49B1a1w==",
                "V/a52QXvI4ujFDi+rSKiSA==", getC3Key());
        // The supplied key is the HMAC message and the root key is the HMAC key; the 32-byte tag
        // is split into two halves below.
        byte[] bytes = Encrypt.hmacSha256(key, rootKey);

        // Bytes 0-15 become the AES key and bytes 16-31 the IV.
        System.arraycopy(bytes, 0, out, 0, 16);
        System.arraycopy(bytes, 16, iv, 0, 16);
        Arrays.fill(rootKey, (byte) 0);
    }

    private static byte[] generateRootKey(String x1Key, String key1, String key2)
            throws EncryptCfbFailException {

        // Null parts yield an empty array rather than an exception.
        if (x1Key == null || key1 == null || key2 == null) {
            AaLog.error("EncryptCfb", "rootKey is null!");
            return new byte[0];
        }

        byte[] bytesX1 = Base64.decode(x1Key, Base64.DEFAULT);
        byte[] bytes1 = Base64.decode(key1, Base64.DEFAULT);
        byte[] bytes2 = Base64.decode(key2, Base64.DEFAULT);

        byte[] bytesXor;
        // 验证根密钥是否有效
        if (bytesX1.length < 16 || bytes1.length < 16 || bytes2.length < 16) {
            AaLog.error("EncryptCfb", "generateRootKey root key is invalid value");
            throw new EncryptCfbFailException("invalid value");
        } else {
            // bytesX循环左移3个字节
            bytesXor = rotateLeft(bytesX1, 3);
            // bytesX和bytes1进行异或
            bytesXor = xorBytes(bytesXor, bytes1);
            // 对异或后的结果循环右移5个字节
            bytesXor = rotateRight(bytesXor, 5);
            // 与bytes2异或得到rootKey
            bytesXor = xorBytes(bytesXor, bytes2);
        }

        // The result is as long as the longest of the three parts, because xorBytes keeps the tail
        // of the longer array.
        return bytesXor;
    }

    private static String getC3Key() {
        // Read lazily on first use, so Environment must already hold a context by then.
        if (sC3Key == null) {
            sC3Key = Environment.getContext().getResources().getString(R.string.c3_key);
        }
        return sC3Key;
    }

    /**
     * Moves the first shifts bytes to the end: rotating [a,b,c,d,e] left by 3 gives [d,e,a,b,c].
     * Requires shifts no larger than the array length.
     */
    private static byte[] rotateLeft(byte[] data, int shifts) {
        final byte[] ret = new byte[data.length];
        System.arraycopy(data, shifts, ret, 0, data.length - shifts);
        System.arraycopy(data, 0, ret, data.length - shifts, shifts);
        return ret;
    }

    /**
     * Moves the last shifts bytes to the front: for 16 bytes shifted by 5, bytes 11-15 land at
     * positions 0-4 and bytes 0-10 at positions 5-15.
     */
    private static byte[] rotateRight(byte[] data, int shifts) {
        final byte[] ret = new byte[data.length];
        System.arraycopy(data, 0, ret, shifts, data.length - shifts);
        System.arraycopy(data, data.length - shifts, ret, 0, shifts);
        return ret;
    }

    /**
     * XORs the common prefix and copies the longer array's remaining bytes unchanged. XOR-ing 16
     * and 18 bytes gives 18 bytes whose last two come from the longer input; equal lengths copy
     * nothing extra.
     */
    private static byte[] xorBytes(byte[] bytes1, byte[] bytes2) {
        int minLength = Math.min(bytes1.length, bytes2.length);
        final byte[] bytesXor = new byte[Math.max(bytes1.length, bytes2.length)];

        for (int i = 0; i < minLength; i++) {
            bytesXor[i] = Integer.valueOf(bytes1[i] ^ bytes2[i]).byteValue();
        }
        if (minLength < bytes1.length) {
            System.arraycopy(bytes1, minLength, bytesXor, minLength, bytes1.length - minLength);
        } else {
            System.arraycopy(bytes2, minLength, bytesXor, minLength, bytes2.length - minLength);
        }

        return bytesXor;
    }

    /**
     * 当加密过程中出现异常的时候会抛出这个异常
     *
     */
    public static class EncryptCfbFailException extends Exception {
        /**
         * Package-private, so only code in this package can raise it.
         */
        EncryptCfbFailException(String error) {
            super(error);
        }
    }
}
