/*
 * Connects this device to a remote device through DvKit and carries a screen-sharing session on
 * top of that connection: surface setup, input forwarding and service lifecycle callbacks. The
 * constructor starts the DvKit connection, and its success callback wires up the managers, the
 * device observer and the data listeners. Until that callback sets surfaceInitialized, every
 * public sender returns early. PadDvDeviceObserver then drives the session: a device-state 101
 * creates dmsdpDevice, which outbound sends need and which service changes are ignored without.
 * Display service changes then start playback and push surface geometry through refreshDeviceInfo.
 * Delayed reporterHandler messages act as 10-second timers, and each is cancelled when its step
 * completes; cleanup tears all of this down in reverse.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.hihonor.android.iawareperf.UniPerfEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.dmsdpsdk.DMSDPDevice;
import com.hihonor.dmsdpsdk.DataListener;
import com.hihonor.dmsdpsdk.DeviceInfo;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.common.ObserverEventType;
import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.dmsdpsdk.dvagent.IDvDeviceObserver;
import com.hihonor.dmsdpsdk.dvagent.IDvKitConnectCallback;
import com.hihonor.dmsdpsdk.dvagent.VirtualDisplayManager;
import com.hihonor.dmsdpsdk.dvagent.VirtualManager;
import com.hihonor.dmsdpsdk.util.Util;
import com.hihonor.eventbus.AsyncWorker;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.GenericHandlerWrapper;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.ime.RemoteCtrlEvent;
import com.hihonor.onehopassistantsdk.ime.RemoteCtrlFocusEventDetail;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.MouseButtonInfo;
import com.hihonor.onehopassistantsdk.model.MousePositionInfo;
import com.hihonor.onehopassistantsdk.model.MultiDisplayPhoneInfo;
import com.hihonor.onehopassistantsdk.model.ResolutionNegotiationResult;
import com.hihonor.onehopassistantsdk.model.ResolutionParam;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.transfer.model.translator.PcPadAudioRecoverNotify;
import com.hihonor.onehopassistantsdk.utils.JsonUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.onehopassistantsdk.utils.retry.RetryCallback;
import com.hihonor.onehopassistantsdk.utils.retry.Retryer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base msdp adapter.
 */
public abstract class AbstractMsdpAdapter {
    private static final String TAG = "AbstractMsdpAdapter";
    /**
     * Remains null until the observer gets device state 101; every outbound sendData targets this
     * device, so sends before then either return early or pass null.
     */
    protected DMSDPDevice dmsdpDevice = null;
    protected AaSurfaceView surfaceView;
    /**
     * Resolved from DvKit by initDvManagers inside the connect callback, so it stays null until
     * DvKit reports success, and every use is null-guarded.
     */
    protected DvManager sinkDvManager;
    /**
     * Display service held between observer actions 204 or 203 and the stop event sent by action
     * 202 or by cleanup. isSurfaceViewReady and surfaceDestroyed read it to decide whether
     * phone-pad notifications apply.
     */
    protected DvService displayService = null;
    protected MsdpAdapterListener adapterListener;
    protected VirtualDisplayManager virtualDisplayManager;
    protected DvService partialRefreshService = null;
    /**
     * Set only after a successful DvKit connect; it gates setSurfaceView and all the send and
     * open/close methods, so calls made earlier are logged and dropped.
     */
    protected AtomicBoolean surfaceInitialized = new AtomicBoolean(false);
    protected PadDvDeviceObserver padDvDeviceObserver;
    protected ShareScreenCallback shareScreenCallback;
    /**
     * Guarded by the synchronized setReady/isReady pair. The constructor sets it true, and binder
     * death, adapter disconnect, display playing and cleanup clear it.
     */
    private boolean ready;
    private Context context;
    private OnehopDeviceInfo onehopDeviceInfo;
    /**
     * Device handed to sinkDvManager when binding and unbinding data listeners and in
     * connectNetwork. It is built by initRemoteDevice, and connectAsyncNetwork rebuilds it.
     */
    private DMSDPDevice remoteDevice;
    /**
     * Set when the keyboard/mouse service (type 16384) reports action 204.
     * openVirtualKeyMouseDevice and closeVirtualKeyMouseDevice fail until then, and cleanup clears
     * it.
     */
    protected DvService keyMouseService = null;
    /**
     * Most recent buffer seen by InputDeviceEvent. It is replayed to a newly connected device on
     * state 101 and handed to RemoteCtrlEvent alongside new input-method data; it stays null until
     * the first input event arrives.
     */
    private byte[] lastInputData = null;
    protected DeviceInfo deviceInfo;
    protected MySurfaceViewCallback surfaceViewCallback;
    /**
     * Alias of this, used by the inner observer and surface callback for instanceof checks against
     * MsdpPhonePadAdapter.
     */
    private AbstractMsdpAdapter selfAdapter;
    /**
     * Integer key to listener map from the subclass; each entry is bound to remoteDevice on
     * connect and unbound in cleanup. The initializer's empty map is replaced in attachContext.
     */
    private Map<Integer, DataListener> dataListeners = new HashMap<>();
    private MultiDisplayPhoneInfo multiDisplayInfo = MultiDisplayPhoneInfo.getInstance();
    /**
     * Handler whose callback is forwardMessageData. sendMotionEvent posts what=0 messages here
     * instead of calling sendData directly.
     */
    private GenericHandlerWrapper<AsyncWorker> messageHandler = new GenericHandlerWrapper<>(
            this::forwardMessageData);
    /**
     * Wraps the DFT reporter. Delayed messages 1, 2, 3 and 5 are armed for 10000 ms and removed
     * when the matching connection step succeeds, so only steps that do not finish in time reach
     * the reporter.
     */
    protected com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper<MsdpDftReporter> reporterHandler;

