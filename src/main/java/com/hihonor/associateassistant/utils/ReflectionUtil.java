package com.hihonor.associateassistant.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflect the utility class for tools
 *
 */
public class ReflectionUtil {
    private static final String TAG = ReflectionUtil.class.getSimpleName();

    private ReflectionUtil() {
    }

    /**
     * Get Class method
     *
     * @param className the class name
     * @return Class or null
     */
    @Nullable
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            AaLog.error(TAG, "getClass error.");
            return null;
        }
    }

    /**
     * Obtain the Constructor method
     *
     * @param targetClass the class
     * @param parameterTypes the Type of params
     * @return constructor
     */
    @Nullable
    public static Constructor<?> getConstructor(Class<?> targetClass, Class<?>... parameterTypes) {
        // Rejects a null parameter array; for a no-arg constructor, pass no arguments rather than
        // null.
        if (targetClass == null || parameterTypes == null) {
            AaLog.error(TAG, "targetClass is null or name is null.");
            return null;
        }
        try {
            return targetClass.getConstructor(parameterTypes);
        } catch (SecurityException e) {
            AaLog.error(TAG, "getConstructor, not allow.");
        } catch (NoSuchMethodException e) {
            AaLog.error(TAG, "getConstructor, can not find.");
        } catch (Exception e) {
            AaLog.error(TAG, "exception error");
        }
        return null;
    }

    /**
     * Get a public method of a class
     *
     * @param targetClass the class
     * @param name the method name
     * @param parameterTypes the Type of params
     * @return Method or null
     */
    @Nullable
    public static Method getMethod(Class<?> targetClass, String name, Class<?>... parameterTypes) {
        if (targetClass == null || TextUtils.isEmpty(name)) {
            AaLog.error(TAG, "getMethod, targetClass is null or name is null.");
            return null;
        }
        try {
            return targetClass.getMethod(name, parameterTypes);
        } catch (SecurityException e) {
            AaLog.error(TAG, "getMethod, not allow to get method: " + name);
        } catch (NoSuchMethodException e) {
            AaLog.error(TAG, "getMethod, can not find method: " + name);
        } catch (Exception e) {
            AaLog.error(TAG, "exception error");
        }
        return null;
    }

    /**
     * invoke Method
     *
     * @param target the bind
     * @param method the method to invoke
     * @param args the params
     * @return Object of the result
     */
    public static Object invokeMethod(Object target, Method method, Object... args) {
        if (method == null) {
            throw new UnsupportedOperationException();
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            AaLog.error(TAG, "error in invoke");
            throw new UnsupportedOperationException();
        }
    }

    /**
     * create new instance by constructor
     *
     * @param constructor the constructor use for create
     * @param args the param of constructor
     * @return Object
     */
    @Nullable
    public static Object newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) {
            AaLog.error(TAG, "newInstance, constructor is null.");
            return null;
        }
        try {
            return constructor.newInstance(args);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            AaLog.error(TAG, "error in newInstance");
            return null;
        }
    }
}
