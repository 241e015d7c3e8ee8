/*
 * Runs the basic-mode key-mouse shuttle handshake with the PC as EventBus handlers of one shared
 * instance, live between register and unregister. A start request is accepted only if its key is
 * not older than the last accepted key, whose part before ':' is read as a timestamp, and it then
 * starts sharing at the given point and direction. A stop request is forwarded to the peer, a
 * delayed event 1005 is posted for 1000 ms and stopRequested is set. A matching stop response
 * cancels that event and stops sharing, while shuttleStopFailed clears the flag and re-enters
 * share mode. Disconnect events tear basic mode down through BasicModeEntry.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.eventbus.OnEvent;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.transfer.model.PcShareScreenResolutionCommand;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseRequest;
import com.hihonor.onehopassistantsdk.transfer.model.network.BasicModeKeyMouseResponse;
import com.hihonor.onehopassistantsdk.transfer.model.network.BusinessType;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;

public class KeyMouseEventProcess {
    private static final String TAG = KeyMouseEventProcess.class.getSimpleName();
    /**
     * Key of the last accepted start request; the initial value has no ':' and parses to timestamp
     * 0, so a first request with a non-negative timestamp passes the age check.
     */
    private String validKey = "INVALID_KEY";

    /**
     * Set when a stop request is sent and cleared by shuttleStopFailed; stop responses are ignored
     * while it is false.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);

    private KeyMouseEventProcess() {

    }

    public static KeyMouseEventProcess getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Parses the text before the first ':', giving 0 when it is not a number: "1500:pc" gives 1500
     * and "INVALID_KEY" gives 0.
     */
    private long getTimeStamp(String key) {
        AaLog.debug(TAG, "getTimeStamp");
        String ts = key.split(":")[0];
        long timestamp = 0;
        try {
            timestamp = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            AaLog.error(TAG, "not get right timestamp");
        }
        return timestamp;
    }

    /**
     * Only the presence of ':' is checked, not whether the prefix is numeric.
     */
    private boolean hasTimeStamp(String key) {
        AaLog.debug(TAG, "hasTimeStamp");
        return key.contains(":");
    }

    /**
     * Both disconnect handlers call BasicModeEntry.destroy, which returns false and does nothing
     * if basic mode is not active.
     */
    @OnEvent
    private void disconnectDone() {
        AaLog.debug(TAG, "handle disconnect done!");
        BasicModeEntry.getInstance().destroy();
    }

    /**
     * Nothing is sent when there is no client proxy.
     */
    private <T extends Parcelable> void sendShuttleMessage(T message) {
        if (message == null) {
            AaLog.debug(TAG, "send shuttle message is null");
            return;
        }
        OnehopAdapter.getInstance().getClientProxy().ifPresent(proxy -> proxy.sendParcelable(BusinessType.BASIC_MODE_KEYMOUSE, message));
    }

    /**
     * Also releases the SDK adapter after basic mode is destroyed.
     */
    @OnEvent
    private void msdpDisconnected() {
        AaLog.debug(TAG, "handle msdp disconnected");
        BasicModeEntry.getInstance().destroy();

        OnehopSdkAdapter.getInstance().release();
    }

    @OnEvent
    private void onPadScreenInfoChanged(PcShareScreenResolutionCommand command) {
        if (command == null) {
            AaLog.error(TAG, "send screen resolution command is null");
            return;
        }
        AaLog.debug(TAG, "handle screen resolution changed to pc");
        OnehopAdapter.getInstance().getClientProxy().ifPresent(proxy -> proxy.sendParcelable(BusinessType.SCREEN_RESOLUTION_EXCHANGE, command));
    }

    @OnEvent
    private void pcShuttleStop() {
        AaLog.debug(TAG, "handle pc shuttle stop success");
        KeyMouseManager.getInstance().onPcStopShare();
    }

    /**
     * A key containing ':' enables KeyMouseManager and is then compared by timestamp; a key
     * without ':' disables it and skips the comparison.
     */
    @OnEvent
    private synchronized void shuttleStart(BasicModeKeyMouseRequest request) {
        AaLog.info(TAG, "is handleStartRequest deal");
        if (request == null) {
            AaLog.error(TAG, "receive KeyMouse shuttle start request is null");
            return;
        }
        AaLog.debug(TAG, "is handleShuttleStartRequest: {}", request.toString());

        if (hasTimeStamp(request.getShuttleValidKey())) {
            AaLog.info(TAG, "contains timestamp");
            KeyMouseManager.getInstance().setEnabled(true);
            long currentTimeStamp = getTimeStamp(validKey);
            long newTimeStamp = getTimeStamp(request.getShuttleValidKey());
            // Only strictly older keys are dropped: with 1500 stored, 1200 is rejected, while 1500
            // or 1600 is accepted and replaces validKey.
            if (currentTimeStamp > newTimeStamp) {
                AaLog.error(TAG, "newTimestamp is older than timestamp, should return!");
                return;
            }
        } else {
            KeyMouseManager.getInstance().setEnabled(false);
        }

        // Stored before the msgType check, so a request with another type still becomes the
        // current key.
        validKey = request.getShuttleValidKey();

        if (request.getMsgType() == 1) { // start shuttle request
            KeyMouseManager.getInstance().startShare(request.getShuttlePointX(), request.getShuttlePointY(), request.getShuttleDirection(), validKey);
        } else {
            AaLog.error(TAG, "receive KeyMouse shuttle start request msgType is wrong");
        }
    }

    /**
     * Answers the PC with a msgType 2 response that echoes the given key.
     */
    @OnEvent
    private synchronized void shuttleStartResponse(String pcDeviceValidKey) {
        AaLog.info(TAG, "is handleStartResponse deal");
        if (pcDeviceValidKey == null) {
            AaLog.error(TAG, "validKeyFromPc is null!");
            return;
        }
        BasicModeKeyMouseResponse shuttleStartResponse = new BasicModeKeyMouseResponse();
        shuttleStartResponse.setMsgType(2);
        shuttleStartResponse.setShuttleValidKey(pcDeviceValidKey);
        AaLog.debug(TAG, "is handleShuttleStartResponse response: {}", shuttleStartResponse.toString());
        sendShuttleMessage(shuttleStartResponse);
    }

    @OnEvent
    private synchronized void shuttleStop(BasicModeKeyMouseRequest request) {
        AaLog.info(TAG, "is handleStopRequest deal");
        if (request == null) {
            AaLog.error(TAG, "key mouse shuttle stop request is null");
            return;
        }
        AaLog.debug(TAG, "is handleShuttleStopRequest request: {}", request.toString());
        // The request object is forwarded to the peer unchanged.
        sendShuttleMessage(request);
        EventBus.getInstance().postDelayed(1005, 1000L); // 停止共享响应超时
        stopRequested.set(true);
    }

    @OnEvent
    private synchronized void shuttleStopFailed() {
        AaLog.debug(TAG, "handle timeout message success!");
        stopRequested.set(false);
        KeyMouseManager.getInstance().enterShareMode();
    }

    /**
     * Ignored unless a stop is pending; otherwise the response must carry msgType 4 and the
     * current validKey to cancel the pending 1005 event and stop sharing.
     */
    @OnEvent
    private synchronized void shuttleStopResponse(BasicModeKeyMouseResponse response) {
        AaLog.info(TAG, "is handleStopResponse deal");
        if (!stopRequested.get()) {
            AaLog.debug(TAG, "timeout not receive stop response for now!");
            return;
        }
        if (response == null) {
            AaLog.error(TAG, "key mouse shuttle stop response is null");
        } else {
            AaLog.debug(TAG, "is handleShuttleStopResponse: {}", response.toString());
            if (response.getMsgType() == 4
                    && response.getShuttleValidKey().equals(validKey)) {
                EventBus.getInstance().cancelEvent(1005);
                KeyMouseManager.getInstance().stopShare();
                AaLog.debug(TAG, "KeyMouse shuttle stop success response done!");
            } else {
                AaLog.error(TAG, "receive KeyMouse shuttle stop success response msgType or validKey is wrong");
            }
        }
    }

    public void unregister() {
        EventBus.getInstance().unregister(getClass());
    }

    /**
     * Must run before any handler in this class can receive events.
     */
    public void register() {
        EventBus.getInstance().register(this);
    }

    private static class SingletonHolder {
        private static final KeyMouseEventProcess sInstance =
                new KeyMouseEventProcess();
    }
}
