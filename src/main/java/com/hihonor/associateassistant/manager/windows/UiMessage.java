/*
 * Routes integer UI message codes to handlers that unpack an Android Message and drive the window,
 * connection-state and notification managers. Each constant gets its code through the constructor,
 * exposes it through getMessageType, and overrides the abstract handle method. Handlers check
 * msg.obj with instanceof and drop payloads of the wrong type; only a few also log. All constants
 * share three manager references held in static fields, and read or write lock, position, loading
 * and pending-connect flags through the StateManager and PhoneStateManager singletons. JSON string
 * payloads are parsed in place, and a parse error is logged and the message dropped.
 */
package com.hihonor.associateassistant.manager.windows;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.dragdrop.DragInfo;
import com.hihonor.associateassistant.manager.event.dragdrop.MirrorSurfaceCallback;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.MessageType;
import com.hihonor.associateassistant.view.FaceAuthenticationView;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;
import com.hihonor.onehopassistantsdk.model.RemoteDeviceScreenState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI messages and their handlers.
 */
@Deprecated
public enum UiMessage implements MessageType {
    /**
     * The message that unknown.
     */
    MESSAGE_UNKNOWN(-1) {
        @Override
        public void handle(Message msg) {
            // Only logs the what field, so a message mapped here has no other effect.
            AaLog.debug(TAG, "Unknown message: " + msg.what);
        }
    },

