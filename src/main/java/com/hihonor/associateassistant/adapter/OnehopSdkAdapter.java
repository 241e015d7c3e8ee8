/*
 * Acts as a process-wide singleton between the app's screens and event handlers on one side and
 * the OnehopAdapter SDK layer on the other. Outgoing calls go either to the peer through
 * OnehopAdapter's client proxy, skipped without error when no proxy is present, or to one of two
 * display adapters, where mAndroidDvAdapter is usually tried before mMsdpAdapter. Incoming SDK
 * notifications reach the inner AaOnehopListener, which routes them by numeric type to private
 * handlers and to the CommonMessage enum; these turn them into AaEvents sent through
 * EventBusManager or into numbered EventBus posts. Remote device details parsed from JSON are kept
 * in mDeviceInfo, which the adapter-creating paths pass on, so it must be filled first, and
 * initMsdp with a start request retries until it is. init() must run before initOnehopSdk and the
 * asyn-convert checks because it sets mContext and the listener, and onDestroy or
 * deinitMsdpService tear the display adapters down.
 */
package com.hihonor.associateassistant.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.event.AbilityEventHandler;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.ExceptionEventHandler;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeDragDropManager;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragInfo;
import com.hihonor.associateassistant.manager.event.notification.NotificationEventHandler;
import com.hihonor.associateassistant.manager.event.notification.NotificationUtil;
import com.hihonor.associateassistant.manager.event.notification.RemoteNotificationInfo;
import com.hihonor.associateassistant.manager.event.oppositedevice.OppositeDeviceEventHandler;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.model.ProjectionSwitchInfo;
import com.hihonor.associateassistant.pcactivity.PcScreenActivity;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AbilityUtils;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.utils.MessageType;
import com.hihonor.associateassistant.utils.MessageTypeUtil;
import com.hihonor.associateassistant.utils.ProductConfigUtils;
import com.hihonor.associateassistant.utils.VerifyRemoteTokenUtils;
import com.hihonor.dmsdpsdk.DMSDPAdapter;
import com.hihonor.dmsdpsdk.DMSDPDevice;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReporter;
import com.hihonor.onehopassistantsdk.bdreport.DisconnectReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.onehopassistantsdk.dft.ConnectFailInfo;
import com.hihonor.onehopassistantsdk.dft.DftReporter;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.DragFileInfo;
import com.hihonor.onehopassistantsdk.model.OnehopInstanceCreateParam;
import com.hihonor.onehopassistantsdk.model.PcMediaSwitchState;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.msdp.AbstractAndroidDvAdapter;
import com.hihonor.onehopassistantsdk.msdp.AbstractMsdpAdapter;
import com.hihonor.onehopassistantsdk.msdp.AndroidAndroidDvdapter;
import com.hihonor.onehopassistantsdk.msdp.MsdpPcPadBasicModeAdapter;
import com.hihonor.onehopassistantsdk.msdp.MsdpVirtualInputListener;
import com.hihonor.onehopassistantsdk.msdp.PartialRefreshView;
import com.hihonor.onehopassistantsdk.msdp.WindowsAndroidDvAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;
import com.hihonor.onehopassistantsdk.onehop.OnehopNotifyListener;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBootstrapNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistServiceStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcSidebarCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.utils.HexUtils;
import com.hihonor.onehopassistantsdk.utils.EnumUtil;
import com.hihonor.onehopassistantsdk.utils.Invoker;
import com.hihonor.onehopassistantsdk.utils.JsonUtils;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.onehopassistantsdk.utils.retry.RetryCallback;
import com.hihonor.onehopassistantsdk.utils.retry.Retryer;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnehopSdk adapter
 *
 */
public class OnehopSdkAdapter {
    private static final String TAG = "OnehopSdkAdapter";

    /**
     * The single shared instance, created lazily by getInstance under the class lock and never
     * reset in this class, so onDestroy and release leave the same object (and its EventBus
     * registration) in place.
     */
    private static OnehopSdkAdapter mOnehopSdkAdapter;

    /**
     * Stored by registerShareScreenCallback and only takes effect when queryDeviceInfo or
     * startShareScreen hands it on to OnehopAdapter; it stays null until a callback is registered.
     */
    private ShareScreenCallback mShareScreenCallback;

    /**
     * device info.
     */
    private OnehopDeviceInfo mDeviceInfo;

    /**
     * Display adapter created by the initMsdp paths when no window session exists; most forwarding
     * methods use it only as the fallback when mAndroidDvAdapter is null, and deinitMsdpService
     * destroys and clears it.
     */
    private AbstractMsdpAdapter mMsdpAdapter;

    /**
     * Display adapter created by the initMsdp paths when AndroidScreenShareManager reports a
     * window session; input, focus, text and projection calls prefer it over mMsdpAdapter, and
     * deinitMsdpService destroys and clears it.
     */
    private AbstractAndroidDvAdapter mAndroidDvAdapter;

    /**
     * Separate from mDeviceInfo: it is only written by setDeviceInfo and returned by
     * getRemoteDeviceInfo, with no other reads in this class.
     */
    private DeviceInfo mDeviceInfo2;

    /**
     * Fetched lazily by postEvent on first use; stays null, and each post retries the lookup,
     * until EventBusManager supplies one.
     */
    private EventBusManager.EventBusUtil mEventBusUtil;

    /**
     * Set by init() from Environment; passed to the SDK by initOnehopSdk, the asyn-convert check
     * and the reconnect call, so those need init() to have run first.
     */
    private Context mContext;

    /**
     * Taken once in the constructor; every peer message in this class goes through its client
     * proxy, and the per-session adapters are looked up through it by session name.
     */
    private OnehopAdapter mOnehopAdapter;

    /**
     * Only written by setWinSessionName and read by getWinSessionName; the send methods below take
     * their session name from AndroidScreenShareManager instead.
     */
    private String mWinSessionName = "";

    /**
     * Only stored and returned here; nothing else in this class reads the flag.
     */
    private boolean mBasicMode;

    /**
     * Kept in step with OnehopAdapter by setSuperNotifyInfos; its needSelect and notificationId
     * fields steer updateDeviceInfo, the Wi-Fi P2P success path and the delayed loading-view
     * close.
     */
    private SuperNotifyInfors mSuperNotifyInfors;

    /**
     * Scratch record for the PC-pad path: handlePcWifiP2p replaces it with a fresh object holding
     * only the peer address, and the PC device-info and launch handlers then fill its other fields
     * in place and point mDeviceInfo at it.
     */
    private OnehopDeviceInfo mPCDeviceInfo = new OnehopDeviceInfo();

    /**
     * Created in init() and registered with OnehopAdapter as the notify listener before SDK
     * creation and before the asyn-convert check, so every incoming SDK callback lands in this one
     * object.
     */
    private AaOnehopListener mOnehopListener;

    /**
     * Channel code remembered by switchChannelMode when the primary flag is set and the code is 1
     * or 2; MSG_ASYN_CAST_SWITCH_TO_SYNC later replays it to mMsdpAdapter. It starts at 0.
     */
    private int mTempCtrlCode;

    private OnehopSdkAdapter() {
        // Registers with the EventBus once, because the constructor runs only once, so the
        // @OnEvent methods below receive matching posts for the life of the process.
        mOnehopAdapter = OnehopAdapter.getInstance();
        EventBus.getInstance().register(this);
    }

    /**
     * get instance
     *
     * @return OnehopSdkAdapter
     */
    public static synchronized OnehopSdkAdapter getInstance() {
        // The synchronized method makes concurrent first calls agree on one instance; without it
        // two adapters could each register with the EventBus.
        if (mOnehopSdkAdapter == null) {
            mOnehopSdkAdapter = new OnehopSdkAdapter();
        }
        return mOnehopSdkAdapter;
    }

    /**
     * Plain accessor for the flag set by setBasicMode; nothing here changes it otherwise.
     */
    public boolean isBasicMode() {
        return mBasicMode;
    }

    public void setBasicMode(boolean basicMode) {
        mBasicMode = basicMode;
    }

