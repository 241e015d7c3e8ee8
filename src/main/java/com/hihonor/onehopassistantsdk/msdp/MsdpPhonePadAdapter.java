/*
 * Projects a phone's screen onto a pad's surface view through the display service.
 * refreshPartialView checks initialization, the sink manager and surface readiness, then tries to
 * send the start event once. If the device or service is missing or that attempt fails,
 * RetryTimesRunnable reposts itself on a Handler every 100 ms. projectionSucceed is shared by the
 * first attempt, the retries and onSurfaceDestroyed, which sends the stop event and clears it so
 * projection can start again.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;
import android.os.Handler;

import com.hihonor.dmsdpsdk.DataListener;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MsdpPhonePadAdapter extends AbstractMsdpAdapter {
    private static final String TAG = MsdpPhonePadAdapter.class.getSimpleName();

    // 判断视频流是否连接成功
    private AtomicBoolean projectionSucceed = new AtomicBoolean(false);

    /**
     * Created lazily on the thread that first needs a retry, so retries run on that thread's
     * looper.
     */
    private Handler retryHandler;

    /**
     * Count of failed retries so far; reset to 0 when retries end in success or give up.
     */
    private int retryCount = 0;

    /**
     * constructor.
     *
     * @param context          context
     * @param screenCallback   screenCallback
     * @param adapterListener  处理MsdpAdapter状态变更
     * @param onehopDeviceInfo onehopDeviceInfo
     */
    public MsdpPhonePadAdapter(Context context,
            ShareScreenCallback screenCallback,
            MsdpAdapterListener adapterListener,
            OnehopDeviceInfo onehopDeviceInfo) {
        super(context, screenCallback, adapterListener, onehopDeviceInfo,
                new PhonePadMsdpDftReporter());
    }

    /**
     * Same four property keys as the PC adapter's fixed set, with phone-pad values; nothing is
     * added when deviceInfo is null.
     */
    @Override
    protected void addDeviceProperties() {
        if (deviceInfo == null) {
            OhLog.logError(TAG, "mLocalDeviceInfo is null");
            return;
        }
        deviceInfo.addDeviceProperty(1018, 2);
        deviceInfo.addDeviceProperty(1021, 3145728);
        deviceInfo.addDeviceProperty(1028, 5242880);
        deviceInfo.addDeviceProperty(1029, 1048576);
    }

    @Override
    protected Map<Integer, DataListener> createDataListenerMap() {
        Map<Integer, DataListener> dataListenerMap = new HashMap<>();
        dataListenerMap.put(6,new MsdpPort());
        dataListenerMap.put(8,new AirSharingInput());
        dataListenerMap.put(12,
                new AudioChannelUnstable());
        dataListenerMap.put(13,
                new AudioChannelUnstable());
        dataListenerMap.put(11, new InputDeviceEvent());
        dataListenerMap.put(21,
                new AirSharingDisplayChange());
        return dataListenerMap;
    }

    /**
     * No-op: phone-pad projection does not depend on input enablement.
     */
    @Override
    public void setInputEnabled(boolean isEnable) {
    }

    @Override
    public void refreshPartialView() {
        OhLog.logInfo(TAG, "startProjection...");

        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized.");
            return;
        }

        if (sinkDvManager == null) {
            OhLog.logWarning(TAG, "startProjection failed, mSinkDvManager is null");
            return;
        }

        // Returning here keeps a second call from resending the start event.
        if (projectionSucceed.get()) {
            OhLog.logInfo(TAG, "projection already succeed");
            return;
        }

        if (!isSurfaceReady()) {
            OhLog.logWarning(TAG, "startProjection failed, surface view is not ready");
            return;
        }

        // A missing device or display service short-circuits before tryStartProjection, and each
        // of the three failures schedules the retry runnable with no delay.
        if (dmsdpDevice == null || displayService == null || !tryStartProjection()) {
            OhLog.logWarning(TAG, "device is not connected"
                    + " or mDisplayService is not ready or start projection failed");
            if (retryHandler == null) {
                retryHandler = new Handler();
            }
            retryHandler.postDelayed(new RetryTimesRunnable(), 0L);
        }
    }

    /**
     * Check-and-send runs under a lock on projectionSucceed so concurrent callers cannot both send
     * the start event. A prior success cancels pending retries and returns true without notifying
     * the listener again. A new success notifies through onStopped, or stops the projection at
     * once if the surface has meanwhile disappeared; either way it returns true.
     */
    private boolean tryStartProjection() {
        boolean success = false;
        synchronized (projectionSucceed) {
            if (projectionSucceed.get()) {
                if (retryHandler != null) {
                    retryHandler.removeCallbacksAndMessages(null);
                }
                OhLog.logInfo(TAG, "Projection succeed, return");
                return true;
            }

            int ret;
            if (sinkDvManager != null) {
                ret = sinkDvManager.sendServiceEvent(displayService,
                        204, null);
                // Only return code 0 counts as success, and with no sink manager success stays
                // false.
                success = ret == 0;
            }

            if (success) {
                projectionSucceed.set(true);
            }
        }

        if (success) {
            if (!isSurfaceReady()) {
                OhLog.logInfo(TAG, "projectionSucceed but SurfaceView not Ready");
                onSurfaceDestroyed();
            } else {
                adapterListener.onStopped();
            }
            OhLog.logInfo(TAG, "projection succeed.");
            return true;
        } else {
            OhLog.logInfo(TAG, "start projection failed, get failed response from msdp.");
            return false;
        }
    }

    /**
     * Stops only when a device is connected and a projection succeeded; clearing the flag
     * afterwards lets the next refreshPartialView start again.
     */
    @Override
    public void onSurfaceDestroyed() {
        OhLog.logInfo(TAG, "stopProjection...");
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized.");
            return;
        }

        if (sinkDvManager == null) {
            OhLog.logWarning(TAG, "stopProjection failed, mSinkDvManager is null");
            return;
        }

        if (dmsdpDevice == null || !projectionSucceed.get()) {
            OhLog.logInfo(TAG, "stopProjection failed, device is not connected");
            return;
        }
        sinkDvManager.sendServiceEvent(displayService,
                202, null);
        projectionSucceed.set(false);
        OhLog.logInfo(TAG, "stopProjection succeed");
    }

    /**
     * Each run stops if projection already succeeded, gives up after 50 failed attempts or tries
     * once more. Example: the first run fires at 0 ms, and each failure raises retryCount and
     * reposts after 100 ms. After 50 failures, near 5000 ms, the 51st run reports the failure and
     * resets the count.
     */
    private class RetryTimesRunnable implements Runnable {
        @Override
        public void run() {
            if (projectionSucceed.get()) {
                OhLog.logInfo(TAG, "projection already succeed");
                if (retryHandler != null) {
                    retryHandler.removeCallbacksAndMessages(null);
                }
                return;
            }

            if (retryCount >= 50) {
                OhLog.logInfo(TAG, "have retry 5 times , still fail");
                // report connect fail due to max time retried
                reporterHandler.sendEmptyMessage(6);
                BigDataReportUtil.reportPhonePadConnectFailure(104000006);
                // Clearing the handler and the count lets a later refreshPartialView start a fresh
                // round of 50 attempts.
                retryHandler.removeCallbacksAndMessages(null);
                retryCount = 0;
                return;
            }

            if (dmsdpDevice == null || displayService == null || !tryStartProjection()) {
                retryCount++;
                retryHandler.postDelayed(this, 100L);
            } else {
                OhLog.logInfo(TAG, "retry succeed");
                retryHandler.removeCallbacksAndMessages(null);
                retryCount = 0;
            }
        }
    }
}
