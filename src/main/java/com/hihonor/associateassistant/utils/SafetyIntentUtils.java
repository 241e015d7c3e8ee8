/*
 * Reads typed extras from an Intent while absorbing failures from unparcelling its extras bundle.
 * Each getter returns the caller's default, or null for object types, when the intent is null or
 * the read throws BadParcelableException. The list getter also catches
 * ArrayIndexOutOfBoundsException. Extras are unparcelled on first access, so a malformed bundle
 * surfaces as one of these exceptions inside these getters rather than in the caller.
 */
package com.hihonor.associateassistant.utils;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 *  对intent中携带的数据进行操作。当数据异常时进行捕获，返回默认值。
 */
public class SafetyIntentUtils {
    private static final String TAG = SafetyIntentUtils.class.getSimpleName();

    private SafetyIntentUtils() {
    }

    /**
     * 从intent中获取boolean数据，间接处理异常。
     *
     * @param intent 要进行解析的intent
     * @param name 键值
     * @param defaultValue 默认返回的值
     * @return 解析后的值
     */
    public static boolean getSafeBooleanExtra(Intent intent, String name, boolean defaultValue) {
        // A null intent is not treated as an error and is not logged.
        if (intent == null) {
            return defaultValue;
        }
        try {
            // A missing key or a value of another type yields defaultValue rather than an
            // exception.
            return intent.getBooleanExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            AaLog.error(TAG, "getBooleanExtra catchd a BadParcelableException ");
            return defaultValue;
        }
    }

    /**
     * 从intent中获取Int数据，间接处理异常。
     *
     * @param intent 要进行解析的intent
     * @param name 键值
     * @param defaultValue 默认返回的值
     * @return 解析后的值
     */
    public static int getSafeIntExtra(Intent intent, String name, int defaultValue) {
        if (intent != null) {
            try {
                // Same contract as getSafeBooleanExtra: a null intent or an unparcelling failure
                // gives defaultValue.
                return intent.getIntExtra(name, defaultValue);
            } catch (BadParcelableException e) {
                AaLog.error(TAG, "getIntExtra catchd a BadParcelableException ");
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 从intent中获取Long数据，间接处理异常。
     *
     * @param intent 要进行解析的intent
     * @param name 键值
     * @param defaultValue 默认返回的值
     * @return 解析后的值
     */
    public static long getSafeLongExtra(Intent intent, String name, long defaultValue) {
        if (intent != null) {
            try {
                // Only a long stored under this key is returned. An int stored under it is not
                // widened and gives defaultValue.
                return intent.getLongExtra(name, defaultValue);
            } catch (BadParcelableException e) {
                AaLog.error(TAG, "getLongExtra catchd a BadParcelableException");
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 从intent中获取ArrayList数据，间接处理异常。
     *
     * @param intent 要进行解析的intent
     * @param name 键值
     * @return 解析后的值
     */
    @Nullable
    public static <T extends Parcelable> ArrayList<T> getSafeParcelableArrayListExtra(Intent intent, String name) {
        if (intent != null) {
            try {
                // The element type T is not checked at runtime. A list of another Parcelable type
                // only fails later, when the caller reads an element.
                return intent.getParcelableArrayListExtra(name);
            } catch (ArrayIndexOutOfBoundsException e) {
                AaLog.error(TAG, "getParcelableArrayListExtra catchd a ArrayIndexOutOfBoundsException");
                return null;
            } catch (BadParcelableException e) {
                AaLog.error(TAG, "getParcelableArrayListExtra catchd a BadParcelableException");
                return null;
            }
        }
        return null;
    }

    /**
     * 获取安全的类对象。
     *
     * @param intent 要进行解析的intent
     * @param name 键值
     * @param <T> 范型
     * @return 安全的类对象
     */
    @Nullable
    public static <T extends Parcelable> T getSafeParcelableExtra(Intent intent, String name) {
        if (intent != null) {
            try {
                // The cast to T is unchecked. A value of another Parcelable class raises
                // ClassCastException at the caller's assignment, not here.
                return intent.getParcelableExtra(name);
            } catch (BadParcelableException e) {
                AaLog.error(TAG, "getParcelableExtra catchd a BadParcelableException");
                return null;
            }
        }
        return null;
    }

    /**
     * 从intent中获取String数据，间接处理异常。
     *
     * @param intent 要进行解析的intent
     * @param name 键值
     * @return 解析后的值
     */
    @Nullable
    public static String getSafeStringExtra(Intent intent, String name) {
        if (intent != null) {
            try {
                // A missing key or a non-String value gives null; unlike the numeric getters,
                // there is no caller-supplied default.
                return intent.getStringExtra(name);
            } catch (BadParcelableException e) {
                AaLog.error(TAG, "getStringExtra catchd a BadParcelableException ");
                return null;
            }
        }
        return null;
    }
}
