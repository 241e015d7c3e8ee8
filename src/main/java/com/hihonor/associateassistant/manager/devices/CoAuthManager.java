/*
 * Runs collaborative authentication with a paired device through the CoAuth SDK. initDeviceInfo
 * stores the context and peer info, updateSettings supplies the settings, and connectIfEligible
 * connects to the auth service once. On connection a pair group is created; its success marks the
 * service ready, which lets isCoAuthAllowed pass. startCoAuth then builds a context and starts
 * face or remote-PIN verification. The result callback reports timing and success, maps the result
 * code to a UI message on the event bus and clears the running flag. reset clears flags and
 * settings, destroys the group and disconnects. setEventBusUtil and initDeviceInfo must come
 * before the paths that use them.
 */
package com.hihonor.associateassistant.manager.devices;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hihonor.android.coauth.auth.CoAuth;
import com.hihonor.android.coauth.auth.CoAuthContext;
import com.hihonor.android.coauth.auth.CoAuthDevice;
import com.hihonor.android.coauth.auth.CoAuthGroup;
import com.hihonor.android.coauth.auth.CoAuthType;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.coauth.CoAuthEventHandler;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.CoAuthSettings;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.CoAuthAbilityReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.CoAuthReportEntry;
import com.hihonor.onehopassistantsdk.bdreport.CoAuthSettingReportEntry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 平板协同验证总控类，需要对外屏蔽内部逻辑
 */
public class CoAuthManager {
    private static final String logTag = CoAuthManager.class.getSimpleName();

    /**
     * Created lazily in the synchronized getInstance.
     */
    private static CoAuthManager instance;

    private Context context;

    private OnehopDeviceInfo deviceInfo;

    /**
     * Replaced or merged under this object's monitor in updateSettings and nulled under it in
     * reset; the result callback also writes the switch state under the same monitor.
     */
    private volatile CoAuthSettings settings;

    /**
     * Set when pair-group creation succeeds. buildCoAuthContext reads it, and releaseService
     * destroys it.
     */
    private CoAuthGroup authGroup;

    /**
     * Holds the context of the verification last started, which cancelCoAuth2 needs in order to
     * cancel it.
     */
    private CoAuthContext coAuthContext;

    /**
     * coauth初始化成功标志
     */
    private boolean authServiceReady;

    /**
     * 标注是否已连接过coauth服务，重连时不再发起
     */
    private boolean connectRequested;

    /**
     * 验证是否在运行中
     */
    private volatile AtomicBoolean coAuthRunning = new AtomicBoolean(false);

    /**
     * 锁屏状态
     */
    private volatile AtomicBoolean phoneLocked = new AtomicBoolean(false);

    /**
     * 创建协同组失败重试次数
     */
    private int retryCount = 0;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * Dereferenced without a null check by sendUiMessage, lockPhone and postFaceUnsetEvent, so it
     * must be set before any path that posts events.
     */
    private EventBusManager.EventBusUtil eventBusUtil;

    /**
     * 连接服务状态回调
     */
    private CoAuth.IConnectServiceCallback connectCallback = new CoAuth.IConnectServiceCallback() {
        // A successful connection goes straight to pair-group creation; readiness is only set once
        // the group exists.
        @Override
        public void onConnected() {
            AaLog.info(logTag, "auth service connected");
            // 尝试创建pair group
            createPairGroup();
        }

        @Override
        public void onDisconnect() {
            // Clearing readiness makes isCoAuthAllowed fail. connectRequested stays true, so
            // connectIfEligible will not reconnect until reset.
            authServiceReady = false;
            AaLog.info(logTag, "auth service disconnected");
        }

        @Override
        public void onConnectFailed() {
            AaLog.error(logTag, "connect auth service failed");
        }
    };

    private CoAuth.ICreateCallback createCallback = new CoAuth.ICreateCallback() {
        @Override
        public void onSuccess(CoAuthGroup coAuthGroup) {
            // Success stores the group, marks the service ready and zeroes the retry counter so a
            // later failure gets a full set of retries.
            AaLog.info(logTag, "create auth group success");
            authGroup = coAuthGroup;
            authServiceReady = true;
            retryCount = 0;
        }

        @Override
        public void onFailed(int errorCode) {
            AaLog.info(logTag, "create auth group failed, error code is: {}", errorCode);
            // Only error codes 92 and 93 are retried, up to 5 times. The counter goes 0 to 5 over
            // five retries, and the sixth failure stops.
            if ((errorCode == 93 || errorCode == 92)
                    && retryCount < 5) {
                retryCount++;
                createPairGroup();
            }
        }
    };

