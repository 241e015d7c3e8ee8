/*
 * Sets up a PC-pad connection that carries no screen projection: the projection hooks only log,
 * and no device properties are added. Incoming data of type 6 goes to a port listener. Type 22 is
 * decoded from UTF-8 JSON into a VirtualInputEvent and passed to the listener registered with
 * setVirtualInputListener. sendShareStatus goes the other way, sending a JSON share status to the
 * connected device as data type 28.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;

import com.hihonor.dmsdpsdk.DMSDPDevice;
import com.hihonor.dmsdpsdk.DataListener;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.model.ShareStatusInfo;
import com.hihonor.onehopassistantsdk.model.VirtualInputEvent;
import com.hihonor.onehopassistantsdk.utils.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class MsdpPcPadBasicModeAdapter extends AbstractMsdpAdapter {
    private static final String TAG = MsdpPcPadBasicModeAdapter.class.getSimpleName();

    /**
     * Null until setVirtualInputListener is called, and virtual input events that arrive before
     * then are logged and dropped.
     */
    private MsdpVirtualInputListener virtualInputListener;

    public MsdpPcPadBasicModeAdapter(Context context,
            ShareScreenCallback screenCallback,
            MsdpAdapterListener adapterListener,
            OnehopDeviceInfo onehopDeviceInfo) {
        super(context, screenCallback, adapterListener, onehopDeviceInfo,
            new PcPadMsdpDftReporter());
    }

    @Override
    protected void addDeviceProperties() {
    }

    @Override
    protected Map<Integer, DataListener> createDataListenerMap() {
        Map<Integer, DataListener> dataListenerMap = new HashMap<>();
        dataListenerMap.put(6, new MsdpPort());
        // Only these two data types are listened to in basic mode.
        dataListenerMap.put(22, new VirtualInputEventListener());
        return dataListenerMap;
    }

    @Override
    public void setInputEnabled(boolean isEnable) {
        // 基础模式不需要此处的处理
    }

    @Override
    public void refreshPartialView() {
        OhLog.logInfo(TAG, "startProjection..., PC-PAD basic mode needn't to do projection. just " +
                "return.");
    }

    @Override
    public void onSurfaceDestroyed() {
        OhLog.logInfo(TAG, "stopProjection..., PC-PAD basic mode needn't to do projection. just " +
                "return.");
    }

    /**
     * send share status.
     *
     * @param shareStatus shareStatus
     */
    public void sendShareStatus(int shareStatus) {
        // Requires initialization plus both a connected device and a sink manager; otherwise the
        // status is dropped with a log.
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceView has not been initialized when invoke sendShareStatus.");
            return;
        }
        if (dmsdpDevice == null || sinkDvManager == null) {
            OhLog.logError(TAG, "mConnectedDevice or mSinkDvManager is null");
            return;
        }
        OhLog.logInfo(TAG, "send share status");
        ShareStatusInfo shareStatusInfo = new ShareStatusInfo(shareStatus);
        // The status is wrapped in ShareStatusInfo, serialized to JSON and sent as UTF-8 bytes
        // under data type 28.
        sinkDvManager.sendData(dmsdpDevice, 28,
                ((JsonUtils.toJson(shareStatusInfo).get()).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * setVirtualInputListener.
     */
    public void setVirtualInputListener(MsdpVirtualInputListener listener) {
        OhLog.logDebug(TAG, "setmMsdpPcPadCallback");
        this.virtualInputListener = listener;
    }

    /**
     * Decodes type 22 payloads; data rejected by checkData, or JSON that does not parse into a
     * VirtualInputEvent, is logged and not forwarded.
     */
    protected final class VirtualInputEventListener extends AbstractDataListener {
        @Override
        public void onDataReceived(DMSDPDevice device, int dataType, byte[] data) {
            if (!checkData(device, dataType, data)) {
                return;
            }

            OhLog.logInfo(TAG, dataType + " msdp report virtual mouse event");
            if (virtualInputListener != null) {
                Optional<VirtualInputEvent> optionalEvent = JsonUtils.fromJson(
                        new String(data, StandardCharsets.UTF_8), VirtualInputEvent.class);
                if (optionalEvent.isPresent()) {
                    virtualInputListener.onVirtualInputEvent(optionalEvent.get());
                } else {
                    OhLog.logError(TAG, dataType + " msdp report virtual input event convert to " +
                            "model error.");
                }
            } else {
                OhLog.logError(TAG, "mMsdpPcPadCallback is null");
            }
        }
    }
}
