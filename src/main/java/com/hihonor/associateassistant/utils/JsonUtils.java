/*
 * Wraps one shared Gson instance so parsing and serialising return Optionals instead of throwing
 * or returning null.
 */
package com.hihonor.associateassistant.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;

/**
 * Json解析类
 *
 */

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * One default Gson, with no builder options, is shared by all calls.
     */
    private static Gson sGson = new GsonBuilder().create();

    private JsonUtils() {
    }

    /**
     * json string 解析成对象
     *
     * @param json  json
     * @param clazz 类
     * @param <T>   泛型
     * @return T
     */
    public static <T> Optional<T> fromJson(String json, Class<T> clazz) {
        // Both null and an empty string give an empty result before Gson is called.
        if (TextUtils.isEmpty(json)) {
            AaLog.error(TAG, "json is null");
            return Optional.empty();
        }
        try {
            // ofNullable also covers Gson returning null, for example when the text is the literal
            // null.
            return Optional.ofNullable(sGson.fromJson(json, clazz));
        } catch (JsonSyntaxException e) {
            AaLog.error(TAG, "parse json to bean JsonSyntaxException in fromJson class");
            return Optional.empty();
        }
    }

    /**
     * 对象转换成json string
     *
     * @param src 泛型
     * @param <T> 泛型
     * @return 序列化结果
     */
    public static <T> Optional<String> toJson(T src) {
        if (src == null) {
            AaLog.error(TAG, "src is null");
            return Optional.empty();
        }
        // With no builder options, Gson leaves null fields out of the output.
        return Optional.of(sGson.toJson(src));
    }

}
