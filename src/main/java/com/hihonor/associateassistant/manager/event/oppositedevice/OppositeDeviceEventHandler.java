/*
 * Handles events about the opposite (phone) device and turns them into UI events, global event-bus
 * posts, state-manager updates and a timed or lasting "video flag" hold. Command events store or
 * clear a PhoneInfoLiveData sink and forward resize commands. Trigger events carry string, JSON or
 * DeviceInfo payloads that private handlers parse and act on. Video state from initVideoAppState
 * and the peer orientation from handlePhoneDeviceInfo decide together whether the hold is kept for
 * good, kept for one hour through localHandler, or released. The share-screen expand listener
 * drives the same hold logic and must be registered in initialize and removed in release.
 */
package com.hihonor.associateassistant.manager.event.oppositedevice;

import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.DragWindowManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.TransferCenterAsyncManager;
import com.hihonor.associateassistant.activity.AaActivityManager;
import com.hihonor.associateassistant.activity.ActivityUtils;
import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.dragdrop.DragDropEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.model.MultiDisplayPhoneInfo;
import com.hihonor.onehopassistantsdk.model.RemoteDeviceScreenState;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routing works through the base EventHandler, which receives both enums' constants; each
 * constant's processEvent reaches into this instance's private fields and methods, so all state
 * lives in this handler.
 */
public class OppositeDeviceEventHandler extends EventHandler implements EventHandlerInterface {
    private static final String TAG = "OppositeDeviceEventHandler";
    private static final String VIDEO_APP_FOREGROUND = "video_app_foreground";
    private static final String VIDEO_APP_BACKGROUND = "video_app_background";
    private static final String VIDEO_APP_FULL_PLAY = "video_app_full_play";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour: how long a timed hold lasts before
     * videoFlagReleaseTask clears it.
     */
    private static final long FLAG_VIDEO_KEEP_ON_TIME = 60 * 60 * 1000;
    /**
     * handleCameraUpdate compares the parsed camera payload against this; a match maps to the
     * foreground video state, anything else to background.
     */
    private static final int AUDIO_ENABLE = 1;

    /**
     * Last device info applied by updateDeviceInfo, or cached by updatePhoneInfo while no live
     * data is registered, so MSG_REGISTER_DEVICE_INFO can publish it later; also the baseline for
     * the density comparison.
     */
    private DeviceInfo deviceInfo;

    /**
     * Last video state and event types from a RemoteDeviceScreenState payload; they are logged and
     * passed to initVideoAppState.
     */
    private int videoStateType;
    private int videoEventType;

    /**
     * True while a hold is active; set by holdLockPermanent and holdLockRefresh and cleared by
     * releaseLock, and its value is what refreshVideoMessage sends to the UI.
     */
    private boolean isVideoFlagHold = false;

    /**
     * Written only by handlePhoneDeviceInfo; until then it is 0, which holdScreenLock treats as
     * invalid and only logs a warning for.
     */
    private int oppositeDeviceOrientation;
    /**
     * Null until initVideoAppState first accepts a state; null matches none of the three
     * constants, so the hold methods treat it as "not a video".
     */
    private String videoAppState;
    /**
     * Set by MSG_REGISTER_DEVICE_INFO and cleared by MSG_UNREGISTER_DEVICE_INFO; while null,
     * updatePhoneInfo only caches the device info.
     */
    private PhoneInfoLiveData phoneInfoLiveData;
    /**
     * Posted on localHandler by postVideoMessageDelay to end a timed hold after one hour;
     * holdLockPermanent and releaseLock remove it so a stale task cannot release a newer hold.
     */
    private Runnable videoFlagReleaseTask = new Runnable() {
        @Override
        public void run() {
            AaLog.debug(TAG, "60 minutes later, release mIsVideoFlagHold");
            releaseLock();
        }
    };

