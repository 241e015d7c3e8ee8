/*
 * Bridges basic-mode drag-and-drop between the event bus and the PC link. Outgoing drag commands
 * for a file, text or a release are forwarded unchanged to the PC under the BASIC_MODE_DRAGDROP
 * business type. Incoming notifications (a release status, a drag request or dragged text) are
 * passed to BasicModeDragDropManager. One shared instance holds no state of its own, and
 * register() hooks its @OnEvent handlers into the event bus.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragFilePadToPcCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragReleasedCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeDragTextPadToPcCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

/**
 * Process Basic Mode Drag And Drop event
 */
public class BasicModeDragDropEventProcess {
    private static final String TAG = "BasicModeDragDropEventProcess";

    private BasicModeDragDropEventProcess() {
    }

    /**
     * Singleton static internal class
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance() call, so the single instance
         * is created lazily, and JVM class initialization makes that creation happen once even
         * across threads.
         */
        private static final BasicModeDragDropEventProcess INSTANCE = new BasicModeDragDropEventProcess();
    }

    /**
     * Get BasicModeDragDropEventProcess SingletonInstance
     *
     * @return BasicModeDragDropEventProcess Instance
     */
    public static BasicModeDragDropEventProcess getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * When the one-hop adapter has no client proxy, ifPresent skips the send, so the command is
     * dropped with no error, log or retry.
     */
    private <T extends Parcelable> void sendToPc(T object) {
        OnehopAdapter.getInstance()
                .getClientProxy()
                .ifPresent(onehopClientProxy -> onehopClientProxy.sendParcelable(BusinessType.BASIC_MODE_DRAGDROP,
                        object));
    }

    /**
     * sendDragFile to Pc
     *
     * @param basicModeDragFilePadToPcCommand basicModeDragFilePadToPcCommand
     */
    @OnEvent
    private void processSendDragFile(BasicModeDragFilePadToPcCommand basicModeDragFilePadToPcCommand) {
        AaLog.info(TAG, "handleSendDragFile");
        // Forwards the command as is, under the same business type as the text and release
        // commands.
        sendToPc(basicModeDragFilePadToPcCommand);
    }

    /**
     * sendDragText
     *
     * @param basicModeDragTextPadToPcCommand basicModeDragTextPadToPcCommand
     */
    @OnEvent
    private void processSendDragText(BasicModeDragTextPadToPcCommand basicModeDragTextPadToPcCommand) {
        AaLog.info(TAG, "handleSendDragText");
        sendToPc(basicModeDragTextPadToPcCommand);
    }

    /**
     * sendDragReleased
     *
     * @param basicModeDragReleasedCommand drag released command sent to the PC
     */
    @OnEvent
    private void processDragReleased(BasicModeDragReleasedCommand basicModeDragReleasedCommand) {
        AaLog.info(TAG, "handlesendDragReleased");
        sendToPc(basicModeDragReleasedCommand);
    }

    /**
     * DragReleasedNotify
     *
     * @param releasedType released status code
     */
    @OnEvent
    private void processDragReleasedNotify(Integer releasedType) {
        AaLog.info(TAG, "processDragReleasedNotify, statusCode : {}", releasedType);
        // The release status code is passed to the manager as received; this class does not check
        // its value.
        BasicModeDragDropManager.getInstance().onDragReleasedFromPc(releasedType);
    }

    /**
     * RequestDragNotify
     */
    @OnEvent
    private void processDragRequestDragNotify() {
        AaLog.info(TAG, "processDragRequestDragNotify");
        // Has no payload; it only asks the manager to check its current drag-and-drop state.
        BasicModeDragDropManager.getInstance().checkDragDropState();
    }

    /**
     * DragTextNotify
     *
     * @param dragText dragged text
     */
    @OnEvent
    private void processDragTextNotify(String dragText) {
        AaLog.info(TAG, "processDragTextNotify");
        // The dragged text is passed straight to the manager to start a drag-and-drop of that
        // text.
        BasicModeDragDropManager.getInstance().startDragAndDropText(dragText);
    }

    /**
     * register eventbus
     */
    public void register() {
        EventBus.getInstance().register(this);
    }

    /**
     * unregister eventbus
     */
    public void unregister() {
        // Unregisters by class, whereas register() passes this instance.
        EventBus.getInstance().unregister(getClass());
    }
}
