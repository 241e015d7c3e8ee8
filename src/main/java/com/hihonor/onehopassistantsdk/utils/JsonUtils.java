package com.hihonor.onehopassistantsdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.hihonor.onehopassistantsdk.OhLog;

import java.util.Optional;

/**
 * JsonUtils
 */
public class JsonUtils {
    private static final String logTag = "JsonUtils";

    private static Gson gson = new GsonBuilder().create();

    private JsonUtils() {
    }

    /**
     * 解析json字符串为指定类型的对象。
     *
     * @param json  json字符串
     * @param clazz 转换的类型
     */
    public static <T> Optional<T> fromJson(String json, Class<T> clazz) {
        // Null and "" are both treated as missing input.
        if (TextUtils.isEmpty(json)) {
            OhLog.logError(logTag, "json is null");
            return Optional.empty();
        }
        try {
            // Gson yields null for input such as "null" or whitespace, which is mapped to empty.
            // JsonSyntaxException is also mapped to empty.
            return Optional.ofNullable(gson.fromJson(json, clazz));
        } catch (JsonSyntaxException e) {
            OhLog.logError(logTag, "parse json to bean JsonSyntaxException in fromJson class");
            return Optional.empty();
        }
    }

    /**
     * 将src实体转换为json字符串, 所有实体都可以
     *
     * @param src 实体
     */
    public static <T> Optional<String> toJson(T src) {
        // Gson would otherwise serialize null as the text "null"; here it becomes empty.
        if (src == null) {
            OhLog.logError(logTag, "src is null");
            return Optional.empty();
        }
        return Optional.of(gson.toJson(src));
    }
}
