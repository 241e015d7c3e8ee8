/*
 * Has no members; the private constructor prevents instances.
 */
package com.hihonor.associateassistant.utils;

/**
 * phone相关操作工具类
 *
 */
public class PhoneUtils {
    private PhoneUtils() {
    }
}
