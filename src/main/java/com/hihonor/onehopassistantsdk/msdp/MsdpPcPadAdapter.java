/*
 * Projects a connected PC's screen into a surface view and, when SdkEnvironment reports
 * partial-refresh support, into a second partial-refresh view as well. refreshPartialView checks
 * that MSDP is initialized and the views are ready. It then starts the surface and partial
 * projections through separate Retryer instances, which resend the start event until the success
 * flags are set. onSurfaceDestroyed sends stop events and clears those flags, so a later refresh
 * can start again. setSurfaceViewRefresh must run after initialization to attach the views, and
 * refreshDeviceInfo later copies the surface window size into the partial view.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;

import com.hihonor.dmsdpsdk.DataListener;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.utils.retry.RetryCallback;
import com.hihonor.onehopassistantsdk.utils.retry.Retryer;

import java.util.HashMap;
import java.util.Map;

public final class MsdpPcPadAdapter extends AbstractMsdpAdapter {
    private static final String TAG = MsdpPcPadAdapter.class.getSimpleName();

    /**
     * Partial-refresh target view; it is only assigned when partial refresh is supported, so it
     * stays null otherwise.
     */
    private PartialRefreshView partialView;

    /**
     * Set by doSurfaceProjection from the start-event result and cleared by stopSurfaceProjection;
     * read by the surface retry condition and by refreshPartialView to skip a second start.
     */
    private boolean surfaceProjectionSucceed = false;

    /**
     * Same role as surfaceProjectionSucceed, for the partial-refresh service.
     */
    private boolean partialProjectionSucceed = false;

    /**
     * Read once when the adapter is built and checked by every partial-refresh path, so a later
     * SdkEnvironment change does not affect this instance.
     */
    private boolean partialRefreshSupported = SdkEnvironment.getInstance().isPartialRefreshSupported();

    /**
     * Written by setInputEnabled; when true, a surface projection that has just succeeded is
     * stopped at once in the retry success callback.
     */
    private boolean isSurfaceViewStopped = false;

    public MsdpPcPadAdapter(Context context,
            ShareScreenCallback screenCallback,
            MsdpAdapterListener adapterListener,
            OnehopDeviceInfo onehopDeviceInfo) {
        super(context, screenCallback, adapterListener, onehopDeviceInfo,
            new PcPadMsdpDftReporter());
    }

    /**
     * True only when partial refresh is supported and the inherited partial-refresh service
     * exists.
     */
    private boolean isPartialServiceReady() {
        return partialRefreshSupported && partialRefreshService != null;
    }

    /**
     * Logs and returns false when partial refresh is unsupported or its start event has not
     * succeeded yet.
     */
    private boolean isPartialProjectionSucceed() {
        if (!partialRefreshSupported || !partialProjectionSucceed) {
            OhLog.logInfo(TAG, "pc partial projection not already succeed");
            return false;
        }
        return true;
    }

    /**
     * Fails when partial refresh is unsupported or setSurfaceViewRefresh has not yet supplied a
     * partial view.
     */
    private boolean isPartialViewReady() {
        if (!partialRefreshSupported || partialView == null) {
            OhLog.logError(TAG,"mPartialView is null");
            return false;
        }
        return true;
    }

    private boolean isSurfaceProjectionSucceed() {
        if (!surfaceProjectionSucceed) {
            OhLog.logInfo(TAG, "pc surface projection not already succeed");
            return false;
        }
        return true;
    }

    /**
     * The surface must be ready in every case, but the partial view must be ready only when
     * partial refresh is supported, so without support a missing partial view does not block
     * projection.
     */
    private boolean canStartProjection() {
        if (!isSurfaceReady()) {
            OhLog.logWarning(TAG, "pc startProjection failed, surface view is not ready");
            return false;
        }

        if (partialRefreshSupported && !isPartialViewReady()) {
            OhLog.logWarning(TAG, "pc startProjection failed, partial view is not ready");
            return false;
        }

        return true;
    }

    /**
     * start partial refresh projection.
     */
    private void doPartialProjection() {
        // start PartialRefresh projection
        partialProjectionSucceed = doProjectionByService(partialRefreshService);
    }

    /**
     * Asks for another attempt while the device is disconnected, the partial service is absent or
     * the start event has not succeeded; the result argument is ignored, so the decision rests on
     * state written by doPartialProjection.
     */
    private boolean isPartialRetryNeeded(Object result) {
        return dmsdpDevice == null
                || !isPartialServiceReady()
                || !isPartialProjectionSucceed();
    }

    /**
     * try start partial projection with retry.
     */
    private void startPartialProjectionWithRetry(Retryer retryer) {
        // Each attempt resends the start event to the partial-refresh service and records the
        // outcome in partialProjectionSucceed.
        retryer.setRetryable(() -> doPartialProjection());

        retryer.setCondition((result) -> isPartialRetryNeeded(result));

        // Failure on this path is only logged; unlike the surface path, no connect failure is
        // reported.
        retryer.start(new RetryCallback() {
            @Override
            public void onFailure() {
                OhLog.logInfo(TAG, "start partialView projection failed.");
            }

            @Override
            public void onSuccess() {
                OhLog.logInfo(TAG, "start partialView projection success.");
                // The surface may have been torn down while retries ran, so it is checked again
                // and the partial projection is stopped rather than left running on a missing
                // surface.
                if (!isSurfaceReady()) {
                    OhLog.logWarning(TAG, "projectionSucceed but SurfaceView not Ready");
                    stopPartialProjection();
                }
            }
        });
    }

    /**
     * Sends the start event to the display service and keeps the outcome in
     * surfaceProjectionSucceed for the retry condition.
     */
    private void doSurfaceProjection() {
        // start displayService projection
        surfaceProjectionSucceed = doProjectionByService(displayService);
    }

    /**
     * Mirrors isPartialRetryNeeded for the display service: retry goes on while the device, the
     * display service or start success is missing, whatever the result argument.
     */
    private boolean isSurfaceRetryNeeded(Object result) {
        return dmsdpDevice == null
                || !isDisplayServiceReady()
                || !isSurfaceProjectionSucceed();
    }

    /**
     * try start surface projection with retry.
     */
    private void startSurfaceProjectionWithRetry(Retryer retryer) {
        retryer.setRetryable(() -> doSurfaceProjection());

        retryer.setCondition((result) -> isSurfaceRetryNeeded(result));

        retryer.start(new RetryCallback() {
            @Override
            public void onFailure() {
                // report connect fail due to max time retried
                reporterHandler.sendEmptyMessage(6);
                // Ends the PC-pad connect report with 1 here, whereas refreshPartialView ends it
                // with 0 when projection had already succeeded.
                BigDataReportUtil.endPcPadConnectReport(1);
            }

            @Override
            public void onSuccess() {
                OhLog.logInfo(TAG, "start surfaceView Projection success.");
                // The listener is notified through onStopped as soon as surface projection
                // succeeds, before the surface checks below.
                adapterListener.onStopped();
                // If the surface vanished during retries, or setInputEnabled stored true, the
                // projection just started is stopped again, which also clears
                // surfaceProjectionSucceed.
                if (!isSurfaceReady() || isSurfaceViewStopped) {
                    OhLog.logWarning(TAG, "projectionSucceed but SurfaceView " +
                            "not Ready, isSurfaceViewStop is " + isSurfaceViewStopped);
                    stopSurfaceProjection();
                }
            }
        });
    }

    /**
     * start partial refresh projection.
     */
    private void startPartialRefresh() {
        // Without support no Retryer is created, so partialProjectionSucceed stays false.
        if (!partialRefreshSupported) {
            OhLog.logInfo(TAG, "doesn't support partial view refresh.");
            return;
        }

        // Retryer.create yields an Optional, and when it is empty no attempt is made and nothing
        // is logged; this retryer is tied to partialView, the surface one to surfaceView.
        Retryer.create(partialView, 50, 100L).ifPresent((retryer) -> {
            startPartialProjectionWithRetry(retryer);
        });
    }

    private void startSurfaceProjection() {
        // Same handling for the display service: an empty Optional means surface projection is not
        // attempted.
        Retryer.create(surfaceView, 50, 100L).ifPresent((retryer) -> {
            startSurfaceProjectionWithRetry(retryer);
        });
    }

    /**
     * Each guard returns without touching partialProjectionSucceed, so the flag stays set if MSDP
     * is uninitialized, the manager is null or the device is gone.
     */
    private void stopPartialProjection() {
        if (!partialRefreshSupported) {
            OhLog.logInfo(TAG, "stop partial projection...doesn't support, no need to stop.");
            return;
        }

        OhLog.logInfo(TAG, "stop partial projection..., PC-PAD mirror&extend mode.");
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "msdp has not been initialized.");
            return;
        }

        if (sinkDvManager == null) {
            OhLog.logWarning(TAG, "stop partial projection failed, mSinkDvManager is null");
            return;
        }

        if (dmsdpDevice == null) {
            OhLog.logInfo(TAG, "stop partial projection failed, device is not connected");
            return;
        }
        // Event 202 goes to the partial service (the start path sends 204), and the flag is
        // cleared whatever code the call returns.
        sinkDvManager.sendServiceEvent(partialRefreshService, 202, null);
        partialProjectionSucceed = false;
        OhLog.logInfo(TAG, "stop partial projection succeed");
    }

    /**
     * Same guards and order as stopPartialProjection, applied to the display service and
     * surfaceProjectionSucceed.
     */
    private void stopSurfaceProjection() {
        OhLog.logInfo(TAG, "stop surface projection..., PC-PAD mirror&extend mode.");
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "msdp has not been initialized.");
            return;
        }

        if (sinkDvManager == null) {
            OhLog.logWarning(TAG, "stop surface projection failed, mSinkDvManager is null");
            return;
        }

        if (dmsdpDevice == null) {
            OhLog.logInfo(TAG, "stop surface projection failed, device is not connected");
            return;
        }
        sinkDvManager.sendServiceEvent(displayService, 202, null);
        surfaceProjectionSucceed = false;
        OhLog.logInfo(TAG, "stop surface projection succeed");
    }

    private boolean isDisplayServiceReady() {
        if (displayService == null) {
            OhLog.logWarning(TAG, "display service is not ready.");
            return false;
        }
        return true;
    }

    /**
     * Checks the two preconditions for any start, surfaceInitialized set and a sink manager
     * present; device connection is left to the retry conditions.
     */
    private boolean isMsdpReady() {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "pc surfaceview has not been initialized.");
            return false;
        }

        if (sinkDvManager == null) {
            OhLog.logWarning(TAG, "pc startProjection failed, mSinkDvManager is null");
            return false;
        }
        return true;
    }

    /**
     * Shared start step for both services: it returns true only when the sink manager answers
     * event 204 with code 0, and a null service or manager gives false so the retry loop tries
     * again.
     */
    private boolean doProjectionByService(DvService service) {
        if (service == null) {
            return false;
        }

        if (sinkDvManager == null) {
            OhLog.logError(TAG, "mSinkDvManager is null.");
            return false;
        }

        OhLog.logInfo(TAG, "doProjectionByService in.");
        int ret = sinkDvManager.sendServiceEvent(service,
                204, null);
        if (ret == 0) {
            OhLog.logInfo(TAG, "PC cast pc projection succeed.");
            return true;
        }
        OhLog.logInfo(TAG, "doProjectionByService failed.");
        return false;
    }

    /**
     * Adds fixed local device properties plus two values read from SdkEnvironment, and nothing
     * when deviceInfo is null; the first four keys match those MsdpPhonePadAdapter sets, with
     * different values.
     */
    @Override
    protected void addDeviceProperties() {
        if (deviceInfo == null) {
            OhLog.logError(TAG, "mLocalDeviceInfo is null");
            return;
        }
        deviceInfo.addDeviceProperty(1018, 1);
        deviceInfo.addDeviceProperty(1021, 16777216);
        deviceInfo.addDeviceProperty(1028, 18874368);
        deviceInfo.addDeviceProperty(1029, 10485760);
        deviceInfo.addDeviceProperty(1016,
                SdkEnvironment.getInstance().getSecondaryValue());
        deviceInfo.addDeviceProperty(1017,
                SdkEnvironment.getInstance().getPrimaryValue());
    }

    /**
     * Maps data type ids to listener instances, with separate AudioChannelUnstable objects for 12
     * and 13; MsdpPhonePadAdapter builds the same six entries.
     */
    @Override
    protected Map<Integer, DataListener> createDataListenerMap() {
        Map<Integer, DataListener> dataListenerMap = new HashMap<>();
        dataListenerMap.put(6,new MsdpPort());
        dataListenerMap.put(8,new AirSharingInput());
        dataListenerMap.put(12,
                new AudioChannelUnstable());
        dataListenerMap.put(13,
                new AudioChannelUnstable());
        dataListenerMap.put(11,new InputDeviceEvent());
        dataListenerMap.put(21,
                new AirSharingDisplayChange());
        return dataListenerMap;
    }

    /**
     * The flag is stored as isSurfaceViewStopped, which the surface retry success callback reads
     * to decide whether to stop a new projection.
     */
    @Override
    public void setInputEnabled(boolean isEnable) {
        OhLog.logInfo(TAG, "setIsPausePcScreenActivityStatus:" + isEnable);
        this.isSurfaceViewStopped = isEnable;
    }

    /**
     * The partial service gets event 205 and is dropped before the base cleanup runs; with no sink
     * manager the method returns early and skips the base cleanup too.
     */
    @Override
    protected void cleanup() {
        OhLog.logInfo(TAG, "PcPadAdapter onDestroy.");

        if (sinkDvManager == null) {
            OhLog.logError(TAG, "mSinkDvManager is null.");
            return;
        }

        if (partialRefreshSupported && partialRefreshService != null) {
            OhLog.logInfo(TAG, "onDestroy: mPartialRefreshServices -> EVENT_DEVICE_SERVICE_STOP");
            sinkDvManager.sendServiceEvent(partialRefreshService,
                    205, null);
            // Nulling the service makes isPartialServiceReady false, so any later partial retry
            // condition keeps asking for another attempt.
            partialRefreshService = null;
        }

        super.cleanup();
    }

    /**
     * Detaches the surface callback from the old holder before attaching it to the new surface, so
     * it is not left on the old one. The partial view is stored and installed as the virtual
     * display's refresh processor only when partial refresh is supported. The listener is then
     * told the surface is attached.
     */
    @Override
    public void setSurfaceViewRefresh(AaSurfaceView surfaceView,
            PartialRefreshView partialView) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "Msdp has not been initialized when invoke setSurfaceView.");
            return;
        }
        OhLog.logInfo(TAG, "set surfaceView & partialRefreshView...");
        AaSurfaceView oldSurfaceView = this.surfaceView;
        if (oldSurfaceView != null) {
            if (this.surfaceView.getHolder() != null && surfaceViewCallback != null) {
                this.surfaceView.getHolder().removeCallback(surfaceViewCallback);
            }
            this.surfaceView = null;
        }
        this.surfaceView = surfaceView;
        if (partialRefreshSupported) {
            this.partialView = partialView;
            this.virtualDisplayManager.setRefreshProcessor(partialView);
        }
        this.surfaceView.getHolder().addCallback(surfaceViewCallback);
        this.adapterListener.onSurfaceAttached();
    }

    /**
     * If surface projection already succeeded, this ends the connect report with 0 and returns
     * without starting anything, the partial projection included. Otherwise, after the readiness
     * checks, the surface and partial retries are started back to back.
     */
    @Override
    public void refreshPartialView() {
        OhLog.logWarning(TAG, "PC cast-mode going to start projection.");

        if (!isMsdpReady()) {
            OhLog.logWarning(TAG, "msdp is not ready. return");
            return;
        }

        if (isSurfaceProjectionSucceed()) {
            OhLog.logWarning(TAG, "isSurfaceViewAlreadySucceed, No need to do start projection.");
            BigDataReportUtil.endPcPadConnectReport(0);
            return;
        }

        if (!canStartProjection()) {
            OhLog.logWarning(TAG, "pc startProjection failed, view is not ready");
            return;
        }

        // start surface projection
        startSurfaceProjection();

        // start partial projection
        startPartialRefresh();
    }

    /**
     * Stops the surface projection first, then the partial one, and each stop checks its own
     * guards on its own.
     */
    @Override
    public void onSurfaceDestroyed() {
        OhLog.logInfo(TAG, "stopProjection..., PC-PAD mirror&extend mode.");

        // stop surface projection
        stopSurfaceProjection();

        // stop partial projection
        stopPartialProjection();
    }

    /**
     * Copies the surface window size into the partial view and reinstalls it as refresh processor
     * before the base refresh, which relies on setSurfaceViewRefresh having set partialView; with
     * no surface view nothing is refreshed, the base state included.
     */
    @Override
    public void refreshDeviceInfo() {
        OhLog.logInfo(TAG, "updateMsdpDeviceInfo.");
        if (surfaceView == null) {
            OhLog.logError(TAG, "mSurfaceView is null.");
            return;
        }

        if (partialRefreshSupported) {
            this.partialView.setWindowWidth(surfaceView.getWinWidth());
            this.partialView.setWindowHeight(surfaceView.getWinHeight());
            this.virtualDisplayManager.setRefreshProcessor(partialView);
        }

        super.refreshDeviceInfo();
    }
}
