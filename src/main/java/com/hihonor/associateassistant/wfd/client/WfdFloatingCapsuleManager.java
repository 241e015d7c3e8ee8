/*
 * Shows and hides a floating capsule that leads back to WfdSurfaceActivity. init stores weak
 * references to a context and an activity and resets both flags. showCapsule builds a fresh
 * capsule whenever none is shown. Tapping the capsule dismisses it and starts the surface
 * activity, and deleting it finishes the stored activity. destroy dismisses the capsule and blocks
 * further shows until the next init.
 */
package com.hihonor.associateassistant.wfd.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.hnfloatingcapsule.widget.HnFloatingCapsule;

import java.lang.ref.WeakReference;

/**
 * Floating capsule manager
 */

public class WfdFloatingCapsuleManager {
    private static final String TAG = WfdFloatingCapsuleManager.class.getSimpleName();
    /**
     * Created lazily under the class lock.
     */
    private static WfdFloatingCapsuleManager instance;
    private HnFloatingCapsule capsule;
    private WeakReference<Context> contextRef;
    /**
     * Set by destroy and cleared by init; while true, showCapsule does nothing.
     */
    private boolean dismissed;
    /**
     * Stops a second capsule from being built while one is on screen; cleared by dismissCapsule
     * and by a tap on the capsule.
     */
    private boolean shown;
    private WeakReference<Activity> activityRef;

    /**
     * get WfdFloatingCapsuleManager instance
     *
     * @return WfdFloatingCapsuleManager instance
     */
    public static synchronized WfdFloatingCapsuleManager getInstance() {
        if (instance == null) {
            instance = new WfdFloatingCapsuleManager();
        }
        return instance;
    }

    /**
     * init
     *
     * @param context context
     * @param activity activity
     */
    public void init(Context context, Activity activity) {
        AaLog.info(TAG, "Init.");
        // Weak references keep the manager from holding the context and activity alive after they
        // are gone.
        contextRef = new WeakReference<>(context);
        activityRef = new WeakReference<>(activity);
        dismissed = false;
        shown = false;
    }

    /**
     * destroy
     */
    public void destroy() {
        dismissCapsule();
        dismissed = true;
    }

    /**
     * showCapsule
     */
    public void showCapsule() {
        AaLog.info(TAG, "Enter ShowCapsule.");
        if (dismissed) {
            AaLog.info(TAG, "ShowCapsule, early return, cause by is finished.");
            return;
        }
        if (shown) {
            AaLog.info(TAG, "Capsule is already show");
            return;
        }
        try {
            // Set only once a capsule exists to show.
            initCapsule();
            // initCapsule leaves the field unchanged when the context has been collected, so it is
            // null here only if no capsule was ever built.
            if (capsule == null) {
                AaLog.error(TAG, "capsule is null");
                return;
            }
            shown = true;
            capsule.show();
        }catch (IllegalMonitorStateException e) {
            AaLog.error(TAG, "Exception happens in showing capsule: " + e.getMessage());
        }
    }

    /**
     * Dismiss capsule
     */
    public void dismissCapsule() {
        AaLog.info(TAG, "Enter dismissCapsule.");
        // Nothing to dismiss before the first successful show.
        if (capsule == null) {
            AaLog.error(TAG, "mFloatingCapsule is null.");
            return;
        }
        try {
            // If the animated dismiss returns false, the capsule is released at once.
            if (!capsule.dismiss()) {
                AaLog.warn(TAG, "Dismiss capsule failed, try dismissWithAnim.");
                capsule.release();
            }
            // Cleared after either path, so the next showCapsule builds a new capsule.
            shown = false;
            AaLog.info(TAG, "Dismiss capsule successfully.");
        } catch (IllegalMonitorStateException exception) {
            AaLog.error(TAG, "Exception happens in dismissing capsule: " + exception.getMessage());
        }
    }

    /**
     * Replaces any earlier capsule on each call; init must have run first, since contextRef is
     * read without a null check.
     */
    private void initCapsule() {
        AaLog.info(TAG, "Enter initCapsule.");
        Context context = contextRef.get();
        if (context == null) {
            AaLog.error(TAG, "context is null");
            return;
        }
        capsule = new HnFloatingCapsule(context, HnFloatingCapsule.CapsuleType.ONLY_WHOLE);
        View content = View.inflate(context, R.layout.wfd_floating_capsule, null);
        content.findViewById(R.id.pattern_root_view)
                .setOnClickListener(view -> startSurfaceFromCapsule(context, view));
        capsule.setContentView(content, 24);
        capsule.setCapsuleListener(new HnFloatingCapsule.OnCapsuleListener() {
            @Override
            public void onCapsuleDeleted() {
                AaLog.debug(TAG, "Enter onCapsuleRemoved.");
                if (activityRef.get() == null) {
                    AaLog.error(TAG, "activity is null");
                    return;
                }
                activityRef.get().finish();
            }

            @Override
            public void onStateChanged(int stateType) {
                AaLog.debug(TAG, "Enter onCapsuleStateChange : state = " + stateType);
            }

            @Override
            public void onCapsuleShown() {
                AaLog.debug(TAG, "Enter onCapsuleAppearEnd.");
            }
        });
    }

    /**
     * The capsule is hidden and the flag cleared before the activity check, so if the activity is
     * gone the capsule disappears but nothing starts.
     */
    private void startSurfaceFromCapsule(Context context, View rootView) {
        capsule.dismiss();
        shown = false;
        Intent intent = new Intent(context, WfdSurfaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activityRef.get() == null) {
            AaLog.error(TAG, "activity is null");
            return;
        }
        activityRef.get().startActivity(intent);
    }
}