    /**
     * 验证结果回调
     */
    private CoAuth.ICoAuthCallback coAuthCallback = new CoAuth.ICoAuthCallback() {
        // The started message is posted only while still running, so a cancel issued before this
        // callback suppresses it.
        @Override
        public void onCoAuthStart(CoAuthContext context) {
            AaLog.info(logTag, "coauth started");
            if (coAuthRunning.get()) {
                sendUiMessage(UiMessage.MESSAGE_COAUTH_STARTED);
            }
        }

        @Override
        public void onCoAuthFinish(int result, CoAuthContext context) {
            // With a null context nothing is reported and no UI message is sent.
            if (context == null) {
                AaLog.error(logTag, "context is null");
                return;
            }

            AaLog.info(logTag, "onCoAuthFinish resultCode：{}", result);
            CoAuthReportEntry reportEntry = new CoAuthReportEntry();
            reportEntry.setCoAuthType(context.getAuthType().toString());
            // 发起验证到验证完成
            reportEntry.setConsumingTime(System.currentTimeMillis() - startTime);

            // 对话框更新内容
            UiMessage message;
            // 0 means success. 266 hides the face view, turns the switch state off and posts a
            // face-unset event. 520 is a failure that also locks the phone. Any other code is a
            // plain failure.
            if (result == 0) {
                reportEntry.setSuccess(BigDataReportUtil.booleanToByte(true));
                message = UiMessage.MESSAGE_COAUTH_SUCCESSED;
            } else {
                reportEntry.setSuccess(BigDataReportUtil.booleanToByte(false));
                if (result == 266) {
                    // 关闭人脸视图
                    message = UiMessage.MESSAGE_HIDE_FACE;
                    // 人脸验证被拒绝，则关闭coauth
                    synchronized (CoAuthManager.this) {
                        // Holding the monitor keeps reset or updateSettings from replacing
                        // settings between the null check and the write.
                        if (settings != null) {
                            settings.setCoauthSwitchState(0);
                        }
                    }
                    postFaceUnsetEvent();
                } else {
                    message = UiMessage.MESSAGE_COAUTH_FAILED;
                    if (result == 520) {
                        // 改变锁屏标志，用于解锁时判断用哪种模式解锁
                        lockPhone();
                    }
                }
            }

            // 仅在验证仍在运行时更新界面
            if (coAuthRunning.get()) {
                // A cancelled verification has already cleared the flag, so no result message
                // reaches the UI.
                sendUiMessage(message);
            }

            // Always cleared, so the next isCoAuthAllowed check is not blocked by this run.
            coAuthRunning.set(false);
            BigDataReportUtil.reportCoAuth(reportEntry);
        }
    };

    private void postFaceUnsetEvent() {
        eventBusUtil.sendEvent(new AaEvent(CoAuthEventHandler.CommandEventType.MSG_FACE_UNSET));
    }

