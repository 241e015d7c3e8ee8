/*
 * Hosts the shared PC screen, giving orientation and window mode to both the PcScreenView
 * presenter and the PcScreenManager singleton at start and on every change. The launch action
 * decides where the presenter's surfaces go. Either the mirror and partial-refresh views both go
 * to the OneHop adapter, or only the mirror view goes, tied to a window session name. PC info
 * updates reach the presenter through the view model's LiveData. Each public method puts its UI
 * change on the main thread with runOnUiThread, so callers on other threads can use them.
 */
package com.hihonor.associateassistant.pcactivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.activity.BasePresenterActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.pcactivity.livedata.PcViewModel;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;

/**
 * Window of the PC screen shared to the pad (mirror or extend mode). It hosts PcScreenView, feeds
 * it the PC resolution, hands its surfaces to the OneHop adapter and switches the overlays the
 * bus events ask for.
 */
public class PcScreenActivity extends BasePresenterActivity<PcScreenView> {
    private static final String TAG = PcScreenActivity.class.getSimpleName();

    /**
     * Started for a cast-mode session: the surfaces go to the MSDP adapter.
     */
    private static final String ACTION_PC_SEND_SURFACEVIEW = "ACTION_PC_SEND_SURFACEVIEW";

    /**
     * Started for a named window session: the surface goes to that session's adapter.
     */
    private static final String ACTION_LAUNCH_UI = "ACTION_LAUNCH_UI";

    private PcInfoLiveData pcInfoLiveData;

    @Override
    protected Class<? extends PcScreenView> getPresenterClass() {
        return PcScreenView.class;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The presenter and the manager both receive the orientation, and the presenter the window
        // mode, before PcScreenManager.init.
        int orientation = getResources().getConfiguration().orientation;
        presenter.setScreenType(orientation);
        PcScreenManager.getInstance().setOrientation(orientation);
        presenter.setWindowMode(ActivityManagerEx.getActivityWindowMode(this));
        PcScreenManager.getInstance().init(this, presenter);
        // The loading view stays until handleDisplaySuccess, handleProjectionSucceed or
        // hideFloatLoadingView hides it.
        presenter.showFloatWindowLoading();

        pcInfoLiveData = new ViewModelProvider(this).get(PcViewModel.class).getPhoneInfoLiveData();
        // Observed with this activity as lifecycle owner, so onPcInfoChange runs only while the
        // activity is started, and observation ends when it is destroyed.
        pcInfoLiveData.observe(this, presenter::onPcInfoChange);
        // The surfaces are handed over only after the presenter, the manager and the observer are
        // set up.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent with no action is ignored, as is an action that matches neither constant (that
        // one is logged).
        if (intent == null || intent.getAction() == null) {
            return;
        }
        AaLog.info(TAG, "handleIntent, action: " + intent.getAction());
        if (ACTION_PC_SEND_SURFACEVIEW.equals(intent.getAction())) {
            OnehopSdkAdapter.getInstance().setSurfaceViews(presenter.getMirrorSurfaceView(),
                    presenter.getPartialRefreshDrawView());
        } else if (ACTION_LAUNCH_UI.equals(intent.getAction())) {
            String winSessionName = SafetyIntentUtils.getSafeStringExtra(intent, "winSessionName");
            presenter.setWindowSessionName(winSessionName);
            OnehopSdkAdapter.getInstance().setSurfaceViewForPcPad(presenter.getMirrorSurfaceView(), winSessionName);
        } else {
            AaLog.info(TAG, "handleIntent, nothing to do");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // PcScreenManager's visible flag is true from onStart until onStop, including while the
        // activity is only paused.
        PcScreenManager.getInstance().setVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the last frame on screen while the stream is paused
        presenter.showPausedView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PcScreenManager.getInstance().setVisible(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the presenter and the manager in step, as in onCreate.
        presenter.setScreenType(newConfig.orientation);
        PcScreenManager.getInstance().setOrientation(newConfig.orientation);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The mode comes from ActivityManagerEx, not from the boolean argument.
        int windowMode = ActivityManagerEx.getActivityWindowMode(this);
        AaLog.info(TAG, "onMultiWindowModeChanged, windowMode: " + windowMode);
        presenter.setWindowMode(windowMode);
        PcScreenManager.getInstance().setWindowMode(windowMode);
    }

    /**
     * The PC screen plays for the first time.
     */
    public void handleDisplaySuccess() {
        AaLog.info(TAG, "handleDisplaySuccess");
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(() -> {
            presenter.hideFloatWindowLoading();
            presenter.showSideBarButtons(true);
        });
    }

    /**
     * The projection to the pad succeeded.
     */
    public void handleProjectionSucceed() {
        AaLog.info(TAG, "handleProjectionSucceed");
        runOnUiThread(presenter::hideFloatWindowLoading);
    }

    /**
     * The surface was handed to the stream: show the screen again.
     */
    public void resetScreenState() {
        AaLog.info(TAG, "resetScreenState");
        runOnUiThread(() -> {
            presenter.showRootLayout();
            // Sets the layout alpha back to 1.0f, fully opaque.
            presenter.setScreenLayoutAlpha(1.0f);
        });
    }

    /**
     * Hide the snapshot shown while paused.
     */
    public void hidePausedView() {
        runOnUiThread(presenter::hidePausedView);
    }

    /**
     * Hide the loading view.
     */
    public void hideFloatLoadingView() {
        runOnUiThread(presenter::hideFloatWindowLoading);
    }


    /**
     * The first-use guidance ended: close it and show the sidebar guide.
     */
    public void releaseView() {
        runOnUiThread(presenter::dismissGuidance);
    }

    /**
     * Whether the PC screen is active for sound switching after an audio switch answer.
     *
     * @param visible true when the switch succeeded
     */
    public void setPcScreenVisible(boolean visible) {
        AaLog.info(TAG, "setPcScreenVisible: " + visible);
        runOnUiThread(() -> presenter.setSideBarEnabled(visible));
    }

    /**
     * Keep the screen on.
     */
    public void keepScreenOn() {
        runOnUiThread(() -> getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /**
     * Let the screen turn off again.
     */
    public void clearKeepScreenOn() {
        runOnUiThread(() -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /**
     * Cover the screen while the PC is locked.
     */
    public void displayLockScreenView() {
        runOnUiThread(presenter::showLockScreen);
    }

    /**
     * Remove the lock cover.
     */
    public void hideLockScreenView() {
        runOnUiThread(presenter::hideLockScreen);
    }

    /**
     * Show the disconnected view.
     */
    public void displayDisconnectView() {
        runOnUiThread(presenter::showDisconnectView);
    }

    /**
     * Keep the sidebar site the user moved the floating sidebar to, so the next layout of the
     * current PC info uses it.
     *
     * @param site sidebar site
     */
    public void updateSidebar(int site) {
        AaLog.info(TAG, "updateSidebar: " + site);
        // pcInfoLiveData is null before onCreate has run, and its value is null before any update;
        // in either case the site is dropped.
        PcInfoLiveData.PcInfo pcInfo = pcInfoLiveData == null ? null : pcInfoLiveData.getValue();
        if (pcInfo != null) {
            // The object is changed in place without setValue, so observers are not notified now.
            pcInfo.setSidebar(site);
        }
    }
}
