package com.hihonor.associateassistant.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Utility class for jumping to the tips application
 *
 */
public class TipsUtils {
    private static final String TAG = TipsUtils.class.getSimpleName();

    private TipsUtils() {
    }

    /**
     * jump to tips application
     *
     * @param context the context for jump to tips
     * @param featureId the feature id to jump to
     */
    public static void jumpToTips(Context context, String featureId) {
        AaLog.info(TAG, "jump Tips !");
        if (context != null) {
            Intent intent = new Intent();
            intent.setPackage("com.hihonor.tips");
            intent.putExtra("featureId", featureId);
            intent.setAction("com.hihonor.android.tips.ACTION_FEATURE_ID");
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                AaLog.error(TAG, "tips activity not found !");
            }
        } else {
            AaLog.error(TAG, "context is null!");
        }
    }
}
