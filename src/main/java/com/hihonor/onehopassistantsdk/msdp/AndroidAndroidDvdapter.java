/*
 * Starts and stops projection through OnehopAdapter's client proxy and tracks whether projection
 * succeeded. It gives the base class a PhonePadMsdpDftReporter and adds four fixed properties each
 * time the base builds device info. The base surface callback calls stopProjection when the
 * surface is destroyed while isProjectionSucceed is true.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;

import com.hihonor.dmsdpsdk.DeviceInfo;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AndroidAndroidDvdapter extends AbstractAndroidDvAdapter {
    private static final String TAG2 = "ScreenShareService-" + AndroidAndroidDvdapter.class.getSimpleName();

    /**
     * AtomicBoolean makes each read and write visible across threads without locking.
     */
    private AtomicBoolean projectionSucceed = new AtomicBoolean(false);

    public AndroidAndroidDvdapter(Context context, String deviceId, ShareScreenCallback screenCallback, MsdpAdapterListener listener) {
        super(context, deviceId, screenCallback, listener, new PhonePadMsdpDftReporter());
    }

    private void doStartProjection(OnehopClientProxy clientProxy) {
        clientProxy.startProjection(this.deviceId);
    }

    private void doStopProjection(OnehopClientProxy clientProxy) {
        clientProxy.stopProjection(this.deviceId);
    }

    public boolean isProjectionSucceed() {
        return this.projectionSucceed.get();
    }

    public void setProjectionSucceed(boolean isSucceed) {
        this.projectionSucceed.set(isSucceed);
    }

    /**
     * Runs from getDeviceInfo after deviceInfo has been created there, so the null branch applies
     * only to a call made before any getDeviceInfo.
     */
    @Override
    protected void addDeviceProperties() {
        DeviceInfo deviceInfo = this.deviceInfo;
        if (deviceInfo == null) {
            OhLog.logError(TAG2, "mLocalDeviceInfo is null");
            return;
        }
        deviceInfo.addDeviceProperty(1018, 2);
        this.deviceInfo.addDeviceProperty(1021, 3145728);
        this.deviceInfo.addDeviceProperty(1028, 5242880);
        this.deviceInfo.addDeviceProperty(1029, 1048576);
    }

    @Override
    public void startProjection() {
        OhLog.logInfo(TAG2, "startProjection...");
        if (!isSurfaceViewReady()) {
            OhLog.logWarning(TAG2, "startProjection failed, surface view is not ready");
            return;
        }
        OnehopAdapter.getInstance().getClientProxy().ifPresent(this::doStartProjection);
    }

    @Override
    public void stopProjection() {
        OhLog.logInfo(TAG2, "stopOrPauseProjection...");
        OnehopAdapter.getInstance().getClientProxy().ifPresent(this::doStopProjection);
        setProjectionSucceed(false);
    }
}