    /**
     * send drag drop data to source.
     *
     * @param type label
     * @param label label
     * @param clipData clip data requires to be transfered
     */
    public void sendDragDropData(int type, String label, ClipData clipData) {
        // Every getClientProxy().ifPresent call in this class follows the same rule: when
        // OnehopAdapter has no client proxy the Optional is empty and the message is dropped
        // without an error or a log.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendClipData(type, label,
            clipData));
    }

    public DeviceInfo getRemoteDeviceInfo() {
        return mDeviceInfo2;
    }

    /**
     * Called from the MESSAGE_SECURE_STATE handler; the raw payload string is forwarded unchanged
     * as the UI event's data.
     */
    private void notifySecureState(String str) {
        postEvent(new AaEvent(UiEventHandler.wrap(
            UiMessage.MESSAGE_SECURE_STATE_CHANGE), str));
    }

    /**
     * send display change state
     *
     * @param displayID current displayID
     * @param rotation current rotation
     * @param licensed is authorized
     */
    public void sendDisplayState(int displayID, int rotation, boolean licensed) {
        // Forwards display id, rotation and the licensed flag to the peer through the proxy's
        // sendVideoSize; nothing is sent without a proxy.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendVideoSize(displayID,
            rotation, licensed));
    }

    /**
     * get msdp device info
     *
     * @return DMSDPDevice
     */
    public Optional<DMSDPDevice> getMsdpDevice() {
        // Empty when no MSDP adapter exists, as on the window-session path where only
        // mAndroidDvAdapter is set, or when the adapter reports no sink device; getSinkDevice is
        // queried twice and the second result is re-wrapped.
        if (mMsdpAdapter != null && mMsdpAdapter.getSinkDevice().isPresent()) {
            return Optional.ofNullable(mMsdpAdapter.getSinkDevice().get());
        }
        return Optional.empty();
    }

    /**
     * send key event
     *
     * @param keyEvent event
     */
    public void sendKeyEvent(KeyEvent keyEvent) {
        // Key routing depends on whether a window session exists, not on which adapter field is
        // set: with a session the key goes to that session's adapter, otherwise to the static
        // DMSDPAdapter path, and mMsdpAdapter is never used for keys.
        if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
            // The session name comes from AndroidScreenShareManager; if OnehopAdapter has no
            // adapter under that name, the key is dropped.
            dispatchKeyEventToSession(AndroidScreenShareManager.getInstance().getWindowSessionName(), keyEvent);
            return;
        }
        DMSDPAdapter.sendKeyEvent(keyEvent);
    }

    public String getWinSessionName() {
        return mWinSessionName;
    }

    /**
     * make pc to sync input method focus.
     *
     * @param inputMethodFocus state
     */
    public void sendInputMethodFocus(byte inputMethodFocus) {
        // The window-session adapter wins when present and the method returns right after it, so
        // the focus state reaches only one of the two adapters.
        if (mAndroidDvAdapter != null) {
            AaLog.info(TAG, "sendInputMethodFocus new connect...");
            mAndroidDvAdapter.sendFocusEvent(inputMethodFocus);
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.sendInputMethodFocus(inputMethodFocus));
    }

    public SuperNotifyInfors getSuperNotifyInfos() {
        return mSuperNotifyInfors;
    }

    public void setSuperNotifyInfos(SuperNotifyInfors superNotifyInfors) {
        // Updates the local copy and OnehopAdapter together so both sides read the same object; a
        // null argument clears both.
        mSuperNotifyInfors = superNotifyInfors;
        mOnehopAdapter.setSuperNotifyInfos(superNotifyInfors);
    }

    /**
     * send input text.
     *
     * @param keyText text
     */
    public void sendInputText(String keyText) {
        // Same precedence as the focus method: text goes to mAndroidDvAdapter when set, and is
        // otherwise handed to mMsdpAdapter through Invoker.acceptIfNotNull.
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.sendText(keyText);
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.sendInputMethodMessage(keyText));
    }

    /**
     * Handle the capacity negotiation result of the remote device.
     *
     * @param capacityJson json
     */
    public void handleCapacityNegotiation(String capacityJson) {
        try {
            // Only this constructor can throw JSONException here, since the optBoolean calls do
            // not, so malformed JSON posts no ability events at all and only logs.
            JSONObject jsonObject = new JSONObject(capacityJson);
            // An alias of the same object, not a copy.
            JSONObject jsonInfo = jsonObject;
            // One event is posted per key in AbilityUtils' map, carrying whether the JSON holds
            // true for it; a key absent from the JSON reports false. For example, if the map has
            // keys a and b and the JSON is {"a":true}, events go out with true for a and false for
            // b.
            for (Map.Entry<String, MessageType> entry : AbilityUtils.getMessageTypeMap()
                    .entrySet()) {
                boolean hasAbility = jsonInfo.optBoolean(entry.getKey(), false);
                postEvent(new AaEvent(entry.getValue(), hasAbility));
            }
            // Both OSD flags also default to false when absent, so a peer that omits either key
            // disables OSD.
            boolean receiverOsd = jsonInfo.optBoolean(
                "sinkOsdLiteSupport", false);
            boolean senderOsd = jsonInfo.optBoolean(
                "sourceOsdLiteSupport", false);
            // OSD is supported only when both sides support it
            boolean isOsdEnabled = receiverOsd && senderOsd;
            // Example: sinkOsdLiteSupport true and sourceOsdLiteSupport false gives false; only
            // true and true sends true.
            postEvent(new AaEvent(AbilityEventHandler.
                    TriggerEventType.MSG_FLAG_OSD_SUPPORTED, isOsdEnabled));
        } catch (JSONException exception) {
            AaLog.error(TAG, "handleCapacityNogotiation get JSONException");
        }
    }

    public void dispatchKeyEventToSession(String sessionName, KeyEvent keyEvent) {
        // Looks the adapter up by the given name on every call; an unknown name yields null and
        // the event is dropped.
        AbstractAndroidDvAdapter androidDvAdapter = mOnehopAdapter.getAndroidDvAdapter(sessionName);
        if (androidDvAdapter != null) {
            androidDvAdapter.sendKeyEvent(keyEvent);
        }
    }

    /**
     * send touch event
     *
     * @param motionEvent motion event
     */
    public void sendTouchEvent(MotionEvent motionEvent) {
        // Unlike sendKeyEvent, touch routing checks the mAndroidDvAdapter field rather than the
        // window-session state, then falls back to mMsdpAdapter.
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.sendMotionEvent(motionEvent);
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.sendMotionEvent(motionEvent));
    }

    public void dispatchTouchEventToSession(String sessionName, MotionEvent motionEvent) {
        // Per-session routing that bypasses both adapter fields; an unknown session name drops the
        // event.
        AbstractAndroidDvAdapter androidDvAdapter = mOnehopAdapter.getAndroidDvAdapter(sessionName);
        if (androidDvAdapter != null) {
            androidDvAdapter.sendMotionEvent(motionEvent);
        }
    }

    /**
     * Notify the phone that the notification for the message has been clicked
     *
     * @param notification notification which click
     */
    public void sendNotificationClick(RemoteNotificationInfo notification) {
        // The notification is handed over as a supplier rather than a string; when called it takes
        // the value out of NotificationUtil.toJsonString's Optional with get() and casts it to
        // String.
        AaLog.info(TAG, "sendNotificationClickResponse");
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendNotificationInfo(() -> (String) NotificationUtil.toJsonString(notification)
                .get()));
    }

    /**
     * notify that the AA service has been launched.
     *
     * @param code response code
     */
    public void notifyServiceLaunched(int code) {
        // Under the global flag the launch reply is tied to the SDK's current connection: the
        // Android MSDP adapter is initialised for the current mode and session with no device
        // info, then the peer is told the launch succeeded for that session and the method
        // returns.
        if (SdkEnvironment.isGlobalFlag()) {
            String winSessionName = SdkEnvironment.getInstance().getConnectionInfo();
            AssistMode mode = SdkEnvironment.getInstance().getCurrentMode();
            // The returned adapter is not stored, so mAndroidDvAdapter keeps whatever it held
            // before.
            mOnehopAdapter.initAndroidMsdp(mode, null, winSessionName);
            AaLog.info(TAG, "AA service had been launched, winSessionName: "
                + winSessionName);
            mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.notifyAaLaunchSuccess(winSessionName));
            return;
        }
        AaLog.info(TAG, "Tell PC the AA service had been launched.");
        // Without the global flag the reply is a PC-pad bootstrap response carrying the caller's
        // code as its error code; the session initialisation above is skipped.
        PcPadAssistServiceStartResponse pcPadAssistServiceStartResponse = new PcPadAssistServiceStartResponse();
        pcPadAssistServiceStartResponse.setErrorCode(code);
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendAssistBootstrap(
            pcPadAssistServiceStartResponse));
    }

    /**
     * send win session command
     *
     * @param command command
     */
    public void sendWinSessionCommand(String command) {
        // Passes the command string through unchanged via the proxy's sendResizeData.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendResizeData(command));
    }

    public void setBasicModeCtrl(int ctrlCode) {
        // Only a basic-mode MSDP adapter takes share-status codes; instanceof is false for null,
        // so a missing adapter also ends in the warning branch.
        if (mMsdpAdapter instanceof MsdpPcPadBasicModeAdapter) {
            Invoker.acceptIfNotNull((MsdpPcPadBasicModeAdapter) mMsdpAdapter,
                msdpAdapter -> msdpAdapter.sendShareStatus(ctrlCode));
        } else {
            OhLog.logWarning(TAG, "mMsdpAdapter is null or not MsdpPcPadBasicModeAdapter instance");
        }
    }

    /**
     * onehop sdk init
     */
    public void init() {
        // Must be called before initOnehopSdk, startCheckRemoteAsynSupportConvert and
        // reConnectAsynSupportConvertCast, which read mContext and mOnehopListener; before init()
        // they would pass null to the SDK. Calling it again replaces the listener object.
        mContext = Environment.getContext();
        mOnehopListener = new AaOnehopListener();
        BigDataReporter.init(mContext);
    }

    /**
     * start projection of the session
     *
     * @param sessionName name of session
     */
    public void pauseSession(String sessionName) {
        // A null name returns at once; otherwise the named session's adapter, when found, has
        // startProjection called on it.
        if (sessionName == null) {
            return;
        }
        AbstractAndroidDvAdapter androidDvAdapter = mOnehopAdapter.getAndroidDvAdapter(sessionName);
        if (androidDvAdapter != null) {
            androidDvAdapter.startProjection();
        }
    }

    /**
     * notify surface invalid
     *
     * @param sessionName name of session
     */
    public void notifySurfaceInvalid(String sessionName) {
        // Tells the peer to stop projecting the named session; handleStartPlaySuccess uses it when
        // the session's surface is not ready yet.
        if (sessionName == null) {
            return;
        }
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.stopProjection(sessionName));
    }

    /**
     * send projection request to peer device.
     */
    public void sendProjectionRequest(String sourceSessionName) {
        // Sends both names: the caller's source session and the current window session from
        // AndroidScreenShareManager, through the proxy's sendMuteState.
        String remoteDeviceName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendMuteState(sourceSessionName, remoteDeviceName));
    }

    /**
     * send remote command
     *
     * @param content command arg
     */
    public void sendRemoteCommand(String content) {
        // Forwards the content string unchanged through the proxy's sendChoice.
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendChoice(content));
    }

    /**
     * send unlock token request.
     *
     * @param pwdType password type
     * @param content password
     */
    public void sendUnlockToken(int pwdType, String content) {
        OhLog.logInfo(TAG, "sendUnlockTokenRequest");
        String sessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        // The third argument is derived from Utils.primaryFlag: 0 when it is set and 1 otherwise,
        // so the same call sends content, type, 0 and the session name in primary mode.
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendTokenAsync(content, pwdType, Utils.primaryFlag ? 0 : 1,
                sessionName));
    }

    /**
     * switch channel
     *
     * @param channelId resolution type
     */
    public void switchChannelMode(int channelId) {
        // Routing for channel codes: with a window-session adapter the code becomes a virtual key
        // there and nothing else happens.
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.sendVirtualKey(channelId);
            return;
        }
        String sessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        // In primary mode the code is first sent to the peer. Codes 1 and 2 are then kept in
        // mTempCtrlCode and not sent to mMsdpAdapter; for example, channelId 2 reaches the peer
        // and is stored, while channelId 3 reaches the peer and then mMsdpAdapter.
        if (Utils.primaryFlag) {
            mOnehopAdapter.getClientProxy().ifPresent(
                sender -> sender.sendBackVirtualKey(channelId, sessionName));
            if (channelId == 1 || channelId == 2) {
                mTempCtrlCode = channelId;
                return;
            }
        }
        // Reached for non-primary mode with any code, and for primary mode with codes other than 1
        // and 2.
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.sendVirtualKeyMessage(channelId));
    }

    /**
     * resume stream
     */
    public void resumeStream() {
        // Resuming is expressed as a default mouse-down on the MSDP adapter; the window-session
        // adapter is not involved.
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.sendDefaultMouseDown());
    }

    /**
     * set audio mute
     *
     * @param isMuted is mute or not
     */
    public void setAudioMuted(boolean isMuted) {
        // The mute flag is passed unchanged as the argument to setInputEnabled.
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.setInputEnabled(isMuted));
    }

    /**
     * pause stream
     */
    public void pauseStream() {
        // Counterpart of resumeStream: a default mouse-up on the MSDP adapter only.
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.sendDefaultMouseUp());
    }

    /**
     * query the source device info and start the asyn share screen
     */
    public void startAsynShareScreen() {
        OhLog.logInfo(TAG, "startAsynShareScreen");
        // Requests device info from the peer (empty message 32) before asking OnehopAdapter to
        // query the source; startShareScreen runs the same pair in non-primary mode.
        requestDeviceInfo();
        mOnehopAdapter.querySourceDeviceInfo();
    }

    /**
     * rebuild the device info from the given local device id
     */
    public void updateDeviceInfo(String jsonString) {
        // Only acts in primary mode with notify infos present, replacing mDeviceInfo with a new
        // record whose type is the given string and whose model is the notificationId; otherwise
        // mDeviceInfo is left as it was.
        if (Utils.primaryFlag && mSuperNotifyInfors != null) {
            mDeviceInfo = OnehopDeviceInfo.builder().build();
            mDeviceInfo.setDeviceType(jsonString);
            mDeviceInfo.setDeviceModel(mSuperNotifyInfors.notificationId);
        }
    }

    /**
     * update device info
     *
     * @param jsonString json
     */
    public void refreshDeviceInfo(String jsonString) {
        // Same first three steps as the Wi-Fi P2P success path; if parsing fails, mDeviceInfo
        // keeps its old value but the success report and the CoAuth update still run with it.
        parseDeviceInfo(jsonString);
        BigDataReportUtil.endConnectSuccessReport();
        CoAuthManagerProxy.getInstance().initDeviceInfo(mDeviceInfo);
    }

    /**
     * refresh android dv adapter
     */
    public void refreshAdapter() {
        // Refreshes only the window-session adapter; mMsdpAdapter is not touched.
        Invoker.acceptIfNotNull(mAndroidDvAdapter, androidDvAdapter -> androidDvAdapter.refreshDeviceInfo());
    }

    @OnEvent
    public void initMsdp(PcPadAssistBusinessStartRequest pcPadAssistBusinessStartRequest) {
        // Event handler for a PC-pad business start; since the device info may arrive later,
        // adapter creation is deferred to a retry loop that waits for mDeviceInfo.
        AaLog.info(TAG, "initMsdp, request: {}", pcPadAssistBusinessStartRequest);
        if (pcPadAssistBusinessStartRequest == null) {
            AaLog.info(TAG, "request is null");
            return;
        }

        // The mode may be empty for an id AssistMode does not know; the retry then still stores
        // the address but creates no adapter.
        Optional<AssistMode> modeOptional = EnumUtil.findById(AssistMode.class,
                pcPadAssistBusinessStartRequest.getMode());
        // If Retryer.create yields no retryer, nothing further happens and no adapter is created.
        Retryer.create(this, 5, 50).ifPresent(
            retryer -> startMsdpInitRetry(pcPadAssistBusinessStartRequest, modeOptional, retryer));
    }

    /**
     * update default device info.
     */
    @OnEvent
    public void queryDeviceInfo() {
        // Registers the stored share-screen callback with OnehopAdapter and then sends empty
        // message 32, the same message requestDeviceInfo sends.
        OnehopAdapter.getInstance().registerShareScreenCallback(mShareScreenCallback);
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendEmptyMessage32());
    }

    /**
     * init msdp service
     *
     * @param assistMode assistMode
     */
    @OnEvent
    public void initMsdp(AssistMode assistMode) {
        // Only one adapter field is assigned per call; the other keeps its earlier value. Unlike
        // the start-request path there is no retry, so mDeviceInfo is passed even if still null.
        if (assistMode == null) {
            AaLog.error(TAG, "mode is null");
            return;
        }

        AaLog.info(TAG, "initMsdp, assist-mode: {}", assistMode.name());
        if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
            mAndroidDvAdapter = mOnehopAdapter.initAndroidMsdp(assistMode, mDeviceInfo,
                AndroidScreenShareManager.getInstance().getWindowSessionName());
        } else {
            mMsdpAdapter = mOnehopAdapter.initMsdp(assistMode, mDeviceInfo);
        }
    }

    /**
     * send package info.
     *
     * @param info product info
     */
    public void sendPackageInfo(String info) {
        // Forwards the info string unchanged through the proxy's sendQrRandom.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendQrRandom(info));
    }

    /**
     * when display service playing start handle it. for pc-pad
     *
     * @param winSessionName sessionName
     */
    @OnEvent
    private void handleDisplayServicePlaying(String winSessionName) {
        OhLog.logInfo(TAG, "handleDisplayServicePlaying for pc pad");
        // Marks the system as in Windows cast sink mode and sends empty message 204 to the peer on
        // every call.
        HwPCManagerEx.setIsInSinkWindowsCastMode(true);
        OnehopAdapter.getInstance().getClientProxy().ifPresent(OnehopClientProxy::sendEmptyMessage204);
        // The one-time part: only while not yet projecting does the activity get
        // handleDisplaySuccess and the state move to 3 with projecting set; a second call skips
        // it.
        if (!StateManager.getInstance().isProjecting()) {
            findPcScreenActivity().ifPresent(activity -> activity.runOnUiThread(
                activity::handleDisplaySuccess));
            StateManager.getInstance().setState(3);
            StateManager.getInstance().setProjecting(true);
        }
        // Runs on every call. Both activity calls go through runOnUiThread because Android
        // requires view changes on the UI thread, and nothing happens if PcScreenActivity is not
        // open.
        findPcScreenActivity().ifPresent(activity -> activity.runOnUiThread(activity::hidePausedView));
    }

    /**
     * pc deviceInfo
     *
     * @param jsonString deviceInfo
     */
    @OnEvent
    private void handleGetDeviceInfoResponseForPcPadAssist(String jsonString) {
        try {
            // A parse error leaves mPCDeviceInfo, mDeviceInfo and the flags unchanged and sends no
            // resolution query.
            JSONObject jsonInfo = new JSONObject(jsonString);
            // optBoolean gives false for any absent key, so a missing isSupportPartialRefresh
            // turns partial refresh off in SdkEnvironment.
            Environment.ignoreFlag(
                jsonInfo.optBoolean("pcAllowScreenshot"));
            Environment.ignoreFlag(
                jsonInfo.optBoolean("isSupportPartialRefresh"));
            SdkEnvironment.getInstance().setPartialRefreshSupported(
                jsonInfo.optBoolean("isSupportPartialRefresh"));
            Environment.ignoreFlag(
                jsonInfo.optBoolean("isSupportNewSessionKey"));
            // The fields are written into the existing mPCDeviceInfo object, so the peer address
            // set earlier by handlePcWifiP2p is kept.
            mPCDeviceInfo.setDeviceName(jsonInfo.optString("localIp", ""));
            mPCDeviceInfo.setDeviceType(jsonInfo.optString("localDeviceId", ""));
            mPCDeviceInfo.setDeviceModel(jsonInfo.optString("remoteDeviceId", ""));
            // Unlike parseDeviceInfo, which stores the UTF-8 bytes of sessionKey, this path
            // converts it from hex with HexUtils.
            mPCDeviceInfo.setImageData(HexUtils.hexToBytes(jsonInfo.optString(
                "sessionKey", "")));
            // mDeviceInfo becomes an alias of mPCDeviceInfo; a later handlePcWifiP2p replaces
            // mPCDeviceInfo with a new object, and mDeviceInfo keeps pointing at this one.
            mDeviceInfo = mPCDeviceInfo;
            // Sends a resolution request to the peer and queries the source device only after
            // mDeviceInfo has been set.
            queryRemoteResolution();
        } catch (JSONException exception) {
            OhLog.logInfo(TAG, "parse error");
        }
    }

    /**
     * start activity
     *
     * @param jsonObjStr json object string
     */
    @OnEvent
    private void handleLaunchUI(String jsonObjStr) {
        try {
            // Keys read with getString or getInt are required and throw JSONException when
            // missing; the handler then only logs, but any fields already written stay written.
            JSONObject jsonInfo = new JSONObject(jsonObjStr);
            // winSessionName is read first, so a launch without it changes nothing.
            String winSessionName = jsonInfo.getString("winSessionName");
            OhLog.logInfo(TAG, "handleLaunchUI, winSessionName: " + winSessionName);
            Environment.ignoreFlag(
                jsonInfo.optBoolean("pcAllowScreenshot"));
            Environment.ignoreFlag(true);
            // Partial refresh is forced on here regardless of the JSON, unlike the device-info
            // response handler.
            SdkEnvironment.getInstance().setPartialRefreshSupported(true);
            Environment.ignoreFlag(false);
            // These assignments come before the required size and mode reads, so a message missing
            // shareScreenWidth still updates mPCDeviceInfo and mDeviceInfo but initialises no
            // adapter and starts no activity.
            mPCDeviceInfo.setDeviceName(jsonInfo.optString("localIp", ""));
            mPCDeviceInfo.setDeviceType(jsonInfo.optString("localDeviceId", ""));
            mPCDeviceInfo.setDeviceModel(jsonInfo.optString("remoteDeviceId", ""));
            mPCDeviceInfo.setImageData(HexUtils.hexToBytes(
                jsonInfo.optString("sessionKey", "")));
            mDeviceInfo = mPCDeviceInfo;
            PcShareScreenResolutionResponse request = new PcShareScreenResolutionResponse();
            request.setWidth(jsonInfo.getInt("shareScreenWidth"));
            request.setHeight(jsonInfo.getInt("shareScreenHeight"));
            request.setSidebar(jsonInfo.getInt("sideBar"));
            // Any mode value other than PC_PAD_MIRROR's id becomes PC_PAD_EXTEND; for example, the
            // mirror id gives mirror and every other integer gives extend.
            AssistMode assistMode = jsonInfo.getInt("mode")
                == AssistMode.PC_PAD_MIRROR.getId() ?
                AssistMode.PC_PAD_MIRROR :
                AssistMode.PC_PAD_EXTEND;
            // The session adapter is initialised before the launch event is posted; the returned
            // adapter is not stored, so mAndroidDvAdapter is unchanged.
            mOnehopAdapter.initAndroidMsdp(assistMode, mPCDeviceInfo,
                winSessionName);
            // Posts code 1006 with the width, height and sidebar values, and passes a lambda that
            // starts PcScreenActivity with the launch action, cmd 0, the mode and the session
            // name.
            EventBus.getInstance().post(1006, request,
                event -> {
                    Intent intent = new Intent(Environment.getContext(),
                        PcScreenActivity.class);
                    intent.setAction("ACTION_LAUNCH_UI");
                    intent.putExtra("cmd", 0);
                    intent.putExtra("mode", assistMode);
                    intent.putExtra("winSessionName", winSessionName);
                    AaActivityManager.getInstance().startIntentActivity(intent);
                });
        } catch (JSONException exception) {
            OhLog.logError(TAG, "parse error");
        }
    }

    /**
     * pc wifi p2p create
     *
     * @param ip remote ip
     */
    @OnEvent
    private void handlePcWifiP2p(String ip) {
        OhLog.logInfo(TAG, "handlePcWifiP2p receive ip");
        // A null address is ignored and the previous PC record is kept.
        if (ip == null) {
            OhLog.logError(TAG, "ip is null");
            return;
        }
        // A new object, not a reset of the old one, so mDeviceInfo still refers to any earlier
        // record until the next device-info or launch message points it here.
        mPCDeviceInfo = new OnehopDeviceInfo();
        mPCDeviceInfo.setDeviceAddress(ip);
    }

    /**
     * pc startPlay
     *
     * @param winSessionName sessionName
     */
    @OnEvent
    private void handleStartPlaySuccess(String winSessionName) {
        OhLog.logInfo(TAG, "handleStartPlaySuccess for pc pad, winSessionName: "
            + winSessionName);
        // A session whose surface is not ready yet makes the peer stop projecting it; the steps
        // after this check run either way.
        AbstractAndroidDvAdapter androidDvAdapter = mOnehopAdapter.getAndroidDvAdapter(winSessionName);
        if (androidDvAdapter != null && !androidDvAdapter.isSurfaceViewReady()) {
            OhLog.logInfo(TAG, "handleStartPlaySuccess for pc pad, surface is invalid");
            notifySurfaceInvalid(winSessionName);
        }
        // After the surface check it posts code 1024, closes the PC-pad connect report with 0,
        // asks the peer to play audio and sends a bootstrap notify with error code 0, each proxy
        // send being skipped when no proxy is present.
        EventBus.getInstance().post(1024);
        BigDataReportUtil.endPcPadConnectReport(0);
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sendPlayAudioRequest(sender));
        PcPadAssistBootstrapNotify pcPadAssistBootstrapNotify = new PcPadAssistBootstrapNotify();
        pcPadAssistBootstrapNotify.setErrorCode(0);
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendParcelable(BusinessType.ASSIST_BOOTSTRAP, pcPadAssistBootstrapNotify));
    }

    public void sendSidebarCommand(int commandId) {
        OhLog.logInfo(TAG, "on sidebar command, ctrlCode: " + commandId);
        // Command 7 with a non-empty connection name becomes a disconnect of that connection; all
        // other cases, including 7 with no connection name, send a sidebar command carrying the id
        // as its state. For example, 7 with connection "s" disconnects "s", while 3 always sends a
        // sidebar command.
        if (TextUtils.isEmpty(SdkEnvironment.getInstance().getConnectionInfo())
            || commandId != 7) {
            PcSidebarCommand pcSidebarCommand = new PcSidebarCommand();
            pcSidebarCommand.setState(commandId);
            mOnehopAdapter.getClientProxy().ifPresent(
                sender -> sender.sendSidebarCommand(pcSidebarCommand));
        } else {
            mOnehopAdapter.getClientProxy().ifPresent(
                sender -> sender.sendDisconnectToPca(SdkEnvironment.getInstance().getConnectionInfo()));
        }
    }

    public void stopDiscovery() {
        AaLog.info(TAG, "stopDiscovery");
        // Delegates to OnehopAdapter's release of the collaboration launch-mode service; nothing
        // else is cleared here.
        OnehopAdapter.getInstance().releaseCollaborationLaunchModeService();
    }

    public void setWinSessionName(String winSessionName) {
        // Only updates the local name returned by getWinSessionName; the send methods take their
        // session name elsewhere.
        mWinSessionName = winSessionName;
    }

    /**
     * update resolution.
     *
     * @param width screen width
     * @param height screen height
     */
    public void sendResolutionChange(int width, int height) {
        // The size goes to the peer with the current window-session name through the proxy's
        // sendPhoneBackState.
        String winSessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendPhoneBackState(width, height, winSessionName));
    }

    /**
     * close by user
     */
    public void closeByUser() {
        OhLog.logInfo(TAG, "closeByUser... ");
        // Tells the peer the current window session was closed by the user; local adapters are not
        // torn down here.
        String sessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendCloseByUser(sessionName));
    }

    /**
     * pause connection
     */
    public void pauseConnection() {
        // Forwards a pause as the proxy's notifyLockPhone; nothing local changes.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.notifyLockPhone());
    }

    public void setVirtualInputListener(MsdpVirtualInputListener msdpVirtualInputListener) {
        // The two null checks only log and do not return; the instanceof test alone decides, and a
        // null adapter reaches the warning branch.
        if (mMsdpAdapter == null) {
            OhLog.logInfo(TAG, "mMsdpAdapter is null");
        }
        if (msdpVirtualInputListener == null) {
            OhLog.logInfo(TAG, "listener is null");
        }
        if (mMsdpAdapter instanceof MsdpPcPadBasicModeAdapter) {
            ((MsdpPcPadBasicModeAdapter) mMsdpAdapter).setVirtualInputListener(msdpVirtualInputListener);
        } else {
            OhLog.logWarning(TAG, "mMsdpAdapter is not MsdpPcPadBasicModeAdapter instance");
        }
    }

    /**
     * stop display.
     */
    public void stopDisplay() {
        // Stops projection on the window-session adapter when present; otherwise mMsdpAdapter is
        // told its surface was destroyed.
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.stopProjection();
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.onSurfaceDestroyed());
    }

    /**
     * stop display now.
     */
    public void stopDisplayNow() {
        // Runs the same two-branch steps as stopDisplay.
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.stopProjection();
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.onSurfaceDestroyed());
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // Stored only for getRemoteDeviceInfo; it does not affect mDeviceInfo.
        mDeviceInfo2 = deviceInfo;
    }

    public void stopCheckRemoteAsynSupportConvert() {
        AaLog.info(TAG, "stopCheckRemoteAsynSupportConvert");
        // The checking flag is cleared before the SDK check is stopped, so state readers see it
        // off even if the stop call fails.
        StateManager.getInstance().setCheckingAsynConvert(false);
        mOnehopAdapter.stopCheckRemoteAsynSupport();
    }

    public boolean startCheckRemoteAsynSupportConvert() {
        AaLog.info(TAG, "startcheckRemoteAsynSupportConvert");
        // Sets the checking flag and re-registers the notify listener, which needs init() to have
        // created it, before starting the SDK check.
        StateManager.getInstance().setCheckingAsynConvert(true);
        OnehopAdapter.getInstance().setNotifyListener(mOnehopListener);
        // Whether a valid stored token exists is passed to the SDK as a flag; the SDK's result is
        // returned unchanged.
        boolean hasRemoteToken = VerifyRemoteTokenUtils.getInstance().isTokenValid(mContext);
        return mOnehopAdapter.checkRemoteAsynSupportConvert(mContext, null, hasRemoteToken);
    }

    /**
     * start projection
     */
    @OnEvent
    public void startProjection() {
        // Also an EventBus handler; starts projection on the window-session adapter, and otherwise
        // asks mMsdpAdapter to refresh its partial view.
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.startProjection();
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.refreshPartialView());
    }

    /**
     * set resolution
     *
     * @param width screen width
     * @param height screen height
     */
    public void setResolution(int width, int height) {
        // Width and height are passed as the virtual mouse cursor position on mMsdpAdapter.
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.setVirtualMouseCursorPosition(width, height));
    }

    /**
     * set winSessionName if there are two sessions
     *
     * @param winSessionName session name
     * @param surfaceView about android DV surface view
     */
    public void setSurfaceViewForPcPad(AaSurfaceView surfaceView, String winSessionName) {
        // Null or empty names are ignored; only a session whose adapter is a
        // WindowsAndroidDvAdapter gets the view, so a null lookup fails the instanceof test.
        if (TextUtils.isEmpty(winSessionName)) {
            AaLog.info(TAG, "setSurfaceViewForPcPad, winSessionName is null");
            return;
        }
        if (mOnehopAdapter.getAndroidDvAdapter(winSessionName) instanceof WindowsAndroidDvAdapter) {
            // Fetches the adapter a second time by the same name before setting the view.
            AbstractAndroidDvAdapter androidDvAdapter = mOnehopAdapter.getAndroidDvAdapter(winSessionName);
            if (androidDvAdapter != null) {
                androidDvAdapter.setSurfaceView(surfaceView);
            }
        }
    }

    /**
     * set surface view.
     *
     * @param surfaceView about msdp surface view
     */
    public void setSurfaceView(AaSurfaceView surfaceView) {
        AaLog.debug(TAG, "setSurfaceView...");
        // A null view is rejected before either adapter is touched; the window-session adapter
        // then takes precedence over mMsdpAdapter.
        if (surfaceView == null) {
            OhLog.logError(TAG, "SurfaceView is null");
            return;
        }
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.setSurfaceView(surfaceView);
            return;
        }
        // Reached only without a window-session adapter; with no MSDP adapter either, the view is
        // dropped with an error log.
        if (mMsdpAdapter == null) {
            OhLog.logError(TAG, "mMsdpAdapter is null when updateMsdpDeviceService");
            return;
        }
        mMsdpAdapter.setSurfaceView(surfaceView);
    }

    /**
     * set surface view & partial surface view.
     *
     * @param surfaceView about msdp surface view
     * @param partialRefreshView partial refresh surface view
     */
    public void setSurfaceViews(AaSurfaceView surfaceView, PartialRefreshView partialRefreshView) {
        AaLog.debug(TAG, "set surfaceView & partialRefreshView...");
        // Both views are required; this path serves only mMsdpAdapter and ignores
        // mAndroidDvAdapter.
        if (surfaceView == null || partialRefreshView == null) {
            OhLog.logError(TAG, "SurfaceView is null");
            return;
        }
        if (mMsdpAdapter == null) {
            OhLog.logError(TAG, "mMsdpAdapter is null when setSurfaceView");
            return;
        }
        mMsdpAdapter.setSurfaceViewRefresh(surfaceView, partialRefreshView);
    }

    public void switchChannelAck(int channelId) {
        AaLog.info(TAG, "switchChannelAck...");
        // Acknowledges a channel switch by sending the bare channel id to the peer.
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendBareMessage(channelId));
    }

    public boolean isMsdpActive() {
        // False without an MSDP adapter, logged as an error; otherwise true exactly when the
        // adapter reports a sink device.
        if (mMsdpAdapter == null) {
            AaLog.error(TAG, "mMsdpAdapter is null");
            return false;
        }
        return mMsdpAdapter.getSinkDevice().isPresent();
    }

    public boolean isMsdpReady() {
        // Same null handling as isMsdpActive; otherwise returns the adapter's own readiness.
        if (mMsdpAdapter == null) {
            AaLog.error(TAG, "mMsdpAdapter is null");
            return false;
        }
        return mMsdpAdapter.isReady();
    }

    /**
     * send product config
     */
    public void sendProductConfig() {
        // Sends the model and sub-model ids from ProductConfigUtils in one message; initOnehopSdk
        // reads the same pair.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendModelId(
            ProductConfigUtils.getModelId(), ProductConfigUtils.getSubModelId()));
    }

    /**
     * stop share screen.
     */
    public void stopShareScreen() {
        // Sends empty message 205; stopShareScreenNow sends the same message.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendEmptyMessage205());
    }

    public void requestAudioSwitch(int ctrlCode) {
        // Builds the request inline with the caller's control code; buildAudioSwitchRequest builds
        // the same request for the fixed play-audio code.
        AaLog.info(TAG, "Tell PC start to audioswitch. ctrlCode:{}", ctrlCode);
        PcPadAudioSwitchStartRequest pcPadAudioSwitchStartRequest = new PcPadAudioSwitchStartRequest();
        pcPadAudioSwitchStartRequest.setCtrlCode(ctrlCode);
        mOnehopAdapter.getClientProxy().ifPresent(
                sender -> sender.sendAudioSwitchStartRequest(pcPadAudioSwitchStartRequest));
    }

    /**
     * handle device info sent by the source, currently does nothing
     */
    public void handleDeviceInfo(String data) {
    }

    /**
     * request remote token
     */
    public void requestRemoteToken(String json) {
        OhLog.logInfo(TAG, "requestRemoteToken");
        // Only malformed JSON aborts; missing token or tokenType fall back to optString and optInt
        // defaults and are still sent with the current window session.
        try {
            JSONObject object = new JSONObject(json);
            String remoteToken = object.optString("token");
            int tokenType = object.optInt("tokenType");
            String sessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
            mOnehopAdapter.getClientProxy().ifPresent(
                sender -> sender.sendToken(remoteToken, tokenType, sessionName));
        } catch (JSONException exception) {
            AaLog.error(TAG, "requestRemoteTokenAuth parse tokenInfo error");
        }
    }

    /**
     * register share screen call back
     *
     * @param shareScreenCallback share screen call back
     */
    public void registerShareScreenCallback(ShareScreenCallback shareScreenCallback) {
        OhLog.logInfo(TAG, "register shareScreenCallback");
        // Only stored; OnehopAdapter sees it on the next queryDeviceInfo or startShareScreen.
        mShareScreenCallback = shareScreenCallback;
    }

    public void setOnehopParams(int modelId, int subModelId) {
        // The sub-model id is set before the model id.
        if (mOnehopAdapter == null) {
            AaLog.warn(TAG, "mOnehopAdapter is null return");
            return;
        }
        mOnehopAdapter.setSubModelId(subModelId);
        mOnehopAdapter.setModelId(modelId);
    }

    public void closeAdapterSession(String sessionName) {
        // A null name returns at once; otherwise the named session's adapter, when found, has
        // refreshDeviceInfo called on it.
        if (sessionName == null) {
            return;
        }
        AbstractAndroidDvAdapter androidDvAdapter = mOnehopAdapter.getAndroidDvAdapter(sessionName);
        if (androidDvAdapter != null) {
            androidDvAdapter.refreshDeviceInfo();
        }
    }

    public void sendAuthRequest(String packageName, int surfaceView) {
        // The package name and the integer argument go to the peer together with the current
        // window-session name.
        String sessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendPkgName(packageName, surfaceView, sessionName));
    }

    public void stopShareScreenNow() {
        // Sends empty message 205, the same as stopShareScreen.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendEmptyMessage205());
    }

    public void sendWinSessionClose(String sessionName) {
        // Sends a disconnect for the given session name, as sendSidebarCommand does for command 7.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendDisconnectToPca(sessionName));
    }

    public void initOnehopSdk(boolean isKeepBtSilent, OnehopConnectListener listener) {
        AaLog.info(TAG, "init OnehopSdk... isKeepBtSilent: {}", isKeepBtSilent);
        // Product name and version come from ProductConfigUtils' model and sub-model ids.
        String productName = ProductConfigUtils.getModelId();
        String productVersion = ProductConfigUtils.getSubModelId();
        OnehopInstanceCreateParam param = new OnehopInstanceCreateParam(isKeepBtSilent, productName, productVersion);
        // The listener is registered before createInstance so it is in place while the SDK
        // instance is created; mContext and mOnehopListener come from init().
        OnehopAdapter.getInstance().setNotifyListener(mOnehopListener);
        mOnehopAdapter.createInstance(mContext, param, listener);
    }

    public void startShareScreen() {
        OhLog.logInfo(TAG, "startShareScreen");
        // The stored callback is handed to OnehopAdapter first, then the fold status is set to
        // 102.
        OnehopAdapter.getInstance().registerShareScreenCallback(mShareScreenCallback);
        PhoneScreenWndModel.setFoldStatus(102);
        // Three cases: with a window session the screen info JSON is posted as a phone device-info
        // update; in non-primary mode device info is requested and the source queried; in primary
        // mode nothing more happens.
        if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
            postEvent(new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_DEVICE_INFO,
                    AndroidScreenShareManager.getInstance().getScreenInfoJson()));
        } else if (!Utils.primaryFlag) {
            requestDeviceInfo();
            mOnehopAdapter.querySourceDeviceInfo();
        } else {
            OhLog.logDebug(TAG, "startShareScreen,not need querySourceDeviceInfo now");
        }
    }

    /**
     * query the device info of the source
     */
    public void requestDeviceInfo() {
        // Sends empty message 32 through the proxy when one exists.
        mOnehopAdapter.getClientProxy().ifPresent(OnehopClientProxy::sendEmptyMessage32);
    }

    public boolean reConnectAsynSupportConvertCast() {
        AaLog.info(TAG, "reConnectAsynSupportConvertCast");
        // Needs init() for mContext; returns the SDK's result unchanged.
        return mOnehopAdapter.reconnectAsynSupportConvertCast(mContext);
    }

    public void switchProjection(ProjectionSwitchInfo info) {
        // A null info is logged and ignored; an empty projection type sends nothing.
        if (info == null) {
            AaLog.error(TAG, "switchProjection info is null");
            return;
        }
        // Sends code 186 with key projectionType; CommonMessage uses the same code, 186, for
        // MESSAGE_SWITCH_PROJECTION_RESPONSE.
        info.getProjectionType().ifPresent(type -> mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendAccompanyStatus(186, "projectionType", type)));
    }

    public void sendCommonMessage(String type, String message) {
        AaLog.info(TAG, "type:{}", type);
        String sessionName = AndroidScreenShareManager.getInstance().getWindowSessionName();
        // The type and message go to the peer with the current window session through the proxy's
        // sendVoiceCallState.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.sendVoiceCallState(type, message, sessionName));
    }

    public void onDestroy() {
        AaLog.info(TAG, "onDestroy...");
        // Order matters: OnehopAdapter is released first, then both display adapters are
        // destroyed, and after that the Utils counters are reset to 0; mAndroidDvAdapter is
        // already null after deinitMsdpService.
        mOnehopAdapter.release();
        deinitMsdpService();
        Utils.cachedInt = 0;
        Utils.cachedNumber = 0;
        mAndroidDvAdapter = null;
    }

    public void release() {
        // Everything onDestroy does, plus deinit of AndroidScreenShareManager.
        onDestroy();
        AndroidScreenShareManager.getInstance().deinit();
    }

    /**
     * Synchronized on the instance so two teardowns cannot destroy the same adapter twice; each
     * adapter is destroyed before its field is cleared.
     */
    public synchronized void deinitMsdpService() {
        AaLog.info(TAG, "deinitMsdpService...");
        if (mMsdpAdapter != null) {
            mMsdpAdapter.destroy();
            mMsdpAdapter = null;
        }
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.destroy();
            mAndroidDvAdapter = null;
        }
    }

    /**
     * Refreshes the window-session adapter when present, otherwise mMsdpAdapter.
     */
    public void refreshDisplay() {
        if (mAndroidDvAdapter != null) {
            mAndroidDvAdapter.refreshDeviceInfo();
            return;
        }
        Invoker.acceptIfNotNull(mMsdpAdapter, msdpAdapter -> msdpAdapter.refreshDeviceInfo());
    }

    public Optional<Bitmap> getDeviceBitmap() {
        // The icon is filled by AaOnehopListener.onBitmap for every bitmap type except 227; before
        // that, or without device info, the result is empty.
        if (mDeviceInfo != null) {
            return Optional.ofNullable(mDeviceInfo.getIcon());
        }
        return Optional.empty();
    }

    /**
     * Reached from type 52 drag data after the label parsed as DragFileInfo; synchronized so file
     * notifications are applied one at a time.
     */
    private synchronized void handleDragFilePcToPad(DragInfo dragInfo, DragFileInfo dragFileInfo) {
        int notifyFileType = dragFileInfo.getNotifyFileType();
        AaLog.debug(TAG, "handleDragFilePcToPad type:" + notifyFileType);
        // Type 0 starts a drop with label and file count, 1 forwards the clip data, 2 ends the
        // drag, 3 cancels with the label; any other type only logs.
        switch (notifyFileType) {
            case 0:
                String label = dragFileInfo.getLabel();
                int fileNum = dragFileInfo.getFileCount();
                BasicModeDragDropManager.getInstance().startDragAndDropFile(
                        label, fileNum);
                break;
            case 1:
                ClipData clipData = dragInfo.getClipData();
                // Type 1 needs the clip data from the original drag callback; without it nothing
                // is forwarded.
                if (clipData == null) {
                    AaLog.error(TAG, "NOTIFY_FILE_DROP ClipData is null, return!");
                    return;
                }
                BasicModeDragDropManager.getInstance().sendDragClipData(clipData);
                break;
            case 2:
                BasicModeDragDropManager.getInstance().notifyDragEnded();
                break;
            case 3:
                String cancelInfo = dragFileInfo.getLabel();
                BasicModeDragDropManager.getInstance().cancelDragDropToApp(cancelInfo);
                break;
            default:
                AaLog.warn(TAG, "processDragFileNotify invalid type : {}", notifyFileType);
                break;
        }
    }

    private String parseFailReason(String jsonString) {
        // Returns an empty string for null input, malformed JSON or a missing failReason key,
        // since getString throws and the initial value is kept.
        String failReason = "";
        if (jsonString == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            failReason = jsonObject.getString("failReason");
        } catch (JSONException exception) {
            AaLog.error(TAG, "devName json parse error");
        }
        return failReason;
    }

    /**
     * Called for MESSAGE_AUTH_TOKEN_RESPONSE; the payload goes to the activity-level UiMessage
     * constant unchanged.
     */
    private void sendAuthTokenResponse(String failReason) {
        postEvent(
            new AaEvent(
                UiEventHandler.wrap(
                    com.hihonor.associateassistant.activity.UiMessage.MSG_AUTH_TOKEN_RESPONSE),
                failReason));
    }

    private void sendScreenOnHold(String status) {
        // The OSD setting picks which UiMessage class supplies the screen-on-hold constant: the
        // windows one without OSD, the activity one with it.
        if (!AssociateAssistantApplication.isSupportOsd) {
            postEvent(
                new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SCREEN_ON_HOLD), status));
        } else {
            postEvent(new AaEvent(
                UiEventHandler.wrap(
                    com.hihonor.associateassistant.activity.UiMessage.MESSAGE_SCREEN_ON_HOLD), status));
        }
    }

    /**
     * Passes the full-screen status string unchanged to the activity-level UI message.
     */
    private void sendFullScreenStatus(String fullScreenStatus) {
        postEvent(new AaEvent(
            UiEventHandler.wrap(
                com.hihonor.associateassistant.activity.UiMessage.MESSAGE_FULL_SCRENN_STATUS_CHANGE),
            fullScreenStatus));
    }

    /**
     * Used by message type 11 in handleReceivedMessage; the event carries no data.
     */
    private void notifySurfaceViewVisible() {
        postEvent(
            new AaEvent(UiEventHandler.wrap(
                UiMessage.MESSAGE_SURFACE_VIEW_VISIBLE)));
    }

    private static Optional<PcScreenActivity> findPcScreenActivity() {
        // Finds the activity by simple name; the instanceof check also covers the orElse(null)
        // case.
        Activity activity = AaActivityManager.getInstance()
            .findActivityBySimpleName(PcScreenActivity.class.getSimpleName()).orElse(null);
        if (activity instanceof PcScreenActivity) {
            return Optional.of((PcScreenActivity) activity);
        } else {
            return Optional.empty();
        }
    }

    private void disconnectPcOnClick() {
        // Only acts when a PC is connected or the system is in basic mode; otherwise the click is
        // ignored.
        if (StateManager.getInstance().isPcConnected() || HwPCManagerEx.isInBasicMode()) {
            AaLog.debug(TAG, "Receive iconnect connect button clicked, disconnect pc");
            // Posts code 100001 with 7 and passes a callback that posts 1031.
            EventBus.getInstance().post(100001, 7, event -> {
                EventBus.getInstance().post(1031);
            });
        }
    }

    /**
     * Handles SDK flag codes from onMsgFlag; several paths send the peer a reply only outside
     * PC_PAD_BASIC mode.
     */
    private void handleReceivedMessage(int type, String message) {
        AaLog.info(TAG, "onReceiveMessage, type:{}, message:{}", type, message);
        switch (type) {
            case 6:
                postEvent(new AaEvent(
                    UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_FLOAT_WINDOW)));
                break;
            case 7:
                postEvent(new AaEvent(
                    UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
                // Type 7 sends empty message 31 to the peer unless the current mode is
                // PC_PAD_BASIC, then closes the display-failed report.
                if (SdkEnvironment.getInstance().getCurrentMode() != AssistMode.PC_PAD_BASIC) {
                    mOnehopAdapter.getClientProxy().ifPresent(
                            OnehopClientProxy::sendEmptyMessage31);
                }
                BigDataReportUtil.endDisplayFailedReport();
                break;
            case 8:
                // Type 8 sends its message as state (outside basic mode) and then shares type 9's
                // exit event; type 9 only posts the exit event.
                if (SdkEnvironment.getInstance().getCurrentMode() != AssistMode.PC_PAD_BASIC) {
                    mOnehopAdapter.getClientProxy().ifPresent(
                            sender -> sender.sendState(message));
                }
                // falls through
            case 9:
                postEvent(new AaEvent(
                    UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
                break;
            case 10:
                // Type 10 replies with the state outside basic mode and always raises the
                // MSDP-disconnected exception event with the message.
                if (SdkEnvironment.getInstance().getCurrentMode() != AssistMode.PC_PAD_BASIC) {
                    mOnehopAdapter.getClientProxy().ifPresent(
                            sender -> sender.sendState(message));
                }
                postEvent(new AaEvent(
                        ExceptionEventHandler.TriggerEventType.MSG_FLAG_MSDP_DISCONNECTED,
                        message));
                break;
            case 11:
                notifySurfaceViewVisible();
                break;
            case 12:
                postEvent(new AaEvent(UiEventHandler.wrap(UiMessage.SHOW_NETWORK_POOR_STATE_VIEW)));
                break;
            // Type 13 here is a projection-success event for CoAuth, unrelated to the type 13 case
            // in handleConnectMessage.
            case 13:
                postEvent(new AaEvent(
                    CoAuthEventHandler.TriggerEventType.MSG_FLAG_PROJECTION_SUCCEED,
                    message));
                break;
            default:
                break;
        }
    }

    /**
     * One DragInfo is built for every type, including ignored ones; five types map straight to
     * drag-drop events, 52 is parsed as file info, and any other type is dropped.
     */
    private void handleDragDropData(int type, String label, Uri uri, Bitmap bitmap, ClipData clipData) {
        AaLog.info(TAG, " onehopsdk handleDragDropData msgType: " + type);
        DragInfo data = new DragInfo(label, uri, bitmap, clipData);
        switch (type) {
            case 181:
                sendDragDropEvent(
                    DragDropEventHandler.TriggerEventType.GENERATE_DROPPABLE_EVENT,
                    data);
                break;
            case 174:
                sendDragDropEvent(
                    DragDropEventHandler.TriggerEventType.RECEIVE_DRAG_DROP_FILE,
                    data);
                break;
            case 178:
                sendDragDropEvent(
                    DragDropEventHandler.TriggerEventType.CLEAR_WINDSTATE,
                    data);
                break;
            case 177:
                sendDragDropEvent(
                    DragDropEventHandler.TriggerEventType.CANCEL_DRAG_DROP_TO_APP,
                    data);
                break;
            case 179:
                sendDragDropEvent(
                    DragDropEventHandler.TriggerEventType.RECIEVE_FILE_SINGLE_SUCCESS,
                    data);
                break;
            case 52:
                handleDragDropFileData(data);
                break;
            default:
                break;
        }
    }

    private void handleConnectMessage(int type, String message) {
        // Routes connection messages from onStringMessage; unknown types are ignored.
        switch (type) {
            case 1:
                AaLog.info(TAG, "receive connect processing message");
                postEvent(
                    new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_BEGIN,
                        null));
                break;
            case 2:
                AaLog.info(TAG, "receive wifi p2p connect success message");
                handleWifiP2pConnectSuccess(message);
                break;
            case 3:
                AaLog.info(TAG, "receive connect fail message");
                handleConnectFail(message);
                break;
            case 13:
                AaLog.info(TAG, "receive wifi disabled message");
                // Wi-Fi turning off reports a Wi-Fi disconnect and a phone-pad connect failure,
                // exits the UI and posts 1032.
                BigDataReportUtil.reportDisconnect(
                    DisconnectReportEntry.DisconnectCauseEnum.WIFI_DISCONNECT);
                BigDataReportUtil.reportPhonePadConnectFailure(102000109);
                postEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
                EventBus.getInstance().post(1032);
                break;
            case 9:
                AaLog.info(TAG, "wait for user confirm.");
                postEvent(
                    new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_USER_CONFIRM,
                        message));
                break;
            case 207:
                // Type 207 disconnects the PC only when connected or in basic mode, via
                // disconnectPcOnClick.
                disconnectPcOnClick();
                break;
            case 206:
                EventBus.getInstance().post(1060);
                break;
            case 195:
                EventBus.getInstance().post(1048);
                break;
            case 190:
                EventBus.getInstance().post(1044);
                break;
            case 184:
                // Type 184 carries a numeric reason string; see handleDisconnectReason.
                handleDisconnectReason(message);
                break;
            default:
                break;
        }
    }

    private void handleConnectFail(String message) {
        // The fail event is posted for every failure; only the DFT error report is filtered.
        String failReason = parseFailReason(message);
        postEvent(
            new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_CONNECT_FAIL, failReason));
        if (shouldReportConnectFail(failReason)) {
            reportConnectFailInfo(failReason);
        }
    }

    private boolean shouldReportConnectFail(String failReason) {
        // User cancellation and the 4G P2P-unsupported codes are not reported; any other code
        // parsed from the reason is.
        ConnectFailInfo codeInfo = ConnectFailInfo.parse(failReason);
        switch (codeInfo) {
            case ERRORCODE_USER_CANCLE_CONN:
            case ERRORCODE_WIFI_P2P_UNSUPPORT_4G:
                return false;
            default:
                break;
        }
        return true;
    }

    private void reportConnectFailInfo(String failReason) {
        AaLog.info(TAG, "reportConnectFailInfo : {}", failReason);
        // Reports the code parsed from the reason under error id 907701001.
        DftReporter.reportErrorCode(907701001, ConnectFailInfo.parse(failReason).getCode());
    }

    private void handleWifiP2pConnectSuccess(String remoteDeviceInfo) {
        // Parses the remote info into mDeviceInfo, closes the connect-success report and gives
        // CoAuth the device info before any UI event is posted.
        parseDeviceInfo(remoteDeviceInfo);
        BigDataReportUtil.endConnectSuccessReport();
        CoAuthManagerProxy.getInstance().initDeviceInfo(mDeviceInfo);
        // Reads mSuperNotifyInfors.needSelect only when the primary flag is set, because the &&
        // stops early otherwise.
        boolean asynWinPcEnable = Utils.primaryFlag && mSuperNotifyInfors.needSelect == 1;
        // Example: primary mode with needSelect 1 shows the asyn auth view; any other combination
        // posts the phone collaboration init command instead.
        if (asynWinPcEnable) {
            AaLog.info(TAG, "handleMsgWifiP2pConnSuccess : {}",
                    mSuperNotifyInfors.needSelect);
            postEvent(new AaEvent(
                    UiEventHandler.wrap(
                            UiMessage.MESSAGE_ASYN_AUTH_VIEW),
                    Boolean.toString(true)));
        } else {
            postEvent(
                    new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_INIT_COLLABORATION_PHONE));
        }
        // Both success events are posted in either branch, after the branch's own event.
        postEvent(
                new AaEvent(
                        ConnectEventHandler.TriggerEventType.MSG_FLAG_WIFIP2P_CONNECT_SUCCESS,
                        remoteDeviceInfo));
        postEvent(
                new AaEvent(
                        UiEventHandler.wrap(UiMessage.MESSAGE_WIFIP2P_CONNECT_SUCCESS)));
    }

    private void handleDisconnectReason(String message) {
        // WIFI_AP_STATE_DISABLED should not exit
        int reason = 0;
        // A non-numeric message leaves reason at 0, which counts as a disconnect; for example, "1"
        // keeps the connection while "5" or "x" posts 1034.
        try {
            reason = Integer.parseInt(message);
        } catch (NumberFormatException exception) {
            OhLog.logDebug(TAG, "get disconnect reason :" + message);
        }
        if (reason != 1) {
            EventBus.getInstance().post(1034);
            // In PC-pad mode the disconnect is also reported as a Wi-Fi cause.
            if (SdkEnvironment.getInstance().isPcPadMode()) {
                BigDataReportUtil.endPcPadDisconnectReport(
                    PcPadDisconnectReportEntry.DisconnectCauseEnum.WIFI_DISCONNECT);
            }
        } else {
            AaLog.info(TAG, "receive WIFI_AP_STATE_DISABLED, should not to disconnect.");
        }
    }

    private void handleDragDropFileData(DragInfo dragInfo) {
        // The drag label carries JSON; if it does not parse, the Optional is empty and the drag is
        // dropped.
        Optional<DragFileInfo> response = JsonUtils.fromJson(dragInfo.getLabel(),
                DragFileInfo.class);
        response.ifPresent(fileInfo -> dispatchDragFileInfo(dragInfo, fileInfo));
    }

    private void sendDragDropEvent(MessageType type, DragInfo data) {
        // Drag events go out as AaShareScreenEvent so the DragInfo rides along with the message
        // type.
        AaShareScreenEvent event = new AaShareScreenEvent(type);
        event.setDragInfo(data);
        postEvent(event);
    }

    private void dispatchDragFileInfo(DragInfo dragInfo, DragFileInfo fileInfo) {
        // Single hop to the synchronized PC-to-pad handler.
        handleDragFilePcToPad(dragInfo, fileInfo);
    }

    private boolean isPhoneModeActive() {
        // True when the state is 4 or Utils reports either flag set, and in both cases only while
        // Utils.cachedNumber is 0; MSG_FLAG_GAIN_FOCUS drops its event when this holds.
        return (StateManager.getInstance().getState() == 4 || Utils.isEitherFlagSet())
                && Utils.cachedNumber == 0;
    }

    private void queryRemoteResolution() {
        OhLog.logInfo(TAG, "queryRemoteDeviceResolution");
        // Sends an empty resolution request and then queries the source device; the proxy send is
        // skipped without a proxy but the query still runs.
        PcShareScreenResolutionRequest request = new PcShareScreenResolutionRequest();
        mOnehopAdapter.getClientProxy().ifPresent(
            sender -> sender.sendScreenResolutionRequest(request));
        mOnehopAdapter.querySourceDeviceInfo();
    }

    private void sendPlayAudioRequest(OnehopClientProxy sender) {
        // Asks the peer to play audio by sending the PLAY_AUDIO_REQUEST id as the control code.
        sender.sendAudioSwitchStartRequest(
            buildAudioSwitchRequest(PcMediaSwitchState.PLAY_AUDIO_REQUEST.getId()));
    }

    private PcPadAudioSwitchStartRequest buildAudioSwitchRequest(int ctrlCode) {
        PcPadAudioSwitchStartRequest pcPadAudioSwitchStartRequest = new PcPadAudioSwitchStartRequest();
        pcPadAudioSwitchStartRequest.setCtrlCode(ctrlCode);
        OhLog.logInfo(TAG, "Going to send audioswitch request to the other side.");
        return pcPadAudioSwitchStartRequest;
    }

    private boolean isDeviceInfoMissing(Object object) {
        // The retry condition ignores its argument and tests only whether mDeviceInfo is still
        // null.
        return mDeviceInfo == null;
    }

    private void logMissingDeviceInfo() {
        // Logs on each retry attempt while device info is still missing.
        if (mDeviceInfo == null) {
            AaLog.error(TAG, "initMsdp, DeviceInfo is null, retry");
        }
    }

    /**
     * Wires the retryer: each attempt logs, the condition checks mDeviceInfo, and the callbacks
     * either build the adapter or exit.
     */
    private void startMsdpInitRetry(
            PcPadAssistBusinessStartRequest pcPadAssistBusinessStartRequest,
            Optional<AssistMode> modeOptional,
            Retryer retryer) {
        retryer.setRetryable(() -> logMissingDeviceInfo());
        retryer.setCondition(obj -> isDeviceInfoMissing(obj));
        retryer.start(new RetryCallback() {
            @Override
            public void onSuccess() {
                AaLog.info(TAG,
                        "initMsdp, ready to init");
                // Relies on the condition having seen mDeviceInfo non-null; the request payload
                // becomes the device address before the adapter is created.
                mDeviceInfo.setDeviceAddress(pcPadAssistBusinessStartRequest.getPayload());
                modeOptional.ifPresent(
                        mode -> createAdapter(modeOptional, mode));
            }

            private void createAdapter(Optional<AssistMode> modeOptional, AssistMode mode) {
                // Same choice as initMsdp(AssistMode): a window session gets the Android adapter,
                // otherwise the MSDP adapter is created.
                if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
                    mAndroidDvAdapter = mOnehopAdapter.initAndroidMsdp(
                            modeOptional.get(), mDeviceInfo,
                            AndroidScreenShareManager.getInstance().getWindowSessionName());
                } else {
                    mMsdpAdapter = mOnehopAdapter.initMsdp(
                            modeOptional.get(), mDeviceInfo);
                }
            }

            @Override
            public void onFailure() {
                // Giving up posts 1043 rather than creating an adapter, so the rest of the flow
                // never sees a half-initialised one.
                AaLog.error(TAG, "initMsdp, retry failed, exit AA");
                // this event will cause the page to exit.
                EventBus.getInstance().post(1043);
            }
        });
    }

    private void parseDeviceInfo(String jsonString) {
        try {
            // Any parse failure leaves the previous mDeviceInfo in place.
            JSONObject remoteJsonInfo = new JSONObject(jsonString);
            OnehopDeviceInfo.Builder remoteInfoBuilder = OnehopDeviceInfo.builder();
            // Fields read with optString fall back to the library default when absent, while
            // localDeviceName and isConnectedByMagicLink are required; either one missing throws
            // before build, so mDeviceInfo is unchanged.
            remoteInfoBuilder.deviceName(remoteJsonInfo.optString("localIp"));
            remoteInfoBuilder.deviceAddress(remoteJsonInfo.optString("remoteIp"));
            remoteInfoBuilder.deviceType(remoteJsonInfo.optString("localDeviceId"));
            remoteInfoBuilder.deviceModel(remoteJsonInfo.optString("remoteDeviceId"));
            // The session key is stored as the UTF-8 bytes of the string, not hex-decoded as on
            // the PC-pad paths.
            remoteInfoBuilder
                    .imageData(remoteJsonInfo.optString("sessionKey").getBytes("UTF-8"));
            remoteInfoBuilder.deviceCode(remoteJsonInfo.getString("localDeviceName"));
            remoteInfoBuilder.enabled(remoteJsonInfo.getBoolean("isConnectedByMagicLink"));
            mDeviceInfo = remoteInfoBuilder.build();
            remoteJsonInfo.optInt("businessState");
            AaLog.info(TAG, "get OnehopDeviceInfo...");
        } catch (JSONException jsonException) {
            AaLog.error(TAG, "json parse error");
        } catch (UnsupportedEncodingException ignored) {
            AaLog.error(TAG, "string to bytes error UnsupportedEncodingException");
        }
    }

    private void postEvent(AaEvent event) {
        // Retries the lookup on every post while it is null; if EventBusManager still returns
        // null, the event is dropped and only logged.
        if (mEventBusUtil == null) {
            AaLog.debug(TAG, "mEventBusUtil is null");
            mEventBusUtil = EventBusManager.getInstance().getEventBusUtil();
        }
        if (mEventBusUtil != null) {
            mEventBusUtil.sendEvent(event);
        } else {
            AaLog.error(TAG,
                    "sendMessage to mEventBusHandler: obtainMessage get null");
        }
    }

    /**
     * The SDK notify listener; as an inner class it reads and writes the outer adapter's fields
     * directly.
     */
    private class AaOnehopListener implements OnehopNotifyListener {
        @Override
        public void onBitmap(int type, Bitmap bitmap) {
            // Bitmap type 227 is forwarded as a wallpaper event; any other bitmap becomes the
            // device icon, and is dropped if mDeviceInfo is still null.
            if (type == 227) {
                getInstance().postEvent(
                    new AaEvent(UiEventHandler.wrap(
                        com.hihonor.associateassistant.activity.UiMessage.MESSAGE_ASYN_HANDLE_WALL_PAPER),
                        bitmap));
            } else if (mDeviceInfo != null) {
                mDeviceInfo.setIcon(bitmap);
            }
        }

        @Override
        public void onByteData(String winSessionName, int type, int code, byte[] message) {
            // Raw byte events only reach the window-session adapter; without it they are dropped.
            if (mAndroidDvAdapter != null) {
                mAndroidDvAdapter.onRemoteEvent(winSessionName, type, code, message);
            }
        }

        @Override
        public void onMessage(int type, String json) {
            AaLog.info(TAG, "onReceiveCommonInfo, type:{}", type);
            // Looks the type up among the CommonMessage constants and runs its process method; a
            // type with no constant does nothing.
            MessageTypeUtil.findByType(CommonMessage.values(), type)
                .ifPresent(commonMessage -> commonMessage.process(json));
        }

        @Override
        public void onStringMessage(int messageType, String message) {
            // String messages are connection events, handled by handleConnectMessage.
            handleConnectMessage(messageType, message);
        }

        @Override
        public void onRefreshView() {
            // The refreshed flag is set for every call, but display playback is only triggered in
            // state 106.
            StateManager.getInstance().setRefreshed(true);
            if (StateManager.getInstance().getState() == 106) {
                // Here mMsdpAdapter is preferred over mAndroidDvAdapter, the reverse of the
                // forwarding methods above.
                if (mMsdpAdapter != null) {
                    AaLog.info(TAG, "onRefreshView");
                    mMsdpAdapter.handleDisplayServicePlaying();
                } else if (mAndroidDvAdapter != null) {
                    mAndroidDvAdapter.handleDisplayPlaying();
                }
            }
        }

        @Override
        public void onDragData(int type, String label, Uri uri, Bitmap bitmap, ClipData clipData) {
            handleDragDropData(type, label, uri, bitmap, clipData);
        }

        @Override
        public void onMsgFlag(int code, String message) {
            // Numeric flag codes go to handleReceivedMessage.
            handleReceivedMessage(code, message);
        }
    }

    /**
     * Maps each incoming common-message code to its handling; since nested enums are implicitly
     * static, each constant reaches the adapter through getInstance().
     */
    private enum CommonMessage implements MessageType, EventProcess {

        MESSAGE_UNKNOWN(-1) {
            @Override
            public void process(String json) {
                // Code -1 only logs.
                AaLog.error(TAG, "receive MESSAGE_UNKNOWN!");
            }
        }, MESSAGE_DISCONNECT_DONE(4) {
            @Override
            public void process(String json) {
                // In PC-pad mode a channel disconnect is reported; otherwise a Bluetooth
                // disconnect and failure code are reported only when the user did not disconnect.
                if (SdkEnvironment.getInstance().isPcPadMode()) {
                    BigDataReportUtil.endPcPadDisconnectReport(
                        PcPadDisconnectReportEntry.DisconnectCauseEnum.CHANNEL_DISCONNECT);
                } else if (!StateManager.getInstance().isDisconnectedByUser()) {
                    BigDataReportUtil.reportDisconnect(
                        DisconnectReportEntry.DisconnectCauseEnum.BLUETOOTH_DISCONNECT);
                    BigDataReportUtil.reportPhonePadConnectFailure(102000110);
                }
                // A non-empty payload sets the disconnect flag with Boolean.valueOf, so only
                // "true" in any case gives true and every other text gives false; an empty payload
                // leaves the flag unchanged.
                if (!TextUtils.isEmpty(json)) {
                    StateManager.getInstance().setDisconnectFlag(
                        Boolean.valueOf(json));
                }
                getInstance().postEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
            }
        }, MESSAGE_DISCONNECT_FROM_SOURCE_NOTIFICATION(6) {
            @Override
            public void process(String json) {
                // Reports the exit and tells the UI the phone disconnected.
                BigDataReportUtil.reportDisconnect(DisconnectReportEntry.DisconnectCauseEnum.ONEHOP_EXIT);
                getInstance().postEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_DISCONNECTED_BY_PHONE)));
            }
        }, MESSAGE_CAMERA_CHANGE_NOTIFICATION(14) {
            @Override
            public void process(String json) {
                // The camera payload is forwarded unchanged to the opposite-device handler.
                AaLog.debug(TAG, "receive MESSAGE_CAMERA_CHANGE");
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MESSAGE_CAMERA_STATE_CHANGE, json));
            }
        }, MESSAGE_UPDATE_DEVICE_INFO(7) {
            @Override
            public void process(String data) {
                // The device-info payload is forwarded unchanged; startShareScreen posts the same
                // event type locally.
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_DEVICE_INFO, data));
            }
        }, MESSAGE_SEND_SCREEN_STATUS_TO_SINK(11) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_SCREEN_STATUS, data));
            }
        }, MSG_FLAG_SWITCH_CHANNEL(15) {
            @Override
            public void process(String data) {
                // The switch-channel warning payload is forwarded unchanged.
                getInstance().postEvent(
                    new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_SWITCH_CHANNEL_WARNING, data));
            }
        }, MESSAGE_VIDEO_CHANGE_NOTIFICATION(20) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_VIDEO_STATUS, data));
            }
        }, MESSAGE_VOIP_STATE(200) {
            @Override
            public void process(String data) {
                // VoIP state payloads go to the phone-call handler unchanged.
                AaLog.debug(TAG, "receive MESSAGE_VOIP_STATE from source");
                getInstance().postEvent(
                    new AaEvent(PhoneCallStateEventHandler.TriggerEventType.MSG_FLAG_VOIP_STATE_CHANGE, data));
            }
        }, MSG_SEND_PRECISE_CALL_STATE(24) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(PhoneCallStateEventHandler.TriggerEventType.MSG_FLAG_PRECISE_CALL_STATE, data));
            }
        }, MESSAGE_PHONE_CALL_INFO(30) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(PhoneCallStateEventHandler.TriggerEventType.MSG_FLAG_UPDATE_PHONE_CALL_STATE, data));
            }
        }, MESSAGE_DISTRIBUTE_FILE_SUCCESS(182) {
            @Override
            public void process(String data) {
                // Posts the success UI message with null data; the payload is not used.
                AaLog.debug(TAG, "receive MESSAGE_DISTRIBUTE_FILE_SUCCESS");
                getInstance().postEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_DISTRIBUTE_FILE_SUCCESS), null));
            }
        }, MESSAGE_VIRTUAL_DISPLAY_STATUS(187) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MESSAGE_VIRTUAL_DISPLAY_STATUS");
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MESSAGE_VIRTUAL_DISPLAY_STACK_STATUS, data));
            }
        }, MESSAGE_SWITCH_PROJECTION_RESPONSE(186) {
            @Override
            public void process(String data) {
                // Reply to the 186 message sent by switchProjection; the payload is forwarded
                // unchanged.
                AaLog.debug(TAG, "receive MESSAGE_SWITCH_PROJECTION_RESPONSE");
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MESSAGE_SWITCH_PROJECTION_RESPONSE, data));
            }
        }, MSG_FLAG_SWITCH_CHANNEL_RESPONSE(18) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_SWITCH_CHANNEL_RESPONSE, data));

            }
        }, MESSAGE_MSDP_COMMON_CMD(500) {
            @Override
            public void process(String data) {
                try {
                    // Malformed JSON is rethrown as a RuntimeException, and a missing msgType
                    // reads as 0, which falls to the default case.
                    JSONObject jsonObject = new JSONObject(data);
                    int cmdType = jsonObject.optInt("msgType", 0);
                    AaLog.info(TAG, "MESSAGE_MSDP_COMMON_CMD, result = " + cmdType);
                    switch (cmdType) {
                        // msgType 1 marks the view refreshed and starts display playback on the
                        // window-session adapter.
                        case 1:
                            StateManager.getInstance().setRefreshed(true);
                            Invoker.acceptIfNotNull(getInstance().mAndroidDvAdapter,
                                adapter -> adapter.handleDisplayPlaying());
                            break;
                        case 2:
                            // msgType 2 refreshes device info only when the window-session
                            // adapter's surface is ready.
                            if (getInstance().mAndroidDvAdapter != null
                                    && getInstance().mAndroidDvAdapter.isSurfaceViewReady()) {
                                getInstance().mAndroidDvAdapter.refreshDeviceInfo();
                            }
                            break;
                        case 3:
                            // msgType 3 passes the deviceInfo string to handleDeviceInfo and then
                            // to the UI as a refresh event.
                            String deviceInfoStr = jsonObject.optString("deviceInfo");
                            getInstance().handleDeviceInfo(deviceInfoStr);
                            getInstance().postEvent(
                                    new AaEvent(
                                            UiEventHandler.wrap(
                                                    com.hihonor.associateassistant.activity.UiMessage.MESSAGE_REFRESH_DEVICE_INFO),
                                            deviceInfoStr));
                            break;
                        case 4:
                            // msgType 4 applies only to an AndroidAndroidDvdapter: projection is
                            // marked succeeded, and an unready surface makes stopDisplay run.
                            AbstractAndroidDvAdapter androidDvAdapter = getInstance().mAndroidDvAdapter;
                            if (androidDvAdapter instanceof AndroidAndroidDvdapter) {
                                AndroidAndroidDvdapter msdpAdapter = (AndroidAndroidDvdapter) androidDvAdapter;
                                msdpAdapter.setProjectionSucceed(true);
                                if (!msdpAdapter.isSurfaceViewReady()) {
                                    OhLog.logInfo(TAG, "phone pad, surface is invalid");
                                    getInstance().stopDisplay();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        }, MESSAGE_SET_COAUTH_BACKGROUND(26) {
            @Override
            public void process(String json) {
                // Posts the CoAuth background UI message with no data.
                getInstance().postEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SET_COAUTH_BACKGROUND)));
            }
        }, MESSAGE_NOTIFY_COAUTH_INFO(25) {
            @Override
            public void process(String json) {
                // The CoAuth setting payload is forwarded unchanged.
                getInstance().postEvent(new AaEvent(CoAuthEventHandler.TriggerEventType.MSG_FLAG_AUTH_SETTING, json));
            }
        }, MESSAGE_EXTEND_SUPPORT_STATUS_UPDATE(192) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MESSAGE_EXTEND_SUPPORT_STATUS_UPDATE");
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MESSAGE_EXTEND_SUPPORT_STATUS_UPDATE, data));
            }
        }, MESSAGE_APP_SWITCH_STATUS_UPDATE(198) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MESSAGE_APP_SWITCH_STATUS_UPDATE");
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MESSAGE_APP_SWITCH_STATUS_UPDATE, data));
            }
        }, MESSAGE_FULL_SCREEN_STATE(189) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MESSAGE_FULL_SCREEN_STATE,result = " + data);
                // Forwards the status through sendFullScreenStatus.
                getInstance().sendFullScreenStatus(data);
            }
        }, MESSAGE_AUTH_TOKEN_RESPONSE(246) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "receive MESSAGE_AUTH_TOKEN_RESPONSE, result = " + data);
                // The token result becomes the UI event data via sendAuthTokenResponse.
                getInstance().sendAuthTokenResponse(data);
            }
        }, RECEIVE_NOTIFICATION_FROM_REMOTE(8) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive notification from source");
                // Notification payloads from the source go to the notification handler unchanged.
                getInstance().postEvent(new AaEvent(
                    NotificationEventHandler.TriggerEventType.RECEIVE_NOTIFICATION_FROM_SOURCE, data));
            }
        }, MESSAGE_FLAG_TELEPHONE_VOICE_SWITCH(21) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(AbilityEventHandler.TriggerEventType.MSG_FLAG_SUPPORT_SWITCH_PHONE_DEVICE, data));
            }
        }, MSG_FLAG_SUPPORT_CAPACITY_NEGOTIATION(23) {
            @Override
            public void process(String jsonString) {
                // Hands the payload to handleCapacityNegotiation, which posts one event per known
                // ability plus the OSD result.
                getInstance().handleCapacityNegotiation(jsonString);
            }
        }, MSG_FLAG_MEDIA_DEVICE_UPLOAD(172) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MSG_FLAG_VOICE_DEVICE_SWITCH");
                getInstance().postEvent(
                    new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MSG_FLAG_UPDATE_VOICE_SWITCH, data));
            }
        }, MESSAGE_NOTICE_SINK_CHANNEL_2_4G(173) {
            @Override
            public void process(String deviceCode) {
                AaLog.debug(TAG, "receive MESSAGE_NOTICE_SINK_CHANNEL_2_4G");
                // The payload is ignored; the UI gets a fixed localised reason string.
                getInstance().postEvent(
                        new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_WIFI_CHANNE_INVALID),
                                Environment.getContext().getString(
                                        R.string.cannot_use_reason_summury_disconnect)));
            }
        }, MSDP_DISCONNECT_FROM_SOURCE(196) {
            @Override
            public void process(String deviceCode) {
                AaLog.debug(TAG, "receive MSDP_DISCONNECT_FROM_SOURCE");
                // Raises the same MSDP-disconnected exception event as message flag 10, with the
                // payload as data.
                getInstance().postEvent(
                        new AaEvent(ExceptionEventHandler.TriggerEventType.MSG_FLAG_MSDP_DISCONNECTED,
                                deviceCode));
            }
        }, MSG_FLAG_WIFI_P2P_RECOVERY_FAIL(17) {
            @Override
            public void process(String data) {
                // Reports the P2P recovery-failure code under error id 907701001, then exits the
                // UI.
                DftReporter.reportErrorCode(
                    907701001,
                    ConnectFailInfo.ERRORCODE_WIFI_P2P_RECOVERY_FAIL.getCode());
                getInstance().postEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
            }
        }, MSG_FLAG_GAIN_FOCUS(117) {
            @Override
            public void process(String data) {
                // Focus gain is dropped while isPhoneModeActive holds, and only logged.
                if (getInstance().isPhoneModeActive()) {
                    AaLog.warn(TAG, "asyn app package name is not"
                        + " same current app package name");
                    return;
                }
                getInstance().postEvent(
                    new AaEvent(
                        UiEventHandler.wrap(UiMessage.MESSAGE_GAIN_FOCUS), data));
            }
        }, MSG_FLAG_UPDATE_ANCHOR(118) {
            @Override
            public void process(String data) {
                // The anchor payload is forwarded to the UI unchanged.
                getInstance().postEvent(
                    new AaEvent(
                        UiEventHandler.wrap(UiMessage.MESSAGE_UPDATE_ANCHOR), data));

            }
        }, MSG_FLAG_LOSE_FOCUS(119) {
            @Override
            public void process(String data) {
                getInstance().postEvent(
                    new AaEvent(
                        UiEventHandler.wrap(UiMessage.MESSAGE_LOSE_FOCUS)));
            }
        }, MSG_OPEN_SESSION_RES(215) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "MSG_OPEN_SESSION_RES");
                // A session-open result drives the asyn auth view, the same view the Wi-Fi P2P
                // success path shows when needSelect is 1.
                getInstance().postEvent(
                        new AaEvent(
                                UiEventHandler.wrap(
                                        UiMessage.MESSAGE_ASYN_AUTH_VIEW), data));
            }
        }, MSG_ASYN_CONNECT_FAIL(216) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "MSG_OPEN_SESSION_RES");
                getInstance().postEvent(
                        new AaEvent(
                                UiEventHandler.wrap(
                                        UiMessage.MSG_ASYN_CONNECT_FAIL_VIEW), data));
            }
        }, MSG_ASYN_HANDLE_TOEKN(218) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_HANDLE_TOEKN token = " + data);
                // Only "0" counts as success; any other number, or an empty payload, clears stored
                // auth and shows the failure view with 103. A non-empty non-numeric payload makes
                // parseInt throw NumberFormatException out of process.
                if (!TextUtils.isEmpty(data)
                        && Integer.parseInt(data) == 0) {
                    // On success, primary mode queries the source device while other modes post
                    // the phone collaboration init command.
                    if (Utils.primaryFlag) {
                        getInstance().mOnehopAdapter.querySourceDeviceInfo();
                    } else {
                        getInstance().postEvent(
                                new AaEvent(
                                        ConnectEventHandler.CommandEventType.MSG_FLAG_INIT_COLLABORATION_PHONE));
                    }
                } else {
                    VerifyRemoteTokenUtils.getInstance().clearAuthInfo(Environment.getContext());
                    getInstance().postEvent(
                            new AaEvent(
                                    UiEventHandler.wrap(
                                            UiMessage.MSG_ASYN_CONNECT_FAIL_VIEW),
                                    String.valueOf(103)));
                }
            }
        }, MSG_ASYN_CLOSE_LOADING_NOTIFY(220) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_CLOSE_LOADING_NOTIFY");
                // The MSDP adapter, when present, starts display playback before the loading view
                // is closed.
                AbstractMsdpAdapter msdpAdapter = getInstance().mMsdpAdapter;
                if (msdpAdapter != null) {
                    msdpAdapter.handleDisplayServicePlaying();
                }

                AaEvent request = new AaEvent(
                        UiEventHandler.wrap(UiMessage.MSG_ASYN_CLOSE_LOADING_VIEW),
                        null);
                // Takes the event-bus helper directly from EventBusManager rather than through
                // postEvent.
                EventBusManager.EventBusUtil eventBus = EventBusManager.getInstance().getEventBusUtil();
                delayTriggerByNeedSelect(eventBus, request);
            }

            /**
             * Closes the loading view, delayed by 300 ms when the remote needs a selection.
             *
             * @param eventBus event bus util
             * @param request close loading view event
             */
            private void delayTriggerByNeedSelect(EventBusManager.EventBusUtil eventBus,
                                                  AaEvent request) {
                // Example: needSelect 1 closes the loading view through the UI handler 300 ms
                // later; null infos or any other value close it at once.
                SuperNotifyInfors superNotifyInfors = getInstance().getSuperNotifyInfos();
                if (superNotifyInfors != null && superNotifyInfors.needSelect == 1) {
                    eventBus.sendToUiHandlerDelayed(request.getMessageType().getMessageType(), null,
                            300L);
                } else {
                    eventBus.sendEvent(request);
                }
            }
        }, MSG_ASYN_START_SYSTEMUI_SERVICE(223) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_START_SYSTEMUI_SERVICE");
                // Reports projection result 0 through ConnectUtils.
                ConnectUtils.sendProjectionResult(Environment.getContext(), 0);
            }
        }, MSG_ASYN_P2P_CONNECT_FAIL(224) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_P2P_CONNECT_FAIL result : " + data);
                // An empty payload does nothing; a non-numeric one makes parseInt throw.
                if (!TextUtils.isEmpty(data)) {
                    // The failure code is offset: "5" is reported as 100000005.
                    int reason = Integer.parseInt(data) + 100000000;
                    BigDataReportUtil.reportPhonePadConnectFailure(reason);
                    int ret = 0;
                    String[] conflictState = ConnectUtils.notifyErrorCodes;
                    // An exact string match with ConnectUtils.notifyErrorCodes shows the conflict
                    // view with the raw code; otherwise the generic failure view is shown with
                    // 107.
                    for (String state : conflictState) {
                        if (state.equals(data)) {
                            ret = 1;
                            getInstance().postEvent(
                                new AaEvent(
                                    UiEventHandler.wrap(
                                        UiMessage.MSG_ASYN_P2P_CONFLICT_VIEW), data));
                            break;
                        }
                    }
                    if (ret != 1) {
                        getInstance().postEvent(
                                new AaEvent(
                                        UiEventHandler.wrap(
                                                UiMessage.MSG_ASYN_CONNECT_FAIL_VIEW),
                                        String.valueOf(107)));
                    }
                }
            }
        }, MSG_ASYN_SHOW_SECURE_LAYER(226) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_SHOW_SECURE_LAYER result : " + data);
                // The payload is forwarded to the activity-level secure-layer view unchanged.
                getInstance().postEvent(
                        new AaEvent(
                                UiEventHandler.wrap(
                                        com.hihonor.associateassistant.activity.UiMessage.MESSAGE_ASYN_SHOW_SECURE_LAYER_VIEW),
                                data));
            }
        }, MESSAGE_SECURE_STATE(193) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MESSAGE_SECURE_STATE,result = " + data);
                // Forwards the state through notifySecureState.
                getInstance().notifySecureState(data);
            }
        }, MSG_SCREEN_ON_HOLD(191) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MSG_SCREEN_ON_HOLD,result = " + data);
                // The OSD setting decides which UI message carries the payload; see
                // sendScreenOnHold.
                getInstance().sendScreenOnHold(data);
            }
        }, OSD_APP_USE_DATA(199) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "app switch ");
                // The payload goes to BigDataReportUtil for OSD app-use reporting only.
                BigDataReportUtil.reportOsdAppUseData(data);
            }
        }, MSG_PHONE_PAD_DISCONNECT_FROM_SINK_DCC(214) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "receive MSG_PHONE_PAD_DISCONNECT_FROM_SINK_DCC");
                // Sends the exit-without-confirm message straight through EventBusManager instead
                // of postEvent.
                EventBusManager
                        .getInstance()
                        .getEventBusUtil()
                        .sendEvent(new AaEvent(
                                UiEventHandler.wrap(
                                        com.hihonor.associateassistant.activity.UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM)));
            }
        }, MSG_ASYN_CAST_SWITCH_TO_SYNC(242) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_CAST_SWITCH_TO_SYNC");
                AbstractMsdpAdapter msdpAdapter = getInstance().mMsdpAdapter;
                // The primary flag is cleared before the UI event and before replaying the channel
                // code, so later checks see sync mode.
                Utils.primaryFlag = false;
                EventBusManager.getInstance()
                        .getEventBusUtil()
                        .sendEvent(new AaEvent(
                                UiEventHandler.wrap(
                                        com.hihonor.associateassistant.activity.UiMessage.MESSAGE_ASYN_SWITCH_TO_SYNC),
                                data));
                // Replays the code kept by switchChannelMode; for example, an earlier
                // switchChannelMode(2) in primary mode resends 2, and 0 is sent if none was
                // stored.
                Invoker.acceptIfNotNull(msdpAdapter,
                        adapter -> adapter.sendVirtualKeyMessage(getInstance().mTempCtrlCode));
            }
        }, MSG_ASYN_APP_SWITCH(244) {
            @Override
            public void process(String data) {
                AaLog.info(TAG, "MSG_ASYN_APP_SWITCH");
                // A null payload is ignored; any other string, including an empty one, is
                // forwarded.
                if (data == null) {
                    return;
                }
                EventBusManager
                        .getInstance()
                        .getEventBusUtil()
                        .sendEvent(new AaEvent(
                                UiEventHandler.wrap(
                                        com.hihonor.associateassistant.activity.UiMessage.MSG_ASYN_APP_SWITCH),
                                data));
            }
        }, VOICE_MUTE_NOTIFY(202) {
            @Override
            public void process(String data) {
                AaLog.debug(TAG, "MSG_VOICE_MUTE_NOTIFY");
                // The mute payload updates the mute view unchanged.
                getInstance().postEvent(new AaEvent(
                    UiEventHandler.wrap(UiMessage.MESSAGE_UPDATE_MUTE_VIEW),
                    data));
            }
        }, MSG_ASYN_SUPPORT_CONVERT_CAST(243) {
            @Override
            public void process(String data) {
                // An empty payload counts as 0; other payloads are parsed as integers and throw if
                // not numeric.
                int querySupport = 0;
                if (!TextUtils.isEmpty(data)) {
                    querySupport = Integer.parseInt(data);
                }
                AaLog.debug(TAG, "MSG_ASYN_SUPPORT_CONVERT_SYNC_RESULT: {}", querySupport);
                EventBusManager.getInstance().getEventBusUtil().sendEvent(new AaEvent(
                    UiEventHandler.wrap(
                        com.hihonor.associateassistant.activity.UiMessage.MSG_ASYN_SUPPORT_CONVERT_SYNC_RESULT),
                    querySupport));
            }
        };

        /**
         * The wire code for this constant, fixed by the constructor argument.
         */
        private final int code;

        CommonMessage(int code) {
            this.code = code;
        }

        @Override
        public int getMessageType() {
            // Returns the code, which MessageTypeUtil.findByType is given alongside the incoming
            // type.
            return code;
        }
    }

    /**
     * Handler each CommonMessage constant overrides; its argument is the raw payload string from
     * the SDK.
     */
    private interface EventProcess {
        /**
         * handle event
         *
         * @param json message
         */
        void process(String json);
    }

    public void notifyFaceUnset() {
        // Forwards the face-unset notice to the peer when a proxy exists.
        mOnehopAdapter.getClientProxy().ifPresent(sender -> sender.notifyFaceUnset());
    }

    public boolean openVirtualKeyMouseDevice() {
        // False without an MSDP adapter; otherwise returns the adapter's result.
        return mMsdpAdapter != null && mMsdpAdapter.openVirtualKeyMouseDevice();
    }

    public boolean closeVirtualKeyMouseDevice() {
        // Same null handling as openVirtualKeyMouseDevice.
        return mMsdpAdapter != null && mMsdpAdapter.closeVirtualKeyMouseDevice();
    }
}
