/*
 * Singleton that holds the state of one screen-share window session and starts sharing from it. A
 * session is loaded either from a JSON response (handleUserConfirm) or from intent extras
 * (saveAAWindowSessionInfo). Both paths set the session name, connect type, capacity negotiation
 * and phone-switch flag, and store screen and device JSON strings. canStartShare gates on those
 * fields. startShareScreen hands the device JSON to the SDK adapter and the event bus, and
 * getWindowRect turns the screen JSON into window bounds. deinit clears the session name and both
 * JSON strings and leaves every other field untouched.
 */
package com.hihonor.associateassistant;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.manager.event.AbilityEventHandler;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.associateassistant.utils.SafetyIntentUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidScreenShareManager {
    private static final String TAG = "ScreenShareService-AndroidScreenShareManager";

    /**
     * Event bus handle that sendEvent fetches lazily on first use, and fetches again on each send
     * while it is still null.
     */
    private EventBusManager.EventBusUtil eventBusUtil;

    /**
     * Current session name, where an empty string means no session; hasWindowSession and
     * canStartShare rely on this. It changes only through setWindowSessionName, so the copy in
     * OnehopAdapter stays in step.
     */
    private String windowSessionName = "";
    /**
     * Connect type from the last loaded session, 0 when the source omits it. canStartShare
     * requires it to be 1, and deinit does not reset it.
     */
    private int connectType;
    /**
     * Screen-metrics JSON that getWindowRect reads back; empty before any session and after
     * deinit.
     */
    private String screenInfoJson = "";
    /**
     * Connection-details JSON that startShareScreen passes to the SDK adapter and the event bus;
     * empty before any session and after deinit.
     */
    private String deviceInfoJson = "";

    /**
     * Negotiation payload that startShareScreen forwards to the SDK only when it is non-empty.
     */
    private String capacityNegotiation;
    /**
     * Both loaders default this to true when the key is absent.
     */
    private boolean supportTelDevSwitch;
    /**
     * Starts false, and canStartShare requires it to be false. Only saveAAWindowSessionInfo and
     * setAuthTokenRes change it; the intent path defaults it to true, so an intent without this
     * extra blocks sharing.
     */
    private boolean authTokenRes;
    
    /**
     * Private, so the only instance is the one that LazyHolder creates.
     */
    private AndroidScreenShareManager() {
    }

    public static AndroidScreenShareManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Loads a session from a JSON response and reports whether it was accepted. It returns false
     * for empty text, malformed JSON or a missing windowSessionName, and true otherwise;
     * authTokenRes is left unchanged.
     */
    public boolean handleUserConfirm(String responseInfo) {
        if (TextUtils.isEmpty(responseInfo)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(responseInfo);
            String windowSessionName = object.optString("windowSessionName", "");
            if (TextUtils.isEmpty(windowSessionName)) {
                return false;
            }
            setWindowSessionName(windowSessionName);
            // A missing connectType becomes 0, which makes canStartShare return false.
            connectType = object.optInt("connectType", 0);

            capacityNegotiation = object.optString("capacityNegotiation");
            AaLog.info(TAG, "handleUserConfirm, mCapacityNegotiation=" + capacityNegotiation);
            // optString gives an empty string when the key is absent. In that case a nested object
            // under the same key is tried and serialized, and the field stays empty if neither
            // form is present.
            if (TextUtils.isEmpty(capacityNegotiation)) {
                JSONObject jsonObject = object.optJSONObject("capacityNegotiation");
                if (jsonObject != null) {
                    capacityNegotiation = jsonObject.toString();
                }
            }

            supportTelDevSwitch = object.optBoolean("isSupportTelDevSwitch", true);
            AaLog.info(TAG, "handleUserConfirm, mIsSupportTelDevSwitch=" + supportTelDevSwitch);

            // Copies devName and remoteDeviceId under the keys that the two builders write
            // (mDeviceName, deviceName, mLocalNodeId), so one augmented JSON can be stored as both
            // screen and device info. Example: devName A with remoteDeviceId r1 gains mDeviceName
            // A, deviceName A and mLocalNodeId r1.
            String deviceName =  object.optString("devName", "");
            object.put("mDeviceName", deviceName);
            object.put("deviceName", deviceName);
            object.put("mLocalNodeId", object.optString("remoteDeviceId", ""));
            setScreenInfoJson(object.toString());
            setDeviceInfoJson(object.toString());
        } catch (JSONException e) {
            AaLog.error(TAG, "handleUserConfirm, JSONException");
            return false;
        }
        return true;
    }

    /**
     * Clears the session name (in OnehopAdapter too) and both JSON strings. connectType,
     * capacityNegotiation and the two flags keep their values until the next session is loaded.
     */
    public void deinit() {
        AaLog.info(TAG, "deinit");
        setWindowSessionName("");
        setScreenInfoJson("");
        setDeviceInfoJson("");
    }

    public String getScreenInfoJson() {
        return screenInfoJson;
    }

    public String getWindowSessionName() {
        return windowSessionName;
    }

    /**
     * Intent counterpart of handleUserConfirm: it loads every field from extras, returns nothing
     * and does not check that the session name is present.
     */
    public void saveAAWindowSessionInfo(Intent intent) {
        String windowSessionName = SafetyIntentUtils.getSafeStringExtra(intent, "windowSessionName");
        setWindowSessionName(windowSessionName);
        // connectType must be assigned before buildDeviceInfo runs, because that method writes the
        // field instead of re-reading the extra. Moving this line down would store the previous
        // session's value.
        connectType = SafetyIntentUtils.getSafeIntExtra(intent, "connectType", 0);
        // When the session name is empty, both builders return an empty JSON object, {}.
        setScreenInfoJson(buildScreenInfo(intent, windowSessionName));
        setDeviceInfoJson(buildDeviceInfo(intent, windowSessionName));
        capacityNegotiation = SafetyIntentUtils.getSafeStringExtra(intent, "capacityNegotiation");
        supportTelDevSwitch =  SafetyIntentUtils.getSafeBooleanExtra(intent, "isSupportTelDevSwitch", true);
        // Defaults to true, so sharing stays blocked unless the intent explicitly carries false.
        authTokenRes = SafetyIntentUtils.getSafeBooleanExtra(intent, "authTokenRes", true);
        AaLog.info(TAG, "initInfo, mAuthTokenRes=" + authTokenRes);
    }

    /**
     * Builds the device JSON from string, boolean and int extras plus the current connectType
     * field. It returns {} when the session name is empty, and on JSONException it returns the
     * keys put so far.
     */
    private String buildDeviceInfo(Intent intent, String windowSession) {
        JSONObject jsonObjectDeviceInfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(windowSession)) {
                jsonObjectDeviceInfo.put("deviceName", SafetyIntentUtils.getSafeStringExtra(intent, "deviceName"));
                jsonObjectDeviceInfo.put("localIp", SafetyIntentUtils.getSafeStringExtra(intent, "localIp"));
                jsonObjectDeviceInfo.put("remoteIp", SafetyIntentUtils.getSafeStringExtra(intent, "remoteIp"));

                jsonObjectDeviceInfo.put("localDeviceId", SafetyIntentUtils.getSafeStringExtra(intent, "localDeviceId"));
                jsonObjectDeviceInfo.put("remoteDeviceId", SafetyIntentUtils.getSafeStringExtra(intent, "remoteDeviceId"));
                jsonObjectDeviceInfo.put("sessionKey", SafetyIntentUtils.getSafeStringExtra(intent, "sessionKey"));

                jsonObjectDeviceInfo.put("localDeviceName", SafetyIntentUtils.getSafeStringExtra(intent, "localDeviceName"));
                jsonObjectDeviceInfo.put("isConnectedByMagicLink", SafetyIntentUtils.getSafeBooleanExtra(intent, "isConnectedByMagicLink", true));
                jsonObjectDeviceInfo.put("businessState", SafetyIntentUtils.getSafeIntExtra(intent, "businessState", 0));
                jsonObjectDeviceInfo.put("connectType", connectType);
                jsonObjectDeviceInfo.put("windowSessionName", windowSession);
            }
        } catch (JSONException e) {
            AaLog.info(TAG, "handleSourceDeviceInfo get device info error : " + e.getMessage());
        }
        return jsonObjectDeviceInfo.toString();
    }
    /**
     * Builds the screen-metrics JSON that getWindowRect later parses into DeviceInfo. Int extras
     * missing from the intent become 0, mLocalNodeId takes the remote device id, and an empty
     * session name gives {}.
     */
    private String buildScreenInfo(Intent intent, String windowSession) {
        JSONObject jsonObjectScreenInfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(windowSession)) {
                jsonObjectScreenInfo.put("mDeviceName", SafetyIntentUtils.getSafeStringExtra(intent, "devName"));
                jsonObjectScreenInfo.put("mIntHeight", SafetyIntentUtils.getSafeIntExtra(intent, "mIntHeight", 0));
                jsonObjectScreenInfo.put("mIntWidth", SafetyIntentUtils.getSafeIntExtra(intent, "mIntWidth", 0));
                jsonObjectScreenInfo.put("mNavigationBarState", SafetyIntentUtils.getSafeIntExtra(intent, "mNavigationBarState", 0));
                jsonObjectScreenInfo.put("mOrientation", SafetyIntentUtils.getSafeIntExtra(intent, "mOrientation", 0));
                jsonObjectScreenInfo.put("mFoldableState", SafetyIntentUtils.getSafeIntExtra(intent, "mFoldableState", 0));
                jsonObjectScreenInfo.put("density", SafetyIntentUtils.getSafeIntExtra(intent, "density", 0));
                jsonObjectScreenInfo.put("mScreenHeightDpSize", SafetyIntentUtils.getSafeIntExtra(intent, "mScreenHeightDpSize", 0));
                jsonObjectScreenInfo.put("mIntFullScreenWidth", SafetyIntentUtils.getSafeIntExtra(intent, "mIntFullScreenWidth", 0));
                jsonObjectScreenInfo.put("mIntFullScreenHeight", SafetyIntentUtils.getSafeIntExtra(intent, "mIntFullScreenHeight", 0));
                jsonObjectScreenInfo.put("mIntMainScreenWidth", SafetyIntentUtils.getSafeIntExtra(intent, "mIntMainScreenWidth", 0));
                jsonObjectScreenInfo.put("mIntMainScreenHeight", SafetyIntentUtils.getSafeIntExtra(intent, "mIntMainScreenHeight", 0));
                jsonObjectScreenInfo.put("mIntSubScreenWidth", SafetyIntentUtils.getSafeIntExtra(intent, "mIntSubScreenWidth", 0));
                jsonObjectScreenInfo.put("mIntSubScreenHeight", SafetyIntentUtils.getSafeIntExtra(intent, "mIntSubScreenHeight", 0));
                jsonObjectScreenInfo.put("mLocalNodeId", SafetyIntentUtils.getSafeStringExtra(intent, "remoteDeviceId"));
                jsonObjectScreenInfo.put("mCrossDeviceUnlockCapability", SafetyIntentUtils.getSafeIntExtra(intent, "mCrossDeviceUnlockCapability", 0));
                jsonObjectScreenInfo.put("mSourceIsLocked", SafetyIntentUtils.getSafeIntExtra(intent, "mSourceIsLocked", 0));
                jsonObjectScreenInfo.put("windowSessionName", windowSession);
            }
        } catch (JSONException e) {
            AaLog.info(TAG, "handleSourceDeviceInfo get device info error : " + e.getMessage());
        }
        return jsonObjectScreenInfo.toString();
    }

    /**
     * Posts an event, fetching the bus handle from EventBusManager when needed. If the handle is
     * still null, the event is logged and dropped, not queued.
     */
    private void sendEvent(AaEvent event) {
        if (eventBusUtil == null) {
            AaLog.debug(TAG, "mEventBusUtil is null");
            eventBusUtil = EventBusManager.getInstance().getEventBusUtil();
        }
        if (eventBusUtil != null) {
            eventBusUtil.sendEvent(event);
        } else {
            AaLog.error(TAG, "sendMessage to mEventBusHandler: obtainMessage get null");
        }
    }

    /**
     * Single point through which the session name changes, deinit's reset included, so
     * OnehopAdapter always holds the same value as this class.
     */
    public void setWindowSessionName(String windowSessionInfo) {
        this.windowSessionName = windowSessionInfo;
        OnehopAdapter.getInstance().setWindowSessionName(windowSessionName);
    }

    public void setDeviceInfoJson(String deviceInfoJson) {
        this.deviceInfoJson = deviceInfoJson;
    }

    public void setScreenInfoJson(String screenInfoJson) {
        this.screenInfoJson = screenInfoJson;
    }

    public void setAuthTokenRes(boolean res) {
       authTokenRes = res;
    }

    /**
     * Null and empty both count as no session.
     */
    public boolean hasWindowSession() {
        return !TextUtils.isEmpty(windowSessionName);
    }

    /**
     * True only when all four conditions hold: Utils.cachedFlag is set, a session name exists,
     * authTokenRes is false and connectType is 1. Example: after handleUserConfirm with
     * connectType 1 on a fresh instance, authTokenRes is still false, so the result depends on
     * cachedFlag alone.
     */
    public boolean canStartShare() {
        if (Utils.cachedFlag && hasWindowSession() && !authTokenRes && connectType == 1) {
            return true;
        }
        return false;
    }

    /**
     * Starts sharing from the stored session. It pushes the device JSON to the SDK adapter, posts
     * the collaboration-init event, then posts the Wi-Fi P2P success event carrying the same JSON.
     * It then initializes the SDK, forwards negotiation data if present, posts the switch-support
     * flag as true or false text, and wakes the screen when the keyguard is locked. It does not
     * call canStartShare itself.
     */
    public void startShareScreen() {
        AaLog.info(TAG, "startShareScreen!!!!");
        OnehopSdkAdapter.getInstance().refreshDeviceInfo(deviceInfoJson);
        sendEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_INIT_COLLABORATION_PHONE));

        sendEvent(new AaEvent(ConnectEventHandler.TriggerEventType.MSG_FLAG_WIFIP2P_CONNECT_SUCCESS, deviceInfoJson));
        OnehopSdkAdapter.getInstance().initOnehopSdk(false, new PhonePadListener());
        if (!TextUtils.isEmpty(capacityNegotiation)) {
            OnehopSdkAdapter.getInstance().handleCapacityNegotiation(capacityNegotiation);
        }

        sendEvent(new AaEvent(AbilityEventHandler.TriggerEventType.MSG_FLAG_SUPPORT_SWITCH_PHONE_DEVICE, Boolean.toString(supportTelDevSwitch)));
        if (Environment.isKeyguardLocked()) {
            AaLog.info(TAG, "wakeUpScreen ");
            Environment.wakeLockScreen(0L, "AssociateAssistant:mWakeLock");
        }
    }

    /**
     * Computes the share window's bounds from the stored screen JSON; if parsing fails, PhoneInfo
     * is built from null.
     */
    public Rect getWindowRect() {
        final Context context = Environment.getContext();
        final PhoneInfoLiveData.PhoneInfo phoneInfo = new PhoneInfoLiveData.PhoneInfo(
                JsonUtils.fromJson(screenInfoJson, DeviceInfo.class).orElse(null));
        // Fold status is written as 102 here, so the checks below compare against this value.
        PhoneScreenWndModel.setFoldStatus(102);
        int winSize = ViewCommonUtil.calcPhoneWindowSize(phoneInfo, context);
        int statusOffset = ViewCommonUtil.getStatusOffset(context, phoneInfo.getNavigationBarState(),
                phoneInfo.getOrientation());
        int navigationBarHeight = context.getResources().getDimensionPixelSize(R.dimen.navigation_bar_hide_height);
        int winHeight = 0;
        // In portrait, the height is the computed window size and the width is scaled by the
        // phone's aspect ratio. Example: winSize 2000, statusOffset 100, status bar 80 and a 1080
        // by 2400 phone give screenHeight 1820 and width 1820 * 1080 / 2400 = 819.
        if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            winHeight = winSize;
            int phoneWidth = phoneInfo.getWidth();
            int phoneHeight = phoneInfo.getHeight();
            int screenHeight = winSize;
            if (PhoneScreenWndModel.getFoldStatus() == 102) {
                screenHeight = screenHeight - statusOffset - AaMagicCommonUtil.getStatusBarHeight();
            } else {
                screenHeight = screenHeight - statusOffset;
            }
            // This is integer arithmetic, and multiplying before dividing keeps the ratio from
            // truncating to 0.
            winSize = screenHeight * phoneWidth / phoneHeight;
        } else if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            int phoneWidth = phoneInfo.getWidth();
            int phoneHeight = phoneInfo.getHeight();
            if (PhoneScreenWndModel.getFoldStatus() == 102) {
                winHeight = (winSize - statusOffset) * phoneWidth / phoneHeight
                        + AaMagicCommonUtil.getStatusBarHeight() + navigationBarHeight;
            } else {
                winHeight = (winSize - statusOffset) * phoneWidth / phoneHeight;
            }
        } else {
            winSize = 0;
        }
        int orientation = phoneInfo.getOrientation();
        // The rectangle is placed at ViewCommonUtil's default position for this size and
        // orientation.
        Point defaultPosition = ViewCommonUtil.getDefaultPosition(winSize, winHeight, orientation);
        return ViewCommonUtil.getWindowRect(defaultPosition, winSize, winHeight, orientation);

    }

    @Override
    public String toString() {
        // Reports only the session name.
        return "DragWindowManager{" + "windowSessionName=" + windowSessionName + '}';
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, on the first
     * getInstance call, exactly once even under concurrent first calls.
     */
    private static final class LazyHolder {
        private static final AndroidScreenShareManager INSTANCE = new AndroidScreenShareManager();
    }
}
