/*
 * Singleton that binds to a remote assistant service over AIDL, keeps the bound interface and a
 * client proxy around it, and routes each callback from the service to a notify listener, the
 * event bus, reporting helpers or a byte-level deserialization path. createInstance binds the main
 * service through initServiceConnection. On connect, OnehopServiceConnection registers the shared
 * callback, builds the proxy and links a death recipient that notifies the listeners. A second
 * binding, the collaboration launch-mode service, uses the same callback object and is driven by
 * checkRemoteAsynSupportConvert, reconnectAsynSupportConvertCast and
 * releaseCollaborationLaunchModeService. initMsdp and initAndroidMsdp build adapters per
 * AssistMode from the handler wrapper, listener and proxy held here, and release unbinds both
 * services and clears the shared state.
 */
package com.hihonor.onehopassistantsdk.onehop;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.dmsdpsdk.DeviceInfo;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.AndroidSinkMsdpDeviceInfo;
import com.hihonor.onehopassistantsdk.IOnehopAssistantCallback;
import com.hihonor.onehopassistantsdk.IOnehopAssistantInterface;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.dft.DftReporter;
import com.hihonor.onehopassistantsdk.dft.DragFailInfo;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.OnehopInstanceCreateParam;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.msdp.AbstractAndroidDvAdapter;
import com.hihonor.onehopassistantsdk.msdp.AbstractMsdpAdapter;
import com.hihonor.onehopassistantsdk.msdp.AndroidAndroidDvdapter;
import com.hihonor.onehopassistantsdk.msdp.MsdpPcPadAdapter;
import com.hihonor.onehopassistantsdk.msdp.MsdpPcPadBasicModeAdapter;
import com.hihonor.onehopassistantsdk.msdp.MsdpPhonePadAdapter;
import com.hihonor.onehopassistantsdk.msdp.PcPadBasicModeMsdpAdapterListener;
import com.hihonor.onehopassistantsdk.msdp.PcPadCastModeMsdpAdapterListener;
import com.hihonor.onehopassistantsdk.msdp.PhonePadMsdpAdapterListener;
import com.hihonor.onehopassistantsdk.msdp.WindowsAndroidDvAdapter;
import com.hihonor.onehopassistantsdk.transfer.InvalidBusinessId;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.onehopassistantsdk.utils.retry.RetryCallback;
import com.hihonor.onehopassistantsdk.utils.retry.Retryer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnehopAdapter, use for onehop.
 */
public final class OnehopAdapter {
    private static final String TAG = "OnehopAdapter";

    /**
     * The what code that querySourceDeviceInfo posts, with a delay, to the handler wrapper.
     */
    private static final int MSG_QUERY_DEVICE_INFO_TIMEOUT = 1;

    /**
     * Delay in milliseconds: 30 * 1000 = 30000 ms, that is 30 seconds.
     */
    private static final int TIME_DELAY = 30 * 1000;

    /**
     * Value forwarded for code 14 when the message is not valid JSON or has no cameraState key.
     */
    private static final int DEFAULT_CAMERA_STATE = 0;

    /**
     * Set by createInstance or createCollaborationLaunchModeService and cleared by release;
     * initMsdp and initAndroidMsdp treat null as "instance not created", and both bind and unbind
     * calls go through it.
     */
    private Context mContext;

    /**
     * Non-null from onServiceConnected until onServiceDisconnected or release; createInstance uses
     * it to report an existing connection instead of binding again, and callBackPhone and
     * callBackPhoneWithInfo return early while it is null.
     */
    private IOnehopAssistantInterface mSerivce;

    /**
     * Connection of the main binding; release treats null as "not created or already released" and
     * needs it to unbind.
     */
    private ServiceConnection mSerivceConn;

    /**
     * Built by setNotifyListener around that listener and quit by release; stays null until
     * setNotifyListener runs, which querySourceDeviceInfo checks.
     */
    private GenericHandlerWrapper<OnehopMsgProcessor> mHandlerWrapper;

    /**
     * Present once the main service has connected and emptied by release. Adapter listeners
     * receive the Optional object held at their creation, and reassigning this field later does
     * not change what they hold, because Optional is immutable.
     */
    private Optional<OnehopClientProxy> mOnehopClientProxy = Optional.empty();

    /**
     * Written by setNotifyListener and release while binder callbacks read it, so several readers
     * copy it into a local before the null check and the call.
     */
    private OnehopNotifyListener mOnehopNotifyListener;

    private ShareScreenCallback mShareScreenCallback;

    /**
     * Adapter built by initMsdp; releaseMsdpAdapter and createPhonePadAdapter also read it.
     */
    private AbstractMsdpAdapter mAbstractMsdpAdapter = null;

    /**
     * Supplied through setSuperNotifyInfos; its fields fill the intent extras and JSON sent for
     * asynchronous launch and for the collaboration binding, which dereference it without a null
     * check.
     */
    private SuperNotifyInfors mSuperNotifyInfos;

    /**
     * One callback object registered with both the main and the collaboration service. Incoming
     * calls from the other process arrive on binder threads, not the main thread, and each method
     * only forwards to a helper here or to the notify listener.
     */
    private IOnehopAssistantCallback mCallback = new IOnehopAssistantCallback.Stub() {
        @Override
        public void onDataSent(String deviceIP, int nodeType, int posX, byte[] oneHopNodeInfo) {
            // Without a listener the data is dropped.
            if (mOnehopNotifyListener != null) {
                mOnehopNotifyListener.onByteData(deviceIP, nodeType, posX, oneHopNodeInfo);
            }
        }

        @Override
        public void onDataReceived(byte[] buffer, int sinkNodeId, int sourceNodeId) {
            onDataRead(buffer, sinkNodeId, sourceNodeId);
        }

        @Override
        public void onStateChanged(int what, String msg) {
            dispatchCommonMessage(what, msg);
        }

        @Override
        public void onImageReceived(int what, String msg, Bitmap bitmap) {
            sendTextToPad(what, msg, bitmap);
        }

        // Every request is answered with false; what and nodeId are ignored.
        @Override
        public boolean handleRequest(int what, int nodeId) {
            return false;
        }

        @Override
        public void onContentReceived(int what, String msg, Uri uri, Bitmap size,
            ClipData clipData) {
            // A local copy keeps the null check and the call on the same listener.
            OnehopNotifyListener onehopNotifyListener = mOnehopNotifyListener;
            if (onehopNotifyListener != null) {
                onehopNotifyListener.onDragData(what, msg, uri, size, clipData);
            }
        }
    };

