/*
 * Connects the device adapter to the frame processor. bind stores the adapter and device id, and
 * onServiceChange then registers or unregisters two data listeners and starts or stops
 * RefreshFrameProcessor to match. Type 37 payloads go as raw frame bytes to
 * RefreshFrameProcessor.onDataReceived. Type 38 payloads are read as an 8-byte long and passed to
 * setBaseTime. The single instance holds the registered flag, so repeated service events add or
 * remove the listeners at most once each.
 */
package com.hihonor.dmsdpsdk.partialrefresh.listener;

import com.hihonor.dmsdpsdk.DMSDPAdapter;
import com.hihonor.dmsdpsdk.DMSDPDevice;
import com.hihonor.dmsdpsdk.DataListener;
import com.hihonor.dmsdpsdk.HwLog;
import com.hihonor.dmsdpsdk.partialrefresh.processor.RefreshFrameProcessor;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Refresh DataListener, used to register and receive frames and frame base time
 */
public final class RefreshDataListener {
    private DMSDPAdapter padAdapter = null;

    private int deviceId = 0;

    /**
     * Keeps the same two listeners from being registered twice; register sets it true and
     * unregister sets it false.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    private FrameDataListener frameListener = new FrameDataListener();

    private BaseTimeListener baseTimeListener = new BaseTimeListener();

    private static final String TAG = "RefreshDataListener";

    public static RefreshDataListener getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final RefreshDataListener instance = new RefreshDataListener();
    }

    private RefreshDataListener() {
    }

    /**
     * Registers only when not yet registered, but always calls startFrameProcess, which starts a
     * new thread only when none is recorded.
     */
    private void register() {
        if (!registered.get()) {
            HwLog.d(TAG, "register Refresh DataListener ");
            padAdapter.registerDataListener(deviceId, null, 37, frameListener);
            padAdapter.registerDataListener(deviceId, null, 38, baseTimeListener);
        }
        registered.set(true);
        RefreshFrameProcessor.getInstance().startFrameProcess();
    }

    /**
     * Unregisters only when registered, but always stops frame processing, which also discards any
     * queued frames.
     */
    private void unregister() {
        if (registered.get()) {
            HwLog.d(TAG, "unRegister Refresh DataListener ");
            padAdapter.unRegisterDataListener(deviceId, null, 37);
            padAdapter.unRegisterDataListener(deviceId, null, 38);
        }
        registered.set(false);
        RefreshFrameProcessor.getInstance().stopFrameProcess();
    }

    /**
     * Called when the service changes. bind must have been called before.
     * @param status service status
     */
    public void onServiceChange(int status) {
        // A deviceId of zero or below counts as unbound, so service events that arrive before bind
        // are ignored.
        if (padAdapter == null || deviceId <= 0) {
            HwLog.e(TAG, "onServiceChange: padAdapter is null");
            return;
        }
        switch (status) {
            case 204:
                register();
                break;
            case 205:
                unregister();
                break;
            default:
                HwLog.d(TAG, "onServiceChange: status " + status);
                break;
        }
    }

    /**
     * Unregisters before dropping the adapter, because unregister needs it; later service events
     * are ignored until bind is called again.
     */
    public void release() {
        unregister();
        padAdapter = null;
    }

    public void bind(DMSDPAdapter dmsdpAdapter, int deviceId) {
        this.padAdapter = dmsdpAdapter;
        this.deviceId = deviceId;
    }

    private static final class FrameDataListener implements DataListener {
        @Override
        public void onDataReceived(DMSDPDevice dmsdpDevice, int type, byte[] data) {
            // Any type other than 37 is rejected even though the listener is registered only for
            // that type.
            if (type != 37 || data == null) {
                HwLog.e(TAG, "FrameDataListener: data invalid");
                return;
            }
            RefreshFrameProcessor.getInstance().onDataReceived(data);
        }
    }

    private static final class BaseTimeListener implements DataListener {
        @Override
        public void onDataReceived(DMSDPDevice dmsdpDevice, int type, byte[] data) {
            // Accepts exactly 8 bytes; ByteBuffer reads big-endian, so bytes 00 00 00 00 00 00 01
            // 00 give a base time of 256.
            if (type != 38 || data == null || data.length != Long.BYTES) {
                HwLog.e(TAG, "BaseTimeListener: data invalid");
                return;
            }
            long baseTime = ByteBuffer.wrap(data).getLong();
            RefreshFrameProcessor.getInstance().setBaseTime(baseTime);
        }
    }
}
