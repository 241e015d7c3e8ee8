package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;

/**
 * The interface for handling intent
 */
public interface IntentHandler {
    /**
     * hasPermission
     *
     * @param activity activity
     * @return hasPermission
     */
    boolean hasPermission(Activity activity);

    /**
     * requestPermission
     *
     * @param activity activity
     */
    void requestPermission(Activity activity);

    /**
     * handle the intent
     *
     * @param intent  intent
     * @param context context
     */
    void handle(Intent intent, Activity context);
}
