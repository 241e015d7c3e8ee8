/*
 * Sends a one-time usage report per component name through classes that are loaded by reflection,
 * and only when a system property of user type is present. On levels below S, the class names can
 * be replaced by String constants read through HwReflectUtil.getFieldValue. reportOnce first
 * re-reads the user type, then skips names already in the static set. It builds the event with the
 * package name, the component name and a fixed type, and passes it to the report method. Every
 * failure is logged rather than thrown.
 */
package com.hihonor.uikit.hwcommon.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 订阅事件上报类。
 *
 */
public class HnHieventUtil {
    private static final String LOG_TAG = "HnHieventUtil";
    /**
     * Nothing here changes this, so the user type is re-read on every reportOnce call.
     */
    private static boolean enabled = true;
    /**
     * Only ever set to true; once a read sets it, later reads cannot clear it.
     */
    private static boolean debugUser = false;
    private static String systemPropertiesClassName =
            "com.hihonor.android.os.SystemPropertiesEx";
    private static String hiEventClassName =
            "com.hihonor.android.app.HiEvent";
    private static String hiViewClassName =
            "com.hihonor.android.app.HiView";
    private static String cachedPackageName;

    /**
     * Static and held for the process lifetime, so each name is reported at most once per process.
     */
    private static Set<String> reportedComponents = new HashSet<>();

    private static String getCachedPackageName(Context context) {
        // Caches the first context's package name; null or empty triggers another lookup.
        if (cachedPackageName == null || "".equals(cachedPackageName)) {
            cachedPackageName = context.getPackageName();
        }
        return cachedPackageName;
    }

    private static void loadUserType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Object systemPropertiesClassNameObject = HwReflectUtil.getFieldValue(null, "CLASS_NAME_SYSTEMPROPERTIESEX",
                    "com.hihonor.uikit.hncompatibletools.utils.NameConstants");
            if (systemPropertiesClassNameObject instanceof String) {
                systemPropertiesClassName = (String) systemPropertiesClassNameObject;
            }
        }
        try {
            Class spexClass = Class.forName(systemPropertiesClassName);
            Method gmt = spexClass.getMethod("getInt", String.class, int.class);
            // The property is read through the reflected getInt with a default of 0; any value
            // other than 1 or 6 enables reporting.
            int v = (Integer) gmt.invoke(null, "ro.logsystem.usertype", 0);
            if (v != 1 && v != 6) {
                debugUser = true;
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Can't get class for SystemPropertiesEx.");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Can't get method for SystemPropertiesEx.");
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(LOG_TAG, "Can't get access for SystemPropertiesEx.");
        }
    }

    private static boolean isDebugUser() {
        if (isEnabled()) {
            loadUserType();
        }
        return debugUser;
    }

    private static boolean isEnabled() {
        return enabled;
    }

    /**
     * 按组件名上报订阅事件。
     *
     * @param context 应用的上下文。
     * @param componentName 组件名。
     */
    public static void reportOnce(Context context, String componentName) {
        if (!isDebugUser()) {
            return;
        }

        // Checked after the user type read, so that property lookup still runs for names that were
        // already reported.
        if (reportedComponents.contains(componentName)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Object hiEventClassNameObject = HwReflectUtil.getFieldValue(null, "CLASS_NAME_HIEVENT",
                    "com.hihonor.uikit.hncompatibletools.utils.NameConstants");
            if (hiEventClassNameObject instanceof String) {
                hiEventClassName = (String) hiEventClassNameObject;
            }
            Object hiViewClassNameObject = HwReflectUtil.getFieldValue(null, "CLASS_NAME_HIVIEW",
                    "com.hihonor.uikit.hncompatibletools.utils.NameConstants");
            if (hiViewClassNameObject instanceof String) {
                hiViewClassName = (String) hiViewClassNameObject;
            }
        }
        try {
            Class hiEventClass = Class.forName(hiEventClassName);
            Constructor constructor = hiEventClass.getConstructor(int.class);
            // Constructs the event object with the fixed integer argument that its constructor
            // takes.
            Object hieventObject = constructor.newInstance(990029999);

            Method putStringMethod = hiEventClass.getMethod("putString", String.class, String.class);
            Method putIntMethod = hiEventClass.getMethod("putInt", String.class, int.class);

            putStringMethod.invoke(hieventObject, "packageName", getCachedPackageName(context));
            putStringMethod.invoke(hieventObject, "componentName", componentName);
            putIntMethod.invoke(hieventObject, "componentType", 0);

            Class hiViewClass = Class.forName(hiViewClassName);
            Method reportMethod = hiViewClass.getMethod("report", hiEventClass);

            // A static call, so null is passed as the receiver.
            reportMethod.invoke(null, hieventObject);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Can't get class for hiview : " + hiViewClassName);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Can't get method for hiview : " + hiViewClassName);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(LOG_TAG, "Can't get access for hiview : " + hiViewClassName);
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "Can't get instantiation for hiview : " + hiViewClassName);
        } finally {
            Log.i(LOG_TAG, "First report finish.");
            // Runs in finally, so a name is marked as done even when the reflection fails, and it
            // is not retried.
            reportedComponents.add(componentName);
        }
    }
}
