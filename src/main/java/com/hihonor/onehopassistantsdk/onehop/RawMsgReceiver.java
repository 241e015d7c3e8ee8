/*
 * Decodes incoming parcels from the connected peer and routes them. receive checks for nulls and
 * switches on the business type. Each handler then switches on the parcel's numeric type and
 * checks its class, before posting a numbered event on the shared EventBus or replying through the
 * sender proxy. Assist-mode start and switch requests drive the mode held in the SdkEnvironment
 * singleton, and those mode updates run inside callbacks passed with the EventBus posts. Screen
 * resolution requests are answered from window bounds read through a WindowManager cached in a
 * static field that every instance shares.
 */
package com.hihonor.onehopassistantsdk.onehop;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.model.AssistCommand;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBootstrapNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistBusinessStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcScreenStateNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAssistPcWindowStateNotify;
import com.hihonor.onehopassistantsdk.transfer.model.PcPadAudioSwitchStartResponse;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionCommand;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionRequest;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragReleasedCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragRequestDragCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragTextPcToPadCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseRequest;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.utils.EnumUtil;

import java.util.Optional;

public class RawMsgReceiver {

    private static final String logTag = RawMsgReceiver.class.getSimpleName();

    /**
     * Cached per process, not per instance: the first successful lookup in getWindowManager is
     * reused by every RawMsgReceiver.
     */
    private static WindowManager windowManager;

    /**
     * Used only to reach the application context for the window service lookup.
     */
    private final Context context;

    public RawMsgReceiver(Context context) {
        this.context = context;
    }

    /**
     * Replies to a resolution request with this device's current window size, sent back under the
     * same business type the request arrived on. Width and height are the differences of the
     * bounds' edges, e.g. left 0, top 0, right 2560, bottom 1600 gives 2560 by 1600.
     */
    private void sendScreenResolution(BusinessType businessType, Optional<OnehopClientProxy> senderOptional) {
        Rect bound = getWindowManager().getCurrentWindowMetrics().getBounds();
        int currentScreenWidth = bound.right - bound.left;
        int currentScreenHeight = bound.bottom - bound.top;
        OhLog.logDebug(logTag, "screen width: " + currentScreenWidth + " screen height: " + currentScreenHeight);
        // Only an all-zero size counts as a failed read, and then nothing is sent. A size with
        // just one zero dimension is still sent.
        if (currentScreenWidth == 0 && currentScreenHeight == 0) {
            OhLog.logError(logTag, "get screen resolution error");
            return;
        }
        PcShareScreenResolutionResponse resp = new PcShareScreenResolutionResponse();
        resp.setWidth(currentScreenWidth);
        resp.setHeight(currentScreenHeight);
        // Sidebar and scale are fixed values, not read from the device.
        resp.setSidebar(1);
        resp.setScale(100);
        // With no sender the response is built and then dropped.
        senderOptional.ifPresent(sender -> sender.sendParcelable(businessType, resp));
    }

    /**
     * Handles the START command. The mode id is resolved before the post, and the callback given
     * with event 1025 does the rest, ignoring its result argument. If the id matches no
     * AssistMode, the callback does nothing, so neither event 1007 nor a mode change happens.
     */
    private void startAssistMode(PcPadAssistBusinessStartRequest data) {
        int mode = data.getMode();
        Optional<AssistMode> assistModeOptional = EnumUtil.findById(AssistMode.class, mode);
        EventBus.getInstance().post(1025, (res) -> {
            assistModeOptional.ifPresent(
                    assistMode -> {
                        OhLog.logWarning(logTag, "Going to start mode: " + assistMode.name());
                        EventBus.getInstance().post(1007, data);
                    }
            );
            // Like the post above, the current mode is only set when the mode id is known.
            assistModeOptional.ifPresent(
                    assistMode -> SdkEnvironment.getInstance().setCurrentMode(assistMode));
        });
    }

    /**
     * Handles the SWITCH command. A mode id with no matching AssistMode is ignored, and nothing is
     * sent back to the peer.
     */
    private void switchAssistMode(PcPadAssistBusinessStartRequest data,
        Optional<OnehopClientProxy> senderOptional) {
        int mode = data.getMode();
        Optional<AssistMode> assistModeOptional = EnumUtil.findById(AssistMode.class, mode);
        assistModeOptional.ifPresent(
            id -> changeAssistMode(senderOptional, assistModeOptional, id));
    }

    /**
     * Builds a bootstrap notify with the given code; the send helpers below pass 0, while
     * changeAssistMode builds its own notify with code 2 on failure.
     */
    private PcPadAssistBootstrapNotify createBootstrapNotify(int errorCode) {
        PcPadAssistBootstrapNotify notify = new PcPadAssistBootstrapNotify();
        notify.setErrorCode(errorCode);
        OhLog.logInfo(logTag, "Going to send business start notify to the other side.");
        return notify;
    }

