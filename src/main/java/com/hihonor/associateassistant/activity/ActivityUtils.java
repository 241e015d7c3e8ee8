package com.hihonor.associateassistant.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.Optional;

/**
 * Starts the app's activities, in free form windows where the pad has them, and finishes,
 * removes and resizes them.
 */
public class ActivityUtils {
    private static final String TAG = "ActivityUtils";

    /**
     * Windowing mode of a free form window.
     */
    private static final int WINDOWING_MODE_FREEFORM = 102;

    /**
     * Windowing mode of a full screen window.
     */
    private static final int WINDOWING_MODE_FULLSCREEN = 1;

    private ActivityUtils() {
    }

    /**
     * Starts the connection screen in a given view mode.
     *
     * @param showView the view mode (showConnectionView)
     * @param connectionInfo the mode's text (connectionInfo), may be null
     * @param deviceName the remote device name (devName), may be null
     */
    public static void startConnectionActivity(int showView, String connectionInfo, String deviceName) {
        AaLog.info(TAG, "startConnectionActivity showView: {}", showView);
        Intent intent = new Intent();
        intent.setAction("ACTION_SHOW_CONNECTION_VIEW");
        intent.putExtra("showConnectionView", showView);
        intent.putExtra("connectionInfo", connectionInfo);
        intent.putExtra("devName", deviceName);
        startFreeFormActivity(AaActivityManager.getInstance().getActivityContext(), intent, ConnectionNewActivity.class);
    }

    /**
     * Starts or brings back the phone screen window.
     */
    public static void startFloatActivity() {
        startFreeFormActivityWithBounds(AaActivityManager.getInstance().getActivityContext(), new Intent(),
                PhoneScreenNewActivity.class, null);
    }

    /**
     * Starts an activity of this app in a free form window.
     *
     * @param context the context to start from; the app context is used when it is null
     * @param intent the intent, its class is set here
     * @param activityClass the activity to start
     */
    public static void startFreeFormActivity(Context context, Intent intent, Class<? extends Activity> activityClass) {
        startFreeFormActivityWithBounds(context, intent, activityClass, null);
    }

    /**
     * Starts an activity of this app in a free form window with the given bounds.
     *
     * @param context the context to start from; the app context is used when it is null
     * @param intent the intent, its class is set here
     * @param activityClass the activity to start
     * @param bounds the window bounds, or null to leave them to the system
     */
    public static void startFreeFormActivityWithBounds(Context context, Intent intent,
            Class<? extends Activity> activityClass, Rect bounds) {
        Context startContext = context == null ? Environment.getContext() : context;
        if (startContext == null || intent == null) {
            AaLog.error(TAG, "startFreeFormActivity context or intent is null");
            return;
        }
        intent.setClass(startContext, activityClass);
        // A running instance gets the intent in onNewIntent rather than a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityOptions options = ActivityOptions.makeBasic();
        ActivityManagerEx.setLaunchWindowingMode(options, WINDOWING_MODE_FREEFORM, startContext);
        if (bounds != null) {
            options.setLaunchBounds(bounds);
        }
        AaLog.info(TAG, "startFreeFormActivity: {}", activityClass.getSimpleName());
        try {
            startContext.startActivity(intent, options.toBundle());
        } catch (ActivityNotFoundException e) {
            AaLog.error(TAG, "startFreeFormActivity ActivityNotFoundException");
        }
    }

    /**
     * Starts an activity, logging instead of failing when nothing handles the intent.
     *
     * @param context the context to start from
     * @param intent the intent
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            AaLog.error(TAG, "startActivitySafely context or intent is null");
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AaLog.error(TAG, "startActivitySafely ActivityNotFoundException");
        }
    }

    /**
     * Finishes the activity unless it is already finishing.
     *
     * @param activity the activity
     */
    public static void finishActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AaLog.info(TAG, "finishActivity: {}", activity.getClass().getSimpleName());
        activity.finish();
    }

    /**
     * Finishes the activity and removes its task from recents.
     *
     * @param activity the activity
     */
    public static void removeTask(Activity activity) {
        if (activity == null) {
            return;
        }
        AaLog.info(TAG, "removeTask: {}", activity.getClass().getSimpleName());
        activity.finishAndRemoveTask();
    }

    /**
     * Bounds of the window stack the activity is in.
     *
     * @param activity the activity
     * @return the bounds, empty when the activity is null or has none
     */
    public static Optional<Rect> getActivityStackBounds(Activity activity) {
        if (activity == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(ActivityManagerEx.getActivityStackBounds(activity));
    }

    /**
     * Moves and resizes the free form window of the activity.
     *
     * @param activity the activity
     * @param bounds the new window bounds
     */
    public static void resizeFreeFormActivity(Activity activity, Rect bounds) {
        if (activity == null || bounds == null) {
            AaLog.error(TAG, "resizeFreeFormActivity activity or bounds is null");
            return;
        }
        ActivityManagerEx.resizeActivityStack(activity, bounds);
    }

    /**
     * Puts the activity's window into free form mode with the given bounds, or into full screen.
     *
     * @param activity the activity
     * @param bounds the window bounds
     * @param isFreeForm true for free form, false for full screen
     */
    public static void setStackWindowingMode(Activity activity, Rect bounds, boolean isFreeForm) {
        if (activity == null) {
            AaLog.error(TAG, "setStackWindowingMode activity is null");
            return;
        }
        AaLog.info(TAG, "setStackWindowingMode isFreeForm: {}", isFreeForm);
        ActivityManagerEx.setStackWindowingMode(activity,
                isFreeForm ? WINDOWING_MODE_FREEFORM : WINDOWING_MODE_FULLSCREEN, bounds);
    }
}
