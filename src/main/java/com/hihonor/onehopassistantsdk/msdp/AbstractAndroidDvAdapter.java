/*
 * Links a local AaSurfaceView to a remote device session. It builds a DeviceInfo describing the
 * surface and video size and forwards it through OnehopAdapter, sends local input and text to the
 * peer, and reacts to remote input events. Surface lifecycle drives refreshes: setSurfaceView
 * registers MySurfaceViewCallback and refreshes at once if the surface is valid, otherwise it
 * defers to surfaceCreated or surfaceChanged once video dimensions are positive. Subclasses supply
 * addDeviceProperties, which every getDeviceInfo call runs, plus startProjection and
 * stopProjection. Motion and key events pass through the handler wrapper's message queue, while
 * text, focus and virtual keys are sent directly.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.dmsdpsdk.DeviceInfo;
import com.hihonor.dmsdpsdk.util.Util;
import com.hihonor.eventbus.AsyncWorker;
import com.hihonor.eventbus.GenericHandlerWrapper;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.ime.RemoteCtrlEvent;
import com.hihonor.onehopassistantsdk.ime.RemoteCtrlFocusEventDetail;
import com.hihonor.onehopassistantsdk.model.MultiDisplayPhoneInfo;
import com.hihonor.onehopassistantsdk.model.ResolutionNegotiationResult;
import com.hihonor.onehopassistantsdk.model.ResolutionParam;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.utils.JsonUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.nio.charset.Charset;
import java.util.Optional;

public abstract class AbstractAndroidDvAdapter {
    private static final String TAG = "ScreenShareService-" + AbstractAndroidDvAdapter.class.getSimpleName();

    protected MsdpAdapterListener listener;

    protected ShareScreenCallback screenCallback;

    protected AaSurfaceView surfaceView;

    protected String deviceId;

    protected DeviceInfo deviceInfo;

    protected MySurfaceViewCallback surfaceCallback;

    /**
     * Read and written only through the synchronized accessors. It is true from construction until
     * release.
     */
    private boolean running;

    /**
     * Last payload of remote event type 11, passed with each later type 8 payload. It is null
     * until the first type 11 arrives, and each new type 11 replaces it; nothing clears it.
     */
    private byte[] cachedKeyData;

    /**
     * Delivers posted messages to handleMessage: what 0 carries motion bytes and what 1 carries
     * key bytes.
     */
    private GenericHandlerWrapper<AsyncWorker> handler = new GenericHandlerWrapper<>(this::handleMessage);

    /**
     * Shared singleton; refreshDeviceInfo reads its display mode and moves it from 1 to 2.
     */
    private MultiDisplayPhoneInfo displayInfo = MultiDisplayPhoneInfo.getInstance();

    /**
     * Points at this object. The surface callback tests it for the AndroidAndroidDvdapter
     * subclass.
     */
    private AbstractAndroidDvAdapter adapter;

    /**
     * Creates the surface callback with no pending refresh and marks the adapter running. The
     * callback is registered only later, when setSurfaceView is called.
     */
    protected AbstractAndroidDvAdapter(Context context, String deviceId, ShareScreenCallback screenCallback, MsdpAdapterListener listener, MsdpDftReporter msdpDftReporter) {
        OhLog.logDebug(TAG, "AbstractAndroidDvAdapter");
        initContext(context);
        this.deviceId = deviceId;
        this.screenCallback = screenCallback;
        this.listener = listener;
        new com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper<>(msdpDftReporter);
        initSurfaceCallback();
        this.adapter = this;
        setRunning(true);
    }

    private void initContext(Context context) {
    }

    private void updateDeviceInfo(DeviceInfo deviceInfo) {
        OhLog.logInfo(TAG, "updateDeviceInfo... start");
        OnehopAdapter.getInstance().sendMsdpDevInfoToPCA(deviceInfo, this.deviceId);
        OhLog.logInfo(TAG, "updateDeviceInfo... end");
    }

    /**
     * Starts from getDeviceInfo, so subclass properties are already on the shared object, then
     * overlays surface data. Left and top are clamped at 0 (a view at left -20 stores 0 under
     * 1007), and window size goes under 1005 and 1006. Video size goes under 1016 and 1017,
     * replacing getDeviceInfo's cached values, or the model ids are used when either dimension is
     * 0. With no view or no holder it returns the base info unchanged.
     */
    private DeviceInfo buildLocalDeviceInfo() {
        OhLog.logInfo(TAG, "AbstractAdapter addLocalDeviceProperty.");
        DeviceInfo deviceInfo = getDeviceInfo();
        SurfaceView surfaceView = this.surfaceView;
        if (surfaceView != null && surfaceView.getHolder() != null) {
            deviceInfo.f(this.surfaceView.getHolder().getSurface());
            OhLog.logInfo(TAG, "addLocalDeviceProperty mSurfaceView Left: " + this.surfaceView.getLeft() + " mSurfaceView Top:" + this.surfaceView.getTop());
            deviceInfo.addDeviceProperty(1007, Math.max(0, this.surfaceView.getLeft()));
            deviceInfo.addDeviceProperty(1008, Math.max(0, this.surfaceView.getTop()));
            OhLog.logInfo(TAG, "mSurfaceView WinWidth:" + this.surfaceView.getWinWidth() + ",WinHeight:" + this.surfaceView.getWinHeight() + ",VideoWidth:" + this.surfaceView.getVideoWidth() + ",VideoHeight:" + this.surfaceView.getVideoHeight());
            deviceInfo.addDeviceProperty(1005, this.surfaceView.getWinWidth());
            deviceInfo.addDeviceProperty(1006, this.surfaceView.getWinHeight());
            if (this.surfaceView.getVideoWidth() == 0 || this.surfaceView.getVideoHeight() == 0) {
                OhLog.logInfo(TAG, "addLocalDeviceProperty VideoWidth or VideoHeight is 0");
                deviceInfo.addDeviceProperty(1016, OnehopAdapter.getInstance().getModelId());
                deviceInfo.addDeviceProperty(1017, OnehopAdapter.getInstance().getSubModelId());
            } else {
                deviceInfo.addDeviceProperty(1016, this.surfaceView.getVideoWidth());
                deviceInfo.addDeviceProperty(1017, this.surfaceView.getVideoHeight());
            }
            return deviceInfo;
        }
        OhLog.logError(TAG, "mSurfaceView or holder is null.");
        return deviceInfo;
    }

    private void initSurfaceCallback() {
        this.surfaceCallback = new MySurfaceViewCallback();
        this.surfaceCallback.setPendingRefresh(false);
    }

    /**
     * Sends motion bytes (what 0) as type 4 and key bytes (what 1) as type 5, both with 400. A
     * payload that is not a byte array, or any other what value, is dropped without a log.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (message.obj instanceof byte[]) {
                    OnehopAdapter.getInstance().sendByteData(this.deviceId, 400, 4, (byte[]) message.obj);
                    return;
                }
                return;
            case 1:
                if (message.obj instanceof byte[]) {
                    OnehopAdapter.getInstance().sendByteData(this.deviceId, 400, 5, (byte[]) message.obj);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private byte[] buildFocusEventData(byte state) {
        RemoteCtrlFocusEventDetail eventData = new RemoteCtrlFocusEventDetail();
        eventData.setState(state);
        return eventData.toBytes();
    }

    /**
     * Builds the local info and adds a resolution JSON under 2201 only while the display mode is
     * 1, then always forwards the info. A successful add moves the mode to 2, so later refreshes
     * skip the JSON until something sets mode 1 again. The resolution params must hold at least
     * three entries: index 0 is main, 1 full screen and 2 sub screen.
     */
    public void refreshDeviceInfo() {
        DeviceInfo deviceInfo = buildLocalDeviceInfo();
        OhLog.logInfo(TAG, "isMulti:" + this.displayInfo.isEnabled());
        if (this.displayInfo.getDisplayMode() == 1) {
            ResolutionNegotiationResult result = new ResolutionNegotiationResult();
            ResolutionParam[] resolutionParams = this.displayInfo.getResolutionParams();
            result.setFullScreenVideoHeight(resolutionParams[1].getVideoHeight());
            result.setFullScreenVideoWidth(resolutionParams[1].getVideoWidth());
            result.setMainScreenVideoHeight(resolutionParams[0].getVideoHeight());
            result.setMainScreenVideoWidth(resolutionParams[0].getVideoWidth());
            result.setSubScreenVideoHeight(resolutionParams[2].getVideoHeight());
            result.setSubScreenVideoWidth(resolutionParams[2].getVideoWidth());
            Optional<String> json = JsonUtils.toJson(result);
            if (json != null) {
                boolean bAddCaps = deviceInfo.addDeviceProperty(2201, json.get());
                OhLog.logInfo(TAG, "updateMsdpDeviceInfo json: " + json.get() + " , result: " + bAddCaps);
                if (bAddCaps) {
                    this.displayInfo.setDisplayMode(2);
                }
            }
        }
        updateDeviceInfo(deviceInfo);
    }

    /**
     * Called at the end of every getDeviceInfo, after this.deviceInfo exists; implementations add
     * their own properties to it.
     */
    protected abstract void addDeviceProperties();

    /**
     * Clears the sink cast-mode flag that handleDisplayPlaying sets, marks a keyboard as present
     * and stops running. surfaceCallback is nulled only when a view and holder existed, and
     * setSurfaceView recreates it when needed.
     */
    protected void release() {
        OhLog.logInfo(TAG, "onDestroy ...");
        HwPCManagerEx.setIsInSinkWindowsCastMode(false);
        HwPCManagerEx.setIsSinkHasKeyboard(true);
        setRunning(false);
        SurfaceView surfaceView = this.surfaceView;
        if (surfaceView != null && surfaceView.getHolder() != null && this.surfaceCallback != null) {
            this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
            this.surfaceCallback = null;
        }
        this.surfaceView = null;
    }

    /**
     * Creates the shared DeviceInfo once, then reapplies the fixed properties on every call.
     * Because the same object is changed each time, values from earlier calls stay unless
     * overwritten. Video size comes from Utils' cached values, or from the model ids when either
     * cached value is 0.
     */
    protected DeviceInfo getDeviceInfo() {
        if (this.deviceInfo == null) {
            this.deviceInfo = new DeviceInfo("");
            this.deviceInfo.e(2);
        }
        this.deviceInfo.addDeviceProperty(1019, 60);
        this.deviceInfo.addDeviceProperty(1020, 300);
        if (Utils.cachedVideoHeight == 0 || Utils.cachedVideoWidth == 0) {
            this.deviceInfo.addDeviceProperty(1017, OnehopAdapter.getInstance().getSubModelId());
            this.deviceInfo.addDeviceProperty(1016, OnehopAdapter.getInstance().getModelId());
        } else {
            this.deviceInfo.addDeviceProperty(1017, Utils.cachedVideoHeight);
            this.deviceInfo.addDeviceProperty(1016, Utils.cachedVideoWidth);
        }
        addDeviceProperties();
        return this.deviceInfo;
    }

    public void destroy() {
        release();
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * listener must be non-null here. onShareStarted fires after the listener's onPlaying, and
     * only when a screen callback was supplied.
     */
    public void handleDisplayPlaying() {
        OhLog.logInfo(TAG, "handleDisplayServicePlaying ... ");
        HwPCManagerEx.setIsInSinkWindowsCastMode(true);
        OnehopAdapter.getInstance().getClientProxy().ifPresent(OnehopClientProxy::sendEmptyMessage204);
        this.listener.onPlaying();
        ShareScreenCallback callback = this.screenCallback;
        if (callback != null) {
            callback.onShareStarted();
        }
    }

    public boolean isSurfaceViewReady() {
        return isSurfaceReady(this.surfaceView);
    }

    /**
     * Ready means the holder has a Surface whose isValid() returns true. A view without a holder
     * or surface counts as not ready.
     */
    protected boolean isSurfaceReady(AaSurfaceView surfaceView) {
        if (surfaceView == null) {
            OhLog.logWarning(TAG, "surfaceView is null");
            return false;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            OhLog.logInfo(TAG, "surface view is ready");
            return true;
        }
        OhLog.logInfo(TAG, "surface view is not ready");
        return false;
    }

    /**
     * Only channel 400 is handled. Type 11 caches key data for the next type 8, which passes both
     * payloads to RemoteCtrlEvent, and type 12 reports that the remote side closed. Other channels
     * and types are ignored.
     */
    public void onRemoteEvent(String s, int channel, int eventType, byte[] data) {
        if (channel == 400) {
            switch (eventType) {
                default:
                    return;
                case 11:
                    this.cachedKeyData = data;
                    return;
                case 8:
                    RemoteCtrlEvent.handleInputMethodData(data, this.cachedKeyData);
                    return;
                case 12:
                    this.listener.onRemoteClosed();
                    return;
            }
        }
    }

    /**
     * Wraps the state in RemoteCtrlFocusEventDetail bytes and sends it as type 14 directly,
     * without the handler queue.
     */
    public void sendFocusEvent(byte state) {
        OnehopAdapter.getInstance().sendByteData(this.deviceId, 400, 14, buildFocusEventData(state));
    }

    /**
     * UTF-16LE uses two bytes per basic-plane character, so "hi" becomes 4 bytes sent as type 8. A
     * null text throws NullPointerException.
     */
    public void sendText(String text) {
        OnehopAdapter.getInstance().sendByteData(this.deviceId, 400, 8, text.getBytes(Charset.forName("UTF-16LE")));
    }

    /**
     * Queues the Util.c bytes as what 1 so handleMessage sends them as type 5. A null event is
     * logged and skipped.
     */
    public void sendKeyEvent(KeyEvent keyEvent) {
        if (keyEvent == null) {
            OhLog.logError(TAG, "motionEvent is null.");
            return;
        }
        byte[] byteData = Util.c(keyEvent);
        this.handler.send(Message.obtain(this.handler.getHandler(), 1, byteData));
    }

    /**
     * Queues the Util.c bytes as what 0 so handleMessage sends them as type 4. A null event is
     * logged and skipped.
     */
    public void sendMotionEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            OhLog.logError(TAG, "motionEvent is null.");
            return;
        }
        byte[] byteData = Util.c(motionEvent);
        this.handler.send(Message.obtain(this.handler.getHandler(), 0, byteData));
    }

    /**
     * Sends the key code as Utils.intToBytes output with type 10, directly, without the handler
     * queue.
     */
    public void sendVirtualKey(int virtualKey) {
        OhLog.logDebug(TAG, "send Virtual Key Message");
        OnehopAdapter.getInstance().sendByteData(this.deviceId, 400, 10, Utils.intToBytes(virtualKey));
    }

    public synchronized void setRunning(boolean flag) {
        this.running = flag;
    }

    /**
     * Detaches the callback from any previous view first so it never listens to two holders, and
     * recreates it if release nulled it. If the new surface is already valid, the info is
     * refreshed at once; otherwise the refresh is left to surfaceCreated. The callback is added
     * last, so a null aaSurfaceView throws there after the listener has already been told.
     */
    public void setSurfaceView(final AaSurfaceView aaSurfaceView) {
        OhLog.logInfo(TAG, "setSurfaceView...");
        if (this.surfaceView != null) {
            if (this.surfaceView.getHolder() != null && this.surfaceCallback != null) {
                this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
            }
            this.surfaceView = null;
        }
        if (this.surfaceCallback == null) {
            initSurfaceCallback();
        }
        this.surfaceView = aaSurfaceView;
        this.listener.onSurfaceAttached();
        if (isSurfaceReady(this.surfaceView)) {
            refreshDeviceInfo();
            this.surfaceCallback.setPendingRefresh(false);
        } else {
            this.surfaceCallback.setPendingRefresh(true);
        }
        aaSurfaceView.getHolder().addCallback(this.surfaceCallback);
    }

    public abstract void startProjection();

    public abstract void stopProjection();

    /**
     * Reads the outer surfaceView. pendingRefresh records that setSurfaceView could not refresh
     * because the surface was not yet valid.
     */
    private class MySurfaceViewCallback implements SurfaceHolder.Callback {
        private boolean pendingRefresh = false;

        public void setPendingRefresh(boolean pendingRefresh) {
            this.pendingRefresh = pendingRefresh;
        }

        /**
         * Refreshes on each size change once both video dimensions are positive, whatever
         * pendingRefresh holds.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            OhLog.logInfo(AbstractAndroidDvAdapter.TAG, "SurfaceViewLayoutListener.surfaceChanged:" + width + " " + height);
            if (AbstractAndroidDvAdapter.this.surfaceView.getVideoHeight() <= 0 || AbstractAndroidDvAdapter.this.surfaceView.getVideoWidth() <= 0) {
                OhLog.logInfo(AbstractAndroidDvAdapter.TAG, " VideoWidth or VideoHeight is 0");
            } else {
                AbstractAndroidDvAdapter.this.refreshDeviceInfo();
            }
        }

        /**
         * Enables drawing, then runs a deferred refresh. pendingRefresh stays true while the video
         * size is still 0, leaving surfaceChanged to refresh later.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AbstractAndroidDvAdapter.this.surfaceView.setWillNotDraw(false);
            if (this.pendingRefresh) {
                if (AbstractAndroidDvAdapter.this.surfaceView.getVideoHeight() <= 0 || AbstractAndroidDvAdapter.this.surfaceView.getVideoWidth() <= 0) {
                    OhLog.logInfo(AbstractAndroidDvAdapter.TAG, " VideoWidth or VideoHeight is 0");
                } else {
                    AbstractAndroidDvAdapter.this.refreshDeviceInfo();
                    this.pendingRefresh = false;
                }
            }
            OhLog.logInfo(AbstractAndroidDvAdapter.TAG, "SurfaceViewLayoutListener.surfaceCreated: surface view created");
        }

        /**
         * Stops projection only for the AndroidAndroidDvdapter subclass and only after a
         * successful projection; its stopProjection also resets that flag.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            OhLog.logInfo(AbstractAndroidDvAdapter.TAG, "SurfaceViewLayoutListener.surfaceDestroyed.");
            if ((AbstractAndroidDvAdapter.this.adapter instanceof AndroidAndroidDvdapter) && ((AndroidAndroidDvdapter) AbstractAndroidDvAdapter.this.adapter).isProjectionSucceed()) {
                OhLog.logInfo(AbstractAndroidDvAdapter.TAG, "isProjectionSucceed, need stopOrPauseProjection");
                AbstractAndroidDvAdapter.this.stopProjection();
            }
        }
    }
}
