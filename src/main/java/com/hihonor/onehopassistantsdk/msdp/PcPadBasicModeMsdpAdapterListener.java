/*
 * Turns MSDP adapter callbacks into EventBus posts and peer messages while PC-PAD runs in basic
 * mode. When the device service starts, onReady posts event 1008 with PC_PAD_BASIC, and
 * handleBasicModeResult receives the reply. On success it sends connect-mode and status reports,
 * the device address and a bootstrap notify with error code 0. On failure it sends a bootstrap
 * notify with error code 1. onStatusChanged answers the peer with a business-start response
 * carrying the port, and onTextMessage and onError post event 1028, except when onError gets
 * service id 8.
 */
package com.hihonor.onehopassistantsdk.msdp;

import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.onehop.OnehopMsgProcessor;
import com.hihonor.onehopassistantsdk.onehop.OnehopNotifyListener;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBootstrapNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper;

import java.util.Optional;

/**
 * PC-PAD 基础模式 MSDP adapter 回调监听器
 */
public class PcPadBasicModeMsdpAdapterListener implements MsdpAdapterListener {
    private static final String logTag = PcPadBasicModeMsdpAdapterListener.class.getSimpleName();
    private OnehopDeviceInfo deviceInfo;
    /**
     * Overwritten by the constructor argument; every send through this field goes through
     * ifPresent, so an empty Optional skips the peer message.
     */
    private Optional<OnehopClientProxy> clientProxy = Optional.empty();
    private OnehopNotifyListener notifyListener;

    /**
     * PcPadBasicModeMsdpAdapterListener 构造函数
     */
    public PcPadBasicModeMsdpAdapterListener(OnehopDeviceInfo deviceInfo,
        GenericHandlerWrapper<OnehopMsgProcessor> handlerWrapper,
        OnehopNotifyListener notifyListener, Optional<OnehopClientProxy> clientProxy) {
        this.deviceInfo = deviceInfo;
        this.clientProxy = clientProxy;
        this.notifyListener = notifyListener;
    }

    /**
     * Only the error code is set; callers pass 0 after a successful basic-mode result and 1 after
     * a failed one.
     */
    private PcPadAssistBootstrapNotify createBootstrapNotify(int errorCode) {
        PcPadAssistBootstrapNotify bootstrapNotify = new PcPadAssistBootstrapNotify();
        bootstrapNotify.setErrorCode(errorCode);
        OhLog.logInfo(logTag, "Going to send notify to the other side.");
        return bootstrapNotify;
    }

    /**
     * The message field always carries the local device name, and status carries the caller's
     * value, which is the port when called from sendBusinessStartResponse.
     */
    private PcPadAssistBusinessStartResponse createBusinessStartResponse(int errorCode, int value) {
        PcPadAssistBusinessStartResponse businessStartResponse = new PcPadAssistBusinessStartResponse();
        businessStartResponse.setErrorCode(errorCode);
        businessStartResponse.setMessage(deviceInfo.getDeviceName());
        businessStartResponse.setStatus(value);
        OhLog.logInfo(logTag, "Going to send reponse to the other side.");
        return businessStartResponse;
    }

    private void sendDeviceInfo(OnehopClientProxy clientProxy) {
        // The peer receives the device address through the proxy's IP-address message.
        clientProxy.sendIpAddress(deviceInfo.getDeviceAddress());
    }

    private void sendBootstrapStop(OnehopClientProxy clientProxy) {
        PcPadAssistBootstrapNotify bootstrapNotify = createBootstrapNotify(0);
        clientProxy.sendParcelable(
            BusinessType.ASSIST_BOOTSTRAP, bootstrapNotify);
    }

    private void sendBootstrapStart(OnehopClientProxy clientProxy) {
        PcPadAssistBootstrapNotify bootstrapNotify = createBootstrapNotify(1);
        clientProxy.sendParcelable(
            BusinessType.ASSIST_BOOTSTRAP, bootstrapNotify);
    }

