/*
 * Stand-in for the device framework's activity manager extensions. Window modes and bounds come
 * from the activity's own configuration and window; the control of other tasks, the freeform
 * stack and the split bar belongs to the system, which is not here, so those calls do nothing.
 */
package com.hihonor.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static int getActivityWindowMode(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }

    public static Rect getActivityStackBounds(Activity activity) {
        return new Rect(activity.getWindowManager().getCurrentWindowMetrics().getBounds());
    }

    public static List<ActivityManager.RunningTaskInfo> getVisibleTasks() {
        Application application = ActivityThread.currentApplication();
        ActivityManager activityManager =
                application == null ? null : application.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return new ArrayList<>();
        }
        return activityManager.getRunningTasks(Integer.MAX_VALUE);
    }

    public static void setLaunchWindowingMode(ActivityOptions options, int windowingMode, Context context) {
        options.setLaunchWindowingMode(windowingMode);
    }

    public static void removeTasks(int[] taskIds) {
    }

    public static void setFocusedTask(int taskId) {
    }

    public static void setFreeformStackVisibility(int displayId, int[] taskIds, boolean visible) {
    }

    public static void setSplitBarVisibility(boolean visible) {
    }

    public static void resizeActivityStack(Activity activity, Rect bounds) {
    }

    public static void setStackWindowingMode(Activity activity, int windowingMode, Rect bounds) {
    }
}
