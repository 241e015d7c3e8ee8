/*
 * Application class that reads two capability flags from one system property, once at class load.
 * When isSupportOsd is false, it pins the base context's font scale to 1 and applies a fixed
 * theme. onCreate initializes Environment, starts the event bus and registers the activity
 * lifecycle listener.
 */
package com.hihonor.associateassistant;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;

import java.util.Collections;

public class AssociateAssistantApplication  extends Application {
    /**
     * One integer property holds both flags: bit 0x02 drives isSupportOsd, and bit 0x04 or 0x08
     * drives isSupportPcPad. Example: value 6 sets both flags and 8 sets only the pad flag; a
     * missing property reads as 0 and clears both.
     */
    private static final String MSC_PAD_CAPABILITY = "msc.multiscreen.padcollaboration.value";

    private static final String logTag = AssociateAssistantApplication.class.getSimpleName();

    /**
     * Also false in PC cast mode. It is evaluated once when the class loads, so later property
     * changes are not seen.
     */
    public static final boolean isSupportOsd = checkOsdSupport() && !HwPCUtilsEx.isPcCastMode();

    public static final boolean isSupportPcPad = checkPcPadSupport();

    /**
     * Returns a context whose text ignores the user's font size setting (fontScale 1) and uses
     * my_style; a null argument gives null.
     */
    @Nullable
    public static Context createNormalFontContext(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        Configuration configuration = applicationContext.getResources().getConfiguration();
        configuration.fontScale = 1;
        Context newContext = context.createConfigurationContext(configuration);
        newContext.setTheme(R.style.my_style);
        return newContext;
    }

    private static boolean checkOsdSupport() {
        if ((SystemPropertiesEx.getInt(MSC_PAD_CAPABILITY,0) & 0x02) != 0 ) {
            return true;
        }
        return false;
    }

    private static boolean checkPcPadSupport() {
        if ((SystemPropertiesEx.getInt(MSC_PAD_CAPABILITY,0) & 0x0c) != 0 ) {
            return true;
        }
        return false;
    }

    /**
     * A null base context is logged and nothing is attached. Without OSD support, the font scale
     * is pinned to 1 for the whole application context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase == null) {
            AaLog.error(logTag, "newBase is null");
            return;
        }
        AaLog.debug(logTag, "attachBaseContext");
        if (!isSupportOsd) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.fontScale = 1;
            Context context = newBase.createConfigurationContext(configuration);
            context.setTheme(R.style.my_style);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Environment is initialized first, ahead of the event bus start and the lifecycle
        // listener registration.
        Environment.init(this);
        // The event bus maps event ids to handlers through com.hihonor.eventbus.app.EventMapImpl.
        EventBus.getInstance().start(this, Collections.singleton("app"));
        registerActivityLifecycleCallbacks(AaActivityManager.getInstance().getActivityListener());
        AaLog.debug(logTag, "onCreate() issupportosd: {} isSupportPcpad: {}", isSupportOsd, isSupportPcPad);
    }
}