    /**
     * Order matters: attachContext must run before initMsdpService because the DvKit callback
     * reads dataListeners and padDvDeviceObserver. reporterHandler must exist first because
     * initMsdpService immediately arms message 1. createDataListenerMap runs during this
     * constructor, before any subclass field initializers, so implementations must not depend on
     * subclass state.
     */
    protected AbstractMsdpAdapter(Context context, ShareScreenCallback callback,
                                  MsdpAdapterListener listener, OnehopDeviceInfo onehopDeviceInfo,
                                  MsdpDftReporter msdpDftReporter) {
        OhLog.logDebug(TAG, "get deviceinfo");
        dmsdpDevice = null;
        selfAdapter = this;
        this.onehopDeviceInfo = onehopDeviceInfo;
        attachContext(context);
        shareScreenCallback = callback;
        adapterListener = listener;
        reporterHandler = new com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper<>(msdpDftReporter);
        initMsdpService();
        initSurfaceViewCallback();
        setReady(true);
    }

    protected abstract Map<Integer, DataListener> createDataListenerMap();

    protected abstract void addDeviceProperties();

    public abstract void setInputEnabled(boolean enabled);

    public abstract void refreshPartialView();

    public abstract void onSurfaceDestroyed();

    /**
     * Builds the listener map and the observer that initMsdpService later registers; it runs once,
     * from the constructor.
     */
    private void attachContext(Context ctx) {
        context = ctx;
        dataListeners = createDataListenerMap();
        padDvDeviceObserver = new PadDvDeviceObserver();
    }

    /**
     * Used when Utils.asyncNetwork is set. It replaces remoteDevice with a new DMSDPDevice built
     * from the device model and type 2, without the address, name or image data. It arms timer 3,
     * which is cleared by device state 101, then passes getDeviceInfo() to y, and it skips the m
     * call that connectNetwork makes.
     */
    private void connectAsyncNetwork() {
        OhLog.logInfo(TAG, "initAsynNetWork...");
        remoteDevice = new DMSDPDevice(onehopDeviceInfo.getDeviceModel(), 2);
        DMSDPDevice sinkDevice = remoteDevice;
        if (sinkDvManager != null) {
            OhLog.logInfo(TAG, "connectDevice-DMSDPDevice:" + sinkDevice);
            reporterHandler.sendEmptyMessageDelayed(3, 10000L);
            sinkDvManager.y(getDeviceInfo());
        }
    }

    /**
     * Timer 2 is armed even when sinkDvManager is null and is cancelled only when MsdpPort
     * receives a port. Timer 3 is cleared when the observer reports state 101.
     */
    private void connectNetwork() {
        OhLog.logInfo(TAG, "initNetWork...");
        reporterHandler.sendEmptyMessageDelayed(2, 10000L);
        DMSDPDevice sinkDevice = remoteDevice;
        if (sinkDvManager != null) {
            OhLog.logInfo(TAG, "connectDevice-DMSDPDevice:" + sinkDevice);
            sinkDvManager.m(sinkDevice);
            reporterHandler.sendEmptyMessageDelayed(3, 10000L);
            sinkDvManager.y(getDeviceInfo());
        }
    }

    /**
     * Exactly one branch applies. If onehopDeviceInfo is enabled, only a(1034, 2) is set.
     * Otherwise, in non-async mode, the address, name and image data are copied. In async mode
     * with the info not enabled, the bare device is left as built.
     */
    private void initRemoteDevice() {
        remoteDevice = new DMSDPDevice(onehopDeviceInfo.getDeviceModel(), 2);
        if (onehopDeviceInfo.isEnabled()) {
            remoteDevice.a(1034, 2);
        } else if (!Utils.asyncNetwork) {
            remoteDevice.f(onehopDeviceInfo.getDeviceAddress());
            remoteDevice.g(onehopDeviceInfo.getDeviceName());
            remoteDevice.h(onehopDeviceInfo.getImageData());
        }
    }

    private void initSurfaceViewCallback() {
        surfaceViewCallback = new MySurfaceViewCallback();
        surfaceViewCallback.setNeedRefresh(false);
    }

    /**
     * Each manager is looked up by name and kept only if the returned object has the expected
     * type. A failed lookup leaves the field null and just logs, so later callers must null-check.
     */
    private void initDvManagers() {
        VirtualManager manager = DvKit.j().k("DvManager");
        if (manager != null && manager instanceof DvManager) {
            sinkDvManager = (DvManager) manager;
        } else {
            OhLog.logError(TAG, "get sinkDvManager failed!");
        }
        manager = DvKit.j().k("VirtualDisplayManager");
        if (manager != null && manager instanceof VirtualDisplayManager) {
            virtualDisplayManager = (VirtualDisplayManager) manager;
        } else {
            OhLog.logError(TAG, "get VirtualCameraManager failed!");
        }
    }

    /**
     * Compares case-insensitively: "AB12" and "ab12" match, while an empty or null id on either
     * side yields false.
     */
    private boolean isSameDeviceId(String originDeviceId, String newDeviceId) {
        if (TextUtils.isEmpty(originDeviceId) || TextUtils.isEmpty(newDeviceId)) {
            OhLog.logWarning(TAG, "isSameDeviceId. deviceId is null !");
            return false;
        }

        if (!originDeviceId.equalsIgnoreCase(newDeviceId)) {
            OhLog.logWarning(TAG, "isSameDeviceId. device id is not same");
            return false;
        }
        return true;
    }

