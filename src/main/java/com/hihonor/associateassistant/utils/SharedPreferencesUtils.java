package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences utility class function
 *
 */
public class SharedPreferencesUtils {
    private static final String TAG = SharedPreferencesUtils.class.getSimpleName();

    /**
     * Zero is returned when no refresh time has been stored.
     */
    private static final Long defaultRefreshTime = (long) 0;

    private SharedPreferencesUtils() {
    }

    /**
     * Obtain the full screen tips display count
     *
     * @param context context for SharedPreferences
     * @return full screen tips display count
     */
    public static int getFullScreenShowCount(Context context) {
        if (context == null) {
            AaLog.error(TAG, "getFullScreenTipShowTimes, context is null");
            return 1;
        }
        // Every accessor uses the same private "storage" file; the keys below must stay unchanged
        // or stored values are lost.
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getInt("full_screen_show_count_flag", 1);
    }

    /**
     * Obtain if it needs to be displayed guidance pages
     *
     * @param context context for SharedPreferences
     * @return need show guidance or not
     */
    public static boolean isShowGuidance(Context context) {
        if (context == null) {
            AaLog.error(TAG, "getFullScreenTipShowTimes, context is null");
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getBoolean("show_guidance_flag", true);
    }

    /**
     * Obtain if the connection is a first-time connection
     *
     * @param context context for SharedPreferences
     * @return is first connect or not
     */
    public static boolean isFirstConnect(Context context) {
        if (context == null) {
            AaLog.error(TAG, "getIsFirstConnect, context is null");
            // Defaults to false when no value is stored.
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getBoolean("asyn_first_connect", false);
    }

    /**
     * Obtain SharedPreferences Flag
     *
     * @param context context for SharedPreferences
     * @param key the flag name as a key
     * @return SharePreferenceFlag
     */
    public static boolean getSharePreferenceFlag(Context context, String key) {
        if (context == null) {
            AaLog.error(TAG, "getSharedPreferenceFlag, context is null");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Obtain the verify token type
     *
     * @param context context for SharedPreferences
     * @return verify token type
     */
    public static int getVerifyTokenType(Context context) {
        if (context == null) {
            AaLog.error(TAG, "getFullScreenTipShowTimes, context is null");
            // -1 means no token type has been stored.
            return -1;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getInt("verify_token_type", -1);
    }

    /**
     * Obtain the verify remote token
     *
     * @param context context for SharedPreferences
     * @return the verify remote token
     */
    public static String getVerifyRemoteToken(Context context) {
        if (context == null) {
            AaLog.error(TAG, "getFullScreenTipShowTimes, context is null");
            // An empty string means no token has been stored.
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getString("verify_remote_token", "");
    }

    /**
     * Obtain Refresh the time when a verify remote token is verified
     *
     * @param context context for SharedPreferences
     * @return the refresh time of the verify remote token
     */
    public static Long getRefreshVerifyRemoteTokenTime(Context context) {
        if (context == null) {
            AaLog.error(TAG, "getFullScreenTipShowTimes, context is null");
            return defaultRefreshTime;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        return sp.getLong("refresh_verify_remote_token_time", defaultRefreshTime);
    }

    /**
     * Set the full screen display count
     *
     * @param context context for SharedPreferences
     * @param isShowGuidance the full screen display count
     */
    public static void setFullScreenShowCount(Context context, int isShowGuidance) {
        if (context == null) {
            AaLog.error(TAG, "setFullScreenTipShowTimes, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("full_screen_show_count_flag", isShowGuidance);
        // commit() writes synchronously, so the value is on disk when this returns; calling it
        // from the main thread blocks on I/O.
        editor.commit();
    }

    /**
     * Set Show Guidance
     *
     * @param context context for SharedPreferences
     * @param isShowGuidance it need show guidance or not
     */
    public static void setShowGuidance(Context context, boolean isShowGuidance) {
        if (context == null) {
            AaLog.error(TAG, "setSidebarGuideLandShowTimes, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("show_guidance_flag", isShowGuidance);
        editor.commit();
    }

    /**
     * set is first connect
     *
     * @param context context for SharedPreferences
     * @param isFirstConnect the Connection is the first time
     */
    public static void setFirstConnect(Context context, boolean isFirstConnect) {
        if (context == null) {
            AaLog.error(TAG, "setIsFirstConnect, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("asyn_first_connect", isFirstConnect);
        editor.commit();
    }

    /**
     * Set to refresh the time when the verify remote token is verified
     *
     * @param context context for SharedPreferences
     * @param refreshVerifyRemoteTokenTime the time when the verify remote token is verified
     */
    public static void setRefreshVerifyRemoteTokenTime(Context context, Long refreshVerifyRemoteTokenTime) {
        if (context == null) {
            AaLog.error(TAG, "setFullScreenTipShowTimes, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Unboxing a null refresh time throws NullPointerException.
        editor.putLong("refresh_verify_remote_token_time", refreshVerifyRemoteTokenTime);
        editor.commit();
    }

    /**
     * Set the SharedPreferences flag
     *
     * @param context context for SharedPreferences
     * @param key flag name for SharedPreferences
     * @param flag the flag value
     */
    public static void setSharePreferenceFlag(Context context, String key, boolean flag) {
        if (context == null) {
            AaLog.error(TAG, "setSharePreferenceFlag, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    /**
     * Set the verify token type
     *
     * @param context context for SharedPreferences
     * @param token the verify token type
     */
    public static void setVerifyTokenType(Context context, int token) {
        if (context == null) {
            AaLog.error(TAG, "setFullScreenTipShowTimes, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("verify_token_type", token);
        editor.commit();
    }

    /**
     * Set the verify remote token
     *
     * @param context context for SharedPreferences
     * @param token the verify remote token
     */
    public static void setVerifyRemoteToken(Context context, String token) {
        if (context == null) {
            AaLog.error(TAG, "setFullScreenTipShowTimes, context is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null token removes the key, so later reads return the empty-string default.
        editor.putString("verify_remote_token", token);
        editor.commit();
    }
}
