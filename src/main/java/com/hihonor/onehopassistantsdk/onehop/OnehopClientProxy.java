/*
 * Wraps one IOnehopAssistantInterface and turns each public call into a single outgoing message on
 * it. Most methods put a few keys under a fixed integer message type and hand them to sendFromMap,
 * which turns them into a JSON string for sendMessage. Other methods pass a string Supplier, a
 * byte frame, clip data, a device-info object or a Parcelable model. Parcelable models go through
 * sendParcelable, which finds a loader by BusinessType; sendRawDataModel then frames the bytes one
 * of two ways, depending on whether SdkEnvironment reports a connection name. A null service is
 * logged instead of used, a RemoteException is logged rather than rethrown, and every public
 * method returns void, so callers get no delivery result.
 */
package com.hihonor.onehopassistantsdk.onehop;

import android.content.ClipData;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.onehopassistantsdk.AndroidSinkMsdpDeviceInfo;
import com.hihonor.onehopassistantsdk.IOnehopAssistantInterface;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistServiceStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcSidebarCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.model.network.ModelCreatorLoaderFactory;
import com.hihonor.onehopassistantsdk.transfer.model.translator.PcPadAudioRecoverNotify;
import com.hihonor.onehopassistantsdk.transfer.parcel.ParcelCreatorLoader;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送共享数据类.
 *
 */
public final class OnehopClientProxy {
    private static final String LOG_TAG = "OnehopClientProxy";

    /**
     * All sends go through this reference. When it is null, each send path logs an error and sends
     * nothing.
     */
    private final IOnehopAssistantInterface service;

    /**
     * Package-private, so only classes in this package can build a proxy. The final field fixes
     * the service for the proxy's lifetime.
     */
    OnehopClientProxy(IOnehopAssistantInterface service) {
        this.service = service;
    }

