/*
 * Has no members; the private constructor prevents instances.
 */
package com.hihonor.associateassistant.utils;

/**
 * 通用的数学运算工具类
 *
 */
public class MathUtils {
    private MathUtils() {
    }
}
