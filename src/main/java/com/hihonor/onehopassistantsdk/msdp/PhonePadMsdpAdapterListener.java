/*
 * Relays MSDP adapter callbacks for PHONE-PAD screen sharing to an OnehopNotifyListener as
 * numbered message flags, and to the peer through the optional client proxy. Builder creates
 * instances by assigning the four fields directly. onConnected arms delayed handler message 1 for
 * 10 seconds unless one is already pending, and onPlaying removes it if it is still pending.
 * onStatusChanged sends the port with device info to the peer, and onError with service id 16384
 * returns without notifying.
 */
package com.hihonor.onehopassistantsdk.msdp;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.onehop.OnehopMsgProcessor;
import com.hihonor.onehopassistantsdk.onehop.OnehopNotifyListener;
import com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper;

import java.util.Optional;

/**
 * PHONE-PAD 分享屏幕模式 MSDP adapter 回调监听器
 */
public class PhonePadMsdpAdapterListener implements MsdpAdapterListener {
    private static final String logTag = PhonePadMsdpAdapterListener.class.getSimpleName();
    private OnehopDeviceInfo deviceInfo;
    private Optional<OnehopClientProxy> clientProxy = Optional.empty();
    private OnehopNotifyListener notifyListener;
    private GenericHandlerWrapper<OnehopMsgProcessor> handlerWrapper;

    /**
     * PhonePadMsdpAdapterListener 构造器
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder();
    }

    private void sendPortInfo(int port, OnehopClientProxy clientProxy) {
        // Tells the peer to initialise MSDP, passing code 101, the port and this device's info.
        clientProxy.notifyOppositeInitMsdp(101, port, deviceInfo);
    }

    @Override
    public void onPlaying() {
        // onDisplayServicePlaying 回调
        if (handlerWrapper != null && handlerWrapper.hasMessage(1)) {
            OhLog.logInfo(logTag, "removeMessages MESSAGE_PREPARE_PROJECTION_FAILED_DELAYED");
            handlerWrapper.removeMessages(1);
        }
    }

    @Override
    public void onSurfaceAttached() {
        // onSurfaceViewSet 回调
        if (notifyListener != null) {
            OhLog.logInfo(logTag, "onSurfaceViewSet...");
            // Flag 11 carries no payload.
            notifyListener.onMsgFlag(11, null);
        }
    }

    @Override
    public void onTextMessage(String data) {
        // onDeviceDisconnected 回调
        if (notifyListener != null) {
            OhLog.logInfo(logTag, "onMsdpDisconnected...");
            // Flag 10 forwards the raw data string; onError sends the same flag with its message.
            notifyListener.onMsgFlag(10, data);
        }
    }

    @Override
    public void onStopped() {
        // onProjectionSucceed 回调
        if (notifyListener != null) {
            OhLog.logInfo(logTag, "onProjectionSucceed...");
            notifyListener.onMsgFlag(13, null);
        }
    }

    @Override
    public void onError(int mgrServId, String message) {
        // onServiceDisconnected 回调
        if (mgrServId == 16384) { // 16384 分享屏幕
            OhLog.logWarning(logTag, "The MSDP-Adapter has been switch to PHONE-PAD share screen mode.");
            return;
        }
        if (notifyListener != null) {
            OhLog.logInfo(logTag, "onServiceDisconnected...");
            notifyListener.onMsgFlag(10, message);
        }
    }

    @Override
    public void onNameReceived(String errorCause) {
        // onBinderDied 回调
        if (notifyListener != null) {
            // Flag 8 forwards errorCause unchanged, and nothing is logged.
            notifyListener.onMsgFlag(8, errorCause);
        }
    }

    @Override
    public void onRemoteClosed() {
        // onNetworkPoorWarning 回调
        if (notifyListener != null) {
            OhLog.logInfo(logTag, "onNetworkPoorWarning...");
            // Flag 12 carries no payload.
            notifyListener.onMsgFlag(12, null);
        }
    }

    @Override
    public void onStatusChanged(int port) {
        // onPortGet 回调
        OhLog.logInfo(logTag, "onPortGet");
        // Nothing is sent when the proxy Optional is empty.
        clientProxy.ifPresent(sender -> sendPortInfo(port, sender));
    }

    @Override
    public void onReady() {
        OhLog.logInfo(logTag, "onDmsdpDeviceServiceStarted...");
    }

    @Override
    public void onConnected() {
        // The hasMessage check keeps repeated onConnected calls from stacking timers or pushing
        // back the deadline. For example, a second call 3 s after the first leaves the original
        // timer, which fires 7 s later.
        if (handlerWrapper != null && !handlerWrapper.hasMessage(1)) {
            OhLog.logInfo(logTag, "sendEmptyMessageDelayed MESSAGE_PREPARE_PROJECTION_FAILED_DELAYED");
            // 延时发送投屏准备失败消息
            handlerWrapper.sendEmptyMessageDelayed(1,
                10000L);
        }
    }

    /**
     * PhonePadMsdpAdapterListener 的构造器
     */
    public static class Builder {
        private OnehopDeviceInfo deviceInfo;
        private Optional<OnehopClientProxy> clientProxy = Optional.empty();
        private OnehopNotifyListener notifyListener;
        private GenericHandlerWrapper<OnehopMsgProcessor> handlerWrapper;

        /**
         * Package-private, so outside the package builder() is the way to obtain one.
         */
        Builder() {
        }

        /**
         * build
         *
         * @return PhonePadMsdpAdapterListener
         */
        public PhonePadMsdpAdapterListener build() {
            // Fields never set stay null, except clientProxy, which defaults to Optional.empty().
            PhonePadMsdpAdapterListener manager = new PhonePadMsdpAdapterListener();
            manager.deviceInfo = this.deviceInfo;
            manager.clientProxy = this.clientProxy;
            manager.notifyListener = this.notifyListener;
            manager.handlerWrapper = this.handlerWrapper;
            return manager;
        }

        /**
         * 设置deviceinfo
         *
         * @param deviceInfo OnehopDeviceInfo
         * @return Builder
         */
        public Builder setDeviceInfo(OnehopDeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        /**
         * 设置handlerWrapper
         *
         * @param handlerWrapper handlerWrapper
         * @return Builder
         */
        public Builder setHandlerWrapper(GenericHandlerWrapper<OnehopMsgProcessor> handlerWrapper) {
            this.handlerWrapper = handlerWrapper;
            return this;
        }

        /**
         * 设置clientProxy
         *
         * @param clientProxy OnehopClientProxy
         * @return Builder
         */
        public Builder setClientProxy(Optional<OnehopClientProxy> clientProxy) {
            this.clientProxy = clientProxy;
            return this;
        }

        /**
         * 设置NotifyListener
         *
         * @param notifyListener OnehopNotifyListener
         * @return Builder
         */
        public Builder setNotifyListener(OnehopNotifyListener notifyListener) {
            this.notifyListener = notifyListener;
            return this;
        }
    }
}
