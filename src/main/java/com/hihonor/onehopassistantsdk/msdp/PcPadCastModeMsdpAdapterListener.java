/*
 * Handles MSDP adapter callbacks for PC-PAD cast mode, driving the peer handshake through the
 * optional client proxy, EventBus posts and the handler's delayed message 1. onStatusChanged
 * cancels event 1031 and posts event 1008 with the configured assist mode. handleInitResult
 * receives the reply, stores peer name and port in SdkEnvironment, and sends either a
 * business-start response carrying the port or an ack with error code 1. onStopped, logged as
 * projection success, ends the connect report with 0 and requests audio playback. It then removes
 * pending message 1 and sends a bootstrap notify plus connect-mode and status reports.
 */
package com.hihonor.onehopassistantsdk.msdp;

import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.OnehopDeviceInfo;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.PcMediaSwitchState;
import com.hihonor.onehopassistantsdk.onehop.OnehopClientProxy;
import com.hihonor.onehopassistantsdk.onehop.OnehopMsgProcessor;
import com.hihonor.onehopassistantsdk.onehop.OnehopNotifyListener;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBootstrapNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper;

import java.util.Optional;

/**
 * PC-PAD 投屏模式 MSDP adapter 回调监听器
 */
public class PcPadCastModeMsdpAdapterListener implements MsdpAdapterListener {
    private static final String logTag = PcPadCastModeMsdpAdapterListener.class.getSimpleName();
    private OnehopDeviceInfo deviceInfo;
    private Optional<OnehopClientProxy> clientProxy = Optional.empty();
    private OnehopNotifyListener notifyListener;
    private GenericHandlerWrapper<OnehopMsgProcessor> handlerWrapper;
    /**
     * The mode sent with event 1008 in onStatusChanged.
     */
    private AssistMode assistMode;

    /**
     * PcPadCastModeMsdpAdapterListener 构造函数
     */
    public PcPadCastModeMsdpAdapterListener(AssistMode assistMode, OnehopDeviceInfo deviceInfo,
        GenericHandlerWrapper<OnehopMsgProcessor> handlerWrapper,
        OnehopNotifyListener notifyListener, Optional<OnehopClientProxy> clientProxy) {
        this.deviceInfo = deviceInfo;
        this.clientProxy = clientProxy;
        this.notifyListener = notifyListener;
        this.handlerWrapper = handlerWrapper;
        this.assistMode = assistMode;
    }

    /**
     * Only the control code is set on the request.
     */
    private PcPadAudioSwitchStartRequest createAudioSwitchRequest(int ctrlCode) {
        PcPadAudioSwitchStartRequest audioSwitchStartRequest = new PcPadAudioSwitchStartRequest();
        audioSwitchStartRequest.setCtrlCode(ctrlCode);
        OhLog.logInfo(logTag, "Going to send audioswitch request to the other side.");
        return audioSwitchStartRequest;
    }

    /**
     * The message field is always the local device name; status is either the port or 0, depending
     * on the caller.
     */
    private PcPadAssistBusinessStartResponse createBusinessStartResponse(int errorCode, int status) {
        PcPadAssistBusinessStartResponse businessStartResponse = new PcPadAssistBusinessStartResponse();
        businessStartResponse.setErrorCode(errorCode);
        businessStartResponse.setMessage(deviceInfo.getDeviceName());
        businessStartResponse.setStatus(status);
        OhLog.logInfo(logTag, "Going to send reponse to the other side.");
        return businessStartResponse;
    }

    private void sendPlayAudioRequest(OnehopClientProxy clientProxy) {
        // Requests audio playback on the peer using the id of PLAY_AUDIO_REQUEST.
        PcPadAudioSwitchStartRequest audioSwitchStartRequest = createAudioSwitchRequest(
            PcMediaSwitchState.PLAY_AUDIO_REQUEST.getId());
        clientProxy.sendAudioSwitchStartRequest(audioSwitchStartRequest);
    }

    private void sendBusinessStartResponse(int port, OnehopClientProxy clientProxy) {
        PcPadAssistBusinessStartResponse businessStartResponse = createBusinessStartResponse(0, port);
        clientProxy.sendParcelable(
            BusinessType.ASSIST_BOOTSTRAP, businessStartResponse);
    }

