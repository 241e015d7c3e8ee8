/*
 * Manages projection to a Windows/Android device on top of AbstractAndroidDvAdapter.
 * addDeviceProperties writes fixed properties plus two SdkEnvironment values into the inherited
 * deviceInfo. setSurfaceView moves the surface callback to the new view, refreshes device info
 * when the surface is ready, and posts event 1023. startProjection asks the OnehopAdapter client
 * proxy to project deviceId, but only once the surface view is ready.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;

import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Windows/Android设备投屏管理器
 */
public final class WindowsAndroidDvAdapter extends AbstractAndroidDvAdapter {
    private final AtomicBoolean projecting = new AtomicBoolean(false);

    /**
     * WindowsAndroidDvAdapter 构造函数
     *
     * @param context 上下文
     * @param deviceId 设备标识
     */
    public WindowsAndroidDvAdapter(Context context, String deviceId) {
        // The three remaining base-class arguments are passed as null.
        super(context, deviceId, null, null, null);
    }

    private void sendStartProjection(OnehopClientProxy clientProxy) {
        clientProxy.startProjection(deviceId);
    }

    @Override
    public void refreshDeviceInfo() {
        super.refreshDeviceInfo();
    }

    @Override
    protected void addDeviceProperties() {
        // With no deviceInfo, no properties are added.
        if (deviceInfo == null) {
            OhLog.logError("WindowsAndroidDvAdapter", "mLocalDeviceInfo is null");
            return;
        }

        // 设置本地设备属性
        deviceInfo.addDeviceProperty(1018, 1);
        deviceInfo.addDeviceProperty(1021,
            16777216);
        deviceInfo.addDeviceProperty(1028, 18874368);
        deviceInfo.addDeviceProperty(1029, 10485760);
        // Properties 1016 and 1017 take the secondary and primary values from SdkEnvironment, read
        // at the time of the call.
        deviceInfo.addDeviceProperty(1016,
            SdkEnvironment.getInstance().getSecondaryValue());
        deviceInfo.addDeviceProperty(1017, SdkEnvironment.getInstance().getPrimaryValue());
    }

    @Override
    public void handleDisplayPlaying() {
        OhLog.logInfo("WindowsAndroidDvAdapter", "handleDisplayServicePlaying");
        // The post carries this adapter's deviceId.
        EventBus.getInstance().post(2002, deviceId);
    }

    @Override
    public void setSurfaceView(AaSurfaceView surfaceView) {
        OhLog.logInfo("WindowsAndroidDvAdapter", "setSurfaceView for pc pad");
        // The callback is detached from the previous view's holder first, so the old view stops
        // delivering surface events to this adapter.
        if (this.surfaceView != null) {
            if (this.surfaceView.getHolder() != null && surfaceCallback != null) {
                this.surfaceView.getHolder().removeCallback(surfaceCallback);
            }
            this.surfaceView = null;
        }
        this.surfaceView = surfaceView;
        if (isSurfaceReady(surfaceView)) {
            refreshDeviceInfo();
        }
        // The new view is dereferenced without a null check, so callers must pass a non-null view.
        this.surfaceView.getHolder().addCallback(surfaceCallback);
        EventBus.getInstance().post(1023);
    }

    /**
     * 开始投屏
     */
    @Override
    public void startProjection() {
        OhLog.logInfo("WindowsAndroidDvAdapter", "startProjection...");
        // If the surface view is not ready, it returns without contacting the peer.
        if (!isSurfaceViewReady()) {
            OhLog.logWarning("WindowsAndroidDvAdapter", "startProjection failed, surface view is not ready");
            return;
        }

        OnehopAdapter.getInstance().getClientProxy().ifPresent(sender -> sendStartProjection(sender));
    }

    /**
     * 停止投屏
     */
    @Override
    public void stopProjection() {
        OhLog.logInfo("WindowsAndroidDvAdapter", "stopProjection...");
        // Only the local flag is cleared; no message is sent to the peer.
        projecting.set(false);

        OhLog.logInfo("WindowsAndroidDvAdapter", "stopProjection succeed");
    }
}
