/*
 * A lazily created singleton front for CoAuthManager. Every method forwards to it only when
 * CommonUtils.isUnsupportedDevice() returns true; otherwise void methods do nothing and boolean
 * queries return false. Callers therefore need no check of their own, and the manager is never
 * touched when that condition is false.
 */
package com.hihonor.associateassistant.manager.devices;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.model.CoAuthSettings;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;

/**
 * 平板协同验证单例
 */
public class CoAuthManagerProxy {
    /**
     * Created on first use in the synchronized getInstance.
     */
    private static CoAuthManagerProxy instance;

    public static synchronized CoAuthManagerProxy getInstance() {
        if (instance == null) {
            instance = new CoAuthManagerProxy();
        }
        return instance;
    }

    /**
     * 取消验证
     */
    public void cancelCoAuth() {
        // Like every method below, it forwards only when the device check returns true.
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().cancelCoAuth2();
        }
    }

    /**
     * 触发验证
     */
    public void startCoAuth(AuthType authType) {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().startCoAuth(authType);
        }
    }

    /**
     * 连接验证服务
     */
    public void connectIfEligible() {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().connectIfEligible();
        }
    }

    public void reset() {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().reset();
        }
    }

    public void initDeviceInfo(OnehopDeviceInfo deviceInfo) {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().initDeviceInfo(deviceInfo);
        }
    }

    /**
     * 返回当前是否正在进行验证
     */
    public boolean isCoAuthRunning() {
        // Returns false when the check fails, so callers treat verification as not running.
        if (CommonUtils.isUnsupportedDevice()) {
            return CoAuthManager.getInstance().isCoAuthRunning();
        }
        return false;
    }

    /**
     * 是否允许进行验证
     */
    public boolean canCoAuth() {
        // Maps onto the manager's isCoAuthAllowed, which checks mirror state, peer settings and
        // service readiness.
        if (CommonUtils.isUnsupportedDevice()) {
            return CoAuthManager.getInstance().isCoAuthAllowed();
        }
        return false;
    }

    /**
     * 锁屏状态
     */
    public boolean isPhoneLocked() {
        // Returns false when the check fails, so callers treat the phone as not locked by
        // verification.
        if (CommonUtils.isUnsupportedDevice()) {
            return CoAuthManager.getInstance().isPhoneLocked();
        }
        return false;
    }

    public void setEventBusUtil(EventBusManager.EventBusUtil eventBusUtil) {
        // The manager only sends events when this forwarding took place, so it needs to happen
        // before other calls.
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().setEventBusUtil(eventBusUtil);
        }
    }

    /**
     * 锁定手机
     */
    public void lockPhone() {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().lockPhone();
        }
    }

    /**
     * 设置是否使用平板验证
     */
    public void updateSettings(CoAuthSettings coAuthSettings) {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().updateSettings(coAuthSettings);
        }
    }

    /**
     * 设置是否正在进行验证
     */
    public void setCoAuthRunning(boolean coAuthRunning) {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().setCoAuthRunning(coAuthRunning);
        }
    }

    /**
     * 设置锁屏状态
     */
    public void setPhoneLocked(boolean phoneLocked) {
        if (CommonUtils.isUnsupportedDevice()) {
            CoAuthManager.getInstance().setPhoneLocked(phoneLocked);
        }
    }

    /**
     * 验证类型
     */
    public enum AuthType {
        /**
         * startCoAuth in the manager maps FACE to face verification and REMOTEPIN to remote PIN.
         */
        REMOTEPIN, FACE
    }
}