    MESSAGE_SHOW_FLOAT_WINDOW(23) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_SHOW_FLOAT_WINDOW ,show share screen window");
            // The payload is not read; the share-screen window is shown whatever msg carries.
            windowControlManager.showWindow();
        }
    },

    MESSAGE_HIDE_FLOAT_WINDOW(24) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_HIDE_FLOAT_WINDOW ,hide share screen window");
            windowControlManager.hideWindow();
            // Reporting runs after the window is hidden, so the hide takes effect even if
            // reporting finds nothing to send.
            sendHideEventBdReport(msg);
        }

        // Reports only when msg.obj is a HideType; a null obj or any other object type skips
        // reporting.
        private void sendHideEventBdReport(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof WindowControlManager.HideType) {
                WindowControlManager.HideType type = (WindowControlManager.HideType) obj;
                AaLog.debug(TAG, "sendHideEventBdReport, hidetype:{}", type.name());
                // Maps CLICK, APP_FULL_SCREEN and SCREEN_LOCKED_AND_NO_OPER to their report action
                // types; every other HideType reaches default and reports nothing.
                switch (type) {
                    case CLICK:
                        BigDataReportUtil.hideScreen(ScreenOperReportEntry.ActionTypeEnum.HIDE_CLICK);
                        break;
                    case APP_FULL_SCREEN:
                        BigDataReportUtil.hideScreen(ScreenOperReportEntry.ActionTypeEnum.OTHER_APP_FULL_SCREEN);
                        break;
                    case SCREEN_LOCKED_AND_NO_OPER:
                        BigDataReportUtil.hideScreen(
                                ScreenOperReportEntry.ActionTypeEnum.PAD_SCRLK_AND_PHONE_NO_OPER);
                        break;
                    default:
                        break;
                }
            }
        }
    },

    MESSAGE_SCREEN_ROTATE(26) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_SCREEN_ROTATE, pad screen rotate");
            Object obj = msg.obj;
            // The whole rotation is skipped unless obj is a boxed Integer. The position is stored
            // in StateManager before either manager runs, so both are called after the new value
            // is in place.
            if (obj instanceof Integer) {
                int position = (int) obj;
                StateManager.getInstance().updatePosition(position);
                windowControlManager.handleScreenRotate();
                connectStateManager.handleScreenRotate();
            }
        }
    },

    MESSAGE_APP_EXIT(27) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_APP_EXIT, exit app");
            // Opens a confirmation dialog instead of exiting; MESSAGE_APP_EXIT_WITHOUT_CONFIRM is
            // the direct exit path.
            windowControlManager.showExitConfirmDialog();
        }
    },

    MESSAGE_INIT_SURFACEVIEW(28) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_INIT_SURFACEVIEW ,show share screen window");
            windowControlManager.sendShareScreenSurface();
        }
    },

    MESSAGE_APP_EXIT_WITHOUT_CONFIRM(29) {
        @Override
        public void handle(Message msg) {
            windowControlManager.handleAppExitWithoutConfirm();
        }
    },

    MESSAGE_UPDATE_PHONE_DEVICE_INFO(30) {
        @Override
        public void handle(Message msg) {
            // Returns early on a null message, so the msg.obj read below cannot dereference null.
            if (msg == null) {
                AaLog.debug(TAG, "MESSAGE_UPDATE_PHONE_DEVICE_INFO message is null");
                return;
            }
            Object obj = msg.obj;
            if (obj instanceof DeviceInfo) {
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                // The same DeviceInfo goes to both the window manager and the notification
                // manager, so the window and notifications get one device record.
                windowControlManager.updateOppositeDeviceInfo(deviceInfo);
                notificationManager.updateDeviceInfo(deviceInfo);
            } else {
                AaLog.debug(TAG, "MESSAGE_UPDATE_PHONE_DEVICE_INFO, message is not DeviceInfo object");
            }
        }
    },

    MESSAGE_SHOW_TELEPHONE_CALLVIEW(31) {
        @Override
        public void handle(Message msg) {
            if (msg == null) {
                AaLog.debug(TAG, "MESSAGE_SHOW_TELEPHONE_CALLVIEW message is null");
                return;
            }
            Object obj = msg.obj;
            if (obj instanceof PhoneStateNotification) {
                PhoneStateNotification state = (PhoneStateNotification) obj;
                // The call view is shown first, then the wait view is updated from the state value
                // of the same notification.
                windowControlManager.showTelephoneCallView(state);
                windowControlManager.updateCallWaitViewByState(state.getState());
            } else {
                AaLog.debug(TAG, "MESSAGE_SHOW_TELEPHONE_CALLVIEW, message is not PhoneStateNotification object");
            }
        }
    },

    MESSAGE_DISCONNECTED_BY_PHONE(32) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_DISCONNECTED_BY_PHONE");
            windowControlManager.exitFromPhone();
        }
    },

    MESSAGE_PREPARE_PROJECTION_FAILED(35) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_PREPARE_PROJECTION_FAILED");
            // The failure messages 35, 47, 48 and 51 all end in exitAndNotify and differ only in
            // their log line.
            windowControlManager.exitAndNotify();
        }
    },

    MESSAGE_CONNECTING_TIMEOUT(37) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_CONNECTING_TIMEOUT");
            // A timeout is handled as a connection failure with the localized unknown-reason
            // string from resources. It then posts the same disconnect prompt as
            // MESSAGE_CONNECT_FAIL.
            connectStateManager.handleConnectFail(
                Environment.getContext().getResources().getString(R.string.connect_fail_reason_unknown));
            notificationManager.notifyNotification(
                NotificationEnum.NOTIFICATION_FLOAT_WINDOW_DISCONNECT_PROMPT.getCode());
        }
    },

    MESSAGE_DRAG_INFO(39) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            // Only a DragInfo payload is forwarded; anything else is dropped without logging.
            if (obj instanceof DragInfo) {
                DragInfo dragInfo = (DragInfo) obj;
                windowControlManager.sendDragInfo(dragInfo);
            }
        }
    },

    MESSAGE_WAIT_FOR_USR_CONFIRM(41) {
        @Override
        public void handle(Message msg) {
            // When the PC-connected flag is set, the handler returns before reading the payload,
            // so neither the confirmation flow nor the notification name changes.
            if (StateManager.getInstance().isPcConnected()) {
                AaLog.debug(TAG, "AA is exit");
                return;
            }
            Object obj = msg.obj;
            if (obj instanceof String) {
                String deviceName = (String) obj;
                // The device name and a callback go to the connection manager; when run, the
                // callback sends the fixed result "cancel" back through the same manager.
                connectStateManager.onWaitForUsrConfirm(deviceName, () -> {
                    connectStateManager.sendUsrConfirmResult("cancel");
                });
                // The notification manager keeps the same device name that the confirmation flow
                // was given.
                notificationManager.setDeviceName(deviceName);
            }
        }
    },

    MESSAGE_UPDATE_CONNECT_INFO(42) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String phoneName = (String) obj;
                // The phone name updates both the connection info and the notification device
                // name, keeping them in step.
                connectStateManager.updateConnectionInfo(phoneName);
                notificationManager.setDeviceName(phoneName);
            }
        }
    },

    MESSAGE_CONNECT_FAIL(43) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_CONNECT_FAIL");
            Object obj = msg.obj;
            // A non-String obj leaves only the log line above; neither failure handling nor the
            // disconnect notification runs.
            if (obj instanceof String) {
                String reason = (String) obj;
                connectStateManager.handleConnectFail(reason);
                notificationManager.notifyNotification(
                    NotificationEnum.NOTIFICATION_FLOAT_WINDOW_DISCONNECT_PROMPT.getCode());
            }
        }
    },

    MESSAGE_GAIN_FOCUS(44) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String param = (String) obj;
                // The String payload is passed unchanged; its format is interpreted by the window
                // manager.
                windowControlManager.setInputMethodFocusByParam(param);
            }
        }
    },

    MESSAGE_UPDATE_ANCHOR(45) {
        @Override
        public void handle(Message msg) {
            if (msg.obj instanceof String) {
                try {
                    // Expects a JSON string with integer keys bottom and right. For example,
                    // {"bottom":800,"right":1200} calls updateInputMethodView(800, 1200).
                    // Malformed text or a missing key throws JSONException, which is logged, and
                    // the view is left unchanged.
                    JSONObject json = new JSONObject((String) msg.obj);
                    int bottom = json.getInt("bottom");
                    int right = json.getInt("right");
                    windowControlManager.updateInputMethodView(bottom, right);
                } catch (JSONException e) {
                    AaLog.debug(TAG, "ancher prase to json fail");
                }
            }
        }
    },

    MESSAGE_LOSE_FOCUS(46) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; focus is cleared whatever msg carries.
            windowControlManager.loseInputMethodFocus();
        }
    },

    MESSAGE_TIMEOUT_EXIT(47) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_TIMEOUT_EXIT");
            windowControlManager.exitAndNotify();
        }
    },

    MESSAGE_WIFI_DISABLED(48) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "WIFI_DISABLED");
            windowControlManager.exitAndNotify();
        }
    },

    MESSAGE_PAUSE_PROJECTION(49) {
        @Override
        public void handle(Message msg) {
            // Takes no payload.
            windowControlManager.pauseProjection();
        }
    },

    MESSAGE_DRAG_EXITED(50) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; it only signals the end of a drag to the window manager.
            windowControlManager.sendDragExited();
        }
    },

    MESSAGE_BLUETOOTH_DISCONNECT(51) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "BLUETOOTH_DISCONNECT");
            windowControlManager.exitAndNotify();
        }
    },

    MESSAGE_MOVE_SHARE_SCREEN(52) {
        @Override
        public void handle(Message msg) {
            // Uses arg1 and arg2 unchanged as the two arguments; obj is not read.
            windowControlManager.moveInputMethodView(msg.arg1, msg.arg2);
        }
    },

    MESSAGE_REGISTER_MIRROR_SURFACE_CALLBACK(53) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            // Only a MirrorSurfaceCallback payload is registered; anything else is dropped.
            if (obj instanceof MirrorSurfaceCallback) {
                MirrorSurfaceCallback callback = (MirrorSurfaceCallback) obj;
                windowControlManager.registerMirrorSurfaceCallback(callback);
            }
        }
    },

    MESSAGE_EXIT_AND_NOTIFY(54) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_EXIT_AND_NOTIFY");
            // Calls passiveExit, a separate path from the exitAndNotify used by the failure
            // messages.
            windowControlManager.passiveExit();
        }
    },

    MESSAGE_SHOW_SOURCE_SCREEN_STATE(56) {
        @Override
        public void handle(Message msg) {
            // The payload type is checked before the manager null check, so a wrong payload is
            // logged as an error message even when the manager is missing.
            if (!(msg.obj instanceof RemoteDeviceScreenState)) {
                AaLog.debug(TAG, "receive error message");
                return;
            }
            // Guards the shared static reference before the many window calls below.
            if (windowControlManager == null) {
                AaLog.debug(TAG, "sWindowControlManager is null");
                return;
            }

            RemoteDeviceScreenState state = (RemoteDeviceScreenState) msg.obj;
            // The call wait view is shown only when not projecting, a phone call is active and
            // screen status is 0. For example, projecting false, call true and screen status 1
            // falls through to GONE.
            if (!PhoneStateManager.getInstance().isProjecting()
                    && PhoneStateManager.getInstance().isPhoneCall() && state.getScreenStatus() == 0) {
                AaLog.debug(TAG, "CallWaitView show");
                windowControlManager.updateCallWaitView(View.VISIBLE);
            } else {
                AaLog.info(
                    TAG, "isConnected:{}, isPhoneCall:{}, ScreenStatus{}",
                    PhoneStateManager.getInstance().isProjecting(), PhoneStateManager.getInstance().isPhoneCall(),
                    state.getScreenStatus());
                windowControlManager.updateCallWaitView(View.GONE);
            }
            // A lockState of 1 maps to true and any other value to false. It is stored through
            // setLocked and drives the face prompt and the call view.
            boolean isLocked = state.getKeyguardStatus() == 1;
            // notify only when screenStatus is on
            if (state.getScreenStatus() == 1 && isLocked == StateManager.getInstance().isLocked()) {
                notificationManager.notifyNotification(
                    NotificationEnum.NOTIFICATION_REMOTE_DEVICE_SCREEN_STATE.getCode());
            }
            // This must stay after the comparison above; moving it earlier would make the
            // comparison always see the new value.
            StateManager.getInstance().setLocked(isLocked);
            if (isLocked) {
                // When locked during loading, the face view is hidden before the face prompt is
                // made visible.
                if (StateManager.getInstance().isLoading()) {
                    windowControlManager.hideFaceView();
                }
                windowControlManager.setFacePromptVisibility(View.VISIBLE);
            } else {
                windowControlManager.setFacePromptVisibility(View.GONE);
            }
            // Both branches reach here, so the call view and the screen-status report always get
            // the new lock value.
            windowControlManager.updateCallView(isLocked);
            BigDataReportUtil.reportScreenStatus(isLocked);
        }
    },

    MESSAGE_SURFACE_VIEW_VISIBLE(57) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_SURFACE_VIEW_VISIBLE");
            // Clears the pending-connect flag first, then resets and shows the window, hides the
            // screen layout and finally signals the phone connection, in that order.
            StateManager.getInstance().setPendingConnect(false);
            windowControlManager.resetShareScreenView();
            windowControlManager.showWindow();
            windowControlManager.hideScreenLayout();
            windowControlManager.onPhoneConnected();
        }
    },

    MESSAGE_SURFACE_VIEW_SET(58) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; the window manager restores its own saved state.
            windowControlManager.restoreWindowState();
        }
    },

    SHOW_NETWORK_POOR_STATE_VIEW(59) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; this and HIDE_NETWORK_POOR_STATE_VIEW toggle the same view through
            // paired calls.
            windowControlManager.showNetworkPoorStateView();
        }
    },

    HIDE_NETWORK_POOR_STATE_VIEW(60) {
        @Override
        public void handle(Message msg) {
            windowControlManager.hideNetworkPoorStateView();
        }
    },

    DISPLAY_SUCCESS(61) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "DISPLAY_SUCCESS");
            // The connection manager is told first, then the window manager;
            // MESSAGE_PROJECTION_SUCCEED makes the same first call but then shows the screen
            // layout instead.
            connectStateManager.onDisplaySuccess();
            windowControlManager.handleDisplaySuccess();
        }
    },

    CHANNEL_SWITCH_WARNING(62) {
        @Override
        public void handle(Message msg) {
            // Passes the fixed content "NOTIFY_TO_SWITCH" to the same method that
            // UPDATE_CHANNEL_SWITCH_VIEWS feeds from msg.obj.
            windowControlManager.updateChannelSwitchViews("NOTIFY_TO_SWITCH");
        }
    },

    UPDATE_CHANNEL_SWITCH_VIEWS(63) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String content = (String) obj;
                // Only String content is forwarded; other payloads leave the views as they are.
                windowControlManager.updateChannelSwitchViews(content);
            }
        }
    },

    SWITCH_PHONE_SOUND(65) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "SWITCH_PHONE_SOUND");
            Object obj = msg.obj;
            // The instanceof test also rejects a null obj, so the unboxing below cannot throw.
            if (obj instanceof Boolean) {
                boolean isVisible = (Boolean) obj;
                windowControlManager.switchPhoneSound(isVisible);
            }
        }
    },

    MESSAGE_SWITCH_VOICE_DEVICE(67) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_SWITCH_VOICE_DEVICE: {}", msg.obj);
            Object obj = msg.obj;
            if (obj instanceof Boolean) {
                boolean isSwitch = (Boolean) obj;
                // The flag goes to the notification unchanged but is inverted for the window. For
                // example, true posts the switch notification with true and sets answer-from-pad
                // to false.
                notificationManager.notifySwitchToPad(
                    isSwitch, NotificationEnum.NOTIFICATION_FLOAT_WINDOW_PHONE_CONNECT_PROMPT.getCode());
                windowControlManager.setAnswerPhoneFromPad(!isSwitch);
            }
        }
    },

    MESSAGE_HANDLE_VIDEO_PLAY(68) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_HANDLE_VIDEO_PLAY");
            Object obj = msg.obj;
            if (obj instanceof Boolean) {
                Boolean isPlay = (Boolean) obj;
                // The Boolean is passed as is; MESSAGE_SCREEN_ON_HOLD drives the same setter from
                // a parsed JSON flag.
                windowControlManager.setShareScreenPulled(isPlay);
            }
        }
    },

    MESSAGE_INPUTMETHOD_CURSOR_PROCESS(69) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            // Only a boxed Byte is handled, and the status values 2 and 3 are treated specially.
            if (obj instanceof Byte) {
                byte status = (byte) obj;
                // Focus is sent to the SDK for status 2, or for status 3 when focus is not already
                // held. For example, 3 with focus held sends nothing, and 5 sends nothing.
                if ((status == 3
                        && !windowControlManager.hasInputMethodFocus())
                        || status == 2) {
                    OnehopSdkAdapter.getInstance().sendInputMethodFocus(status);
                }
                // Runs after the check above, which therefore sees the previous focus state. Only
                // status 3 sets focus; every other value, including 2, clears it.
                windowControlManager.setInputMethodFocus(status == 3);
            }
        }
    },

    MESSAGE_HANG_UP_AND_REMOVE_VIEW(71) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; hanging up and view removal both happen inside the window manager.
            windowControlManager.hangUpAndRemoveView();
        }
    },

    MESSAGE_REMOVE_MULTI_CALL_PROMPT(72) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; it hides the share-screen view through the window manager.
            windowControlManager.hideShareScreenView();
        }
    },

    MESSAGE_INIT_CALL_VIEW(73) {
        @Override
        public void handle(Message msg) {
            // Takes no payload.
            windowControlManager.initCallView();
        }
    },

    MESSAGE_SET_MULTI_CALL_PROMPT_TEXT(74) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String text = (String) obj;
                // Only String text is forwarded; other payloads leave the prompt unchanged.
                windowControlManager.setMultiCallPromptText(text);
            }
        }
    },

    MESSAGE_START_CALL_LOCK_ACTIVITY_AGAIN(75) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof PhoneStateNotification) {
                PhoneStateNotification phoneState = (PhoneStateNotification) obj;
                // Only a PhoneStateNotification is forwarded, unchanged, to the window manager's
                // phone-state handling.
                windowControlManager.handlePhoneState(phoneState);
            }
        }
    },

    MESSAGE_SHOW_CALL_PROMPT_VIEW(77) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Boolean) {
                Boolean isVisible = (Boolean) obj;
                // The Boolean payload is passed as is to control the prompt visibility.
                windowControlManager.showAnswerPhoneWithoutButton(isVisible);
            }
        }
    },

    MESSAGE_SHOW_DISCONNECTVIEW(78) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_SHOW_DISCONNECTVIEW");
            // Takes no payload; the disconnect view is owned by the connection manager.
            connectStateManager.showDisconnectView();
        }
    },

    MESSAGE_REMOVE_FLOATBALLVIEW(79) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "MESSAGE_REMOVE_FLOATBALLVIEW");
            // Takes no payload.
            windowControlManager.hideFloatBall();
        }
    },

    PACKUP_BAR_CONTROL_BUTTON_CLICK(80) {
        @Override
        public void handle(Message msg) {
            AaLog.debug(TAG, "PACKUP_BAR_CONTROL_BUTTON_CLICK");
            // While the active flag is set, the click shows the window again. Otherwise the float
            // ball is marked invisible, the disconnect view is shown and the float ball is
            // removed, in that order.
            if (StateManager.getInstance().isActive()) {
                windowControlManager.showWindow();
            } else {
                windowControlManager.setFloatBallVisible(false);
                connectStateManager.showDisconnectView();
                windowControlManager.hideFloatBall();
            }
        }
    },
    MESSAGE_COAUTH_STARTED(81) {
        @Override
        public void handle(Message msg) {
            // Started, succeeded and failed co-auth messages each select one face animation type:
            // running, success and fail.
            windowControlManager.showFaceAnimation(
                FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_TYPE_RUNNING);
        }
    },
    MESSAGE_COAUTH_SUCCESSED(82) {
        @Override
        public void handle(Message msg) {
            windowControlManager.showFaceAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_SUCCESS);
        }
    },

    MESSAGE_COAUTH_FAILED(83) {
        @Override
        public void handle(Message msg) {
            windowControlManager.showFaceAnimation(FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_FAIL);
        }
    },

    /**
     * Message MESSAGE_HIDE_FACE
     */
    MESSAGE_HIDE_FACE(84) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; this pairs with MESSAGE_PRESHOW_FACE.
            windowControlManager.hideFaceView();
        }
    },

    /**
     * Message MESSAGE_PRESHOW_FACE
     */
    MESSAGE_PRESHOW_FACE(85) {
        @Override
        public void handle(Message msg) {
            // Takes no payload.
            windowControlManager.showFaceView();
        }
    },

    MESSAGE_SET_COAUTH_BACKGROUND(86) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; it resets the share-screen layout.
            windowControlManager.resetShareScreenLayout();
        }
    },

    MESSAGE_WIFI_CHANNE_INVALID(87) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String resson = (String) obj;
                // All window views are hidden before the connection manager shows the
                // invalid-channel view with the reason text.
                windowControlManager.hideAllViews();
                connectStateManager.showWifiChannelInvalidView(resson);
            }
        }
    },

    MESSAGE_OVERSEAS_AUDIO_CHOOSE(88) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Boolean) {
                boolean showShareScreen = (Boolean) obj;
                // The Boolean decides whether the share screen is visible; other payloads are
                // dropped.
                windowControlManager.setShareScreenVisible(showShareScreen);
            }
        }
    },
    MESSAGE_PROJECTION_SUCCEED(89) {
        @Override
        public void handle(Message msg) {
            connectStateManager.onDisplaySuccess();
            // Shares onDisplaySuccess with DISPLAY_SUCCESS but then shows the screen layout.
            windowControlManager.showScreenLayout();
        }
    },
    MESSAGE_WIFIP2P_CONNECT_SUCCESS(90) {
        @Override
        public void handle(Message msg) {
            // Takes no payload.
            connectStateManager.showConnectingView();
        }
    },
    MESSAGE_REFRESH_DEVICE_INFO(92) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String msgContent = (String) obj;
                // The String is passed unchanged as the share-screen text.
                windowControlManager.updateShareScreenText(msgContent);
            }
        }
    },
    MESSAGE_DISTRIBUTE_FILE_SUCCESS(94) {
        @Override
        public void handle(Message msg) {
            // Takes no payload.
            windowControlManager.clearShareScreen();
        }
    },
    MESSAGE_FULL_SCREEN_STATUS_CHANGE(95) {
        @Override
        public void handle(Message msg) {
            if (msg.obj instanceof String) {
                try {
                    // Expects a JSON string with a boolean is_request_full_screen. For example,
                    // {"is_request_full_screen":true} requests full screen; a missing key is
                    // caught and only logged.
                    windowControlManager.setShareScreenFullScreen(
                        new JSONObject((String) msg.obj).getBoolean("is_request_full_screen"));
                } catch (JSONException jsonException) {
                    AaLog.info(TAG, "receive fullScreenStatus json exception");
                }
            }
        }
    },
    MESSAGE_SCREEN_ON_HOLD(96) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String msgContent = (String) obj;
                try {
                    JSONObject json = new JSONObject(msgContent);
                    // The integer screenOnHold maps to true only when it is 1. For example,
                    // {"screenOnHold":1,"displayId":0} sets pulled to true and a value of 2 sets
                    // it to false. The display id is only logged.
                    int isScreenOnHold = json.getInt("screenOnHold");
                    int displayId = json.getInt("displayId");
                    AaLog.info(TAG, "receive isScreenOnHold: {},displayId:{}", isScreenOnHold, displayId);
                    boolean onHold = isScreenOnHold == 1;
                    windowControlManager.setShareScreenPulled(onHold);
                } catch (JSONException e) {
                    AaLog.debug(TAG, "receive screen on hold json exception");
                }
            }
        }
    },
    MESSAGE_SECURE_STATE_CHANGE(97) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String tmp = (String) obj;
                // The raw payload is logged before parsing, so malformed text is still recorded.
                AaLog.info(TAG, "receive secure status change msg: " + tmp);
                try {
                    JSONObject json = new JSONObject(tmp);
                    // Both secure_state and display_id must be present; if either is missing,
                    // updateInputLayout is skipped and the exception is logged.
                    boolean showSecure = json.getBoolean("secure_state");
                    int displayId = json.getInt("display_id");
                    AaLog.info(
                        TAG, "receive showSecure status=" + showSecure + ",displayId: " + displayId);
                    windowControlManager.updateInputLayout(showSecure, displayId);
                } catch (JSONException e) {
                    AaLog.info(TAG, "receive secure json exception");
                }
            }
        }
    },
    MESSAGE_UPDATE_CONNECTION_NOTIFICATION(98) {
        @Override
        public void handle(Message msg) {
            // Takes no payload; it posts the phone-connect prompt notification.
            notificationManager
                .notifyNotification(NotificationEnum.NOTIFICATION_FLOAT_WINDOW_PHONE_CONNECT_PROMPT.getCode());
        }
    },
    MESSAGE_SURFACE_VIEW_TOUCH_DOWN(99) {
        @Override
        public void handle(Message msg) {
            if (msg.obj instanceof MotionEvent) {
                // Calls getInstance at handling time instead of reading the shared static field.
                WindowControlManager.getInstance().dispatchInputMethodTouch((MotionEvent) msg.obj);
            }
        }
    },
    MESSAGE_ON_IME_STATUS_CHANGE(100) {
        @Override
        public void handle(Message msg) {
            if (msg.obj instanceof Boolean) {
                boolean isImeShow = (boolean) msg.obj;
                // Only a hidden IME restores the share-screen position; true does nothing.
                if (!isImeShow) {
                    WindowControlManager.getInstance().restoreShareScreenPosition();
                }
            }
        }
    },
    MESSAGE_UPDATE_MUTE_VIEW(101) {
        @Override
        public void handle(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                String isMuteType = (String) obj;
                AaLog.info(TAG, "isMuteType = {}", isMuteType);
                // The String is passed unchanged as the telephone call text.
                windowControlManager.updateTelephoneCallText(isMuteType);
            }
        }
    },
    MESSAGE_ASYN_AUTH_VIEW(102) {
        @Override
        public void handle(Message msg) {
        }
    },
    MSG_ASYN_CONNECT_FAIL_VIEW(103) {
        @Override
        public void handle(Message msg) {
        }
    },
    MSG_ASYN_CLOSE_LOADING_VIEW(104) {
        @Override
        public void handle(Message msg) {
        }
    },
    MSG_ASYN_P2P_CONFLICT_VIEW(105) {
        @Override
        public void handle(Message msg) {
        }
    };

    /**
     * Log tag shared by every constant's handler.
     */
    private static final String TAG = "UiMessage";

    /**
     * Enum constants are constructed before these fields are assigned, so the fields hold null
     * while the constants are being built; handlers read them only when handle runs. Each
     * reference is taken once from its singleton, and later changes to what getInstance returns
     * are not seen.
     */
    private static WindowControlManager windowControlManager = WindowControlManager.getInstance();
    private static ConnectStateManager connectStateManager = ConnectStateManager.getInstance();
    private static AaNotificationManager notificationManager = AaNotificationManager.getInstance();
    /**
     * The integer identifier given to each constant and returned by getMessageType; the codes are
     * distinct but leave gaps.
     */
    private final int code;

    UiMessage(int code) {
        this.code = code;
    }

    /**
     * Returns the code fixed at construction, which is how the MessageType interface exposes the
     * constant's number.
     */
    @Override
    public int getMessageType() {
        return code;
    }

    /**
     * message processing logic
     *
     * @param msg message
     */
    public abstract void handle(Message msg);
}
