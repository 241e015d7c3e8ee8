/*
 * Runs a remote password authentication for the peer device described by the one-hop SDK's
 * notification info, stores the resulting token in shared preferences, and turns the callback's
 * result code into events posted through a ManagerMsgSender. verifyRemotePasswordAuth builds the
 * auth context and starts the request, and its callback lands in handleAuthResult, which saves or
 * clears the token and picks the next connection step. The saved token, its type and its save time
 * are shared state: buildVerifyInfo and isTokenValid read them, and clearAuthInfo resets all three
 * together. A single lazily created instance holds the password manager, so disconnect reaches the
 * manager of the latest request.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.coauth.auth.RemoteAuthContext;
import com.hihonor.android.coauth.auth.RemotePasswordManager;
import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.ConnectionNewActivity;
import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.connect.ConnectEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRemoteTokenUtils {
    private static final String TAG = "VerifyRemoteTokenUtils";
    /**
     * One hour in milliseconds (1000 * 60 * 60 = 3,600,000). The L on the last factor makes the
     * final multiplication long before the result is boxed.
     */
    private static final Long TOKEN_VALID_DURATION = 1000 * 60 * 60L; // 1小时

    /**
     * Assigned by each verifyRemotePasswordAuth call that passes its input checks; it stays null
     * until then, and in that case disconnect does nothing.
     */
    private RemotePasswordManager passwordManager;

    private OnehopSdkAdapter sdkAdapter = OnehopSdkAdapter.getInstance();

    private static volatile VerifyRemoteTokenUtils instance;

    /**
     * Double-checked locking: the volatile field makes a thread that sees a non-null instance also
     * see it fully built, and the second check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static VerifyRemoteTokenUtils getInstance() {
        if (instance == null) {
            synchronized (VerifyRemoteTokenUtils.class) {
                if (instance == null) {
                    instance = new VerifyRemoteTokenUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the token, its type and its save time together. With a save time of 0, isTokenValid
     * returns false, because the current time minus 0 far exceeds one hour.
     */
    public void clearAuthInfo(Context context) {
        SharedPreferencesUtils.setRefreshVerifyRemoteTokenTime(context, 0L);
        SharedPreferencesUtils.setVerifyRemoteToken(context, "");
        SharedPreferencesUtils.setVerifyTokenType(context, -1);
    }

    public void disconnect() {
        if (passwordManager != null) {
            passwordManager.disconnect();
            setAuthPending(false);
        }
    }

    private void handleAuthResult(Context context, ManagerMsgSender msgSender, Bundle result) {
        // If the bundle has no retCode it reads as 0, and a missing token reads as null, which
        // TextUtils.isEmpty treats as empty.
        int retCode = result.getInt("retCode");
        String authToken = result.getString("authToken");
        AaLog.info(TAG, "verifyRemotePasswordAuth retCode = " + retCode + "; authToken = " + ConnectUtils.maskSensitiveString(authToken));
        // Codes 13 and 12 return early, so they skip the token handling and also the final message
        // to ConnectionNewActivity.
        if (retCode == 13) {
            AaLog.info(TAG, "verifyRemotePasswordAuth onResult connect app exit");
            msgSender.postEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT)));
            return;
        }
        if (retCode == 12) {
            AaLog.info(TAG, "verifyRemotePasswordAuth onResult share Screen Hide");
            msgSender.sendEmptyMessage(22);
            return;
        }
        // Code 0 counts as success only with a non-empty token. For example, code 0 with an empty
        // token falls to the last branch and clears the stored auth.
        if (retCode == 0 && !TextUtils.isEmpty(authToken)) {
            AaLog.info(TAG, "do Remote Password Auth success");
            // The token is saved before buildVerifyInfo runs, so the posted JSON carries the new
            // token and token type 0.
            saveAuthToken(context, authToken, 0);
            msgSender.postEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_ASYN_AUTH_SUCCESS_REQUEST_REMOTE_TOKEN, buildVerifyInfo(context)));
            AndroidScreenShareManager.getInstance().setAuthTokenRes(true);
        } else if (retCode == 1 && TextUtils.isEmpty(authToken)) {
            AaLog.info(TAG, "do not remote password auth and going start share screen");
            if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
                AndroidScreenShareManager.getInstance().setAuthTokenRes(true);
                msgSender.postEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_ASYN_AUTH_SUCCESS_REQUEST_REMOTE_TOKEN, buildVerifyInfo(context)));
            } else if (Utils.isCollaborationMode) {
                msgSender.postEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_INIT_COLLABORATION_PHONE));
            } else {
                msgSender.postEvent(new AaEvent(ConnectEventHandler.CommandEventType.MSG_FLAG_START_ASYN_SHARE_SCREEN));
            }
        } else {
            // Any other combination, such as code 1 with a token or an unlisted code, clears the
            // stored auth, sets the state version to 102 and posts the connect-fail view with
            // "102" as its argument.
            clearAuthInfo(context);
            AaLog.info(TAG, "do Remote Password Auth failed");
            StateManager.getInstance().setVersion(102);
            msgSender.postEvent(new AaEvent(UiEventHandler.wrap(
                    com.hihonor.associateassistant.manager.windows.UiMessage.MSG_ASYN_CONNECT_FAIL_VIEW),
                    String.valueOf(102)));
        }
        // Reached by every path except the two early returns. Message 20 is sent only if a
        // ConnectionNewActivity is currently tracked.
        AaActivityManager.getInstance().findActivity(ConnectionNewActivity.class)
                .ifPresent(activity -> ((ConnectionNewActivity) activity).sendMessage(20));
    }

    public void verifyRemotePasswordAuth(final Context context, final ManagerMsgSender msgSender) {
        AaLog.info(TAG, "verifyRemotePasswordAuth ####  ENTER ");
        setAuthPending(true);
        if (context == null || msgSender == null) {
            AaLog.info(TAG, "context or msgSender is null");
            return;
        }
        // If any of the three notification values is empty, the call ends without starting auth or
        // posting an event, so no result ever reaches handleAuthResult.
        String deviceType = sdkAdapter.getSuperNotifyInfos().deviceType;
        String deviceId = sdkAdapter.getSuperNotifyInfos().notificationId;
        String windowTitle = sdkAdapter.getSuperNotifyInfos().appName;
        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(windowTitle)) {
            AaLog.info(TAG, "Incomplete information on remote device");
            return;
        }

        String mPeerDeviceName = buildPeerDeviceInfo(context, windowTitle, deviceType);
        AaLog.info(TAG, "verifyRemotePasswordAuth PeerDeviceName = " + mPeerDeviceName + "; pkgName = " + "com.hihonor.pcassistant");

        // Kept in the field before the request starts so that disconnect can later reach this
        // manager.
        passwordManager = RemotePasswordManager.getInstance(context);
        RemoteAuthContext.Builder builder = new RemoteAuthContext.Builder(context);
        try {
            // The caller package is set through reflection. If the Builder lacks
            // setCallerPackageName, the exception is only logged and the request still goes ahead
            // with the peer name and id.
            Class<?> cls = builder.getClass();
            Method method = cls.getMethod("setCallerPackageName", String.class);
            method.invoke(builder, "com.hihonor.pcassistant");
        } catch (NoSuchMethodException e) {
            AaLog.info(TAG, "NoSuchMethodException e : " + e.getMessage());
        } catch (IllegalAccessException e) {
            AaLog.info(TAG, "IllegalAccessException e : " + e.getMessage());
        } catch (InvocationTargetException e) {
            AaLog.info(TAG, "InvocationTargetException e : " + e.getMessage());
        }

        builder.setPeerDeviceName(mPeerDeviceName);
        builder.setPeerDeviceId(deviceId);
        RemoteAuthContext authContext = builder.build();
        // The callback may arrive later; it keeps context and msgSender and passes the bundle to
        // handleAuthResult.
        passwordManager.doRemotePasswordAuth(authContext, new RemotePasswordManager.IExecuteCallback() {
            @Override
            public void onResult(Bundle result) {
                VerifyRemoteTokenUtils.this.handleAuthResult(context, msgSender, result);
            }
        });
    }

    /**
     * Formats the super_window_title resource with windowTitle and deviceType under the English
     * locale, falling back to the multi_screen_collaboration text if formatting gives an empty
     * string. The result is wrapped as JSON with deviceName and statusBarTitle; if building the
     * JSON throws, the plain title is returned instead.
     */
    public String buildPeerDeviceInfo(Context context, String windowTitle, String deviceType) {
        String windowTitleStr = String.format(Locale.ENGLISH,
                context.getResources().getString(R.string.super_window_title),
                windowTitle, deviceType);
        if (TextUtils.isEmpty(windowTitleStr)) {
            windowTitleStr = context.getResources().getString(R.string.multi_screen_collaboration);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceName", deviceType);
            jsonObject.put("statusBarTitle", windowTitleStr);
            return jsonObject.toString();
        } catch (JSONException e) {
            AaLog.info(TAG, "PeerDeviceName info ex : " + e.getMessage());
        }
        return windowTitleStr;
    }

    /**
     * Serialises the stored token and its type as JSON with keys token and tokenType, and returns
     * null only if building the JSON throws. handleAuthResult sends this string as the payload of
     * the auth-success event.
     */
    @Nullable
    public String buildVerifyInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", SharedPreferencesUtils.getVerifyRemoteToken(context));
            jsonObject.put("tokenType", SharedPreferencesUtils.getVerifyTokenType(context));
            return jsonObject.toString();
        } catch (JSONException e) {
            AaLog.error(TAG, "get Verify info error");
        }
        return null;
    }

    /**
     * A token equal to the stored one is only logged. All three values are still rewritten, so the
     * save time is refreshed and the one-hour validity window restarts.
     */
    public void saveAuthToken(Context context, String authToken, int tokenType) {
        if (SharedPreferencesUtils.getVerifyRemoteToken(context).equals(authToken)) {
            AaLog.warn(TAG, "saveAuthToken token is same");
        }
        SharedPreferencesUtils.setRefreshVerifyRemoteTokenTime(context, System.currentTimeMillis());
        SharedPreferencesUtils.setVerifyRemoteToken(context, authToken);
        SharedPreferencesUtils.setVerifyTokenType(context, tokenType);
    }

    /**
     * Valid when less than 3,600,000 ms have passed since the last save. For a save at time t, a
     * check at t + 3,599,999 gives true and a check at t + 3,600,000 gives false.
     */
    public boolean isTokenValid(Context context) {
        Long currentTime = System.currentTimeMillis();
        Long preRemoteTime = SharedPreferencesUtils.getRefreshVerifyRemoteTokenTime(context);
        return (currentTime - preRemoteTime) < TOKEN_VALID_DURATION;
    }

    public void setAuthPending(boolean authPending) {
    }
}
