/*
 * Stand-in for the device framework's lookup of its partition resources by name. On this device
 * those resources ship with the app, so a name is looked up among the app's own layouts, ids,
 * drawables and strings; 0 when there is none.
 */
package com.hihonor.utils;

import android.app.ActivityThread;
import android.content.Context;

public final class HwPartResourceUtils {
    private static final String[] TYPES = {"layout", "id", "drawable", "string"};

    private HwPartResourceUtils() {
    }

    public static int getResourceId(String name) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return 0;
        }
        for (String type : TYPES) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }
}