    /**
     * The message and status are read from SdkEnvironment when the response is built, so they
     * reflect whatever peer name and business value were stored before this reply.
     */
    private PcPadAssistBusinessStartResponse createBusinessStartResponse(int errorCode) {
        PcPadAssistBusinessStartResponse response = new PcPadAssistBusinessStartResponse();
        response.setErrorCode(errorCode);
        response.setMessage(SdkEnvironment.getInstance().getPeerName());
        response.setStatus(SdkEnvironment.getInstance().getBusinessValue());
        OhLog.logInfo(logTag, "Going to send business start response to the other side.");
        return response;
    }

    /**
     * Looks up the window service once and caches it in the static field. If the service is not a
     * WindowManager, the field stays null, null is returned, and the lookup runs again on the next
     * call.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null) {
            // Going through the application context ties the cached manager to the process-wide
            // context rather than to the one passed in.
            Object wm = context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm instanceof WindowManager) {
                RawMsgReceiver.windowManager = (WindowManager) wm;
            }
        }
        return windowManager;
    }

    /**
     * Routes a business start request by its command code; any command other than START or SWITCH
     * is dropped without a log.
     */
    private void dispatchAssistCommand(PcPadAssistBusinessStartRequest data,
        Optional<OnehopClientProxy> senderOptional, AssistCommand assistCommand) {
        switch (assistCommand) {
            case START:
                startAssistMode(data);
                break;
            case SWITCH:
                switchAssistMode(data, senderOptional);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a start response with error code 0 on the ASSIST_BOOTSTRAP channel.
     */
    private void sendBusinessStartResponse(OnehopClientProxy sender) {
        sender.sendParcelable(BusinessType.ASSIST_BOOTSTRAP, createBusinessStartResponse(0));
    }

    /**
     * Sends a bootstrap notify with error code 0 on the ASSIST_BOOTSTRAP channel.
     */
    private void sendBootstrapNotify(OnehopClientProxy sender) {
        sender.sendParcelable(BusinessType.ASSIST_BOOTSTRAP, createBootstrapNotify(0));
    }

    /**
     * Applies a SWITCH request. The target is reported to BigDataReportUtil first, so it is
     * recorded even when no switch follows. assistModeOptional always holds assistMode here,
     * because switchAssistMode calls this only from inside ifPresent on that same Optional.
     */
    private void changeAssistMode(Optional<OnehopClientProxy> senderOptional,
        Optional<AssistMode> assistModeOptional, AssistMode assistMode) {
        BigDataReportUtil.switchPcPadMode(assistMode.toString());
        // checkModeChange returns false when either mode is missing, the modes are equal, or the
        // move is only between PC_PAD_EXTEND and PC_PAD_MIRROR; e.g. current PC_PAD_EXTEND with
        // target PC_PAD_MIRROR lands here. This branch answers the peer with success at once and
        // stores the target mode without posting event 1009.
        if (!SdkEnvironment.getInstance().checkModeChange(assistMode)) {
            EventBus.getInstance().post(1046);
            OhLog.logInfo(logTag, "No need to change mode.");
            // The start response goes out before the bootstrap notify, and both are sent only when
            // a sender is present.
            senderOptional.ifPresent(this::sendBusinessStartResponse);
            senderOptional.ifPresent(this::sendBootstrapNotify);
            OhLog.logInfo(logTag, "change mode to :" + assistMode.name());
            SdkEnvironment.getInstance().setCurrentMode(assistMode);
            EventBus.getInstance().post(1062);
            // The mode id goes out through whatever client proxy OnehopAdapter currently holds,
            // not through senderOptional.
            OnehopAdapter.getInstance().getClientProxy().ifPresent(
                client -> client.sendAccompanyStatus(210, "connectMode", assistMode.getId()));
            return;
        }
        // Not null here, because checkModeChange returns true only when a current mode is set.
        AssistMode source = SdkEnvironment.getInstance().getCurrentMode();
        // Event 1009 is posted with the mode being left, and the switch goes ahead only on the
        // answer passed to this callback. A result that is not a Boolean, null included, counts as
        // a failed exit.
        EventBus.getInstance().post(1009, source, (res) -> {
            boolean isExitSuccess = res instanceof Boolean ? (Boolean) res : false;
            OhLog.logInfo(logTag, "switch send MESSAGE_INIT_MODE: " + assistMode.name()
                    + ". isExitSuccess: " + isExitSuccess);
            if (isExitSuccess) {
                // The target is announced with event 1027 before the current mode is updated.
                EventBus.getInstance().post(1027, assistMode);
                SdkEnvironment.getInstance().setCurrentMode(assistModeOptional.get());
                // After a successful switch, only the two PC_PAD modes send the new mode id to the
                // client proxy; other targets send nothing further.
                if ((assistModeOptional.get() == AssistMode.PC_PAD_EXTEND)
                    || (assistModeOptional.get() == AssistMode.PC_PAD_MIRROR)) {
                    OnehopAdapter.getInstance().getClientProxy().ifPresent(
                        client -> client.sendAccompanyStatus(210, "connectMode",
                            SdkEnvironment.getInstance().getCurrentMode() == null ? AssistMode.PC_PAD_UNKNOWN
                                .getId() : SdkEnvironment.getInstance().getCurrentMode().getId()));
                }
            } else {
                // On failure the current mode stays at the source, and the peer gets a bootstrap
                // notify with error code 2 instead of 0.
                OhLog.logError(logTag,
                    "Switch from [" + source.name() + "] to [" + assistMode + "] failed!");
                PcPadAssistBootstrapNotify notify = new PcPadAssistBootstrapNotify();
                notify.setErrorCode(2);
                senderOptional
                    .ifPresent(sender -> sender.sendParcelable(BusinessType.ASSIST_BOOTSTRAP, notify));
            }

        });
    }

    /**
     * Handles ASSIST_BOOTSTRAP parcels by numeric type. A known type whose parcel is not the
     * expected class fails the instanceof check and is dropped without a log; only unknown types
     * are logged as errors.
     */
    private void handleAssistBootstrap(BusinessType businessType, Parcelable data,
        Optional<OnehopClientProxy> senderOptional) {
        switch (data.getType()) {
            case 514:
                if (data instanceof PcPadAssistBusinessStartRequest) {
                    PcPadAssistBusinessStartRequest businessStart =
                        (PcPadAssistBusinessStartRequest) data;
                    // The payload is posted as event 1014 before the command code is looked up, so
                    // it is delivered even when the code matches no AssistCommand.
                    EventBus.getInstance().post(1014,
                        businessStart.getPayload());
                    EnumUtil.findById(AssistCommand.class, businessStart.getCmdCode())
                        .ifPresent(assistCommand ->
                            dispatchAssistCommand(businessStart, senderOptional, assistCommand));
                }
                break;
            case 1125:
                if (data instanceof PcPadAssistPcWindowStateNotify) {
                    PcPadAssistPcWindowStateNotify windowState = (PcPadAssistPcWindowStateNotify) data;
                    OhLog.logInfo(logTag, "receive window state: " + windowState);
                    // Only operation 1 posts event 1062; other window operations are just logged.
                    if (windowState.getOperation() == 1) {
                        EventBus.getInstance().post(1062);
                    }
                }
                break;
            case 1025:
                if (data instanceof PcPadAssistPcScreenStateNotify) {
                    PcPadAssistPcScreenStateNotify stateNotify = (PcPadAssistPcScreenStateNotify) data;
                    OhLog.logInfo(logTag, "receive onPcScreenStateChange response:" + stateNotify);
                    EventBus.getInstance().post(1035, stateNotify);
                }
                break;
            default:
                OhLog.logError(logTag, "Not supported request: " + data.toString());
        }
    }

    /**
     * Handles BASIC_MODE_KEYMOUSE parcels. Types 258 and 386 are forwarded only for message types
     * 1 and 4 respectively, and type 513 posts event 1022 without reading the parcel.
     */
    private void handleBasicModeKeyMouse(BusinessType businessType, Parcelable data) {
        switch (data.getType()) {
            case 258:
                OhLog.logInfo(logTag, "basic mode shuttle start request");
                BasicModeKeyMouseRequest basicModeKeyMouseRequest = (BasicModeKeyMouseRequest) data;
                if (basicModeKeyMouseRequest.getMsgType() == 1) {
                    EventBus.getInstance()
                        .post(1001, (basicModeKeyMouseRequest));
                }
                break;
            case 386:
                OhLog.logInfo(logTag, "basic mode shuttle stop response");
                BasicModeKeyMouseResponse basicModeKeyMouseResponse = (BasicModeKeyMouseResponse) data;
                if (basicModeKeyMouseResponse.getMsgType() == 4) {
                    EventBus.getInstance()
                        .post(1004, (basicModeKeyMouseResponse));
                }
                break;
            case 513:
                OhLog.logInfo(logTag, "basic mode pc shuttle stop notification");
                EventBus.getInstance().post(1022);
                break;
            default:
                OhLog.logError(logTag, "Not supported business type from PC: " + businessType.toString());
        }
    }

    /**
     * Forwards MEDIA_SWITCH parcels only when type 386 arrives as a PcPadAudioSwitchStartResponse;
     * anything else is dropped without a log.
     */
    private void handleAudioSwitchResponse(Parcelable data) {
        if ((data.getType() == 386) && (data instanceof PcPadAudioSwitchStartResponse)) {
            PcPadAudioSwitchStartResponse response = (PcPadAudioSwitchStartResponse) data;
            OhLog.logInfo(logTag, "receive audioswitch response:" + response);
            EventBus.getInstance().post(1029, response);
        }
    }

    /**
     * Handles SCREEN_RESOLUTION_EXCHANGE parcels. A request (258) is answered directly with this
     * device's size, while a peer's response (386) and command (259) are passed on as events 1006
     * and 1010.
     */
    private void handleScreenResolutionExchange(BusinessType businessType, Parcelable data,
        Optional<OnehopClientProxy> senderOptional) {
        switch (data.getType()) {
            case 258:
                if (data instanceof PcShareScreenResolutionRequest) {
                    sendScreenResolution(businessType, senderOptional);
                }
                break;
            case 386:
                if (data instanceof PcShareScreenResolutionResponse) {
                    PcShareScreenResolutionResponse resolution = (PcShareScreenResolutionResponse) data;
                    EventBus.getInstance()
                        .post(1006, resolution);
                }
                break;
            case 259:
                if (data instanceof PcShareScreenResolutionCommand) {
                    OhLog.logInfo(logTag, "it a command request from the other side.");
                    PcShareScreenResolutionCommand command = (PcShareScreenResolutionCommand) data;

                    EventBus.getInstance().post(1010, command);
                }
                break;
            default:
                OhLog.logError(logTag, "Not supported business type: " + businessType.toString());
        }
    }

    /**
     * Dispatches drag-and-drop parcels by type. Each handler below checks the parcel's class first
     * and logs a warning when it does not match.
     */
    private void handleBasicModeDragDrop(Parcelable data) {
        OhLog.logDebug(logTag, "processBasicModeDragDrop...");
        switch (data.getType()) {
            case 2051:
                handleDragRequest(data);
                break;
            case 515:
                handleDragText(data);
                break;
            case 1283:
                handleDragReleased(data);
                break;
            default:
                OhLog.logWarning(logTag, "processBasicModeKeyMouse invalid id : " + data.getType());
                break;
        }
    }

    private void handleDragReleased(Parcelable data) {
        if (!(data instanceof BasicModeDragReleasedCommand)) {
            OhLog.logWarning(logTag, "model not instanceof BasicModeDragReleasedCommand");
            return;
        }
        // The release flag is posted as event 1020 without being interpreted here.
        Integer value = ((BasicModeDragReleasedCommand) data).getReleaseFlag();
        EventBus.getInstance()
            .post(1020, value);
    }

    private void handleDragRequest(Parcelable data) {
        if (!(data instanceof BasicModeDragRequestDragCommand)) {
            OhLog.logWarning(logTag, "model not instanceof BasicModeDragRequestDragCommand");
            return;
        }
        // The request's contents are not read; only its arrival is posted, as event 1021.
        EventBus.getInstance().post(1021);
    }

    private void handleDragText(Parcelable data) {
        if (!(data instanceof BasicModeDragTextPcToPadCommand)) {
            OhLog.logWarning(logTag, "model not instanceof BasicModeDragTextPcToPadCommand");
            return;
        }
        // The text carried by the parcel is posted as event 1016.
        String iconPath = ((BasicModeDragTextPcToPadCommand) data).getText();
        EventBus.getInstance()
            .post(1016, iconPath);
    }

    /**
     * Single entry point for incoming parcels. A null business type, parcel or Optional holder
     * stops processing with an error log, so every handler can rely on all three being set. An
     * empty Optional is allowed and only means no reply can be sent.
     */
    public void receive(BusinessType businessType, Parcelable data,
        Optional<OnehopClientProxy> senderOp) {
        if ((businessType == null) || (data == null) || (senderOp == null)) {
            OhLog.logError(logTag,
                "businessType: " + businessType + ", data: " + data + ", senderOp: " + senderOp);
            return;
        }

        // Every accepted parcel is logged at warning level, with its class name and numeric type,
        // before routing.
        OhLog.logWarning(logTag, "PROTOCOL. direction: receive, protocol: " + data.getClass().getSimpleName()
            + "[" + data.getType() + "]");

        switch (businessType) {
            case ASSIST_BOOTSTRAP:
                handleAssistBootstrap(businessType, data, senderOp);
                break;
            case SCREEN_RESOLUTION_EXCHANGE:
                handleScreenResolutionExchange(businessType, data, senderOp);
                break;
            case BASIC_MODE_KEYMOUSE:
                handleBasicModeKeyMouse(businessType, data);
                break;
            case BASIC_MODE_DRAGDROP:
                handleBasicModeDragDrop(data);
                break;
            case MEDIA_SWITCH:
                handleAudioSwitchResponse(data);
                break;
            default:
                OhLog.logError(logTag, "Not supported business type: " + businessType.toString());
        }
    }
}