    private void sendFromMap(int type, Map<String, Object> map) {
        if (service == null) {
            OhLog.logError(LOG_TAG, "Service is null!");
            return;
        }
        String data = null;
        if (map != null) {
            JSONObject json = new JSONObject();
            // Only null entries are filtered out. If put throws JSONException for one entry, that
            // key is logged and skipped, and the remaining entries are still added. JSONObject.put
            // removes a key whose value is null, so null map values never appear in the payload.
            map.entrySet().stream().filter(Objects::nonNull).forEach(entry -> {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException exception) {
                    OhLog.logError(LOG_TAG, "get jsonException on message: " + type);
                }
            });
            // A non-null map always produces a string here, even {} when every entry was skipped
            // or dropped.
            data = json.toString();
        }
        try {
            service.sendMessage(type, data);
        } catch (RemoteException exception) {
            OhLog.logError(LOG_TAG, "sendFromMap get remoteException on message: " + type);
        }
    }

    /**
     * The supplier runs only after both null checks pass, so the payload is not built when it
     * cannot be sent.
     */
    private void sendFromSupplier(int type, Supplier<String> dataSupplier) {
        if (service == null) {
            OhLog.logError(LOG_TAG, "Service is null!");
            return;
        }
        if (dataSupplier == null) {
            OhLog.logError(LOG_TAG, "dataSupplier is null!");
            return;
        }
        try {
            service.sendMessage(type, dataSupplier.get());
        } catch (RemoteException exception) {
            OhLog.logError(LOG_TAG, "sendFromSupplier get remoteException on message: " + type);
        }
    }

    /**
     * Serializes first, then picks the framing. If SdkEnvironment reports a non-empty session
     * name, the bytes are prefixed with that name and sent through sendBytes. Otherwise a loader
     * header is added and sendData is used.
     */
    private void sendRawDataModel(Parcelable data, ParcelCreatorLoader loader) {
        byte[] byteData = loader.serialize(data);
        try {
            if (service != null) {
                // The connection name is read again on every send, so opening or closing a session
                // between calls changes the framing of the next model at once.
                String sessionName = SdkEnvironment.getInstance().getConnectionInfo();
                OhLog.logInfo(LOG_TAG, "sendRawDataModel, winSessionName: " + sessionName);
                if (!TextUtils.isEmpty(sessionName)) {
                    byte[] sessionContent = loader.prefixWithName(byteData, sessionName);
                    service.sendBytes(sessionName, sessionContent);
                } else {
                    byteData = loader.addHeader(byteData);
                    service.sendData(byteData);
                }
            } else {
                OhLog.logError(LOG_TAG, "sendRawDataModel Service is null!");
            }
        } catch (RemoteException exception) {
            // data cannot be null here: the only caller, sendParcelable, returns early on null.
            OhLog.logError(LOG_TAG, "sendRawDataModel get remoteException on message: "
                    + data.getClass().getSimpleName());
        }
    }

    /**
     * Audio recover notifications and audio switch start requests both use the MEDIA_SWITCH
     * business type, so they share one loader.
     */
    private void dispatchAudioRecoverNotify(PcPadAudioRecoverNotify audioRecoverNotify) {
        sendParcelable(BusinessType.MEDIA_SWITCH, audioRecoverNotify);
    }

    private void dispatchAudioSwitchStartRequest(PcPadAudioSwitchStartRequest audioRecoverNotify) {
        sendParcelable(BusinessType.MEDIA_SWITCH, audioRecoverNotify);
    }

    /**
     * 发送message = 32.
     *
     */
    public void sendEmptyMessage32() {
        // With a null map the payload is null, and the message type alone carries the meaning.
        sendFromMap(32, null);
    }

    /**
     * 发送token.
     *
     */
    public void sendToken(String token, int tokenType, String windowSessionName) {
        // A null token or session name is left out of the JSON instead of being sent as null.
        // tokenType goes out as a JSON number.
        sendFromMap(217, new HashMap<String, Object>() {
            {
                put("token", token);
                put("tokenType", tokenType);
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * notifyAaLaunchSuccess.
     *
     */
    public void notifyAaLaunchSuccess(String windowSessionName) {
        OhLog.logInfo(LOG_TAG, "AA Launched success");
        // Types 1000, 1002, 1003 and 1005 each carry only the windowSessionName key.
        sendFromMap(1000, new HashMap<String, Object>() {
            {
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * 发送AndroidSinkMsdpDeviceInfo.
     *
     */
    public void sendAndroidSinkMsdpDeviceInfo(AndroidSinkMsdpDeviceInfo data) {
        // The object goes straight to setDeviceInfo, with no JSON step. data is not checked for
        // null before the call.
        if (service == null) {
            OhLog.logError(LOG_TAG, "Service is null!");
            return;
        }
        try {
            service.setDeviceInfo(data);
        } catch (RemoteException exception) {
            OhLog.logError(LOG_TAG, "sendAndroidSinkMsdpDeviceInfot remoteException: "
                    + exception.getMessage());
        }
    }

    /**
     * 发送ip.
     *
     */
    public void sendIpAddress(String ip) {
        sendFromMap(55, new HashMap<String, Object>() {
            {
                put("ip", ip);
            }
        });
    }

    /**
     * 发送空消息 56.
     *
     */
    public void sendEmptyMessage56() {
        sendFromMap(56, null);
    }

    /**
     * 发送字节数据.
     *
     */
    public void sendByteData(String winSessionName, int msgType, int lenght, byte[] content) {
        // The frame is stamped with SystemClock.uptimeMillis(), which counts milliseconds since
        // boot excluding deep sleep. It can only be compared with other uptime values on this
        // device, not with wall-clock time. The length is passed as given and is not checked
        // against content.length.
        if (service == null) {
            OhLog.logError(LOG_TAG, "Service is null!");
            return;
        }
        try {
            service.sendFrame(winSessionName, msgType, lenght, content, SystemClock.uptimeMillis());
        } catch (RemoteException exception) {
            OhLog.logError(LOG_TAG, "sendByteData remoteException: " + exception.getMessage());
        }
    }

    /**
     * 发送剪贴板.
     *
     */
    public void sendClipData(int type, String winSessionName, ClipData clipdata) {
        // The type is logged before the null check, so an attempt is logged even when nothing is
        // sent.
        OhLog.logInfo(LOG_TAG, "sendClipData. msgType: " + type);
        if (service == null) {
            OhLog.logError(LOG_TAG, "sendClipData mService is null!");
            return;
        }
        try {
            service.sendClip(type, winSessionName, clipdata);
        } catch (RemoteException exception) {
            OhLog.logError(LOG_TAG, "Remove notification error:," + exception.getMessage());
        }
    }

    /**
     * 发送video size.
     *
     */
    public void sendVideoSize(int videoWidth, int videoHeight, boolean isSupportScreenCopy) {
        // Width and height go as JSON numbers. The screen-copy flag goes as a JSON boolean under
        // the key isSupport.
        sendFromMap(121, new HashMap<String, Object>() {
            {
                put("videoWidth", videoWidth);
                put("videoHeight", videoHeight);
                put("isSupport", isSupportScreenCopy);
            }
        });
    }

    /**
     * 发送sendDisconnectToPCA.
     *
     */
    public void sendDisconnectToPca(String windowSessionName) {
        OhLog.logInfo(LOG_TAG, "sendDisconnectToPCA");
        sendFromMap(1005, new HashMap<String, Object>() {
            {
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * 发送空消息 205.
     *
     */
    public void sendEmptyMessage205() {
        sendFromMap(205, null);
    }

    /**
     * 发送空消息 204.
     *
     */
    public void sendEmptyMessage204() {
        sendFromMap(204, null);
    }

    /**
     * 发送状态.
     *
     */
    public void sendState(String state) {
        sendFromMap(240, new HashMap<String, Object>() {
            {
                put("state", state);
            }
        });
    }

    /**
     * 发送空消息203.
     *
     */
    public void sendEmptyMessage203() {
        sendFromMap(203, null);
    }

    /**
     * 发送notification.
     *
     */
    public void sendNotificationInfo(Supplier<String> dataSupplier) {
        OhLog.logInfo(LOG_TAG, "sendNotificationInfoToSource...");
        // The supplier is evaluated inside sendFromSupplier only when the service exists, so
        // notification data for type 41 is built just in time.
        sendFromSupplier(41, dataSupplier);
    }

    /**
     * sendAccompanyStatus.
     *
     */
    public void sendAccompanyStatus(int msgFlag, final String key, int value) {
        // The session key is added only when SdkEnvironment reports a non-empty name. Example:
        // msgFlag 300, key "x", value 1 with no session sends {"x":1}; with session "s1" it also
        // adds windowSessionName "s1". If key is itself "windowSessionName", the second put
        // overwrites the value.
        final String winSessionName = SdkEnvironment.getInstance().getConnectionInfo();
        OhLog.logInfo(LOG_TAG,
                "send accompany status to oneHop msgFlag=" + msgFlag + " key=" + key + " value="
                        + value + " winSessionName=" + winSessionName);
        if (TextUtils.isEmpty(winSessionName)) {
            sendFromMap(msgFlag, new HashMap<String, Object>() {
                {
                    put(key, value);
                }
            });
        } else {
            sendFromMap(msgFlag, new HashMap<String, Object>() {
                {
                    put(key, value);
                    put("windowSessionName", winSessionName);
                }
            });
        }
    }

    /**
     * 发送PcPadAssistServiceStartResponse.
     *
     */
    public void sendAssistBootstrap(PcPadAssistServiceStartResponse data) {
        sendParcelable(BusinessType.ASSIST_BOOTSTRAP, data);
    }

    /**
     * sendPhonePadConnected.
     *
     */
    public void sendPhonePadConnected() {
        OhLog.logDebug(LOG_TAG, "send phone pad connected to oneHop ");
        sendFromMap(213, null);
    }

    /**
     * 发送预设对象，统一方法.
     *
     */
    public <T extends Parcelable> void sendParcelable(BusinessType businessType, T parcelable) {
        // Null models are dropped with a debug log. If the factory has no loader for businessType,
        // the Optional is empty and nothing is sent, and nothing is logged after the info line.
        if (parcelable == null) {
            OhLog.logDebug(LOG_TAG, "data is null");
            return;
        }
        // toString is logged in full, so the model's content appears in the info log.
        OhLog.logInfo(LOG_TAG, "Going to send data to source, data is: " + parcelable.toString());
        ModelCreatorLoaderFactory.getCreatorLoader(businessType).ifPresent(loader -> {
            sendRawDataModel(parcelable, loader);
        });
    }

    /**
     * send AudioRecoverNotify message to source.
     *
     */
    public void sendAudioRecoverNotify(PcPadAudioRecoverNotify audioRecoverNotify) {
        // A null argument skips the dispatch entirely.
        Optional.ofNullable(audioRecoverNotify).ifPresent(data -> {
            dispatchAudioRecoverNotify(data);
        });
    }

    /**
     * sendResizeData.
     *
     */
    public void sendResizeData(String data) {
        OhLog.logInfo(LOG_TAG, "sendResizeData... data = " + data);
        // The payload is whatever the ProxyNameSupplier built from data returns, read only after
        // sendFromSupplier's null checks, under type 185.
        sendFromSupplier(185, new ProxyNameSupplier(data));
    }

    /**
     * start projection.
     *
     */
    public void startProjection(String winSessionName) {
        OhLog.logInfo(LOG_TAG, "start projection, winSessionName: " + winSessionName);
        sendFromMap(1002, new HashMap<String, Object>() {
            {
                put("windowSessionName", winSessionName);
            }
        });
    }

    /**
     * stopProjection.
     *
     */
    public void stopProjection(String windowSessionName) {
        OhLog.logInfo(LOG_TAG, "stop projection");
        sendFromMap(1003, new HashMap<String, Object>() {
            {
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * send mute state message to source.
     *
     */
    public void sendMuteState(String mute, String winSessionName) {
        // mute is sent as a JSON string, not a boolean.
        sendFromMap(201, new HashMap<String, Object>() {
            {
                put("mute", mute);
                put("windowSessionName", winSessionName);
            }
        });
    }

    /**
     * sendPhoneBackState.
     *
     */
    public void sendPhoneBackState(int mPhoneBackState, int mAnswerType, String windowSessionName) {
        // The keys are literal strings that include the m prefix. Renaming the parameters leaves
        // the payload unchanged; editing these strings changes it.
        sendFromMap(115, new HashMap<String, Object>() {
            {
                put("mPhoneBackState", mPhoneBackState);
                put("mAnswerType", mAnswerType);
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * send AudioSwitchStartRequest.
     *
     */
    public void sendAudioSwitchStartRequest(PcPadAudioSwitchStartRequest audioRecoverNotify) {
        Optional.ofNullable(audioRecoverNotify).ifPresent(data -> {
            dispatchAudioSwitchStartRequest(data);
        });
    }

    /**
     * sendVoiceCallState.
     *
     */
    public void sendVoiceCallState(String voiceDeviceType, String callType,
            String windowSessionName) {
        // The keys keep the m prefix as written, the same as in sendPhoneBackState.
        sendFromMap(171, new HashMap<String, Object>() {
            {
                put("mVoiceDeviceType", voiceDeviceType);
                put("mCallType", callType);
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * sendChoice.
     *
     */
    public void sendChoice(String choice) {
        sendFromMap(194, new HashMap<String, Object>() {
            {
                put("choice", choice);
            }
        });
    }

    /**
     * 发送onCloseByUser消息.
     *
     */
    public void sendCloseByUser(String windowSessionName) {
        OhLog.logInfo(LOG_TAG, "closeByUser... ,winSessionName=" + windowSessionName);
        sendFromMap(241, new HashMap<String, Object>() {
            {
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * 发送token, 带isAsync标记.
     *
     */
    public void sendTokenAsync(String token, int tokenType, int aync, String windowSessionName) {
        // Same keys as sendToken plus isAsync, sent as an int, under type 245 instead of 217.
        sendFromMap(245, new HashMap<String, Object>() {
            {
                put("token", token);
                put("tokenType", tokenType);
                put("isAsync", aync);
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * 发送空消息102.
     *
     */
    public void sendEmptyMessage102() {
        sendFromMap(102, null);
    }

    /**
     * 发送任何属性map.
     *
     */
    public void sendMapMessage(int type, Map<String, Object> map) {
        // Exposes sendFromMap for any type. The caller's map is only iterated, never modified.
        sendFromMap(type, map);
    }

    /**
     * initRemoteDmsdpServices.
     *
     */
    public void initRemoteDmsdpServices() {
        OhLog.logInfo(LOG_TAG, "initRemoteDmsdpServices... ");
        sendFromMap(219, null);
    }

    /**
     * 发送裸消息.
     *
     */
    public void sendBareMessage(int type) {
        // Sends the given type with a null payload, like the fixed-type empty-message methods.
        sendFromMap(type, null);
    }

    /**
     * notifyLockPhone.
     *
     */
    public void notifyLockPhone() {
        // JSONObject.put drops the null value, so the payload is the string {}, not the null
        // payload the empty-message methods send.
        sendFromMap(120, new HashMap<String, Object>() {
            {
                put("lockPhone", null);
            }
        });
    }

    /**
     * 发送notifyFaceUnset.
     */
    public void notifyFaceUnset() {
        // Like notifyLockPhone, this sends {} under type 122, because the null value is dropped.
        sendFromMap(122, new HashMap<String, Object>() {
            {
                put("faceUnset", null);
            }
        });
    }

    /**
     * 发送notifyOppositeInitMsdp.
     */
    public void notifyOppositeInitMsdp(int msgFlag, int msdpPort,
            final OnehopDeviceInfo deviceInfo) {
        // The early return is needed because the map block dereferences deviceInfo. remoteIp is
        // filled from getDeviceAddress and localIp from getDeviceName, exactly as written.
        if (deviceInfo == null) {
            OhLog.logError(LOG_TAG, "notifyOppositeInitMsdp deviceInfo null");
            return;
        }
        sendFromMap(msgFlag, new HashMap<String, Object>() {
            {
                put("remoteIp", deviceInfo.getDeviceAddress());
                put("localIp", deviceInfo.getDeviceName());
                put("msdpPort", msdpPort);
            }
        });
    }

    /**
     * 发送notifyRemoteRefreshView.
     */
    public void notifyRemoteRefreshView() {
        OhLog.logInfo(LOG_TAG, "notifyRemoteRefreshView... ");
        sendFromMap(247, null);
    }

    /**
     * 发送sendBackVirtualKey.
     */
    public void sendBackVirtualKey(int virtualKey, String windowSessionName) {
        OhLog.logInfo(LOG_TAG, "onClickBackVirtualKey... ");
        sendFromMap(225, new HashMap<String, Object>() {
            {
                put("virtualKey", virtualKey);
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * 发送onOpenSession.
     */
    public void openSession() {
        OhLog.logInfo(LOG_TAG, "openSession... ");
        sendFromMap(221, null);
    }

    /**
     * 发送sendModelId.
     */
    public void sendModelId(String deviceModelId, String deviceSubModelId) {
        sendFromMap(12, new HashMap<String, Object>() {
            {
                put("modelId", deviceModelId);
                put("subModelId", deviceSubModelId);
            }
        });
    }

    /**
     * sendPkgName.
     */
    public void sendPkgName(String pkgName, int appLaunchType, final String windowSessionName) {
        OhLog.logInfo(LOG_TAG, "onSetPkgName... ");
        sendFromMap(222, new HashMap<String, Object>() {
            {
                // The key string is pgkName, exactly as written, so the payload key differs from
                // the parameter name.
                put("pgkName", pkgName);
                put("launchType", appLaunchType);
                put("windowSessionName", windowSessionName);
            }
        });
    }

    /**
     * sendQrRandom.
     */
    public void sendQrRandom(String qrRandom) {
        sendFromMap(116, new HashMap<String, Object>() {
            {
                put("qrRandom", qrRandom);
            }
        });
    }

    /**
     * sendSidebarCommand.
     */
    public void sendSidebarCommand(PcSidebarCommand sideBarCommand) {
        sendParcelable(BusinessType.SIDEBAR_COMMAND, sideBarCommand);
    }

    /**
     * sendConfirmResult.
     */
    public void sendConfirmResult(String confirmResult) {
        sendFromMap(10, new HashMap<String, Object>() {
            {
                put("confirmResult", confirmResult);
            }
        });
    }

    /**
     * 分辨率交换.
     */
    public void sendScreenResolutionRequest(PcShareScreenResolutionRequest screenRequest) {
        // Uses the SCREEN_RESOLUTION_EXCHANGE loader; a null request is dropped by sendParcelable.
        sendParcelable(BusinessType.SCREEN_RESOLUTION_EXCHANGE, screenRequest);
    }

    /**
     * sendEmptyMessage31.
     */
    public void sendEmptyMessage31() {
        // Type 31 with a null payload, like the other sendEmptyMessage methods.
        sendFromMap(31, null);
    }
}