    private void handleBasicModeResult(Object success) {
        // Any result that is not a Boolean, including null, counts as failure.
        boolean isSuccess = (success instanceof Boolean) ? (boolean) success : false;
        if (isSuccess) {
            // These two reports use the proxy held by the OnehopAdapter singleton, not this
            // listener's own proxy. If SdkEnvironment has no current mode, the id of
            // PC_PAD_UNKNOWN is reported instead.
            OnehopAdapter.getInstance().getClientProxy().ifPresent(clientProxy ->
                clientProxy.sendAccompanyStatus(
                    210, "connectMode",
                    SdkEnvironment.getInstance().getCurrentMode() == null ? AssistMode.PC_PAD_UNKNOWN.getId() : SdkEnvironment.getInstance().getCurrentMode().getId()));
            OnehopAdapter.getInstance().getClientProxy().ifPresent(clientProxy ->
                clientProxy.sendAccompanyStatus(
                    209, "status", 1));
            // The device address goes out before the bootstrap notify with error code 0.
            clientProxy.ifPresent(this::sendDeviceInfo);
            clientProxy.ifPresent(this::sendBootstrapStop);
            // The connect report ends with 0 here and with 1 in the failure branch.
            BigDataReportUtil.endPcPadConnectReport(0);
            EventBus.getInstance().post(1030, false);
        } else {
            // Failure sends a bootstrap notify with error code 1 and skips the status reports and
            // device address.
            clientProxy.ifPresent(this::sendBootstrapStart);
            BigDataReportUtil.endPcPadConnectReport(1);
        }
    }

    private void sendBusinessStartResponse(int port, OnehopClientProxy clientProxy) {
        PcPadAssistBusinessStartResponse businessStartResponse = createBusinessStartResponse(0, port);
        clientProxy.sendParcelable(
            BusinessType.ASSIST_BOOTSTRAP, businessStartResponse);
    }

    @Override
    public void onPlaying() {
        // onDisplayServicePlaying 回调
        OhLog.logWarning(logTag, "onDisplayServicePlaying");
    }

    @Override
    public void onSurfaceAttached() {
        // onSurfaceViewSet 回调，基础模式下不做处理
        OhLog.logInfo(logTag, "PC-PAD basic mode onSurfaceViewSet, do nothing");
    }

    @Override
    public void onTextMessage(String data) {
        // onDeviceDisconnected 回调
        OhLog.logWarning(logTag, "onDeviceDisconnected");
        EventBus.getInstance().post(1028);
    }

    @Override
    public void onStopped() {
        // onProjectionSucceed 回调
        OhLog.logWarning(logTag, "onProjectionSucceed");
    }

    @Override
    public void onError(int mgrServId, String message) {
        // onServiceDisconnected 回调
        OhLog.logWarning(logTag, "onServiceDisconnected, serviceType: " + mgrServId);
        // Returns early, so service id 8 posts nothing; every other id posts event 1028.
        if (mgrServId == 8) {
            OhLog.logWarning(logTag, "The MSDP-Adapter has been switch to PC-PAD basic mode.");
            return;
        }
        EventBus.getInstance().post(1028);
    }

    @Override
    public void onNameReceived(String errorCause) {
        // onBinderDied 回调
        OhLog.logWarning(logTag, "onBinderDied");
    }

    @Override
    public void onRemoteClosed() {
        // onNetworkPoorWarning 回调
        OhLog.logWarning(logTag, "onNetworkPoorWarning");
    }

    @Override
    public void onStatusChanged(int port) {
        // onPortGet 回调
        OhLog.logInfo(logTag, "onPortGet");
        // The port from the callback goes straight into the status field of the business-start
        // response.
        clientProxy.ifPresent(sender -> sendBusinessStartResponse(port, sender));
    }

    @Override
    public void onReady() {
        // onDmsdpDeviceServiceStarted 回调
        OhLog.logWarning(logTag, "onDmsdpDeviceServiceStarted");
        // handleBasicModeResult receives the reply to event 1008, and every peer message in the
        // basic-mode handshake starts from there.
        EventBus.getInstance().post(1008,
            AssistMode.PC_PAD_BASIC, this::handleBasicModeResult);
    }

    @Override
    public void onConnected() {
    }
}