    /**
     * On expand, re-applies holdScreenLock with the current videoAppState; on collapse, releases
     * the hold. Registered in initialize and unregistered in release.
     */
    private final WindowControlManager.ShareScreenExpandListener shareScreenExpandListener =
            new WindowControlManager.ShareScreenExpandListener() {
                @Override
                public void onExpandChanged(boolean isExpand) {
                    AaLog.info(TAG,
                            "OnShareScreenExpand : isExpand = {}",
                            isExpand);
                    OppositeDeviceEventHandler.this.handleShareScreenMatchVideoState(isExpand);
                }
            };

    /**
     * Passing every value of both enums lets the base class map message types to their processors.
     */
    public OppositeDeviceEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        super(eventBusUtil, CommandEventType.values(), TriggerEventType.values());
    }

    /**
     * Command messages with ids 1 to 3; each constant implements its own processEvent and returns
     * whether the event was handled.
     */
    public enum CommandEventType implements CommandMessage, EventProcess {
        MSG_REGISTER_DEVICE_INFO(1) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                boolean processResult = false;
                AaLog.info(TAG, "register device info");
                // Only a PhoneInfoLiveData payload is accepted; the result is true even when no
                // device info is known yet, in which case the sink is only stored.
                if (handler != null && event != null && event.getPayload() instanceof PhoneInfoLiveData) {
                    handler.phoneInfoLiveData = (PhoneInfoLiveData) event.getPayload();
                    // Device info that arrived before registration is published now, so the UI is
                    // not left empty; the multi-display info takes the foldable state and its
                    // display mode is reset to 0.
                    if (handler.deviceInfo != null && handler.phoneInfoLiveData != null) {
                        PhoneInfoLiveData.PhoneInfo phoneInfo = new PhoneInfoLiveData.PhoneInfo(handler.deviceInfo);
                        handler.phoneInfoLiveData.postValue(phoneInfo);
                        AaLog.debug(TAG, "MSG_REGISTER_DEVICE_INFO create PhoneInfoLiveData.PhoneInfo: " + phoneInfo);
                        MultiDisplayPhoneInfo.getInstance().setEnabled(handler.deviceInfo.getFoldableState());
                        MultiDisplayPhoneInfo.getInstance().setDisplayMode(0);
                    }
                    processResult = true;
                }
                return processResult;
            }
        },
        MSG_UNREGISTER_DEVICE_INFO(2) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                boolean processResult = false;
                AaLog.info(TAG, "unregister device info");
                // Only drops the reference; later device updates are then cached in deviceInfo
                // instead of posted.
                if (handler != null) {
                    handler.phoneInfoLiveData = null;
                    processResult = true;
                }
                return processResult;
            }
        },
        MSG_SEND_RESIZE_SCREEN_DATA(3) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                boolean processResult = false;
                AaLog.info(TAG, "MSG_SWITCH_TO_OSD");
                // The handler is not needed here, so only the event and a String payload are
                // checked; the string goes to sendWinSessionCommand unchanged.
                if (event != null && event.getPayload() instanceof String) {
                    String msg = (String) event.getPayload();
                    OnehopSdkAdapter.getInstance().sendWinSessionCommand(msg);
                    processResult = true;
                }
                return processResult;
            }
        };

        private int commandId;

        CommandEventType(int commandId) {
            this.commandId = commandId;
        }

        @Override
        public int getMessageType() {
            return commandId;
        }

        /**
         * Every constant returns the id of EVENT_TYPE_OPPOSITEDEVICE, so the value does not differ
         * per message.
         */
        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_OPPOSITEDEVICE.getId();
        }
    }

    /**
     * Trigger messages with ids 1 to 10; each guards against a null handler or event and delegates
     * to a private method. Most of those methods check the payload type themselves and return
     * quietly, yet processEvent still reports true.
     */
    public enum TriggerEventType implements TriggerMessage, EventProcess {
        MSG_FLAG_UPDATE_PHONE_DEVICE_INFO(1) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                // A non-String payload is rejected here with false, unlike most other triggers,
                // which accept any payload.
                if (handler != null && event != null && event.getPayload() instanceof String) {
                    String phoneInfo = (String) event.getPayload();
                    handler.dispatchPhoneInfoUpdate(phoneInfo);
                    return true;
                }
                return false;
            }
        },
        MSG_FLAG_UPDATE_PHONE_SCREEN_STATUS(2) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleScreenStatusUpdate(event);
                    return true;
                }
                return false;
            }
        },
        MSG_FLAG_UPDATE_VIDEO_STATUS(3) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleVideoUpdate(event);
                    return true;
                }
                return false;
            }
        },
        MSG_FLAG_UPDATE_VOICE_SWITCH(4) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleVoiceSwitchUpdate(event);
                    return true;
                }
                return false;
            }
        },
        MESSAGE_CAMERA_STATE_CHANGE(5) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleCameraUpdate(event);
                    return true;
                }
                return false;
            }
        },
        MESSAGE_SWITCH_PROJECTION_RESPONSE(6) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleProjectionSwitchResponse(event);
                    return true;
                }
                return false;
            }
        },
        MESSAGE_VIRTUAL_DISPLAY_STACK_STATUS(7) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleVirtualDisplayStatus(event);
                    return true;
                }
                return false;
            }
        },
        MESSAGE_EXTEND_SUPPORT_STATUS_UPDATE(8) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleExtendSupportStatusUpdate(event);
                    return true;
                }
                return false;
            }
        },
        MESSAGE_APP_SWITCH_STATUS_UPDATE(9) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                if (handler != null && event != null) {
                    handler.handleAppSwitchStatusUpdate(event);
                    return true;
                }
                return false;
            }
        },
        MESSAGE_DEVICE_INFO_UPDATE(10) {
            @Override
            public boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event) {
                // Carries a DeviceInfo object rather than JSON, so it skips parsing and goes
                // straight to updateDeviceInfo.
                if (handler != null && event != null && event.getPayload() instanceof DeviceInfo) {
                    handler.handleDeviceInfoUpdate((DeviceInfo) event.getPayload());
                    return true;
                }
                return false;
            }
        };

        private int triggerId;

        TriggerEventType(int triggerId) {
            this.triggerId = triggerId;
        }

        @Override
        public int getMessageType() {
            return triggerId;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_OPPOSITEDEVICE.getId();
        }
    }

    /**
     * Bridges the base EventProcessor: process casts the base handler to this class and calls
     * processEvent; any other handler type yields false without running the constant's code.
     */
    private interface EventProcess extends EventProcessor {
        boolean processEvent(OppositeDeviceEventHandler handler, AaEvent event);

        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            if (handler instanceof OppositeDeviceEventHandler) {
                return processEvent((OppositeDeviceEventHandler) handler, event);
            } else {
                return false;
            }
        }
    }

    /**
     * Parses the payload as an int; a parse failure leaves state at 0. Example: "1" gives
     * initVideoAppState(10009, 1), the foreground state and a hold; "abc" gives 0, then (10009,
     * 2), the background state and releaseLock.
     */
    private void handleCameraUpdate(AaEvent event) {
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        AaLog.debug(TAG, "handleOppositeDeviceCameraUpdate");
        String message = (String) event.getPayload();
        if (TextUtils.isEmpty(message)) {
            AaLog.error(TAG, "message is null");
            return;
        }
        int state = 0;
        try {
            state = Integer.parseInt(message);
        } catch (NumberFormatException e) {
            AaLog.error(TAG, "parse error");
        }
        if (state == AUDIO_ENABLE) {
            initVideoAppState(10009, 1);
        } else {
            initVideoAppState(10009, 2);
        }
    }

    /**
     * Deserializes a RemoteDeviceScreenState, stores its two type fields and feeds them to
     * initVideoAppState; an empty or unparseable payload changes nothing.
     */
    private void handleVideoUpdate(AaEvent event) {
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        AaLog.debug(TAG, "handleOppositeDeviceVideoUpdate");
        String message = (String) event.getPayload();
        if (TextUtils.isEmpty(message)) {
            AaLog.error(TAG, "message is null");
            return;
        }
        Optional<RemoteDeviceScreenState> optional = JsonUtils.fromJson(message, RemoteDeviceScreenState.class);
        if (optional.isPresent()) {
            videoStateType = optional.get().getVideoStateType();
            videoEventType = optional.get().getVideoEventType();
            AaLog.info(TAG, "mVideoStateType:{}, mVideoEventType:{}, mOppositeDeviceOrientation:{}",
                    videoStateType, videoEventType, oppositeDeviceOrientation);
            initVideoAppState(videoStateType, videoEventType);
        } else {
            AaLog.error(TAG, "receive RemoteDeviceScreenState is null");
        }
    }

    /**
     * Pad-mirror path: parses a DeviceInfo, applies its orientation to the hold logic before
     * telling the UI, marks a special device when the foldable state is non-zero and sets the
     * locked state when getSourceIsLocked equals 1. It does not call updateDeviceInfo, so the
     * deviceInfo field and the live data stay untouched.
     */
    private void handlePhoneDeviceInfo(String message) {
        AaLog.debug(TAG, "handlePhoneDeviceInfoUpdate");
        if (TextUtils.isEmpty(message)) {
            AaLog.error(TAG, "receive message is null");
            return;
        }
        Optional<DeviceInfo> optional = JsonUtils.fromJson(message, DeviceInfo.class);
        if (optional.isPresent()) {
            oppositeDeviceOrientation = optional.get().getOrientation();
            handleOrientation(oppositeDeviceOrientation);
            Environment.setSpecialDevice(optional.get().getFoldableState() != 0);
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_UPDATE_PHONE_DEVICE_INFO),
                    optional.get()));
            StateManager.getInstance().setLocked(1 == optional.get().getSourceIsLocked());
        } else {
            AaLog.error(TAG, "receive DeviceInfo is null");
        }
    }

    /**
     * Passes the parsed screen state to the UI handler unchanged; an empty or unparseable payload
     * only logs.
     */
    private void handleScreenStatusUpdate(AaEvent event) {
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        String message = (String) event.getPayload();
        if (TextUtils.isEmpty(message)) {
            AaLog.error(TAG, "receive message is null");
            return;
        }
        Optional<RemoteDeviceScreenState> optional = JsonUtils.fromJson(message, RemoteDeviceScreenState.class);
        if (optional.isPresent()) {
            AaLog.info(TAG, "receive screenStatus update,status : {}", optional.get().getScreenStatus());
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_SOURCE_SCREEN_STATE),
                    optional.get()));
        } else {
            AaLog.error(TAG, "receive RemoteDeviceScreenState is null");
        }
    }

    /**
     * Expanding re-evaluates the hold from the stored state instead of forcing one, so a
     * background video still leads to a release.
     */
    private void handleShareScreenMatchVideoState(boolean isShow) {
        AaLog.debug(TAG, "handleShareScreenMatchVideoState: isShow = {}", isShow);
        if (isShow) {
            holdScreenLock(videoAppState);
        } else {
            releaseLock();
        }
    }

    /**
     * Reads mProjectionSwitchResult with a default of 0: 1 posts 1038 with TRUE, and any other
     * value, a missing key included, posts FALSE. Malformed JSON posts nothing.
     */
    private void handleProjectionSwitchResponse(AaEvent event) {
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        String staffData = (String) event.getPayload();
        int switchResult = 0;
        try {
            JSONObject jsonObject = new JSONObject(staffData);
            switchResult = jsonObject.optInt("mProjectionSwitchResult", 0);
            if (switchResult == 1) {
                AaLog.info(TAG, "enable switch");
                EventBus.getInstance().post(1038, Boolean.TRUE);
            } else {
                AaLog.info(TAG, "remove background");
                EventBus.getInstance().post(1038, Boolean.FALSE);
            }
        } catch (JSONException e) {
            AaLog.error(TAG, "handleCapacityNogotiation get JSONException");
        }
    }

    /**
     * Only the exact String "1" yields true; any other payload, null or non-String included, sends
     * false.
     */
    private void handleVoiceSwitchUpdate(AaEvent event) {
        boolean isSendVoice = "1".equals(event.getPayload());
        eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SWITCH_VOICE_DEVICE), isSendVoice));
    }

    private void handleDeviceInfoUpdate(DeviceInfo deviceInfo) {
        updateDeviceInfo(deviceInfo);
    }

    /**
     * Chooses the pad-mirror path only when OSD is unsupported and neither SDK flag is set;
     * otherwise the activity path, which also runs updateDeviceInfo.
     */
    private void dispatchPhoneInfoUpdate(String message) {
        if (!AssociateAssistantApplication.isSupportOsd && !Utils.isEitherFlagSet()) {
            handlePadMirrorDeviceInfo(message);
        } else {
            handleActivityDeviceInfo(message);
        }
    }

    /**
     * Orientation 2: foreground or full play gives a lasting hold, any other state a one-hour
     * hold. Orientation 1: only full play gives a one-hour hold. Any other case releases. Example:
     * orientation 1 with foreground releases here, while holdScreenLock gives a one-hour hold for
     * that same pair.
     */
    private void handleOrientation(int orientation) {
        AaLog.info(TAG, "oppositeDeviceOrientation = "
                + orientation + ", mIsVideoFlagHold = "
                + isVideoFlagHold + ", mVideoAppState = "
                + videoAppState);
        if (orientation == 2) {
            if (VIDEO_APP_FOREGROUND.equals(videoAppState) || VIDEO_APP_FULL_PLAY.equals(videoAppState)) {
                holdLockPermanent();
            } else {
                holdLockRefresh();
            }
        } else if (orientation == 1 && VIDEO_APP_FULL_PLAY.equals(videoAppState)) {
            AaLog.info(TAG, "current is ORIENTATION_LANDSCAPE");
            holdLockRefresh();
        } else {
            AaLog.info(TAG, "not hold lock and is ORIENTATION_PORTRAIT");
            releaseLock();
        }
    }

    /**
     * Reads mVirtualDisplayStatus with a default of 0; only 1 posts 1039, any other value or a
     * missing key only logs.
     */
    private void handleVirtualDisplayStatus(AaEvent event) {
        AaLog.info(TAG, "handleVirtualDisplayStatus");
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        String result = (String) event.getPayload();
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.optInt("mVirtualDisplayStatus", 0);
            if (status == 1) {
                AaLog.info(TAG, "switch to free form");
                EventBus.getInstance().post(1039);
            } else {
                AaLog.info(TAG, "error msg");
            }
        } catch (JSONException e) {
            AaLog.error(TAG, "handling virtual display stack status get JSONException");
        }
    }

    /**
     * A background video always releases, whatever the orientation. An orientation other than 1 or
     * 2, such as the initial 0, only logs, leaving any current hold and timer as they are.
     */
    private void holdScreenLock(String videoAppState) {
        AaLog.debug(TAG, "holdLocalScreenLightLock videoAppState = {}", videoAppState);
        if (VIDEO_APP_BACKGROUND.equals(videoAppState)) {
            releaseLock();
            return;
        }
        if (oppositeDeviceOrientation == 2) {
            if (VIDEO_APP_FOREGROUND.equals(videoAppState) || VIDEO_APP_FULL_PLAY.equals(videoAppState)) {
                holdLockPermanent();
            } else {
                holdLockRefresh();
            }
        } else if (oppositeDeviceOrientation == 1) {
            if (VIDEO_APP_FOREGROUND.equals(videoAppState) || VIDEO_APP_FULL_PLAY.equals(videoAppState)) {
                holdLockRefresh();
            } else {
                AaLog.info(TAG, "video not foreground, not care");
            }
        } else {
            AaLog.warn(TAG, "mOppositeDeviceOrientation wrong");
        }
    }

    /**
     * Removing the pending release task makes the hold last until releaseLock runs; the UI is told
     * before the task is removed.
     */
    private void holdLockPermanent() {
        AaLog.debug(TAG, "holdLockPermanent");
        isVideoFlagHold = true;
        refreshVideoMessage(isVideoFlagHold);
        localHandler.removeCallbacks(videoFlagReleaseTask);
    }

    /**
     * Each call restarts the one-hour timer, so repeated updates keep extending the hold.
     */
    private void holdLockRefresh() {
        AaLog.debug(TAG, "holdLockRefresh");
        isVideoFlagHold = true;
        refreshVideoMessage(isVideoFlagHold);
        postVideoMessageDelay();
    }

    /**
     * Maps (10009, 1) to foreground, (10009, 2) to background and 10015 with any event type to
     * full play; any other pair returns early, keeping the previous videoAppState and the hold
     * unchanged.
     */
    private void initVideoAppState(int stateType, int eventType) {
        AaLog.debug(TAG, "initVideoAppState");
        if (stateType == 10009 && eventType == 1) {
            videoAppState = VIDEO_APP_FOREGROUND;
            AaLog.debug(TAG, "current is video_app_foreground");
        } else if (stateType == 10009 && eventType == 2) {
            videoAppState = VIDEO_APP_BACKGROUND;
            AaLog.debug(TAG, "current is video_app_background");
        } else if (stateType == 10015) {
            videoAppState = VIDEO_APP_FULL_PLAY;
            AaLog.debug(TAG, "current is video_app_full_play");
        } else {
            AaLog.error(TAG, "do not care state!!!");
            return;
        }
        holdScreenLock(videoAppState);
    }

    /**
     * Removing before posting keeps at most one pending release task, and the hour counts from
     * this call.
     */
    private void postVideoMessageDelay() {
        AaLog.debug(TAG, "postVideoMessageDelay");
        localHandler.removeCallbacks(videoFlagReleaseTask);
        localHandler.postDelayed(videoFlagReleaseTask, FLAG_VIDEO_KEEP_ON_TIME);
    }

    /**
     * Sends the flag to the UI on every call, even when the value did not change.
     */
    private void refreshVideoMessage(boolean isVideoFlag) {
        AaLog.debug(TAG, "refreshVideoMessage");
        eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_HANDLE_VIDEO_PLAY), isVideoFlag));
    }

    /**
     * Clears the flag, tells the UI and cancels any pending timer, so a later timer cannot run a
     * second release.
     */
    private void releaseLock() {
        AaLog.debug(TAG, "releaseLock");
        isVideoFlagHold = false;
        refreshVideoMessage(isVideoFlagHold);
        localHandler.removeCallbacks(videoFlagReleaseTask);
    }

    /**
     * A null argument skips the whole block but still sets deviceInfo to null; updatePhoneInfo
     * then logs and returns.
     */
    private void updateDeviceInfo(DeviceInfo currDeviceInfo) {
        if (currDeviceInfo != null) {
            // The SDK gets the new info before the early-return check, so it sees updates that are
            // skipped below.
            OnehopSdkAdapter.getInstance().setDeviceInfo(currDeviceInfo);
            // When moving and active and CommonUtils.isDeviceInfoChanged reports true, returns
            // here, leaving the deviceInfo field, live data and SDK params unchanged.
            if (StateManager.getInstance().isMoving() && StateManager.getInstance().isActive()
                    && CommonUtils.isDeviceInfoChanged(currDeviceInfo)) {
                AaLog.error(TAG, "if is running backGround not update device info when size or orientation not change");
                return;
            }
            // Sends a fold-state UI event when the foldable state is 1 and nothing is projecting,
            // and either no SDK flag is set or the state is 106.
            if (currDeviceInfo.getFoldableState() == 1 && !StateManager.getInstance().isProjecting()
                    && (!Utils.isEitherFlagSet() || StateManager.getInstance().getState() == 106)) {
                eventBusUtil.sendEvent(
                        new AaEvent(UiEventHandler.wrap(
                                com.hihonor.associateassistant.activity.UiMessage.MESSAGE_FOLD_STATE_CHANGE)));
            }
            OnehopSdkAdapter.getInstance().setOnehopParams(
                    currDeviceInfo.getIntWidth(), currDeviceInfo.getIntHeight());
            // Compares against the previous deviceInfo, before it is overwritten below; the DPI
            // ratio is sent only for the first info or a changed density.
            if (eventBusUtil != null && (deviceInfo == null || currDeviceInfo.getDensity() != deviceInfo.getDensity())) {
                AaShareScreenEvent aaEvent = new AaShareScreenEvent(
                        DragDropEventHandler.CommandEventType.MSG_DPI_SCALE_INFO);
                aaEvent.setPayload(CommonUtils.getPadPhoneDpiRatio(currDeviceInfo.getDensity()));
                eventBusUtil.sendEvent(aaEvent);
            }
            OnehopSdkAdapter.getInstance().updateDeviceInfo(currDeviceInfo.getLocalNodeId());
            CommonUtils.setFreeFormState(currDeviceInfo.getNavigationBarState());
            AaLog.info(TAG, "updateDeviceInfo: width: " + currDeviceInfo.getIntWidth()
                    + ", height: " + currDeviceInfo.getIntHeight()
                    + ", orientation: " + currDeviceInfo.getOrientation()
                    + ", launchByDragWin: " + DragWindowManager.getInstance().isLaunchFromDragWindow());
        }
        // Assigned only after the density comparison above, which depends on the old value.
        deviceInfo = currDeviceInfo;
        updatePhoneInfo(currDeviceInfo);
    }

    /**
     * A parse failure becomes null, which clears deviceInfo through updateDeviceInfo.
     */
    private void updateDeviceInfoFromJson(String json) {
        Optional<DeviceInfo> deviceInfo = JsonUtils.fromJson(json, DeviceInfo.class);
        updateDeviceInfo(deviceInfo.orElse(null));
    }

    /**
     * Applies the special-device flag, device name and the CommonUtils settings fed from width,
     * height and orientation before checking live data, so they take effect even without a
     * registered sink.
     */
    private void updatePhoneInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            AaLog.error(TAG, "deviceInfo is null");
            return;
        }
        AaLog.info(TAG, "updatePhoneInfo");
        Environment.setSpecialDevice(deviceInfo.getFoldableState() != 0);
        AaNotificationManager.getInstance().setDeviceName(deviceInfo.getDeviceName());
        CommonUtils.setRemoteCapability(deviceInfo.getIntWidth());
        CommonUtils.setDbdcSupport(deviceInfo.getIntHeight());
        CommonUtils.setRemoteDeviceType(deviceInfo.getOrientation());
        if (phoneInfoLiveData == null) {
            AaLog.info(TAG, "live data not ready.");
            this.deviceInfo = deviceInfo;
            return;
        }
        // Prefers the orientation of the value already held by the live data over the new one;
        // since postValue is asynchronous, getValue may still return an older value.
        Environment.setOrientation(phoneInfoLiveData.getValue() != null
                ? phoneInfoLiveData.getValue().getOrientation() : deviceInfo.getOrientation());
        PhoneInfoLiveData.PhoneInfo phoneInfo = new PhoneInfoLiveData.PhoneInfo(deviceInfo);
        AaLog.debug(TAG, "updatePhoneInfo create PhoneInfoLiveData.PhoneInfo: " + phoneInfo.toString());
        phoneInfoLiveData.postValue(phoneInfo);
    }

    /**
     * Activity path: when not active, either re-initializes MSDP for an existing
     * PhoneScreenNewActivity or starts it with the msdpInitKey extra. updateDeviceInfoFromJson
     * runs at the end in every non-empty case.
     */
    private void handleActivityDeviceInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            AaLog.error(TAG, "phone info string is empty");
            return;
        }
        AaLog.debug(TAG, "phone info string is : " + json);
        if (!StateManager.getInstance().isActive()) {
            Optional<?> phoneScreenActivity =
                    AaActivityManager.getInstance().findActivityBySimpleName(PhoneScreenNewActivity.class.getSimpleName());
            if (phoneScreenActivity.isPresent()) {
                OnehopSdkAdapter.getInstance().initMsdp(AssistMode.PHONE_PAD_MIRROR);
            } else {
                Intent intent = new Intent();
                intent.putExtra("msdpInitKey", true);
                Optional<DeviceInfo> deviceInfo = JsonUtils.fromJson(json, DeviceInfo.class);
                // The orientation extra is set for the drag-window and async transfer cases; when
                // both apply, the second put writes the same value again.
                if (DragWindowManager.getInstance().isLaunchFromDragWindow() && deviceInfo.isPresent()) {
                    AaLog.info(TAG, "handleActivityDeviceInfo: update orientation: "
                            + deviceInfo.get().getOrientation());
                    intent.putExtra("orientation", deviceInfo.get().getOrientation());
                    DragWindowManager.getInstance().setPeerOrientation(deviceInfo.get().getOrientation());
                }
                // 异步化传输中心 也需要设置方向
                if (TransferCenterAsyncManager.getInstance().isAsyncEnabled() && deviceInfo.isPresent()) {
                    intent.putExtra("orientation", deviceInfo.get().getOrientation());
                    TransferCenterAsyncManager.getInstance().setOrientation(deviceInfo.get().getOrientation());
                }
                // The locked state is set before the activity starts, so it is already known when
                // the activity comes up.
                deviceInfo.ifPresent(
                        value -> StateManager.getInstance().setLocked(1 == value.getSourceIsLocked()));
                ActivityUtils.startFreeFormActivity(
                        AaActivityManager.getInstance().getActivityContext(), intent, PhoneScreenNewActivity.class);
            }
        }
        updateDeviceInfoFromJson(json);
    }

    /**
     * Reads AppSwitchStatus with a default of 0 and posts it as 1058; a missing key posts 0,
     * malformed JSON posts nothing.
     */
    private void handleAppSwitchStatusUpdate(AaEvent event) {
        AaLog.info(TAG, "handleAppSwitchStatusUpdate");
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        String result = (String) event.getPayload();
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.optInt("AppSwitchStatus", 0);
            AaLog.info(TAG, "handleAppSwitchStatusUpdate, status: {}", status);
            EventBus.getInstance().post(1058, status);
        } catch (JSONException e) {
            AaLog.error(TAG, "handleAppSwitchStatusUpdate get JSONException");
        }
    }

    /**
     * Touchable is set from status == 1 before 1045 is posted, so receivers of 1045 read the new
     * value.
     */
    private void handleExtendSupportStatusUpdate(AaEvent event) {
        AaLog.info(TAG, "handleExtendSupportStatusUpdate");
        if (!(event.getPayload() instanceof String)) {
            return;
        }
        String result = (String) event.getPayload();
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.optInt("ExtendSupportStatus", 0);
            boolean isEnable = status == 1;
            AaLog.info(TAG, "handleExtendSupportStatusUpdate, isEnable: {}", isEnable);
            StateManager.getInstance().setTouchable(isEnable);
            EventBus.getInstance().post(1045);
        } catch (JSONException e) {
            AaLog.error(TAG, "handleExtendSupportStatusUpdate get JSONException");
        }
    }

    /**
     * Initializes MSDP only when not yet active, then handles the info without the activity launch
     * of the other path.
     */
    private void handlePadMirrorDeviceInfo(String message) {
        if (!StateManager.getInstance().isActive()) {
            OnehopSdkAdapter.getInstance().initMsdp(AssistMode.PHONE_PAD_MIRROR);
        }
        handlePhoneDeviceInfo(message);
    }

    /**
     * Unregisters the listener added in initialize; expand changes no longer reach the hold logic
     * after this.
     */
    @Override
    public void release() {
        WindowControlManager.getInstance().unregisterShareScreenExpandListener(shareScreenExpandListener);
    }

    /**
     * Must run before share-screen expand changes can drive the hold logic.
     */
    @Override
    public void initialize() {
        AaLog.debug(TAG, "init, setOnShareScreenExpandListener");
        WindowControlManager.getInstance().registerShareScreenExpandListener(shareScreenExpandListener);
    }

    /**
     * Delegates to the base dispatchEvent, which finds the matching enum constant and calls its
     * process.
     */
    @Override
    public boolean handleEvent(AaEvent event) {
        return super.dispatchEvent(event);
    }

}
