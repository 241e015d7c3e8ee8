package com.hihonor.onehopassistantsdk.ime;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopMsgProcessor;
import com.hihonor.onehopassistantsdk.utils.GenericHandlerWrapper;

import java.nio.ByteBuffer;

/**
 * Remote Control Event Save Remote Control Event Data
 *
 */
public class RemoteCtrlEvent {
    private static final String logTag = RemoteCtrlEvent.class.getSimpleName();

    /**
     * Posts a handler message for a focus state; nothing is sent when the handler wrapper is not
     * yet available.
     */
    private static void processFocusEvent(byte state, RemoteCtrlFocusEventDetail focusEventDetail, byte[] extendBuf) {
        GenericHandlerWrapper<OnehopMsgProcessor> wrapper = OnehopAdapter.getInstance().getHandlerWrapper();
        if (wrapper == null) {
            OhLog.logWarning(logTag, "OnehopAdapterHandler is null.");
            return;
        }

        if (state == 0x1) {
            // Bounds are used only when all four edges are non-zero; any zero edge falls back to
            // the message without bounds.
            if (focusEventDetail.getBottom() != 0 && focusEventDetail.getTop() != 0 &&
                focusEventDetail.getLeft() != 0 && focusEventDetail.getRight() != 0) {
                OhLog.logInfo(logTag,
                    "bottom:" + focusEventDetail.getBottom() + " top:" + focusEventDetail.getTop() + " left:"
                        + focusEventDetail.getLeft() + " right:" + focusEventDetail.getRight());

                // focus with the bounds of the input box
                wrapper.sendMessage(wrapper.obtainMessage(6,
                    Double.valueOf(focusEventDetail.getBottom()).intValue(),
                    Double.valueOf(focusEventDetail.getRight()).intValue()));
            } else {
                // focus without bounds, carrying the first byte of the extra data
                wrapper.sendMessage(
                    wrapper.obtainMessageWithObject(5, (extendBuf != null
                        && extendBuf.length > 0) ? extendBuf[0] : 0));
            }
            // Each handled state returns early so only unknown states reach the log below.
            return;
        } else if (state == 0x0) {
            // lose focus
            wrapper.sendMessage(wrapper.obtainMessageWithObject(7, "lose focus"));
            return;
        }
        OhLog.logInfo(logTag, "not process other focus state");
    }

    /**
     * Process the received input method data.
     *
     * @param inputBuf byte array
     * @param extendBuf extra data, its first byte is sent along with a focus event without bounds
     */
    public static void handleInputMethodData(byte[] inputBuf, byte[] extendBuf) {
        // Logs "null" instead of a length so a null buffer does not throw before the guard below.
        OhLog.logInfo(logTag, "received InputMethodData byte length:" + ((inputBuf == null) ? "null" : inputBuf.length));
        byte state;
        if (inputBuf == null || inputBuf.length == 0) {
            OhLog.logWarning(logTag, "received null data");
            return;
        }
        // parse never returns a null detail: short input yields a detail of type 0, which is
        // reported below as invalid.
        RemoteCtrlEvent ctrlEvent = new RemoteCtrlEvent().parse(inputBuf);
        RemoteCtrlEventDetail detail = ctrlEvent.getDetail();

        // Only type 1 carries a focus detail; every other type is logged and dropped.
        if (detail.getType() == 1) {
            RemoteCtrlImeEventDetail ctrlImeEventDetail = detail.getImeDetail();
            // Guards the cast below; a type-1 detail is always built with a focus detail, so this
            // only trips if construction changes.
            if (!(ctrlImeEventDetail instanceof RemoteCtrlFocusEventDetail)) {
                OhLog.logError(logTag, "read RemoteCtrlFocusEventDetail fail");
                return;
            }
            RemoteCtrlFocusEventDetail focusEventDetail = (RemoteCtrlFocusEventDetail) ctrlImeEventDetail;
            state = focusEventDetail.getState();
            processFocusEvent(state, focusEventDetail, extendBuf);
            OhLog.logInfo(logTag, "received input event data" + state);
        } else {
            OhLog.logWarning(logTag, "received invalid data.");
        }
    }

    private RemoteCtrlEventDetail detail;

    /**
     * Get the Remote Control screen's mouse event details.
     *
     * @return Return the Remote Control screen's mouse event details
     */
    public RemoteCtrlEventDetail getDetail() {
        return detail;
    }

    /**
     * Parse Remote Control Event Instance
     *
     * @param bufs byte array
     * @return Return Remote Control Event Instance
     */
    public RemoteCtrlEvent parse(byte[] bufs) {
        // The first 10 bytes are the header, so at least one byte after it is needed for the event
        // type.
        if (bufs == null || bufs.length <= 10) {
            OhLog.logWarning(logTag, "event length error.");
            this.detail = new RemoteCtrlEventDetail((byte) 0);
            return this;
        }
        ByteBuffer buf = ByteBuffer.wrap(bufs);
        byte[] headerBuf = new byte[10];
        byte[] detailBuf = new byte[bufs.length - 10];
        buf.get(headerBuf, 0, 10);
        buf.get(detailBuf, 0, detailBuf.length);

        // The header is parsed for its length check only; its fields are not kept.
        new RemoteCtrlEventHeader().parseHeader(headerBuf);

        // Same byte as detailBuf[0], which parseDetail reads again as the type.
        byte eventType = bufs[10];
        this.detail = new RemoteCtrlEventDetail(eventType).parseDetail(detailBuf);
        return this;
    }
}