    /**
     * Goes through the event bus to the UI in use. If message is null, nothing is sent.
     */
    private void sendUiMessage(UiMessage message) {
        AaLog.info(logTag, "send ui message {}", message);
        if (message != null) {
            // The message is wrapped by UiEventHandler so the bus routes it to the UI handler.
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(message)));
        }
    }

    /**
     * Instances come only from getInstance.
     */
    private CoAuthManager() {
    }

    /**
     * 尝试连接Auth Service
     */
    private void connectService2() {
        // Uses the context stored by initDeviceInfo; the outcome arrives in connectCallback.
        CoAuth.getInstance().connectService(context, connectCallback);
    }

    private CoAuthContext buildCoAuthContext(CoAuthType authType) {
        // The sensor device is this device's udid and the verify device is the peer's. Settings
        // must be non-null, which isCoAuthAllowed guarantees before startCoAuth reaches here.
        return new CoAuthContext.Builder().setAuthType(authType).setSensorDeviceId(settings.getSelfUdid())
                .setVerifyDeviceId(settings.getPeerUdid()).setCoAuthGroup(authGroup).build();
    }

    private void releaseService() {
        // The group is destroyed only if one was created, and the result is only logged.
        // Disconnect is called either way.
        if (authGroup != null) {
            CoAuth.getInstance().destroyCoAuthPairGroup(authGroup, new CoAuth.IDestroyCallback() {
                @Override
                public void onSuccess() {
                    AaLog.info(logTag, "destroy coauth pair group success");
                }

                @Override
                public void onFailed(int errorCode) {
                    AaLog.info(logTag, "destroy coauth pair group failed");
                }
            });
        }
        CoAuth.getInstance().disconnectService(context);
    }

    /**
     * 创建协同组
     */
    private void createPairGroup() {
        AaLog.info(logTag, "start to create auth pair group");
        // Without settings no group is created and readiness stays false.
        if (settings == null) {
            AaLog.error(logTag, "coauth settings is null");
            return;
        }
        // Reads deviceInfo without a null check, so initDeviceInfo must have run with a non-null
        // value first.
        CoAuth.getInstance().createCoAuthPairGroup("AssociateAssistant",
                new CoAuthDevice.Builder().setDeviceId(settings.getPeerUdid()).setIp(deviceInfo.getDeviceAddress())
                        .setPort(deviceInfo.getDeviceModel()).build(), createCallback);
    }

    public static synchronized CoAuthManager getInstance() {
        if (instance == null) {
            instance = new CoAuthManager();
        }
        return instance;
    }

    private boolean isCoAuthServiceSigned(Context ctx) {
        if (ctx == null) {
            AaLog.error(logTag, "context is null");
            return false;
        }
        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            // Compares the service package's signature with the platform package "android"; only
            // SIGNATURE_MATCH counts.
            return pm.checkSignatures("com.hihonor.coauthservice", "android")
                    == PackageManager.SIGNATURE_MATCH;
        } else {
            AaLog.error(logTag, "failed to get package manager");
            return false;
        }
    }

    private boolean isCoAuthServiceInstalled(Context ctx) {
        if (ctx == null) {
            AaLog.error(logTag, "coauth package check error: context is null");
            return false;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                ApplicationInfo applicationInfo =
                        pm.getApplicationInfo("com.hihonor.coauthservice", 0);
                // Counts as installed only if the package exists, carries FLAG_SYSTEM and passes
                // the signature check; a missing package returns false.
                return applicationInfo != null
                        && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && isCoAuthServiceSigned(ctx);

            }
        } catch (PackageManager.NameNotFoundException e) {
            AaLog.error(logTag, "NameNotFoundException.");
        }
        return false;
    }

    /**
     * 前提：验证组件可用、尚未连接过且被设置支持平板验证
     */
    private boolean canStartCoAuth() {
        // Returns false once a connect has been requested, so connectIfEligible connects at most
        // once per reset.
        if (!isCoAuthServiceInstalled(context) || connectRequested || settings == null) {
            return false;
        }

        // 现阶段认为配置为支持平板验证即支持平板验证
        return settings.getCoauthServiceState() == 1;
    }

    public boolean isPhoneLocked() {
        return phoneLocked.get();
    }

    public void setEventBusUtil(EventBusManager.EventBusUtil eventBusUtil) {
        this.eventBusUtil = eventBusUtil;
    }

    /**
     * 锁定手机
     */
    public void lockPhone() {
        setPhoneLocked(true);
        // Sets the flag and notifies the event bus; the result callback also calls this on code
        // 520.
        eventBusUtil.sendEvent(new AaEvent(CoAuthEventHandler.CommandEventType.MSG_FLAG_LOCK_PHONE));
    }

    /**
     * 设置是否使用平板验证
     */
    public synchronized void updateSettings(CoAuthSettings coauthSettings) {
        // 如果settings为null，则用新设置对象进行初始化，不为null，则对已存在的cohSettings进行属性更新
        if (coauthSettings == null) {
            AaLog.info(logTag, "coauth settings is null");
            return;
        }

        AaLog.info(logTag, "set coauth settings");
        // The first non-null object is stored as is; later ones are merged into it.
        if (settings != null) {
            settings.merge(coauthSettings);
            int coAuthSwitchState = coauthSettings.getCoauthSwitchState();
            // Switch off while loading hides the face view. Switch on while not loading pre-shows
            // it, but only when dragging or when the keyguard is locked.
            if (coAuthSwitchState == 0 && StateManager.getInstance().isLoading()) {
                sendUiMessage(UiMessage.MESSAGE_HIDE_FACE);
            } else if (coAuthSwitchState == 1 && !StateManager.getInstance().isLoading()) {
                if (StateManager.getInstance().isDragging() || Environment.isKeyguardLocked()) {
                    sendUiMessage(UiMessage.MESSAGE_PRESHOW_FACE);
                }
            } else {
                AaLog.info(logTag, "switch has no effect to face view");
            }

            CoAuthSettingReportEntry reportEntry = new CoAuthSettingReportEntry();
            // The report uses the incoming object's switch state: 1 reports on, anything else
            // reports off.
            byte settingOnStatus = (coAuthSwitchState == 1)
                    ? BigDataReportUtil.booleanToByte(true) : BigDataReportUtil.booleanToByte(false);
            reportEntry.setSettingOnStatus(settingOnStatus);
            BigDataReportUtil.reportCoAuthSetting(reportEntry);
        } else {
            AaLog.info(logTag, "coauth settings: init");
            settings = coauthSettings;
        }
    }

    /**
     * 设置是否正在进行验证
     */
    public void setCoAuthRunning(boolean coAuthRunning) {
        this.coAuthRunning.set(coAuthRunning);
    }

    /**
     * 设置锁屏状态
     */
    public void setPhoneLocked(boolean phoneLocked) {
        this.phoneLocked.set(phoneLocked);
    }

    /**
     * 取消验证
     */
    public void cancelCoAuth2() {
        // Cancels only a running verification that has a context. Clearing the flag keeps the late
        // finish callback from updating the UI.
        if (coAuthRunning.get() && coAuthContext != null) {
            AaLog.info(logTag, "cancel coauth");
            CoAuth.getInstance().cancelCoAuth(coAuthContext);
            coAuthRunning.set(false);
        }
    }

    /**
     * 触发验证
     */
    public void startCoAuth(CoAuthManagerProxy.AuthType authType) {
        if (!isCoAuthAllowed() || authType == null) {
            AaLog.error(logTag, "auth service is not ready");
            return;
        }

        AaLog.error(logTag, "coAuth type: {}", authType.name());
        // FACE maps to the SDK face type, and every other value maps to remote PIN.
        CoAuthType coAuthType = (authType == CoAuthManagerProxy.AuthType.FACE) ? CoAuthType.FACE : CoAuthType.REMOTEPIN;
        // The flag is set before the SDK call, so a concurrent isCoAuthAllowed returns false, and
        // startTime feeds the duration report.
        this.coAuthRunning.set(true);
        startTime = System.currentTimeMillis();
        coAuthContext = buildCoAuthContext(coAuthType);
        CoAuth.getInstance().coAuth(coAuthContext, coAuthCallback);
    }

    /**
     * 连接验证服务
     */
    public void connectIfEligible() {
        if (canStartCoAuth()) {
            AaLog.info(logTag, "Begin to connect coauth");
            this.connectService2();
            // Setting this after connecting makes later calls skip connecting until reset clears
            // it.
            this.connectRequested = true;
        }

        // Ability is reported on every call where the service state is not -1, connected or not.
        // It is reported as configured only when the state is 1.
        if (settings != null && settings.getCoauthServiceState() != -1) {
            CoAuthAbilityReportEntry reportEntry = new CoAuthAbilityReportEntry();
            byte configuredStatus = (settings.getCoauthServiceState() == 1)
                    ? BigDataReportUtil.booleanToByte(true) : BigDataReportUtil.booleanToByte(false);
            reportEntry.setConfiguredStatus(configuredStatus);
            BigDataReportUtil.reportCoAuthAbility(reportEntry);
        }
    }

    public void reset() {
        AaLog.info(logTag, "deinit...");
        authServiceReady = false;
        connectRequested = false;
        coAuthRunning.set(false);
        phoneLocked.set(false);
        // Only the settings write takes the monitor, matching the other writers of settings.
        synchronized (this) {
            settings = null;
        }
        this.coAuthContext = null;
        this.retryCount = 0;
        // Destroys the pair group if present and disconnects the auth service.
        this.releaseService();
    }

    public void initDeviceInfo(OnehopDeviceInfo deviceInfo) {
        // A null argument leaves the previously stored context and device info in place.
        if (deviceInfo == null) {
            AaLog.error(logTag, "deviceInfo is null, no need to connect auth service");
            return;
        }

        AaLog.info(logTag, "init coauth");
        this.context = Environment.getContext();
        this.deviceInfo = deviceInfo;
    }

    /**
     * 返回当前是否正在进行验证
     */
    public boolean isCoAuthRunning() {
        return coAuthRunning.get();
    }

    /**
     * 是否允许进行验证
     */
    public boolean isCoAuthAllowed() {
        // 镜像是否正常
        boolean isMirrorScreenOk = StateManager.getInstance().isActive() && !StateManager.getInstance().isLocked();
        // For example, face state 1 and service state 1 give true when the switch is -1 (unset),
        // false when it is 0 and true when it is 1.
        boolean isPeerDeviceOk = (settings != null && settings.getFaceAuthState() == 1)
                && settings.getCoauthServiceState() == 1;
        // 设置有效才进入判断，没有则使用默认值即可。
        if (isPeerDeviceOk && settings.getCoauthSwitchState() != -1) {
            isPeerDeviceOk = settings.getCoauthSwitchState() == 1;
        }

        // The service must be ready, installed and signed, with no verification running.
        boolean isSelfOk = authServiceReady && isCoAuthServiceInstalled(context) && !coAuthRunning.get();
        AaLog.info(logTag, "isMirrorScreenOk: {},isPeerDeviceOk:{},isSelfOk: {}, isCoAuthRunning: {}, coauth service state:{}"
                , isMirrorScreenOk, isPeerDeviceOk, isSelfOk, coAuthRunning.get(), authServiceReady);
        return isMirrorScreenOk && isPeerDeviceOk && isSelfOk;
    }
}
