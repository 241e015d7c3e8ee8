/*
 * Base for IntentHandler implementations that supplies overlay permission handling. It checks
 * whether the app may draw over other apps, and it can open the system overlay settings page for
 * this package.
 */
package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.hihonor.associateassistant.utils.AaLog;

public abstract class BaseIntentHandler implements IntentHandler {
    private static final String logTag = "BaseIntentHandler";
    
    @Override
    public boolean hasPermission(Activity activity){
        if(Settings.canDrawOverlays(activity)){
            return true;
        }
        return false;
    }

    /**
     * A null activity and a missing settings screen are both logged and otherwise ignored. Any
     * result arrives in the activity's onActivityResult with request code 1234.
     */
    @Override
    public void requestPermission(Activity activity){
        if (activity == null) {
            AaLog.error(logTag, "activity is null");
            return;
        }
        final int request_code = 1234;
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, request_code);
        } catch (ActivityNotFoundException e) {
            AaLog.error(logTag, "ActivityNotFoundException");
        }
    }

}