    /**
     * Binding callback for the main service; it keeps the connect listener passed to the
     * createInstance call that started the binding.
     */
    private class OnehopServiceConnection implements ServiceConnection {
        /**
         * Only the listener given when this connection was built is notified; listeners passed to
         * later createInstance calls that do not bind again are not stored here.
         */
        private OnehopConnectListener mConnectListener;

        OnehopServiceConnection(Context context, OnehopConnectListener connectListener) {
            context.getApplicationContext();
            mConnectListener = connectListener;
            OhLog.logDebug(TAG, "OnehopServiceConnection construct");
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A null binder leaves mSerivce and the proxy unset and notifies no listener.
            if (service == null) {
                OhLog.logError(TAG, "service is null");
                return;
            }
            OhLog.logDebug(TAG, "onServiceConnected");
            mSerivce = IOnehopAssistantInterface.Stub.asInterface(service);
            // The proxy wraps the same interface, so later sends can go through the proxy or
            // through mSerivce directly.
            mOnehopClientProxy = Optional.of(new OnehopClientProxy(mSerivce));
            try {
                // The callback is registered before onConnected, so the service can deliver
                // messages as soon as the client reacts. If registerCallback throws, onConnected
                // and linkToDeath are skipped while mSerivce and the proxy stay set.
                mSerivce.registerCallback(mCallback);
                mConnectListener.onConnected();
                // When the service process dies, the notify listener gets flag 9 with a null
                // message, the connect listener gets onDisconnected, and the recipient unlinks
                // itself.
                service.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        OhLog.logInfo(TAG, "onehop sdk service died...");
                        if (mOnehopNotifyListener != null) {
                            mOnehopNotifyListener.onMsgFlag(9, null);
                        }
                        if (mConnectListener != null) {
                            mConnectListener.onDisconnected();
                        }
                        service.unlinkToDeath(this, 0);
                    }
                }, 0);
            } catch (RemoteException e) {
                OhLog.logError(TAG, "onServiceConnected error : " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            OhLog.logInfo(TAG, "onServiceDisconnected...");
            try {
                if (mSerivce != null) {
                    mSerivce.unregisterCallback(mCallback);
                }
            } catch (RemoteException e) {
                OhLog.logError(TAG, "onServiceDisconnected error : " + e.getMessage());
            }
            if (mConnectListener != null) {
                mConnectListener.onDisconnected();
            }
            // With mSerivce null, createInstance no longer reports an existing connection and
            // callBackPhone returns early.
            mSerivce = null;
        }
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, during class initialization
     * on the first getInstance call, without explicit locking.
     */
    private static class LazyHolder {
        private static final OnehopAdapter INSTANCE = new OnehopAdapter();
    }

    private OnehopAdapter() {
    }

    /**
     * Parses a raw payload from the service: the first 3 bytes name the business type,
     * getDataOffset finds where the model starts, the creator loader for that type deserializes
     * it, and RawMsgReceiver handles the model with the current context and proxy. Any check that
     * fails logs and drops the message.
     */
    private void onDataRead(byte[] buffer, int sinkNodeId, int sourceNodeId) {
        if (buffer == null) {
            OhLog.logError(TAG, "buffer is null");
            return;
        }
        // Accepted sourceNodeId values run from 3 to 3 + 2097152 = 2097155; for example 2097156
        // gives 2097153 > 2097152 and is rejected. The buffer must hold at least the 3 business-id
        // bytes.
        if (sourceNodeId < 3 || sourceNodeId - 3 > 2097152 || buffer.length < 3) {
            OhLog.logError(TAG, "length is invalid.");
            return;
        }
        byte[] businessIdBytes = new byte[3];
        System.arraycopy(buffer, 0, businessIdBytes, 0, 3);
        BusinessType businessType;
        try {
            // Unknown ids raise InvalidBusinessId, and the message is dropped.
            businessType = BusinessType.findByBusinessId(businessIdBytes);
            OhLog.logInfo(TAG, "businessType is: " + businessType.name());
        } catch (InvalidBusinessId invalidBusinessId) {
            OhLog.logError(TAG, "invalid business type array.");
            return;
        }
        int startOffset = getDataOffset(buffer);
        ParcelCreatorLoader instance = ModelCreatorLoaderFactory.getCreatorLoader(businessType).get();
        // The loader receives sourceNodeId and the offset from getDataOffset; a null result means
        // the payload could not be parsed.
        Parcelable model = instance.deserialize(buffer, sourceNodeId, startOffset);
        if (model == null) {
            OhLog.logWarning(TAG, "onDataRead analyse data failed: model is null");
            return;
        }
        // A new receiver is made for each message, using mContext as it is at that moment.
        new RawMsgReceiver(mContext).receive(businessType, model, mOnehopClientProxy);
    }

    /**
     * The payload follows the 3-byte business type; when a window session name is set,
     * a 1-byte name length and the name itself come first.
     */
    private int getDataOffset(byte[] buffer) {
        // The expected name comes from the SDK environment; an empty value means no name prefix is
        // expected, so the payload starts right after the 3 business-id bytes.
        String expectedSessionName = SdkEnvironment.getInstance().getConnectionInfo();
        if (TextUtils.isEmpty(expectedSessionName)) {
            return 3;
        }
        if (buffer.length < 4) {
            OhLog.logWarning(TAG, "There is something wrong with sessionName set");
            return 3;
        }
        // Masking with 0xFF reads the length byte as unsigned, 0 to 255; without it, bytes from
        // 0x80 up would give a negative length.
        int nameLength = buffer[3] & 0xFF;
        // The name must fit in the bytes after index 3. Example: buffer length 12 with length byte
        // 10 gives 10 > 8, so the offset falls back to 3.
        if (nameLength > buffer.length - 4) {
            OhLog.logWarning(TAG, "There is something wrong with sessionName set");
            return 3;
        }
        byte[] nameBytes = new byte[nameLength];
        System.arraycopy(buffer, 4, nameBytes, 0, nameLength);
        String winSessionName = bytesToString(nameBytes);
        OhLog.logInfo(TAG, "getDataOffset, winSessionName: " + winSessionName);
        // Example: expected name "abcde", byte 3 = 5 and bytes 4..8 = "abcde" gives offset 4 + 5 =
        // 9. Any other name falls back to 3, so the prefix is read as part of the payload.
        if (winSessionName != null && winSessionName.equals(SdkEnvironment.getInstance().getConnectionInfo())) {
            return 4 + nameLength;
        }
        OhLog.logWarning(TAG, "There is something wrong with sessionName set");
        return 3;
    }

    /**
     * Decodes UTF-8 bytes.
     *
     * @param bytes bytes
     * @return decoded string, or null for null input
     */
    @Nullable
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Builds the bind intent for the assistant service package and binds with BIND_AUTO_CREATE,
     * which starts the service if needed. It binds through mContext, so callers set mContext
     * first. A SecurityException or IllegalArgumentException from bindService is only logged, and
     * the connect listener is never called in that case.
     */
    private void initServiceConnection(@NonNull Context context,
        OnehopInstanceCreateParam createParam, @NonNull OnehopConnectListener connectListener) {
        OhLog.logInfo(TAG, "initServiceConnection. isNfcTrigger: " + createParam.isNfcTrigger());
        try {
            mSerivceConn = new OnehopServiceConnection(context, connectListener);
            Intent intent = new Intent();
            intent.setPackage("com.hihonor.pcassistant");
            // The asynchronous launch branch wins only when the flag is set and notify infos
            // exist; otherwise the action depends on whether the NFC trigger was used, and the
            // model ids come from createParam, not from setModelId.
            if (Utils.isAsynLaunch && mSuperNotifyInfos != null) {
                intent.setAction("com.onehopsyncassistantsdk.aidl");
                intent.putExtra("remoteNodeID", mSuperNotifyInfos.notificationId);
                intent.putExtra("packageName", mSuperNotifyInfos.packageName);
                intent.putExtra("asynLaunchType", mSuperNotifyInfos.linkType);
            } else {
                if (createParam.isNfcTrigger()) {
                    intent.setAction("com.onehopassistantsdk.NFC_TRIGGER");
                } else {
                    intent.setAction("com.onehopassistantsdk.aidl");
                }
                intent.putExtra("model_id", createParam.getModelId());
                intent.putExtra("sub_model_id", createParam.getSubModelId());
                if (!TextUtils.isEmpty(mWindowSessionName)) {
                    intent.putExtra("windowSessionName", mWindowSessionName);
                    // A random identifier makes this Intent unequal under Intent.filterEquals, so
                    // each bind with a window session name is a distinct binding instead of
                    // reusing an earlier one.
                    intent.setIdentifier(UUID.randomUUID().toString());
                }
            }
            // The reconnect flag is one-shot: it is cleared as soon as it is put into one intent,
            // so only the next bind carries is_reconnect.
            if (Utils.isReconnect) {
                intent.putExtra("is_reconnect", true);
                Utils.isReconnect = false;
            }
            mContext.bindService(intent, mSerivceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalArgumentException exception) {
            OhLog.logError(TAG, "bindAidlService bindService DMSDPServiceConnection ERROR:" + exception.getLocalizedMessage());
        }
    }

    /**
     * Retry action for scheduleDevInfoSend: only logs while the proxy is absent, since the proxy
     * is filled in by onServiceConnected and not here.
     */
    private void retryIfProxyAbsent() {
        if (!mOnehopClientProxy.isPresent()) {
            OhLog.logError(TAG, "sendMsdpDevInfoToPCA, mOnehopClientProxy is null, retry");
        }
    }

    /**
     * Retry condition: true while no proxy exists; the argument is ignored.
     */
    private boolean isProxyAbsent(Object obj) {
        return !mOnehopClientProxy.isPresent();
    }

    /**
     * Configures the given retryer with the action and condition above. On success the device info
     * is sent through the proxy, and ifPresent skips the send if the proxy is still empty at that
     * point.
     */
    private void scheduleDevInfoSend(AndroidSinkMsdpDeviceInfo devInfo, Retryer retryerOptional) {
        retryerOptional.setRetryable(() -> retryIfProxyAbsent());
        retryerOptional.setCondition(obj -> isProxyAbsent(obj));
        retryerOptional.start(new RetryCallback() {
            @Override
            public void onFailure() {
                OhLog.logError(TAG, "sendMsdpDevInfoToPCA, retry failed");
            }

            @Override
            public void onSuccess() {
                OhLog.logInfo(TAG, "sendMsdpDevInfoToPCA, retry success");
                mOnehopClientProxy.ifPresent(onehopClientProxy -> {
                    onehopClientProxy.sendAndroidSinkMsdpDeviceInfo(devInfo);
                });
            }
        });
    }

    /**
     * Marks the pad collaboration usage flag in system settings. The value is read with a default
     * of 0 and written only when it is not already 1, so repeated calls do no extra write.
     */
    private void setPadCollaborationUsageState() {
        if (mContext == null) {
            OhLog.logError(TAG, "setPadCollaborationUsageState: mContext is null");
            return;
        }
        int state = Settings.System.getInt(
                mContext.getContentResolver(), "multiscreen_collaboration_pad_usage_state", 0);
        if (state != 1) {
            Settings.System.putInt(mContext.getContentResolver(), "multiscreen_collaboration_pad_usage_state", 1);
            OhLog.logInfo(TAG, "setPadCollaborationUsageState: set PAD collaboration usage status: used, value: 1");
        }
    }

    /**
     * Routes image callbacks by code: 227 forwards only the bitmap, 26 forwards the bitmap and
     * then the text, and any other code is ignored, message and bitmap included.
     */
    private void sendTextToPad(int what, String msg, Bitmap bitmap) {
        OhLog.logInfo(TAG, " onehopsdk send text to pad: ");
        switch (what) {
            case 227:
                dispatchBitmapMessage(what, bitmap);
                break;

            case 26:
                // bitmap first, then the accompanying text
                if (dispatchBitmapMessage(what, bitmap)) {
                    mOnehopNotifyListener.onMessage(what, msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether a listener existed; reading the field once into a local keeps the check and
     * the call on the same listener.
     */
    private boolean dispatchBitmapMessage(int what, Bitmap bitmap) {
        OnehopNotifyListener onehopNotifyListener = mOnehopNotifyListener;
        if (onehopNotifyListener != null) {
            onehopNotifyListener.onBitmap(what, bitmap);
            return true;
        }
        return false;
    }

    /**
     * Routes state messages by code to the listener, the event bus or a reporter. With no listener
     * every code is dropped, including those that go only to the event bus or reporting.
     */
    private void dispatchCommonMessage(int what, String msg) {
        OhLog.logInfo(TAG, "recevieCommonMessage, msgType:" + what);
        if (mOnehopNotifyListener == null) {
            OhLog.logError(TAG, "mOnehopNotifyListener or mHandler is null");
            return;
        }
        switch (what) {
            case 14:
                // The camera message is parsed and forwarded as a plain number string rather than
                // the raw JSON.
                parseCameraState(msg);
                break;
            case 22:
                // Reported only; the listener does not get this message.
                BigDataReportUtil.startConnectReportWithType(msg);
                break;
            // forwarded as string messages
            case 1:
            case 2:
            case 3:
            case 9:
            case 13:
            case 183:
            case 184:
            case 190:
            case 195:
            case 206:
            case 207:
                mOnehopNotifyListener.onStringMessage(what, msg);
                break;
            // posted on the event bus and forwarded
            case 4:
            case 6:
            case 17:
                // These codes go to the event bus as the bare code and also to the listener.
                EventBus.getInstance().post(what);
                mOnehopNotifyListener.onMessage(what, msg);
                break;
            case 33:
                // Codes 33, 212, 301, 1001, 1004 and 1006 go only to the event bus, some under a
                // different code or payload, and are not forwarded to the listener.
                EventBus.getInstance().post(33, msg);
                break;
            case 166:
                OhLog.logInfo(TAG, "MSG_DRAG_EXCEPTION: " + msg);
                // The message text is parsed into drag failure details and reported under a fixed
                // event id.
                DftReporter.report(907701003, DragFailInfo.parse(msg).getReportInfo());
                break;
            case 212:
                EventBus.getInstance().post(100001, 7);
                break;
            case 301:
                EventBus.getInstance().post(1063);
                break;
            case 1001:
                EventBus.getInstance().post(2000, msg);
                break;
            case 1004:
                EventBus.getInstance().post(2002, msg);
                break;
            case 1006:
                EventBus.getInstance().post(2001, msg);
                break;
            default:
                // Codes not listed above reach the listener unchanged.
                mOnehopNotifyListener.onMessage(what, msg);
                break;
        }
    }

    /**
     * Reports the raw message first, then extracts cameraState. Example: {"cameraState":2}
     * forwards "2"; invalid JSON or a missing key forwards "0".
     */
    private void parseCameraState(String msg) {
        int cameraState = DEFAULT_CAMERA_STATE;
        BigDataReportUtil.reportCameraChange(msg);
        try {
            JSONObject json = new JSONObject(msg);
            cameraState = json.optInt("cameraState", DEFAULT_CAMERA_STATE);
        } catch (JSONException e) {
            OhLog.logInfo(TAG, "parse error");
        }
        mOnehopNotifyListener.onMessage(14, String.valueOf(cameraState));
    }

    /**
     * releaseAbstractMsdpAdapter
     */
    public void releaseMsdpAdapter() {
        // Marking the adapter not ready before dropping it means the next PHONE_PAD_MIRROR
        // initMsdp builds a fresh adapter instead of keeping this one.
        mAbstractMsdpAdapter.setReady(false);
        mAbstractMsdpAdapter = null;
    }

    /**
     * createMsdp.
     */
    @Nullable
    public AbstractAndroidDvAdapter initAndroidMsdp(final AssistMode mode, final OnehopDeviceInfo deviceInfo,
            String winSessionName) {
        if (winSessionName == null) {
            OhLog.logError(TAG, "winSessionName is null.");
            return null;
        }
        if (mContext == null) {
            OhLog.logError(TAG, "Instance of initAndroidMsdp is not created ,cannot init msdp");
            return null;
        }
        // The mode is recorded in the SDK environment before any adapter is built, even for modes
        // that build nothing.
        SdkEnvironment.getInstance().setCurrentMode(mode);
        switch (mode) {
            case PHONE_PAD_MIRROR:
                OhLog.logInfo(TAG, "create phone pad mode adapter");
                // A running phone-pad adapter is reused; only the new-adapter path registers a map
                // entry and marks the usage setting.
                if (mAndroidDvAdapter != null && mAndroidDvAdapter.isRunning()) {
                    OhLog.logInfo(TAG, "msdp is initing, no need re init...");
                    break;
                }
                PhonePadMsdpAdapterListener.Builder phonePadBuilder = PhonePadMsdpAdapterListener.builder();
                phonePadBuilder.setDeviceInfo(deviceInfo);
                phonePadBuilder.setHandlerWrapper(mHandlerWrapper);
                phonePadBuilder.setNotifyListener(mOnehopNotifyListener);
                phonePadBuilder.setClientProxy(mOnehopClientProxy);
                PhonePadMsdpAdapterListener adapterListener = phonePadBuilder.build();
                mAndroidDvAdapter = new AndroidAndroidDvdapter(mContext,
                    winSessionName, mShareScreenCallback, adapterListener);
                // The first adapter stored for a session name stays in the map; a later adapter
                // for the same name is held only in mAndroidDvAdapter.
                if (!mAdapterMap.containsKey(winSessionName)) {
                    mAdapterMap.put(winSessionName, mAndroidDvAdapter);
                }
                setPadCollaborationUsageState();
                break;
            case PC_PAD_MIRROR:
            case PC_PAD_EXTEND:
                // PC modes only add a Windows adapter to mAdapterMap, so the return below is the
                // mAndroidDvAdapter field, and callers reach the Windows adapter through
                // getAndroidDvAdapter.
                initWindowsAdapter(winSessionName);
                break;
            default:
                break;
        }
        // Once the null checks pass, message 203 is sent through the proxy for every mode,
        // including those that build nothing.
        getClientProxy().ifPresent(OnehopClientProxy::sendEmptyMessage203);
        return mAndroidDvAdapter;
    }

    /**
     * createMsdp.
     */
    @Nullable
    public AbstractMsdpAdapter initMsdp(final AssistMode mode, final OnehopDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            OhLog.logError(TAG, "deviceInfo is null.");
            return null;
        }
        if (mContext == null) {
            OhLog.logError(TAG, "Instance of OnehopAdapter is not created ,cannot init msdp");
            return null;
        }
        // Unlike initAndroidMsdp, adapters built here are kept only in mAbstractMsdpAdapter and
        // not in mAdapterMap.
        SdkEnvironment.getInstance().setCurrentMode(mode);
        switch (mode) {
            case PC_PAD_MIRROR:
            case PC_PAD_EXTEND:
                // Both cast modes share one listener type that carries the mode, and the adapter
                // uses the callback registered through registerShareScreenCallback.
                PcPadCastModeMsdpAdapterListener pcMirrorLis =
                    new PcPadCastModeMsdpAdapterListener(mode, deviceInfo, mHandlerWrapper, mOnehopNotifyListener,
                        mOnehopClientProxy);
                mAbstractMsdpAdapter = new MsdpPcPadAdapter(mContext, mShareScreenCallback, pcMirrorLis, deviceInfo);
                break;
                case PC_PAD_BASIC:
                    mAbstractMsdpAdapter = createPcPadBasicAdapter(deviceInfo);
                    break;
                case PHONE_PAD_MIRROR:
                    // createPhonePadAdapter may keep an existing ready adapter, and the usage
                    // setting is marked in both cases.
                    createPhonePadAdapter(deviceInfo);
                    setPadCollaborationUsageState();
                    break;
            default:
                break;
        }
        getClientProxy().ifPresent(OnehopClientProxy::sendEmptyMessage203);
        return mAbstractMsdpAdapter;
    }

    @Nullable
    private AbstractMsdpAdapter createPcPadBasicAdapter(OnehopDeviceInfo deviceInfo) {
        PcPadBasicModeMsdpAdapterListener pcAdapterListener =
        new PcPadBasicModeMsdpAdapterListener(deviceInfo, mHandlerWrapper, mOnehopNotifyListener, mOnehopClientProxy);
        ShareScreenCallback shareScreenCallback = new ShareScreenCallback() {
            @Override
            public void onShareStarted() {
                OhLog.logWarning(TAG, "PC-PAD assist in Basic-mode, no need to display anything!");
            }

            @Override
            public void onShareFailed(String errorReason) {
                OhLog.logDebug(TAG, "PC refreshDeviceInfo...");
            }

            @Override
            public void onShareStopped() {
                OhLog.logWarning(TAG, "PC-PAD assist in Basic-mode, no need to initial surface view!");
            }
        };
        return new MsdpPcPadBasicModeAdapter(mContext, shareScreenCallback, pcAdapterListener, deviceInfo);
    }

    private void createPhonePadAdapter(OnehopDeviceInfo deviceInfo) {
        OhLog.logInfo(TAG, "create phone pad mode adapter");
        // A ready adapter is kept, so calling again while a session is active does not replace it.
        if (mAbstractMsdpAdapter != null && mAbstractMsdpAdapter.isReady()) {
            OhLog.logInfo(TAG, "msdp is initing, no need re init...");
            return;
        }
        PhonePadMsdpAdapterListener.Builder phonePadBuilder = PhonePadMsdpAdapterListener.builder();
        phonePadBuilder.setDeviceInfo(deviceInfo);
        phonePadBuilder.setHandlerWrapper(mHandlerWrapper);
        phonePadBuilder.setNotifyListener(mOnehopNotifyListener);
        phonePadBuilder.setClientProxy(mOnehopClientProxy);
        PhonePadMsdpAdapterListener adapterListener = phonePadBuilder.build();
        mAbstractMsdpAdapter = new MsdpPhonePadAdapter(mContext, mShareScreenCallback, adapterListener, deviceInfo);
    }

    /**
     * sendMsdpDevInfoToPCA.
     *
     * @param deviceInfo deviceInfo
     * @param winSessionName winSessionName
     */
    public void sendMsdpDevInfoToPCA(DeviceInfo deviceInfo, String winSessionName) {
        // deviceInfo is dereferenced without a check. When the proxy already exists the info is
        // sent at once; otherwise it is handed to a retryer keyed by the session name, and if
        // Retryer.create yields nothing the info is not sent.
        OhLog.logInfo(TAG, "sendMsdpDevInfoToPCA, winSessionName: " + winSessionName);
        AndroidSinkMsdpDeviceInfo msdpDeviceInfo = new AndroidSinkMsdpDeviceInfo();
        msdpDeviceInfo.setWindowSessionName(winSessionName);
        msdpDeviceInfo.setDeviceId(deviceInfo.getDeviceId());
        msdpDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
        if (mOnehopClientProxy.isPresent()) {
            mOnehopClientProxy.get().sendAndroidSinkMsdpDeviceInfo(msdpDeviceInfo);
        } else {
            Retryer.create(winSessionName, 5, 100L)
                .ifPresent(retryer -> scheduleDevInfoSend(msdpDeviceInfo, retryer));
        }
    }

    /**
     * Adapters keyed by window session name, filled by initAndroidMsdp and initWindowsAdapter; the
     * concurrent map allows access from different threads, and no method here removes entries.
     */
    private Map<String, AbstractAndroidDvAdapter> mAdapterMap = new ConcurrentHashMap<>();

    /**
     * Latest phone-pad adapter built by initAndroidMsdp, which is also its return value.
     */
    private AbstractAndroidDvAdapter mAndroidDvAdapter = null;

    /**
     * initWindowsAdapter.
     *
     * @param winSessionName winSessionName
     */
    public void initWindowsAdapter(String winSessionName) {
        // A null name is only logged, and nothing is created.
        if (winSessionName == null) {
            OhLog.logError(TAG, "winSessionName is null");
        } else {
            // A name that already has an adapter, of any kind, keeps it.
            if (!mAdapterMap.containsKey(winSessionName)) {
                WindowsAndroidDvAdapter windowsAdapter = new WindowsAndroidDvAdapter(mContext, winSessionName);
                mAdapterMap.put(winSessionName, windowsAdapter);
            }
        }
    }

    /**
     * 获取OnehopAdapter的实例.
     *
     * @return OnehopAdapter
     */

    public static OnehopAdapter getInstance() {
        return OnehopAdapter.LazyHolder.INSTANCE;
    }

    /**
     * setSubModelId.
     *
     * @param modelId modelId
     */
    public void setSubModelId(int modelId) {
        subModelId = modelId;
    }

    /**
     * setModelId.
     *
     * @param modelId modelId
     */
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * setSuperNotifyInfos.
     *
     * @param value value
     */
    public void setSuperNotifyInfos(SuperNotifyInfors value) {
        mSuperNotifyInfos = value;
    }

    /**
     * Read by initServiceConnection, so it must be set before createInstance binds for the
     * windowSessionName extra and the unique identifier to be added.
     */
    public void setWindowSessionName(String value) {
        mWindowSessionName = value;
    }

    /**
     * setNotifyListener.
     *
     * @param notifyListener notifyListener
     */
    public void setNotifyListener(OnehopNotifyListener notifyListener) {
        mOnehopNotifyListener = notifyListener;
        // Each call builds a new handler wrapper tied to this listener; the previous wrapper is
        // not quit here, and adapters built earlier keep the wrapper and listener they were given.
        mHandlerWrapper = new GenericHandlerWrapper<>(new OnehopMsgProcessor(mOnehopNotifyListener));
    }

    /**
     * registerShareScreenCallback.
     *
     * @param callback callback
     */
    public void registerShareScreenCallback(ShareScreenCallback callback) {
        OhLog.logInfo(TAG, "register share screen callback");
        // Adapters copy this at creation, so it must be registered before initMsdp or
        // initAndroidMsdp to reach them.
        this.mShareScreenCallback = callback;
    }

    /**
     * get modelId.
     *
     * @return modelId
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * get subModelId.
     *
     * @return subModelId
     */
    public int getSubModelId() {
        return subModelId;
    }

    public AbstractAndroidDvAdapter getAndroidDvAdapter(String winSessionName) {
        // Returns null for a name with no adapter.
        return mAdapterMap.get(winSessionName);
    }

    public GenericHandlerWrapper<OnehopMsgProcessor> getHandlerWrapper() {
        return mHandlerWrapper;
    }

    public Optional<OnehopClientProxy> getClientProxy() {
        return mOnehopClientProxy;
    }

    public OnehopNotifyListener getNotifyListener() {
        return mOnehopNotifyListener;
    }

    /**
     * Schedules the source device info query timeout.
     */
    public void querySourceDeviceInfo() {
        // The wrapper exists only after setNotifyListener, so without it no timeout is scheduled.
        if (mHandlerWrapper == null) {
            OhLog.logError(TAG, "handler is null");
            return;
        }
        OhLog.logInfo(TAG, "querySourceDeviceInfo");
        // OnehopMsgProcessor receives the timeout code after 30 seconds unless something removes
        // it first.
        mHandlerWrapper.sendEmptyMessageDelayed(MSG_QUERY_DEVICE_INFO_TIMEOUT, TIME_DELAY);
    }

    public void callBackPhone() {
        // Without a main connection the request is dropped with a log line.
        if (mSerivce == null) {
            OhLog.logError(TAG, "sService is null!");
            return;
        }
        // Code 197 is sent with a null payload over the main service.
        int code = 197;
        try {
            mSerivce.sendMessage(code, null);
        } catch (RemoteException e) {
            OhLog.logError(TAG, "callBackPhone fail," + e.getMessage());
        }
    }

    public void callBackPhoneWithInfo(String jsonData) {
        OhLog.logInfo(TAG, "info: " + jsonData);
        if (mSerivce == null) {
            OhLog.logError(TAG, "sService is null!");
            return;
        }
        // Code 188 carries the caller's JSON text unchanged.
        int code = 188;
        try {
            mSerivce.sendMessage(code, jsonData);
        } catch (RemoteException e) {
            OhLog.logError(TAG, "callBackPhone fail," + e.getMessage());
        }
    }

    /**
     * sendByteDataToPCA.
     *
     * @param winSessionName winSessionName
     * @param businessType businessType
     * @param subBusinessType subBusinessType
     * @param bytes bytes
     */
    public void sendByteData(String winSessionName, int businessType, int subBusinessType, byte[] bytes) {
        OhLog.logInfo(TAG, "sendByteDataToPCA... msgType : " + businessType + ", msgSubType : " + subBusinessType);
        // With no proxy the data is silently dropped; unlike sendMsdpDevInfoToPCA there is no
        // retry.
        mOnehopClientProxy.ifPresent(onehopClientProxy ->
            onehopClientProxy.sendByteData(winSessionName, businessType, subBusinessType, bytes)
        );
    }

    /**
     * Creates the onehop sdk connection and binds the PC assistant service.
     * If the service is already connected, the listener is notified directly.
     *
     * @param context           Context
     * @param param             create param
     * @param connectListener   connect listener
     */
    public synchronized void createInstance(@NonNull Context context, OnehopInstanceCreateParam param,
        @NonNull OnehopConnectListener connectListener) {
        OhLog.logDebug(TAG, "createInstance start ");
        if (context == null || connectListener == null) {
            OhLog.logError(TAG, "createInstance context or callback null");
            return;
        }
        // Asynchronous launch always binds again, even while a connection exists, and replaces the
        // stored connection.
        if (Utils.isAsynLaunch) {
            mContext = context;
            initServiceConnection(context, param, connectListener);
            return;
        }
        // An existing connection is reported straight away, without binding.
        if (mSerivce != null) {
            connectListener.onConnected();
            return;
        }
        // Binding happens only on first use or when a rebind is requested. A call made while a
        // bind is still pending does neither, and its listener is not called.
        if (mContext == null || Utils.needRebind) {
            mContext = context;
            initServiceConnection(context, param, connectListener);
        }
    }

    /**
     * Sends the asyn launch info to the collaboration service, binding it first if needed.
     *
     * @param context           Context
     * @param connectListener   connect listener
     * @param tokenIsValid      whether the token is valid
     * @return true if the info was sent or the bind was started
     */
    public synchronized boolean checkRemoteAsynSupportConvert(Context context,
        @NonNull  OnehopConnectListener connectListener, boolean tokenIsValid) {
        if (context == null) {
            OhLog.logError(TAG, "checkRemoteAsynSupportConvert context or callback null");
            return false;
        }
        // When the collaboration service is already bound, the callback is registered again and
        // code 1 carries the notify infos plus tokenIsValid as JSON. If that throws, control falls
        // through and binds again.
        if (mCollaborationService != null && mSvcCollaborationConn != null) {
            try {
                mCollaborationService.registerCallback(mCallback);
                JSONObject value = new JSONObject();
                value.put("remoteNodeID", mSuperNotifyInfos.notificationId);
                value.put("packageName", mSuperNotifyInfos.packageName);
                value.put("asynLaunchType", mSuperNotifyInfos.linkType);
                value.put("deviceName", mSuperNotifyInfos.deviceName);
                value.put("appName", mSuperNotifyInfos.appName);
                value.put("deviceType", mSuperNotifyInfos.deviceType);
                value.put("tokenIsValid", tokenIsValid);
                mCollaborationService.sendMessage(1, value.toString());
                OhLog.logInfo(TAG, "checkRemoteAsynSupportConvert onCommand");
                return true;
            } catch (RemoteException | JSONException e) {
                OhLog.logError(TAG, "checkRemoteAsynSupportConvert Exception err");
            }
        }
        // On connect, the new binding sends code 0 with an empty payload; the details travel as
        // intent extras. The return value reports whether the bind was requested.
        return createCollaborationLaunchModeService(context, new OnehopConnectListener() {
            @Override
            public void onConnected() {
                try {
                    mCollaborationService.sendMessage(0, "");
                } catch (RemoteException e) {
                    OhLog.logError(TAG, "checkRemoteAsynSupportConvert RemoteException");
                }
            }

            @Override
            public void onDisconnected() {

            }
        }, tokenIsValid);
    }


    public synchronized void stopCheckRemoteAsynSupport() {
        OhLog.logInfo(TAG, "stopCheckRemoteAsynSupportConvert ");
        // Only the callback is unregistered; the binding and mCollaborationService stay, so
        // checkRemoteAsynSupportConvert can reuse them.
        if (mCollaborationService != null) {
            try {
                mCollaborationService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                OhLog.logError(TAG, "stopCheckRemoteAsynSupportConvert RemoteException");
            }
        }
    }

    public synchronized void releaseCollaborationLaunchModeService() {
        OhLog.logInfo(TAG, "releaseCollaborationLaunchModeService");
        // The field is cleared in finally, so it is null afterwards even when unregistering
        // throws.
        if (mCollaborationService != null) {
            try {
                mCollaborationService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                OhLog.logInfo(TAG, "releaseCollaborationLaunchModeService RemoteException:");
            } finally {
                mCollaborationService = null;
            }
        }

        if (mSvcCollaborationConn != null) {
            // Unbinding uses mContext, which release still holds when it calls this method.
            mContext.unbindService(mSvcCollaborationConn);
            mSvcCollaborationConn = null;
        }
    }

    /**
     * Reconnects the collaboration service for convert cast, binding it first if needed.
     *
     * @return true or false
     */
    public synchronized boolean reconnectAsynSupportConvertCast(Context context) {
        OhLog.logInfo(TAG, "reConnectAsynSupportConvertCast ");
        // With an existing binding, the callback is registered again and code 2 is sent; on
        // RemoteException it falls through to a new bind.
        if (mCollaborationService != null) {
            try {
                mCollaborationService.registerCallback(mCallback);
                mCollaborationService.sendMessage(2, "");
                OhLog.logInfo(TAG, "reConnectAsynSupportConvertCast return true");
                return true;
            } catch (RemoteException e) {
                OhLog.logError(TAG, "reConnectAsynSupportConvertCast RemoteException " + e.getMessage());
            }
        }
        OhLog.logInfo(TAG, "reConnectAsynSupportConvertCast need bindservice");
        // The new binding sends code 2 on connect and passes tokenIsValid as false.
        return createCollaborationLaunchModeService(context, new OnehopConnectListener() {
            @Override
            public void onConnected() {
                try {
                    mCollaborationService.sendMessage(2, "");
                } catch (RemoteException e) {
                    OhLog.logError(TAG, "reConnectAsynSupportConvertCast RemoteException");
                }
            }

            @Override
            public void onDisconnected() {

            }
        }, false);
    }

    /**
     * Collaboration service interface, set by SupportConvertAsynLaunchServiceConnection and
     * cleared on disconnect or release.
     */
    private IOnehopAssistantInterface mCollaborationService;

    private ServiceConnection mSvcCollaborationConn;

    /**
     * Plain storage for setModelId and getModelId; initServiceConnection sends the ids from
     * OnehopInstanceCreateParam instead.
     */
    private int modelId;

    private int subModelId;

    /**
     * Optional window session name, added to the main bind intent when non-empty.
     */
    private String mWindowSessionName;

    /**
     * Binds the collaboration launch-mode service with the notify infos and token flag as extras.
     * It replaces mContext and mSvcCollaborationConn, needs setSuperNotifyInfos to have run, and
     * returns true once bindService is called, before any connection exists. The random identifier
     * keeps each such Intent distinct under Intent.filterEquals.
     */
    public synchronized boolean createCollaborationLaunchModeService(@NonNull Context context,
        @NonNull  OnehopConnectListener connectListener, boolean tokenIsValid) {
        if (context == null) {
            OhLog.logError(TAG, "createCollaborationLaunchModeService context or callback null");
            return false;
        }
        try {
            mContext = context;
            mSvcCollaborationConn = new SupportConvertAsynLaunchServiceConnection(connectListener);
            Intent intent = new Intent();
            intent.setPackage("com.hihonor.pcassistant");
            intent.setAction("com.hihonor.pcassistant.ACTION_PAD_ASYN_LAUNCH");
            intent.putExtra("remoteNodeID", mSuperNotifyInfos.notificationId);
            intent.putExtra("packageName", mSuperNotifyInfos.packageName);
            intent.putExtra("asynLaunchType", mSuperNotifyInfos.linkType);
            intent.putExtra("deviceName", mSuperNotifyInfos.deviceName);
            intent.putExtra("appName", mSuperNotifyInfos.appName);
            intent.putExtra("deviceType", mSuperNotifyInfos.deviceType);
            intent.putExtra("tokenIsValid", tokenIsValid);
            intent.setIdentifier(UUID.randomUUID().toString());
            OhLog.logInfo(TAG, "createCollaborationLaunchModeService bindService");
            mContext.bindService(intent, mSvcCollaborationConn, Context.BIND_AUTO_CREATE);
            return true;
        } catch (SecurityException | IllegalArgumentException exception) {
            OhLog.logError(TAG, "bindService ERROR:" + exception.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Release client.
     */

    public synchronized void release() {
        // Both fields are needed to unbind; a second call after release only logs.
        if (mContext == null || mSerivceConn == null) {
            OhLog.logError(TAG, "Instance of OnehopAdapter already released or have not got yet");
            return;
        }
        // Message 102 goes out through the proxy before the proxy is dropped and the service
        // unbound.
        mOnehopClientProxy.ifPresent(OnehopClientProxy::sendEmptyMessage102);
        mOnehopClientProxy = Optional.empty();
        mContext.unbindService(mSerivceConn);
        // This runs before mContext is cleared because it unbinds through mContext.
        releaseCollaborationLaunchModeService();
        mContext = null;
        mSerivce = null;
        mSerivceConn = null;
        mShareScreenCallback = null;
        mOnehopNotifyListener = null;
        // mHandlerWrapper exists only after an earlier setNotifyListener.
        if (mHandlerWrapper != null) {
            mHandlerWrapper.quit();
        }
    }

    /**
     * Binding callback for the collaboration service; it mirrors the main connection but builds no
     * proxy and sends no flag to the notify listener.
     */
    private class SupportConvertAsynLaunchServiceConnection implements ServiceConnection {
        private final OnehopConnectListener connectListener;

        SupportConvertAsynLaunchServiceConnection(OnehopConnectListener connectListener) {
            this.connectListener = connectListener;
            OhLog.logDebug(TAG, "OnehopServiceConnection construct");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                OhLog.logError(TAG, "service is null");
                return;
            }
            OhLog.logDebug(TAG, "AsynConvertCastServiceConnection, onServiceConnected");
            // The field is set before onConnected, so the anonymous listeners in
            // checkRemoteAsynSupportConvert and reconnectAsynSupportConvertCast can send through
            // it.
            mCollaborationService = IOnehopAssistantInterface.Stub.asInterface(service);
            try {
                mCollaborationService.registerCallback(mCallback);
                if (connectListener != null) {
                    connectListener.onConnected();
                }
                // On process death only the connect listener is told; mCollaborationService is not
                // cleared by the recipient.
                service.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        OhLog.logInfo(TAG, "onehop sdk service died...");
                        if (connectListener != null) {
                            connectListener.onDisconnected();
                        }
                        service.unlinkToDeath(this, 0);
                    }
                }, 0);
            } catch (RemoteException e) {
                OhLog.logError(TAG, "AsynConvertCastServiceConnection, error : " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OhLog.logInfo(TAG, "onServiceDisconnected...");
            try {
                if (mCollaborationService != null) {
                    mCollaborationService.unregisterCallback(mCallback);
                }
            } catch (RemoteException e) {
                OhLog.logError(TAG, "AsynConvertCastServiceConnection, error : " + e.getMessage());
            }
            if (connectListener != null) {
                connectListener.onDisconnected();
            }
            // Clearing the field makes the next convert or reconnect call bind again instead of
            // reusing it.
            mCollaborationService = null;
        }
    }
}