    private void sendBusinessStartAck(OnehopClientProxy clientProxy) {
        // Used when init fails: error code 1 and status 0 instead of the port.
        PcPadAssistBusinessStartResponse businessStartResponse = createBusinessStartResponse(1, 0);
        clientProxy.sendParcelable(
            BusinessType.ASSIST_BOOTSTRAP, businessStartResponse);
    }

    private void handleInitResult(int port, Object success) {
        // A non-Boolean result, including null, stores nothing and sends nothing.
        if (!(success instanceof Boolean)) {
            return;
        }
        boolean initSuccess = (boolean) success;
        // Peer name and port are stored before the branch, so both outcomes leave SdkEnvironment
        // updated. For example, port 5000 with true sends error 0 and status 5000; with false it
        // sends error 1 and status 0.
        SdkEnvironment.getInstance().setPeerName(deviceInfo.getDeviceName());
        SdkEnvironment.getInstance().setBusinessValue(port);
        if (initSuccess) {
            clientProxy.ifPresent(sender -> sendBusinessStartResponse(port, sender));
        } else {
            clientProxy.ifPresent(this::sendBusinessStartAck);
        }
    }

    @Override
    public void onPlaying() {
        // onDisplayServicePlaying 回调
        if (handlerWrapper != null) {
            // Removes pending message 1 when playing is reported; with a null handler this step is
            // skipped.
            handlerWrapper.removeMessages(1);
        }
        OhLog.logWarning(logTag, "onDisplayServicePlaying");
    }

    @Override
    public void onSurfaceAttached() {
        // onSurfaceViewSet 回调
        OhLog.logInfo(logTag, "PC-PAD cast mode onSurfaceViewSet");
        EventBus.getInstance().post(1023);
    }

    @Override
    public void onTextMessage(String data) {
        // onDeviceDisconnected 回调
        OhLog.logWarning(logTag, "onDeviceDisconnected");
        EventBus.getInstance().post(1043);
    }

    @Override
    public void onStopped() {
        // onProjectionSucceed 回调
        OhLog.logWarning(logTag, "PC-PAD cast mode onProjectionSucceed");
        EventBus.getInstance().post(1024);
        // 投屏成功后上报错误码0
        BigDataReportUtil.endPcPadConnectReport(0);
        // The audio request goes out before the delayed message is removed and before the
        // bootstrap notify.
        clientProxy.ifPresent(this::sendPlayAudioRequest);
        // 移除投屏失败延时消息
        if (handlerWrapper != null) {
            OhLog.logInfo(logTag, "remove projection failed msg on projectionSucceed");
            handlerWrapper.removeMessages(1);
        }
        // Built inline with error code 0. It is sent whether or not handlerWrapper is null,
        // because only the removal above is guarded.
        PcPadAssistBootstrapNotify bootstrapNotify = new PcPadAssistBootstrapNotify();
        bootstrapNotify.setErrorCode(0);
        clientProxy.ifPresent(sender -> sender.sendParcelable(BusinessType.ASSIST_BOOTSTRAP, bootstrapNotify));
        // 上报连接方式
        clientProxy.ifPresent(sender -> sender.sendAccompanyStatus(
            210, "connectMode",
            SdkEnvironment.getInstance().getCurrentMode() == null ? AssistMode.PC_PAD_UNKNOWN.getId() : SdkEnvironment.getInstance().getCurrentMode().getId()));
        // 上报连接成功状态
        clientProxy.ifPresent(sender -> sender.sendAccompanyStatus(
            209, "status", 1));
    }

    @Override
    public void onError(int mgrServId, String message) {
        // onServiceDisconnected 回调
        OhLog.logWarning(logTag, "onServiceDisconnected");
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
        OhLog.logInfo(logTag, "MESSAGE_INIT_MODE onPortGet");
        // Any pending 1031 event is cancelled before the 1008 request is posted.
        EventBus.getInstance().cancelEvent(1031);
        // The lambda captures port so that handleInitResult can store it and put it in the reply.
        EventBus.getInstance().post(1008, assistMode,
            success -> handleInitResult(port, success));
    }

    @Override
    public void onReady() {
        // onDmsdpDeviceServiceStarted 回调
        OhLog.logInfo(logTag, "pc onDmsdpDeviceServiceStarted...");
    }

    @Override
    public void onConnected() {
    }
}
