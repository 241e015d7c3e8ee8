/*
 * A full-screen BaseView whose view is a LoadingView built for the given activity. The animation
 * starts when the view is shown and stops on destroy, so createView must run before either.
 */
package com.hihonor.associateassistant.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hihonor.associateassistant.utils.AaLog;

public class AsynLoadingView extends BaseView {
    private static final String TAG = "views." + AsynLoadingView.class.getSimpleName();

    private Activity activity;

    /**
     * AsynLoadingView
     *
     * @param activity 所在的Activity
     */
    public AsynLoadingView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewShown() {
        AaLog.info(TAG, "onViewShowed");
        ((LoadingView) view).startAnimation();
    }

    @Override
    public void onDestroy() {
        AaLog.info(TAG, "onDestroy");
        ((LoadingView) view).stopAnimation();
    }

    /**
     * Overrides the BaseView default of false.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // The inflater is only checked, never used; a null one leaves view unset.
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        view = new LoadingView(activity);
    }
}
