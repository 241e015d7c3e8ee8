// Stand-in for the maker's UI-kit reflection helper. Every call is real reflection and never
// throws: a missing class, member or a failing call gives null (or false).
package com.hihonor.uikit.hwcommon.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HwReflectUtil {
    private HwReflectUtil() {
    }

    private static Class<?> findClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public static Object invokeMethod(Object instance, String methodName, Class[] parameterTypes, Object[] args,
            String className) {
        return invokeMethod(instance, methodName, parameterTypes, args, findClass(className));
    }

    public static Object invokeMethod(Object instance, String methodName, Class[] parameterTypes, Object[] args,
            Class<?> clazz) {
        if (clazz == null || methodName == null) {
            return null;
        }
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes == null ? new Class[0] : parameterTypes);
            method.setAccessible(true);
            return method.invoke(instance, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    public static boolean c(String methodName, Class[] parameterTypes, String className) {
        Class<?> clazz = findClass(className);
        if (clazz == null || methodName == null) {
            return false;
        }
        try {
            clazz.getDeclaredMethod(methodName, parameterTypes == null ? new Class[0] : parameterTypes);
            return true;
        } catch (NoSuchMethodException | RuntimeException | LinkageError e) {
            return false;
        }
    }

    public static Object newInstance(String className, Class[] parameterTypes, Object[] args) {
        Class<?> clazz = findClass(className);
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<?> constructor =
                    clazz.getDeclaredConstructor(parameterTypes == null ? new Class[0] : parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    public static Object getFieldValue(Object instance, String fieldName, String className) {
        return getFieldValue(instance, fieldName, findClass(className));
    }

    public static Object getFieldValue(Object instance, String fieldName, Class<?> clazz) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(instance);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    public static void setFieldValue(String fieldName, Object instance, Object value, Class<?> clazz) {
        if (clazz == null || fieldName == null) {
            return;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Reported as nothing set, like the other failures here.
        }
    }
}