    /**
     * Runs on messageHandler's thread. Only what=0 with a byte[] payload is forwarded, as data
     * type 4 to dmsdpDevice, and any other message is ignored.
     */
    private void forwardMessageData(Message message) {
        switch (message.what) {
            case 0:
                // serialized motion event posted by sendMotionEvent
                if (sinkDvManager != null && message.obj instanceof byte[]) {
                    byte[] data = (byte[]) message.obj;
                    sinkDvManager.sendData(dmsdpDevice, 4, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes bindListener for one entry, passing the same remoteDevice and key.
     */
    private void disconnectListener(Map.Entry<Integer, DataListener> entry) {
        sinkDvManager.x(remoteDevice, entry.getKey());
    }

    /**
     * Reached from the DvKit onDisconnect callback with "-4". It clears ready, sends reporter
     * message 9 at once and passes the code to the listener's onNameReceived.
     */
    private void onBinderDied(String error) {
        OhLog.logInfo(TAG, "msdp binder died...");
        setReady(false);
        reporterHandler.sendEmptyMessage(9);
        if (adapterListener != null) {
            adapterListener.onNameReceived(error);
        }
    }

    /**
     * Used for observer states 102, 103 and 111. The state number is sent as text, so state 103
     * arrives as "103".
     */
    private void disconnectAdapter(String error) {
        setReady(false);
        if (adapterListener != null) {
            adapterListener.onTextMessage(error);
        }
    }

    /**
     * Invoked only for service type 8. Action 204 stores the service, arms timer 5 and pushes
     * surface geometry. Action 209 cancels timer 5 and starts playback, unless the primary
     * async-cast path with a notify listener takes it. Actions 202 and 205 end the service, and
     * 203 stores it without refreshing.
     */
    private void processDisplayServiceChange(DvService dvService, int action) {
        OhLog.logInfo(TAG, "Current adapter: " + this.getClass().getSimpleName() + "processDisplayServiceChange state:" + action);
        switch (action) {
            case 204:
                displayService = dvService;
                reporterHandler.sendEmptyMessageDelayed(5, 10000L);
                // Phone-pad adapters open the client session and report playing as soon as the
                // display service is available, before action 209 arrives.
                if (dvService.e() == 8
                        && this instanceof MsdpPhonePadAdapter) {
                    OnehopAdapter.getInstance().getClientProxy().ifPresent(
                            OnehopClientProxy::openSession);
                    adapterListener.onPlaying();
                }
                refreshDeviceInfo();
                break;
            case 202:
                // The stop event is forwarded, and the field cleared, only when a display service
                // was being held.
                if (displayService != null && sinkDvManager != null) {
                    sinkDvManager.sendServiceEvent(dvService, action, null);
                    displayService = null;
                }
                break;
            case 203:
                displayService = dvService;
                break;
            case 209:
                // In primary mode with a notify listener, the view is refreshed and the method
                // breaks early. handleDisplayServicePlaying is skipped, and timer 5 is cancelled
                // only if Utils.cancelDisplayTimeout is set.
                if (Utils.primaryFlag && OnehopAdapter.getInstance().getNotifyListener() != null) {
                    OhLog.logInfo(TAG, "processDisplayServiceChange: is asyn cast mode");
                    OnehopAdapter.getInstance().getNotifyListener().onRefreshView();
                    if (Utils.cancelDisplayTimeout) {
                        reporterHandler.removeMessages(5);
                    }
                    break;
                }
                reporterHandler.removeMessages(5);
                handleDisplayServicePlaying();
                break;
            case 210:
                // The listener error is raised only in async network mode, but the failure report
                // below is sent in every mode.
                if (adapterListener != null && Utils.asyncNetwork) {
                    adapterListener.onError(8, String.valueOf(action));
                }
                BigDataReportUtil.reportPhonePadConnectFailure(104000210);
                break;
            case 205:
                if (adapterListener != null) {
                    adapterListener.onError(8, String.valueOf(action));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only action 204 matters. It stores the keyboard/mouse service, which
     * openVirtualKeyMouseDevice needs, and tells the listener the adapter is ready.
     */
    private void processMouseKeyboardServiceChange(DvService dvService, int action) {
        OhLog.logInfo(TAG, "processMouseKeyboardServiceChange, state " + action);
        switch (action) {
            case 204:
                keyMouseService = dvService;
                if (adapterListener != null) {
                    adapterListener.onReady();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On action 204 the service is stored and the subclass's refreshPartialView is invoked right
     * away.
     */
    private void processPartialRefreshServiceChange(DvService dvService, int action) {
        OhLog.logInfo(TAG, "processPartialRefreshServiceChange, state " + action);
        switch (action) {
            case 204:
                partialRefreshService = dvService;
                refreshPartialView();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when OnehopAdapter has no client proxy; called with 1 when a state-216 change
     * comes from another device in multi-device mode.
     */
    private void sendAudioRecover(int recoverType) {
        PcPadAudioRecoverNotify notify = new PcPadAudioRecoverNotify();
        notify.setCtrlCode(recoverType);
        OnehopAdapter.getInstance().getClientProxy().ifPresent(client -> client.sendAudioRecoverNotify(notify));
    }

    /**
     * Wraps the focus state in RemoteCtrlFocusEventDetail and returns its serialized bytes for
     * data type 14.
     */
    private byte[] buildFocusEventBytes(byte focusState) {
        RemoteCtrlFocusEventDetail detail = new RemoteCtrlFocusEventDetail();
        detail.setState(focusState);
        return detail.toBytes();
    }

    /**
     * Copies the field into a local so the null check and the y call see the same reference.
     */
    private void updateDeviceInfo(DeviceInfo info) {
        OhLog.logInfo(TAG, "updateDeviceInfo...");
        DvManager manager = sinkDvManager;
        if (manager == null) {
            OhLog.logError(TAG, "updateDeviceInfo: mSinkDvManager is null");
            return;
        }
        manager.y(info);
    }

    /**
     * Starts from getDeviceInfo() and adds the surface geometry. Negative left or top are clamped,
     * so a view at left -12 sends 0. If either video dimension is 0, model and sub-model ids are
     * sent in place of 1016/1017. Without a surface or holder, only the properties getDeviceInfo
     * added are returned.
     */
    private DeviceInfo addLocalDeviceProperty() {
        OhLog.logInfo(TAG, "AbstractAdapter addLocalDeviceProperty.");
        DeviceInfo info = getDeviceInfo();
        if (surfaceView != null && surfaceView.getHolder() != null) {
            info.f(surfaceView.getHolder().getSurface());
            OhLog.logInfo(TAG, "addLocalDeviceProperty mSurfaceView Left: "
                    + surfaceView.getLeft() + " mSurfaceView Top:" + surfaceView.getTop());
            info.addDeviceProperty(1007, Math.max(0, surfaceView.getLeft()));
            info.addDeviceProperty(1008, Math.max(0, surfaceView.getTop()));
            OhLog.logInfo(TAG, "mSurfaceView WinWidth:" + surfaceView.getWinWidth()
                    + ",WinHeight:" + surfaceView.getWinHeight()
                    + ",VideoWidth:" + surfaceView.getVideoWidth()
                    + ",VideoHeight:" + surfaceView.getVideoHeight());
            info.addDeviceProperty(1005, surfaceView.getWinWidth());
            info.addDeviceProperty(1006, surfaceView.getWinHeight());
            if (surfaceView.getVideoWidth() != 0 && surfaceView.getVideoHeight() != 0) {
                info.addDeviceProperty(1016, surfaceView.getVideoWidth());
                info.addDeviceProperty(1017, surfaceView.getVideoHeight());
            } else {
                OhLog.logInfo(TAG, "addLocalDeviceProperty VideoWidth or VideoHeight is 0");
                info.addDeviceProperty(1016, OnehopAdapter.getInstance().getModelId());
                info.addDeviceProperty(1017, OnehopAdapter.getInstance().getSubModelId());
            }
        } else {
            OhLog.logError(TAG, "mSurfaceView or holder is null.");
        }
        return info;
    }

    /**
     * Arms timer 1 and marks the SDK service not ready, then starts the DvKit connection; all
     * remaining setup happens in the callback. Timer 1 is cancelled only on success, so a failing
     * result code leaves it to fire.
     */
    protected void initMsdpService() {
        OhLog.logInfo(TAG, "init MSDPService start ...");
        reporterHandler.sendEmptyMessageDelayed(1, 10000L);
        SdkEnvironment.getInstance().setServiceReady(false);
        DvKit.j().h(context, new IDvKitConnectCallback() {
            // Success (result 0) runs in strict order: resolve managers, register the observer,
            // cancel timer 1, build remoteDevice, bind listeners, connect, then open the surface
            // gate. A non-zero result only logs, so surfaceInitialized stays false and every
            // public sender keeps returning early.
            @Override
            public void a(int result) {
                if (result == 0) {
                    OhLog.logInfo(TAG, "dvKit connect success!");
                    initDvManagers();
                    if (sinkDvManager != null) {
                        sinkDvManager.u(
                                EnumSet.of(ObserverEventType.VIRTUALDEVICE),
                                padDvDeviceObserver);
                    }
                    reporterHandler.removeMessages(1);
                    initRemoteDevice();
                    // Listeners are bound only when both the map is non-empty and the DvManager
                    // lookup succeeded; each entry goes through bindListener.
                    if (!dataListeners.isEmpty() && sinkDvManager != null) {
                        OhLog.logInfo(TAG, "initNetWork, mRemoteDevice: " + remoteDevice);
                        dataListeners.entrySet().stream().filter(Objects::nonNull)
                                .forEach(entry -> bindListener(entry));
                    }
                    if (Utils.asyncNetwork) {
                        connectAsyncNetwork();
                    } else {
                        connectNetwork();
                    }
                    // Opening the gate here, after the connect call, means the send methods can
                    // run before dmsdpDevice exists; they rely on their own null checks.
                    surfaceInitialized.set(true);
                    // Retryer.create receives this anonymous callback. The retry keeps going while
                    // shareScreenCallback is null, and an empty Optional skips retrying entirely.
                    Retryer.create(this, 5, 50L).ifPresent(retryer -> setupRetry(retryer));
                    if (Utils.asyncNetwork) {
                        OnehopAdapter.getInstance().getClientProxy().ifPresent(OnehopClientProxy::initRemoteDmsdpServices);
                    } else {
                        // In non-async mode with the device info enabled, status 0 is reported
                        // here, because MsdpPort ignores port data in that mode.
                        if (onehopDeviceInfo.isEnabled()) {
                            adapterListener.onStatusChanged(0);
                        } else {
                            OhLog.logDebug(TAG, "other mode");
                        }
                    }
                } else {
                    OhLog.logInfo(TAG, "dvKit connect failed, result code: " + result);
                }
            }

            @Override
            public void onDisconnect() {
                onBinderDied("-4");
            }

            // On success the share callback's onShareStopped is invoked. On failure the whole
            // OnehopAdapter is released and event 1043 is posted on the EventBus.
            private void setupRetry(Retryer retryer) {
                retryer.setRetryable(this::checkCallbackReady);
                retryer.setCondition(this::isCallbackNull);
                retryer.start(new RetryCallback() {
                    @Override
                    public void onSuccess() {
                        OhLog.logInfo(TAG, "initSurfaceView, ready to init");
                        shareScreenCallback.onShareStopped();
                        OhLog.logInfo(TAG, "init MSDPService done");
                    }

                    @Override
                    public void onFailure() {
                        OhLog.logError(TAG, "initSurfaceView, retry failed, exit AA");
                        OnehopAdapter.getInstance().release();
                        EventBus.getInstance().post(1043);
                    }
                });
            }

            // Retryable step; it only logs while the share callback is still missing.
            private void checkCallbackReady() {
                if (shareScreenCallback == null) {
                    OhLog.logError(TAG, "initSurfaceView, ShareScreenCallback is null, retry");
                }
            }

            // The retry result is ignored; the condition depends only on whether
            // shareScreenCallback is still null.
            private boolean isCallbackNull(final Object retryResult) {
                return shareScreenCallback == null;
            }

            // Registers one listener for its integer key against remoteDevice; disconnectListener
            // undoes it during cleanup.
            private void bindListener(final Map.Entry<Integer, DataListener> entry) {
                sinkDvManager.v(remoteDevice, entry.getKey(), entry.getValue());
            }
        });
    }

    protected boolean isSurfaceReady() {
        return isSurfaceViewReady(surfaceView);
    }

    /**
     * Ready means a non-null view whose holder has a valid Surface. A ready result for a phone-pad
     * adapter with a type-8 display service also sends the phone-pad connected notice and, outside
     * sink windows cast mode, onConnected. Every such call repeats them, so this is not a pure
     * query.
     */
    protected boolean isSurfaceViewReady(AaSurfaceView aaSurfaceView) {
        if (aaSurfaceView == null) {
            OhLog.logWarning(TAG, "surfaceView is null");
            return false;
        }
        SurfaceHolder surfaceHolder = aaSurfaceView.getHolder();
        if (surfaceHolder == null || surfaceHolder.getSurface() == null
                || !surfaceHolder.getSurface().isValid()) {
            OhLog.logInfo(TAG, "surface view is not ready");
            return false;
        }
        OhLog.logInfo(TAG, "surface view is ready");
        if (displayService != null
                && displayService.e() == 8
                && this instanceof MsdpPhonePadAdapter) {
            OnehopAdapter.getInstance().getClientProxy().ifPresent(OnehopClientProxy::sendPhonePadConnected);
            if (adapterListener != null && !HwPCManagerEx.isInSinkWindowsCastMode()) {
                adapterListener.onConnected();
            }
        }
        return true;
    }

    /**
     * Tears down in a set order: clear ready, reset the HwPCManagerEx flags, and send event 205 to
     * each held service before its field is nulled. Then detach the surface callback, unbind
     * listeners and unregister the observer, and stop the reporter. DvKit is disconnected only
     * when not shared, and the shared flag is always reset afterwards.
     */
    protected void cleanup() {
        OhLog.logInfo(TAG, "onDestroy ...");
        setReady(false);
        HwPCManagerEx.setIsInSinkWindowsCastMode(false);
        HwPCManagerEx.setIsSinkHasKeyboard(true);
        if (sinkDvManager != null && displayService != null) {
            OhLog.logInfo(TAG,
                    "onDestroy: mSinkDvManager updateVirtualDeviceService as EVENT_DEVICE_SERVICE_STOP");
            sinkDvManager.sendServiceEvent(displayService, 205, null);
            displayService = null;
        }
        if (sinkDvManager != null && keyMouseService != null) {
            OhLog.logInfo(TAG,
                    "onDestroy: mSinkDvManager updateVirtualDeviceService as EVENT_DEVICE_SERVICE_STOP");
            sinkDvManager.sendServiceEvent(keyMouseService, 205, null);
            keyMouseService = null;
        }
        if (surfaceView != null && surfaceView.getHolder() != null && surfaceViewCallback != null) {
            surfaceView.getHolder().removeCallback(surfaceViewCallback);
            surfaceViewCallback = null;
        }
        surfaceView = null;
        if (sinkDvManager != null) {
            OhLog.logInfo(TAG, "disconnectDevice-DMSDPDevice:" + dmsdpDevice);
            // The observer unregister call sits inside this check, so it is skipped when the
            // listener map is empty.
            if (!dataListeners.isEmpty()) {
                dataListeners.entrySet().stream().filter(Objects::nonNull)
                        .forEach(entry -> disconnectListener(entry));
                sinkDvManager.w(
                        EnumSet.of(ObserverEventType.VIRTUALDEVICE));
            }
        }
        reporterHandler.quit();
        if (!SdkEnvironment.getInstance().isDvKitShared()) {
            OhLog.logInfo(TAG, "dmsdp disConnect");
            DvKit.j().i();
        }
        SdkEnvironment.getInstance().setDvKitShared(false);
    }

    /**
     * Needs the keyboard/mouse service from observer action 204; returns true only when
     * sendServiceEvent yields 0.
     */
    public boolean openVirtualKeyMouseDevice() {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke openVirtualKeyMouseDevice.");
            return false;
        }
        if (keyMouseService == null || sinkDvManager == null) {
            OhLog.logWarning(TAG, "mKeyMouseService is: "
                    + keyMouseService + ", mSinkDvManager is: " + sinkDvManager);
            return false;
        }
        OhLog.logDebug(TAG, "open virtual key mouse device");
        int resp = sinkDvManager.sendServiceEvent(
                keyMouseService,
                204,
                null);
        return resp == 0;
    }

    /**
     * Sent as data type 14 to dmsdpDevice; dropped silently before state 101 creates the device.
     */
    public void sendInputMethodFocus(byte focusState) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke sendInputMethodFocus.");
            return;
        }
        if (dmsdpDevice == null || sinkDvManager == null) {
            return;
        }
        OhLog.logInfo(TAG, "send inputmethod focus");
        sinkDvManager.sendData(dmsdpDevice,
                14, buildFocusEventBytes(focusState));
    }

    /**
     * Text goes out as UTF-16LE, so "ab" becomes the four bytes 61 00 62 00; empty or null text is
     * dropped.
     */
    public void sendInputMethodMessage(String msg) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when send invoke sendInputMethodMessage.");
            return;
        }
        if (dmsdpDevice == null || sinkDvManager == null || TextUtils.isEmpty(msg)) {
            return;
        }
        OhLog.logDebug(TAG, "send inputmethod message");
        sinkDvManager.sendData(
                dmsdpDevice, 8,
                msg.getBytes(Charset.forName("UTF-16LE")));
    }

    /**
     * A non-null event is not sent here; its bytes from Util.c are posted as message 0, and
     * forwardMessageData sends them as type 4. The UniPerfEx event 4402 fires for every non-null
     * event past the gate, even when no device is connected.
     */
    public void sendMotionEvent(MotionEvent motionEvent) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke sendMotionEvent.");
            return;
        }
        if (motionEvent == null) {
            OhLog.logError(TAG, "motionEvent is null.");
            return;
        }
        if (dmsdpDevice != null && sinkDvManager != null) {
            byte[] data = Util.c(motionEvent);
            messageHandler.send(
                    Message.obtain(messageHandler.getHandler(), 0, data));
        }
        UniPerfEx.getInstance().uniPerfEvent(4402, "", new int[0]);
    }

    public void sendVirtualKeyMessage(int keycode) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke sendVirtualKeyMessage.");
            return;
        }
        if (dmsdpDevice == null || sinkDvManager == null) {
            return;
        }
        OhLog.logDebug(TAG, "send Virtual Key Message");
        // In async network mode the key also goes through the client proxy, and it is still sent
        // as data type 10 below.
        if (Utils.asyncNetwork) {
            OnehopAdapter.getInstance().getClientProxy().ifPresent(
                    client -> client.sendBackVirtualKey(keycode, ""));
        }
        sinkDvManager.sendData(
                dmsdpDevice, 10,
                Utils.intToBytes(keycode));
    }

    /**
     * The null check on the JSON string comes before the surface gate. The payload is sent as
     * UTF-8 bytes with data type 24; the matching mouse-up uses 25.
     */
    public void sendVirtualMouseDown(String mouseDownInfo) {
        if (mouseDownInfo == null) {
            OhLog.logError(TAG, "sendVirtualMouseDown json is null, return!");
            return;
        }
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke sendVirtualMouseDown.");
            return;
        }
        if (sinkDvManager == null) {
            return;
        }
        OhLog.logDebug(TAG, "send virtual mouse click down");
        sinkDvManager.sendData(
                dmsdpDevice, 24,
                mouseDownInfo.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Convenience press with MouseButtonInfo(0). JsonUtils.toJson's Optional is unwrapped with
     * get() and passed on to sendVirtualMouseDown.
     */
    public void sendDefaultMouseDown() {
        MouseButtonInfo info = new MouseButtonInfo(0);
        sendVirtualMouseDown((String) JsonUtils.toJson(info).get());
    }

    public void sendDefaultMouseUp() {
        MouseButtonInfo info = new MouseButtonInfo(0);
        sendVirtualMouseUp((String) JsonUtils.toJson(info).get());
    }

    public void sendVirtualMouseUp(String mouseUpInfo) {
        if (mouseUpInfo == null) {
            OhLog.logError(TAG, "sendVirtualMouseUp json is null, return!");
            return;
        }
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke sendVirtualMouseUp.");
            return;
        }
        if (sinkDvManager == null) {
            return;
        }
        OhLog.logDebug(TAG, "send virtual mouse click up");
        sinkDvManager.sendData(
                dmsdpDevice, 25,
                mouseUpInfo.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Synchronized together with isReady so readers on other threads see the latest value.
     */
    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The previous view's holder loses our callback before the swap, so an old surface cannot
     * trigger refreshes. If the new surface is already valid, geometry is pushed now. Otherwise
     * needRefresh is set so surfaceCreated pushes it once the surface exists.
     */
    public void setSurfaceView(AaSurfaceView aaSurfaceView) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke setSurfaceView.");
            return;
        }
        OhLog.logInfo(TAG, "setSurfaceView...");
        if (surfaceView != null) {
            if (surfaceView.getHolder() != null && surfaceViewCallback != null) {
                surfaceView.getHolder().removeCallback(surfaceViewCallback);
            }
            surfaceView = null;
        }
        surfaceView = aaSurfaceView;
        adapterListener.onSurfaceAttached();
        if (isSurfaceViewReady(surfaceView)) {
            refreshDeviceInfo();
            surfaceViewCallback.setNeedRefresh(false);
        } else {
            surfaceViewCallback.setNeedRefresh(true);
        }
        surfaceView.getHolder().addCallback(surfaceViewCallback);
    }

    /**
     * Base version only logs; subclasses supporting partial refresh override it.
     */
    public void setSurfaceViewRefresh(AaSurfaceView aaSurfaceView, PartialRefreshView partialRefreshView) {
        OhLog.logDebug(TAG, "setSurfaceViewRefresh base called, do nothing.");
    }

    /**
     * Coordinates are wrapped in MousePositionInfo and sent as UTF-8 JSON with data type 23.
     */
    public void setVirtualMouseCursorPosition(int x, int y) {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke setVirtualMouseCursorPosition.");
            return;
        }
        if (dmsdpDevice == null || sinkDvManager == null) {
            return;
        }
        MousePositionInfo position = new MousePositionInfo(x, y);
        sinkDvManager.sendData(
                dmsdpDevice, 23,
                ((String) JsonUtils.toJson(position).get()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Combines local surface properties with, in display mode 1, the negotiated resolutions. Index
     * 0 maps to the main screen, 1 to full screen and 2 to the sub screen, so getResolutionParams
     * must return at least three entries. Once property 2201 is accepted, the mode moves to 2, so
     * later refreshes skip negotiation. The result is always pushed and partial view refreshed.
     */
    public void refreshDeviceInfo() {
        DeviceInfo info = addLocalDeviceProperty();
        OhLog.logInfo(TAG, "isMulti:" + multiDisplayInfo.isEnabled());
        if (multiDisplayInfo.getDisplayMode() == 1) {
            ResolutionNegotiationResult result = new ResolutionNegotiationResult();
            ResolutionParam[] params = multiDisplayInfo.getResolutionParams();
            result.setFullScreenVideoHeight(params[1].getVideoHeight());
            result.setFullScreenVideoWidth(params[1].getVideoWidth());
            result.setMainScreenVideoHeight(params[0].getVideoHeight());
            result.setMainScreenVideoWidth(params[0].getVideoWidth());
            result.setSubScreenVideoHeight(params[2].getVideoHeight());
            result.setSubScreenVideoWidth(params[2].getVideoWidth());
            Optional json = JsonUtils.toJson(result);
            if (json != null) {
                boolean resp = info.addDeviceProperty(
                        2201, json.get());
                OhLog.logInfo(TAG, "updateMsdpDeviceInfo json: " + (String) json.get() + " , result: " + resp);
                if (resp) {
                    multiDisplayInfo.setDisplayMode(2);
                }
            }
        }
        updateDeviceInfo(info);
        refreshPartialView();
    }

    /**
     * Mirror of openVirtualKeyMouseDevice, sending event 205 instead of 204; true only on a 0
     * response.
     */
    public boolean closeVirtualKeyMouseDevice() {
        if (!surfaceInitialized.get()) {
            OhLog.logError(TAG, "surfaceview has not been initialized when invoke closeVirtualKeyMouseDevice.");
            return false;
        }
        if (keyMouseService == null || sinkDvManager == null) {
            OhLog.logWarning(TAG, "mKeyMouseService or mSinkDvManager is null, mKeyMouseService: "
                    + keyMouseService + ", mSinkDvManager: " + sinkDvManager);
            return false;
        }
        OhLog.logDebug(TAG, "close virtual key mouse device");
        int resp = sinkDvManager.sendServiceEvent(
                keyMouseService,
                205,
                null);
        return resp == 0;
    }

    public void destroy() {
        cleanup();
    }

    public Optional<DMSDPDevice> getSinkDevice() {
        return Optional.ofNullable(dmsdpDevice);
    }

    /**
     * The DeviceInfo object is created once, but properties 1019, 1020, 1016 and 1017 and the
     * subclass properties are added again on every call. The id is the device type, except when
     * the type is empty and not both primaryFlag and isEnabled are false; then the device model is
     * used. Cached video height and width are used only when both are non-zero.
     */
    protected DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            String dmsdpId = onehopDeviceInfo.getDeviceType();
            if (!Utils.primaryFlag && !onehopDeviceInfo.isEnabled()
                    || TextUtils.isEmpty(onehopDeviceInfo.getDeviceType())) {
                if (!Utils.primaryFlag && !onehopDeviceInfo.isEnabled()) {
                    dmsdpId = onehopDeviceInfo.getDeviceType();
                } else {
                    dmsdpId = onehopDeviceInfo.getDeviceModel();
                }
            }
            deviceInfo = new DeviceInfo(dmsdpId);
            deviceInfo.d(onehopDeviceInfo.getDeviceCode());
            deviceInfo.e(2);
        }
        deviceInfo.addDeviceProperty(1019, 60);
        deviceInfo.addDeviceProperty(1020, 300);

        if (Utils.cachedVideoHeight != 0 && Utils.cachedVideoWidth != 0) {
            deviceInfo.addDeviceProperty(1017, Utils.cachedVideoHeight);
            deviceInfo.addDeviceProperty(1016, Utils.cachedVideoWidth);
        } else {
            deviceInfo.addDeviceProperty(1017, OnehopAdapter.getInstance().getSubModelId());
            deviceInfo.addDeviceProperty(1016, OnehopAdapter.getInstance().getModelId());
        }
        addDeviceProperties();
        return deviceInfo;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /**
     * Marks sink windows cast mode, which stops isSurfaceViewReady from sending onConnected until
     * cleanup resets it. It then notifies the client proxy, the listener and the share callback,
     * in that order.
     */
    public void handleDisplayServicePlaying() {
        OhLog.logInfo(TAG, "handleDisplayServicePlaying ... ");
        setReady(false);
        HwPCManagerEx.setIsInSinkWindowsCastMode(true);
        OnehopAdapter.getInstance().getClientProxy().ifPresent(
                OnehopClientProxy::sendEmptyMessage204);
        adapterListener.onPlaying();
        if (shareScreenCallback != null) {
            shareScreenCallback.onShareStarted();
        }
    }

    /**
     * Treats the buffer as UTF-8 text and passes it to the share callback's onShareFailed.
     */
    protected final class AirSharingDisplayChange extends AbstractDataListener {
        protected AirSharingDisplayChange() {
        }

        @Override
        public void onDataReceived(final DMSDPDevice dmsdpDevice, final int dataType, final byte[] buffer) {
            if (!checkData(dmsdpDevice, dataType, buffer)) {
                return;
            }
            if (shareScreenCallback != null) {
                shareScreenCallback.onShareFailed(
                        new String(buffer, StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Forwards each input buffer as data type 11 to the connected device and keeps it. The copy is
     * kept even when nothing is connected, so state 101 can replay it to a device that connects
     * later.
     */
    protected final class InputDeviceEvent extends AbstractDataListener {
        protected InputDeviceEvent() {
        }

        @Override
        public void onDataReceived(final DMSDPDevice device, final int dataType, final byte[] buffer) {
            if (!checkData(device, dataType, buffer)) {
                return;
            }
            if (sinkDvManager != null && dmsdpDevice != null) {
                sinkDvManager.sendData(dmsdpDevice,
                        11, buffer);
            }
            // get data and cache it.
            lastInputData = buffer;
        }
    }

    /**
     * Reads an int from the buffer via Utils.bytesToInt and reports it as the status, which also
     * cancels timer 2 from connectNetwork. Ignored when the device info is enabled, where
     * initMsdpService reports status 0 itself.
     */
    protected final class MsdpPort extends AbstractDataListener {
        protected MsdpPort() {
        }

        @Override
        public void onDataReceived(final DMSDPDevice dmsdpDevice, final int dataType, final byte[] buffer) {
            if (!checkData(dmsdpDevice, dataType, buffer)) {
                return;
            }
            if (onehopDeviceInfo.isEnabled()) {
                return;
            }
            int port = Utils.bytesToInt(buffer);
            OhLog.logInfo(TAG, "get DMSDPConfig.DATA_TYPE_MSDP_PORT");
            adapterListener.onStatusChanged(port);
            reporterHandler.removeMessages(2);
        }
    }

    /**
     * Passes new input-method data together with the cached lastInputData, which may still be
     * null.
     */
    protected final class AirSharingInput extends AbstractDataListener {
        protected AirSharingInput() {
        }

        @Override
        public void onDataReceived(final DMSDPDevice dmsdpDevice, final int dataType, final byte[] buffer) {
            if (!checkData(dmsdpDevice, dataType, buffer)) {
                return;
            }
            RemoteCtrlEvent.handleInputMethodData(buffer, lastInputData);
        }
    }

    /**
     * Any non-null buffer of this type makes the listener's onRemoteClosed run.
     */
    protected final class AudioChannelUnstable extends AbstractDataListener {
        protected AudioChannelUnstable() {
        }

        @Override
        public void onDataReceived(final DMSDPDevice dmsdpDevice, final int dataType, final byte[] buffer) {
            if (!checkData(dmsdpDevice, dataType, buffer)) {
                return;
            }
            OhLog.logInfo(TAG, dataType + " msdp report netwrok poor");
            adapterListener.onRemoteClosed();
        }
    }

    /**
     * Common null filter: only a null buffer is rejected, while an empty array, any device and any
     * data type pass.
     */
    protected abstract class AbstractDataListener implements DataListener {
        protected boolean checkData(final DMSDPDevice device, final int dataType,
                                  final byte[] buffer) {
            OhLog.logInfo(TAG, "DataListener.onDataReceive: type=" + dataType);
            if (buffer == null) {
                OhLog.logWarning(TAG, "DataListener.onDataReceive: type: "
                        + dataType + ", data: " + buffer);
                return false;
            }
            return true;
        }
    }

    /**
     * Registered for VIRTUALDEVICE events in initMsdpService and unregistered in cleanup. It is
     * the only place dmsdpDevice is assigned and services are captured.
     */
    private class PadDvDeviceObserver implements IDvDeviceObserver {
        /**
         * Service changes are ignored until dmsdpDevice exists. The value of e() picks the
         * handler, and types other than 8, 16384 and 65536 are only logged.
         */
        @Override
        public void a(DvService dvService, int action, Map<String, Object> reserve) {
            if (dvService == null || dmsdpDevice == null) {
                OhLog.logError(TAG, "dvService is null or no device is connected");
                return;
            }
            int serviceType = dvService.e();
            String deviceId = dvService.d();
            OhLog.logInfo(TAG,
                    "onDeviceCapabilityStateChange: serviceType=" + serviceType +
                            ", serviceId=" + deviceId + ", action= " + action);
            switch (serviceType) {
                case 8:
                    // display service
                    processDisplayServiceChange(dvService, action);
                    break;
                case 16384:
                    // keyboard and mouse service
                    processMouseKeyboardServiceChange(dvService, action);
                    break;
                case 65536:
                    // partial refresh service
                    processPartialRefreshServiceChange(dvService, action);
                    break;
                default:
                    OhLog.logInfo(TAG,
                            "PadDMSDPListener.onDeviceServiceChange, serviceType "
                                    + serviceType + " ignored!");
            }
        }

        /**
         * Events are filtered twice before the state switch. A phone-pad adapter drops ids that
         * differ from its connected device, compared case-insensitively with b(). Multi-device
         * mode drops ids other than the device model, but a dropped state 216 still sends audio
         * recover type 1.
         */
        @Override
        public void b(String deviceId, final int what) {
            OhLog.logInfo(TAG, "onDeviceStateChange: state = " + what);
            if (selfAdapter instanceof MsdpPhonePadAdapter && dmsdpDevice != null
                    && !isSameDeviceId(deviceId, dmsdpDevice.b())) {
                return;
            }
            String tempDeviceId = onehopDeviceInfo.getDeviceModel();
            if (SdkEnvironment.getInstance().isMultiDeviceMode() && tempDeviceId != null
                    && !tempDeviceId.equals(deviceId)) {
                OhLog.logInfo(TAG, "onDeviceStateChange: not same device return.");
                if (what == 216) {
                    sendAudioRecover(1);
                }
                return;
            }
            switch (what) {
                case 101:
                    // The connected device gets type 2 in PHONE_PAD_MIRROR mode and 7 otherwise.
                    // Cached input data is replayed to it right away, and timer 3 is cancelled.
                    if (SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PHONE_PAD_MIRROR) {
                        dmsdpDevice = new DMSDPDevice(deviceId, 2);
                    } else {
                        dmsdpDevice = new DMSDPDevice(deviceId, 7);
                    }
                    if (sinkDvManager != null) {
                        sinkDvManager.sendData(dmsdpDevice,
                                11, lastInputData);
                    }
                    reporterHandler.removeMessages(3);
                    break;
                case 102:
                    OhLog.logInfo(TAG, "onDeviceStateChange: device disconnected success !");
                    // Nothing happens while a device switch is in progress. Otherwise the adapter
                    // disconnects when both primaryFlag and isEnabled are false, when there is no
                    // device model, or when the model equals the reporting id.
                    if (!SdkEnvironment.getInstance().isSwitchingDevice()) {
                        if (!Utils.primaryFlag && !onehopDeviceInfo.isEnabled()
                                || tempDeviceId == null
                                || tempDeviceId.equals(deviceId)) {
                            OhLog.logInfo(TAG, "disconnect msdp");
                            disconnectAdapter(String.valueOf(what));
                        } else {
                            OhLog.logWarning(TAG, "onDeviceStateChange: not same device");
                        }
                    }
                    break;
                case 103:
                case 111:
                    disconnectAdapter(String.valueOf(what));
                    OhLog.logInfo(TAG, "onDeviceStateChange: device connect failed!");
                    break;
                case 104:
                    refreshPartialView();
                    break;
                default:
                    OhLog.logError(TAG, "onDeviceStateChange invalid state: " + what);
            }
        }

        /**
         * Data callback left empty; data arrives through the DataListener entries bound in
         * initMsdpService.
         */
        @Override
        public void c(String deviceId, int what, byte[] data) {
        }
    }

    /**
     * Attached to the current surface holder by setSurfaceView and detached there or in cleanup.
     * needRefresh stays as setSurfaceView left it, so every later surfaceCreated honours the same
     * choice.
     */
    private class MySurfaceViewCallback implements SurfaceHolder.Callback {
        private boolean needRefresh = false;

        public void setNeedRefresh(boolean refresh) {
            needRefresh = refresh;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            OhLog.logInfo(TAG, "SurfaceViewLayoutListener.surfaceChanged:"
                    + width + " " + height);
            refreshDeviceInfo();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Reads the surfaceView field, not the holder argument, so it relies on setSurfaceView
            // having stored this view.
            surfaceView.setWillNotDraw(false);
            if (needRefresh) {
                refreshDeviceInfo();
            }
            OhLog.logInfo(TAG, "SurfaceViewLayoutListener.surfaceCreated: surface view created");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            OhLog.logInfo(TAG, "SurfaceViewLayoutListener.surfaceDestroyed.");
            // Only a phone-pad adapter with a type-8 display service reports playing and runs the
            // subclass's onSurfaceDestroyed; other adapters only log.
            if (displayService != null && displayService.e() == 8
                    && selfAdapter instanceof MsdpPhonePadAdapter) {
                adapterListener.onPlaying();
                onSurfaceDestroyed();
            }
        }
    }
}
