/*
 * Turns integer message codes into UI reactions. Each enum constant carries its code, which
 * getMessageType returns, and overrides handleMessage to act on an android.os.Message. Most
 * handlers check the runtime type of msg.obj (String, Boolean, Integer, Byte, Bitmap or a model
 * object), parse JSON where the payload is text, and pass the result on. The targets are the
 * connection or phone-screen activity found by the two static lookup helpers, or the call-view,
 * state, notification, SDK-adapter and reporting singletons. When the target activity is not open,
 * the lookup yields an empty Optional and that UI update is skipped. Flags shared between handlers
 * live in StateManager, PhoneStateManager and the static flags on Utils.
 */
package com.hihonor.associateassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.adapter.PhonePadListener;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.oppositedevice.OppositeDeviceEventHandler;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.model.NotificationEnum;
import com.hihonor.associateassistant.model.PhoneStateNotification;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.MessageType;
import com.hihonor.associateassistant.view.FaceAuthenticationView;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;
import com.hihonor.onehopassistantsdk.model.RemoteDeviceScreenState;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Utils;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constants are declared with strictly increasing, unique codes from -1 to 112, with gaps between
 * them. The code is fixed by the constructor and is the only per-constant data; all behaviour sits
 * in each constant's handleMessage body.
 */
public enum UiMessage implements MessageType {
    /**
     * Fallback constant; it only logs msg.what and touches no UI or state.
     */
    MESSAGE_UNKNOWN(-1) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.error(TAG, "Unknown message: " + msg.what);
        }
    },
    MESSAGE_SHOW_FLOAT_WINDOW(23) {
        // Brings the task of an already open ConnectionNewActivity to the front; it does nothing
        // when that activity is not registered.
        private void showConnectionWindow() {
            findConnectionActivity().ifPresent(ConnectionNewActivity::bringTaskToFront);
        }

        // Launches PhoneScreenNewActivity in free-form mode from the manager's activity context,
        // with an empty Intent and null bounds.
        private void startPhoneScreenActivity() {
            ActivityUtils.startFreeFormActivityWithBounds(AaActivityManager.getInstance().getActivityContext()
                , new Intent(), PhoneScreenNewActivity.class, null);
        }

        @Override
        public void handleMessage(Message msg) {
            // The two checks below are independent, so both branches run when both activities are
            // open and neither runs when both are closed. The phone-screen launch happens only
            // when a phone-screen activity is already registered.
            AaLog.debug(TAG, "handleMessage MESSAGE_SHOW_FLOAT_WINDOW ,show share screen window");
            if (findPhoneScreenActivity().isPresent()) {
                startPhoneScreenActivity();
            }
            if (findConnectionActivity().isPresent()) {
                showConnectionWindow();
            }
        }
    },
    MESSAGE_HIDE_FLOAT_WINDOW(24) {
        // Maps the HideType carried in msg.obj to a report action: CLICK, APP_FULL_SCREEN and
        // SCREEN_LOCKED_AND_NO_OPER each report one action type. Any other HideType value, a null
        // obj or an obj of another type reports nothing.
        private void reportHideEvent(Message msg) {
            Object object = msg.obj;
            if (object instanceof WindowControlManager.HideType) {
                WindowControlManager.HideType hideType = (WindowControlManager.HideType) object;
                AaLog.debug(TAG, "sendHideEventBdReport, hidetype:{}", hideType.name());
                switch (hideType) {
                    case CLICK:
                        BigDataReportUtil.hideScreen(ScreenOperReportEntry.ActionTypeEnum.HIDE_CLICK);
                        break;
                    case APP_FULL_SCREEN:
                        BigDataReportUtil.hideScreen(ScreenOperReportEntry.ActionTypeEnum.OTHER_APP_FULL_SCREEN);
                        break;
                    case SCREEN_LOCKED_AND_NO_OPER:
                        BigDataReportUtil.hideScreen(ScreenOperReportEntry.ActionTypeEnum.PAD_SCRLK_AND_PHONE_NO_OPER);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_HIDE_FLOAT_WINDOW ,hide share screen window");
            // Reporting runs before the windows are moved back, so the hide is recorded even when
            // neither activity is open.
            reportHideEvent(msg);
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::moveToBackground);
            findConnectionActivity().ifPresent(ConnectionNewActivity::moveToBack);
        }
    },
    MESSAGE_SCREEN_ROTATE(26) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_SCREEN_ROTATE, pad screen rotate");
            Object object = msg.obj;
            // The orientation must arrive boxed as an Integer; any other obj type is ignored. Both
            // open activities receive the same value, and the connection activity is also passed
            // false as its second argument.
            if (object instanceof Integer) {
                final int orientation = (Integer) msg.obj;

                findPhoneScreenActivity().ifPresent(activity -> activity.onPadConfigurationChanged(orientation));
                findConnectionActivity().ifPresent(activity -> activity.onDisplayConfigChanged(orientation, false));
            }
        }
    },
    MESSAGE_APP_EXIT(27) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_APP_EXIT, exit app");
            // Exits through the manager's confirmation dialog, unlike the code 29 message, which
            // exits without asking.
            AaActivityManager.getInstance().showExitConfirmDialog();
        }
    },
    MESSAGE_INIT_SURFACEVIEW(28) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_INIT_SURFACEVIEW ,show share screen window");
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::sendSurfaceViewToMsdp);
        }
    },
    MESSAGE_APP_EXIT_WITHOUT_CONFIRM(29) {
        @Override
        public void handleMessage(Message msg) {
            AaActivityManager.getInstance().exitAppWithoutConfirm();
        }
    },
    MESSAGE_SHOW_TELEPHONE_CALLVIEW(31) {
        @Override
        public void handleMessage(Message msg) {
            // This is the only handler that guards against a null Message; the others read msg.obj
            // directly.
            if (msg == null) {
                AaLog.error(TAG, "MESSAGE_SHOW_TELEPHONE_CALLVIEW message is null");
                return;
            }
            Object object = msg.obj;
            if (object instanceof PhoneStateNotification) {
                PhoneStateNotification stateNotification = (PhoneStateNotification) object;
                // The call view is shown for every call state. The wait view on the phone screen
                // is hidden only when the state equals TelephonyManager.CALL_STATE_IDLE.
                CallViewManager.getInstance().showCallView(stateNotification);
                findPhoneScreenActivity().ifPresent(activity -> {
                    if (stateNotification.getState() == TelephonyManager.CALL_STATE_IDLE) {
                        AaLog.info(TAG, "state is CALL_STATE_IDLE");
                        activity.updateCallWaitView(View.GONE);
                    }
                });
            } else {
                AaLog.error(TAG, "MESSAGE_SHOW_TELEPHONE_CALLVIEW, message is not PhoneStateNotification object");
            }
        }
    },
    MESSAGE_DISCONNECTED_BY_PHONE(32) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_DISCONNECTED_BY_PHONE");
            AaActivityManager.getInstance().exitFromPhone();
        }
    },
    MESSAGE_CONNECTING_TIMEOUT(37) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_CONNECTING_TIMEOUT");
            // The pending-connect flag is set before the connection activity opens, so that
            // activity can see it. The failure reason shown is the generic unknown-reason string
            // resource, and the disconnect prompt notification is posted afterwards.
            StateManager.getInstance().setPendingConnect(true);
            ActivityUtils.startConnectionActivity(3, Environment.getContext()
                .getResources()
                .getString(R.string.connect_fail_reason_unknown), null);
            notificationManager.notifyNotification(NotificationEnum.NOTIFICATION_PHONE_ASSISTANT_DISCONNECT_PROMPT.getCode());
        }
    },
    MESSAGE_WAIT_FOR_USR_CONFIRM(41) {
        @Override
        public void handleMessage(Message msg) {
            // Returns before any UI work while StateManager reports a PC connection. Otherwise a
            // String obj is treated as the remote device name.
            if (StateManager.getInstance().isPcConnected()) {
                AaLog.debug(TAG, "AA is exit");
                return;
            }

            Object object = msg.obj;
            if (object instanceof String) {
                String mDeviceName = (String) object;
                Intent intent = new Intent();
                // The confirm view is chosen through the Intent action, and the device name
                // travels in the devName extra. The same name is then stored on the notification
                // manager for later notifications.
                intent.setAction("ACTION_SHOW_CONNECT_CONFIRM_VIEW");
                intent.putExtra("devName", mDeviceName);
                ActivityUtils.startFreeFormActivity(AaActivityManager.getInstance().getActivityContext(), intent,
                        ConnectionNewActivity.class);
                notificationManager.setDeviceName(mDeviceName);
            }
        }
    },
    MESSAGE_UPDATE_CONNECT_INFO(42) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // A String obj is the device name. It is forwarded both to the connection activity
            // launch and to the notification manager; any other obj type changes nothing.
            if (object instanceof String) {
                String mDeviceName = (String) object;
                ActivityUtils.startConnectionActivity(4, null, mDeviceName);
                notificationManager.setDeviceName(mDeviceName);
            }
        }
    },
    MESSAGE_CONNECT_FAIL(43) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_CONNECT_FAIL");
            Object object = msg.obj;
            // A String obj is the failure reason shown in the connection activity, after which the
            // disconnect prompt notification is posted; with any other obj type neither happens.
            if (object instanceof String) {
                String reason = (String) object;
                ActivityUtils.startConnectionActivity(3, reason, null);
                notificationManager.notifyNotification(NotificationEnum.NOTIFICATION_PHONE_ASSISTANT_DISCONNECT_PROMPT.getCode());
            }
        }
    },
    MESSAGE_GAIN_FOCUS(44) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                String viewInfo = (String) object;
                findPhoneScreenActivity().ifPresent(activity -> activity.setViewInfoText(viewInfo));
            }
        }
    },
    MESSAGE_UPDATE_ANCHOR(45) {
        @Override
        public void handleMessage(Message msg) {
            // Expects a JSON string with integer bottom and right keys, e.g.
            // {"bottom":48,"right":0} gives onDisplaySizeChange(48, 0). A missing key or malformed
            // text throws JSONException, which is logged, and no offset is applied.
            if (msg.obj instanceof String) {
                try {
                    JSONObject jsonRectifiyInfo = new JSONObject((String) msg.obj);
                    final int bottomOffset = jsonRectifiyInfo.getInt("bottom");
                    final int rightOffset = jsonRectifiyInfo.getInt("right");
                    findPhoneScreenActivity().ifPresent(activity -> activity.onDisplaySizeChange(bottomOffset, rightOffset));
                } catch (JSONException jsonException) {
                    AaLog.error(TAG, "anchor parse to json fail");
                }
            }
        }
    },
    MESSAGE_LOSE_FOCUS(46) {
        @Override
        public void handleMessage(Message msg) {
            // Drops input-method focus on the phone-screen activity if it is open; no payload is
            // read.
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::loseInputMethodFocus);
        }
    },
    MESSAGE_WIFI_DISABLED(48) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "WIFI_DISABLED");
        }
    },
    MESSAGE_PAUSE_PROJECTION(49) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    MESSAGE_DRAG_EXITED(50) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    MESSAGE_BLUETOOTH_DISCONNECT(51) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "BLUETOOTH_DISCONNECT");
        }
    },
    MESSAGE_EXIT_AND_NOTIFY(54) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_EXIT_AND_NOTIFY");
            // Delegates the exit-and-notify path to the manager's passive-exit handling.
            AaActivityManager.getInstance().handlePassiveExit();
        }
    },
    MESSAGE_SHOW_SOURCE_SCREEN_STATE(56) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // The payload must be a RemoteDeviceScreenState; anything else is logged and ignored
            // before any state changes.
            if (!(object instanceof RemoteDeviceScreenState)) {
                AaLog.error(TAG, "receive error message");
                return;
            }
            RemoteDeviceScreenState screenState = (RemoteDeviceScreenState) object;
            // The call-wait view is shown only when three conditions all hold: not projecting, a
            // phone call is active, and the remote screen status is 0. In every other case it is
            // hidden, and the log records the three inputs that decided it.
            boolean showCallWaitView = !PhoneStateManager.getInstance().isProjecting()
                && PhoneStateManager.getInstance().isPhoneCall()
                && screenState.getScreenStatus() == 0;
            if (showCallWaitView) {
                AaLog.info(TAG, "CallWaitView show");
                findPhoneScreenActivity().ifPresent(activity -> activity.updateCallWaitView(View.VISIBLE));
            } else {
                AaLog.info(TAG, "isConnected:{}, isPhoneCall:{}, ScreenStatus{}"
                       , new Object[] {PhoneStateManager.getInstance().isProjecting(),
                           PhoneStateManager.getInstance().isPhoneCall(), screenState.getScreenStatus()});
                findPhoneScreenActivity().ifPresent(activity -> activity.updateCallWaitView(View.GONE));
            }
            // The notification check compares the incoming keyguard state with the lock state
            // stored before this message, so it must run before setLocked overwrites it. Example:
            // stored locked true, keyguard status 1, screen status 1, not in foreground: the
            // states match and the notification is posted.
            boolean isLocked = screenState.getKeyguardStatus() == 1;
            if (screenState.getScreenStatus() == 1
                && isLocked == StateManager.getInstance().isLocked()
                && !StateManager.getInstance().isForeground()) {
                notificationManager.notifyNotification(NotificationEnum.NOTIFICATION_REMOTE_DEVICE_SCREEN_STATE.getCode());
            }
            // After every state message the foreground flag is reset to false and the lock flag
            // takes the new keyguard value. The phone screen is then refreshed, and the lock state
            // is reported.
            StateManager.getInstance().setForeground(false);
            StateManager.getInstance().setLocked(isLocked);
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::updatePhoneScreenState);
            BigDataReportUtil.reportScreenStatus(isLocked);
        }
    },
    MESSAGE_SURFACE_VIEW_VISIBLE(57) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_SURFACE_VIEW_VISIBLE");
            // Clears both the PC-connected and the pending-connect flags before updating the UI.
            // initNotification runs before notifyNotification so that the connect prompt is posted
            // on a freshly initialised notification.
            StateManager.getInstance().setPcConnected(false);
            StateManager.getInstance().setPendingConnect(false);
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::hideCursorAndRestore);
            AaNotificationManager.getInstance().initNotification();
            AaNotificationManager.getInstance().notifyNotification(
                NotificationEnum.NOTIFICATION_ACTIVITY_PHONE_CONNECT_PROMPT.getCode());
        }
    },
    MESSAGE_SURFACE_VIEW_SET(58) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    SHOW_NETWORK_POOR_STATE_VIEW(59) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    DISPLAY_SUCCESS(61) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "DISPLAY_SUCCESS");
            // Finishes any activity registered under the ConnectionNewActivity simple name,
            // without the type check used by findConnectionActivity. It then tells the phone
            // screen that the channel switch has finished.
            AaActivityManager.getInstance().findActivityBySimpleName(ConnectionNewActivity.class.getSimpleName()).ifPresent(Activity::finish);
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::onSwitchChannelFinished);
        }
    },
    CHANNEL_SWITCH_WARNING(62) {
        @Override
        public void handleMessage(Message msg) {
            // Uses a fixed status string instead of a payload, so this message needs no msg.obj.
            String notifyToSwitch = "NOTIFY_TO_SWITCH";
            findPhoneScreenActivity().ifPresent(activity -> activity.updateChannelSwitchViews(notifyToSwitch));
        }
    },
    UPDATE_CHANNEL_SWITCH_VIEWS(63) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // A String obj is passed unchanged as the channel-switch status; other obj types are
            // ignored.
            if (object instanceof String) {
                String statusInfo = (String) object;
                findPhoneScreenActivity().ifPresent(activity -> activity.updateChannelSwitchViews(statusInfo));
            }
        }
    },
    SWITCH_PHONE_SOUND(65) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "SWITCH_PHONE_SOUND");
            Object object = msg.obj;
            // A Boolean obj decides whether the call view is marked as shown; other obj types
            // leave the call view untouched.
            if (object instanceof Boolean) {
                Boolean shouldShowCallView = (Boolean) object;
                CallViewManager.getInstance().setCallViewShown(shouldShowCallView);
            }
        }
    },
    MESSAGE_SUPPORT_PHONE_DEVICE_SWITCH(66) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_SUPPORT_PHONE_DEVICE_SWITCH");
        }
    },
    MESSAGE_SWITCH_VOICE_DEVICE(67) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_SWITCH_VOICE_DEVICE: {}", msg.obj);
            Object object = msg.obj;
            // The notification is updated for every Boolean payload. Readiness changes only during
            // a phone call, where it is set to the inverse of switchToPad and the call view is
            // then refreshed. Example: switchToPad true during a call gives setReady(false).
            if (object instanceof Boolean) {
                Boolean switchToPad = (Boolean) object;
                notificationManager.notifySwitchToPad(switchToPad,
                    NotificationEnum.NOTIFICATION_ACTIVITY_PHONE_CONNECT_PROMPT.getCode());
                if (PhoneStateManager.getInstance().isPhoneCall()) {
                    PhoneStateManager.getInstance().setReady(!switchToPad);
                    CallViewManager.getInstance().refreshCallView();
                }
            }
        }
    },
    MESSAGE_HANDLE_VIDEO_PLAY(68) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "MESSAGE_HANDLE_VIDEO_PLAY");
            Object object = msg.obj;
            if (object instanceof Boolean) {
                Boolean isPlayVideo = (Boolean) object;
                // The window flag is updated only outside multi-window mode, always for display id
                // 0, with the Boolean payload as the on/off value.
                if (!Environment.isInMultiWindow()) {
                    findPhoneScreenActivity().ifPresent(activity -> activity.updateWindowFlag(isPlayVideo, 0));
                } else {
                    AaLog.debug(TAG, "not need to update view");
                }
            }
        }
    },
    MESSAGE_INPUTMETHOD_CURSOR_PROCESS(69) {
        @Override
        public void handleMessage(Message msg) {
            // Acts only when obj is a Byte and a keyboard is present. Inside, && binds tighter
            // than ||, so focus is sent when the state is 3 with the view ready, or when the state
            // is 2 with the view not ready.
            if (msg.obj instanceof Byte && Environment.isKeyboardExist()) {
                Byte focusState = (Byte) msg.obj;
                findPhoneScreenActivity().ifPresent(activity -> {
                    AaLog.info(TAG, "MESSAGE_INPUTMETHOD_CURSOR_PROCESS focusState :"
                            + " " + focusState + ","
                            + "isFocusWindowFrozen :" + activity.isViewReady());
                    if (focusState == 3 && activity.isViewReady()
                            || focusState == 2 && !activity.isViewReady()) {
                        OnehopSdkAdapter.getInstance().sendInputMethodFocus(focusState);
                    }
                    // Runs whether or not focus was sent. Example: state 3 with the view ready
                    // sends focus and calls updateViewState(false). State 2 with the view ready
                    // sends nothing and calls updateViewState(true).
                    activity.updateViewState(focusState != 3);
                });
            }
        }
    },
    MESSAGE_HANG_UP_AND_REMOVE_VIEW(71) {
        @Override
        public void handleMessage(Message msg) {
            // Tears down the call view on the call-view manager; no payload is read.
            CallViewManager.getInstance().destroyCallView();
        }
    },
    MESSAGE_REMOVE_MULTI_CALL_PROMPT(72) {
        @Override
        public void handleMessage(Message msg) {
            findPhoneScreenActivity().ifPresent(activity -> activity.setFaceViewVisible(false));
        }
    },
    MESSAGE_INIT_CALL_VIEW(73) {
        @Override
        public void handleMessage(Message msg) {
            // Asks the call-view manager to resume the call view; no payload is read.
            CallViewManager.getInstance().resumeCallView();
        }
    },
    MESSAGE_SET_MULTI_CALL_PROMPT_TEXT(74) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                String infos = (String) object;
                // A String obj becomes the text of the locked view on the phone screen; other obj
                // types are ignored.
                findPhoneScreenActivity().ifPresent(activity -> activity.updateLockedView(infos));
            }
        }
    },
    MESSAGE_START_CALL_LOCK_ACTIVITY_AGAIN(75) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    MESSAGE_SHOW_CALL_PROMPT_VIEW(77) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof Boolean) {
                // The Boolean obj is unboxed and applied as the input-enabled flag on the phone
                // screen.
                boolean inputEnabled = (boolean) object;
                findPhoneScreenActivity().ifPresent(activity -> activity.setInputEnabled(inputEnabled));
            }
        }
    },
    MESSAGE_SHOW_DISCONNECTVIEW(78) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.info(TAG, "handleMessage MESSAGE_SHOW_DISCONNECTVIEW");
            // Opens the connection activity with mode 2 and neither a reason nor a device name.
            ActivityUtils.startConnectionActivity(2, null, null);
        }
    },
    MESSAGE_COAUTH_STARTED(81) {
        @Override
        public void handleMessage(Message msg) {
            // The three co-auth messages differ only in the face animation type they pass to the
            // phone screen.
            FaceAuthenticationView.FaceAnimationType animationType =
                    FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_TYPE_RUNNING;
            findPhoneScreenActivity().ifPresent(activity -> activity.showFaceAnimation(animationType));
        }
    },
    MESSAGE_COAUTH_SUCCESSED(82) {
        @Override
        public void handleMessage(Message msg) {
            FaceAuthenticationView.FaceAnimationType animationType =
                    FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_SUCCESS;
            findPhoneScreenActivity().ifPresent(activity -> activity.showFaceAnimation(animationType));
        }
    },
    MESSAGE_COAUTH_FAILED(83) {
        @Override
        public void handleMessage(Message msg) {
            FaceAuthenticationView.FaceAnimationType animationType =
                    FaceAuthenticationView.FaceAnimationType.FACE_ANIMATION_FAIL;
            findPhoneScreenActivity().ifPresent(activity -> activity.showFaceAnimation(animationType));
        }
    },
    MESSAGE_HIDE_FACE(84) {
        @Override
        public void handleMessage(Message msg) {
            // Clears the phone-screen view if the phone-screen activity is open.
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::clearPhoneScreenView);
        }
    },
    MESSAGE_PRESHOW_FACE(85) {
        @Override
        public void handleMessage(Message msg) {
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::showFaceAuthView);
        }
    },
    MESSAGE_SET_COAUTH_BACKGROUND(86) {
        @Override
        public void handleMessage(Message msg) {
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::startPhoneScreenView);
        }
    },
    MESSAGE_WIFI_CHANNE_INVALID(87) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // A String obj is the text passed as the reason argument when the connection activity
            // opens with mode 6.
            if (object instanceof String) {
                String text = (String) object;
                ActivityUtils.startConnectionActivity(6, text, null);
            }
        }
    },
    MESSAGE_OVERSEAS_AUDIO_CHOOSE(88) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    MESSAGE_PROJECTION_SUCCEED(89) {
        @Override
        public void handleMessage(Message msg) {
            // Finishes the connection activity found by simple name, then resets the phone screen
            // layout alpha if that activity is open.
            AaActivityManager.getInstance().findActivityBySimpleName(ConnectionNewActivity.class.getSimpleName()).ifPresent(Activity::finish);
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::resetScreenLayoutAlpha);
        }
    },
    MESSAGE_WIFIP2P_CONNECT_SUCCESS(90) {
        @Override
        public void handleMessage(Message msg) {
        }
    },
    MESSAGE_REFRESH_DEVICE_INFO(92) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // Expects a JSON string with integer videoHeight, videoWidth and rotation keys. If any
            // key is missing or malformed, the handler logs and returns before building a
            // DeviceInfo, so nothing is updated.
            if (object instanceof String) {
                String deviceInfoJson = (String) object;
                int height;
                int width;
                int orientation;
                try {
                    JSONObject object1 = new JSONObject(deviceInfoJson);
                    height = object1.getInt("videoHeight");
                    width = object1.getInt("videoWidth");
                    orientation = object1.getInt("rotation");
                } catch (JSONException jsonException) {
                    AaLog.error(TAG, "parse json error for device info");
                    return;
                }
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setIntHeight(height);
                deviceInfo.setIntWidth(width);
                // The navigation-bar state is taken from the current free-form state rather than
                // from the payload.
                deviceInfo.setNavigationBarState(CommonUtils.getFreeFormState());
                // a rotation of 90 or 270 gives orientation 2, any other rotation gives 1
                orientation = (orientation == 90 || orientation == 270) ? 2 : 1;
                deviceInfo.setOrientation(orientation);
                PhoneInfoLiveData.PhoneInfo padInfo = new PhoneInfoLiveData.PhoneInfo(deviceInfo);
                // The pad info goes to the phone screen first. The remote device's stored
                // orientation is then compared with the mapped value, so a rotation of 270 against
                // a stored orientation of 1 triggers an update.
                findPhoneScreenActivity().ifPresent(activity -> activity.updateDeviceInfo(padInfo));
                DeviceInfo devicePhoneInfo = OnehopSdkAdapter.getInstance().getRemoteDeviceInfo();
                // On a mismatch, the object returned by the adapter is changed in place and sent
                // as a device-info update event. Nothing is sent when the remote info or the event
                // bus is null, or when the orientations already match.
                if (devicePhoneInfo != null && devicePhoneInfo.getOrientation() != orientation) {
                    EventBusManager.EventBusUtil bus = EventBusManager.getInstance().getEventBusUtil();
                    if (bus != null) {
                        AaLog.info(TAG, "update phone device info");
                        devicePhoneInfo.setOrientation(orientation);
                        bus.sendEvent(new AaEvent(OppositeDeviceEventHandler.TriggerEventType.MESSAGE_DEVICE_INFO_UPDATE,
                                devicePhoneInfo));
                    }
                }
                AaLog.debug(TAG, "MSG_REGISTER_DEVICE_INFO create PhoneInfoLiveData.PhoneInfo"
                      + padInfo.toString());
            }
        }
    },
    MESSAGE_DISTRIBUTE_FILE_SUCCESS(94) {
        @Override
        public void handleMessage(Message msg) {
            // Clears face auth on the phone screen when file distribution reports success.
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::clearFaceAuth);
        }
    },
    MESSAGE_FULL_SCRENN_STATUS_CHANGE(95) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // Expects a JSON string with a boolean is_request_full_screen and an int display_id. A
            // missing or mistyped key is caught and logged, and the activity is not called.
            if (object instanceof String) {
                String fullScreenStatus = (String) object;
                AaLog.info(TAG, "receive full screen status change msg: " + fullScreenStatus);
                try {
                    JSONObject fullScreenInfo = new JSONObject(fullScreenStatus);
                    boolean isRequestFullScreen = fullScreenInfo.getBoolean("is_request_full_screen");
                    int displayId = fullScreenInfo.getInt("display_id");
                    AaLog.info(TAG, "receive fullScreenStatus=" + isRequestFullScreen
                      + ",displayId: " + displayId);
                    findPhoneScreenActivity().ifPresent(activity -> activity.onRequestFullScreen(isRequestFullScreen, displayId));
                } catch (JSONException jsonException) {
                    AaLog.info(TAG, "receive fullScreenStatus json exception");
                }
            }
        }
    },
    MESSAGE_SCREEN_ON_HOLD(96) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                String screenOnHoldStatus = (String) object;
                try {
                    JSONObject screenOnHoldInfo = new JSONObject(screenOnHoldStatus);
                    // screenOnHold is read as an int, and only the value 1 counts as on hold;
                    // every other value clears the flag for the given displayId.
                    int isScreenOnHold = screenOnHoldInfo.getInt("screenOnHold");
                    int displayId = screenOnHoldInfo.getInt("displayId");
                    AaLog.info(TAG, "receive isScreenOnHold: {},displayId:{}",
                            isScreenOnHold, displayId);
                    boolean isOnHold = isScreenOnHold == 1;
                    findPhoneScreenActivity().ifPresent(activity -> activity.updateWindowFlag(isOnHold, displayId));
                } catch (JSONException jsonException) {
                    AaLog.error(TAG, "receive screen on hold json exception");
                }
            }
        }
    },
    MESSAGE_SECURE_STATE_CHANGE(97) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                String secureStateStatus = (String) object;
                AaLog.info(TAG, "receive secure status change msg: " + secureStateStatus);
                try {
                    JSONObject secureStateInfo = new JSONObject(secureStateStatus);
                    boolean showSecure = secureStateInfo.getBoolean("secure_state");
                    int displayId = secureStateInfo.getInt("display_id");
                    int isLocked = secureStateInfo.getInt("isLocked");
                    // The lock flag is set to true only when isLocked is nonzero and secure_state
                    // is true. It is not set to false here. The phone screen receives showSecure
                    // and displayId whatever the lock values are.
                    if ((isLocked != 0) && showSecure) {
                        StateManager.getInstance().setLocked(true);
                    }
                    AaLog.info(TAG, "receive showSecure status=" + showSecure
                      + ",displayId: " + displayId
                      + "isLocked=" + isLocked);
                    findPhoneScreenActivity().ifPresent(activity -> activity.updateStatus(showSecure, displayId));
                } catch (JSONException jsonException) {
                    AaLog.info(TAG, "receive secure json exception");
                }
            }
        }
    },

    MESSAGE_UPDATE_CONNECTION_NOTIFICATION(98) {
        @Override
        public void handleMessage(Message msg) {
            // Re-posts the connect prompt notification through the manager singleton instead of
            // the static field.
            AaNotificationManager.getInstance().notifyNotification(NotificationEnum
                .NOTIFICATION_ACTIVITY_PHONE_CONNECT_PROMPT.getCode());
        }
    },
    MESSAGE_UPDATE_MUTE_VIEW(101) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // A String obj is passed unchanged to the call-view manager as the mute type; other
            // obj types are ignored.
            if (object instanceof String) {
                String isMuteType = (String) object;
                AaLog.info(TAG, "isMuteType = {}", isMuteType);
                CallViewManager.getInstance().setMuteType(isMuteType);
            }
        }
    },
    MESSAGE_ASYN_AUTH_VIEW(102) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                String authRes = (String) object;
                AaLog.info(TAG, "MESSAGE_ASYN_AUTH_VIEW res = {}", authRes);
                // Boolean.valueOf(String) is true only for "true", ignoring case, so any other
                // text is handled as a failure. Failure sets version 100 and opens the
                // session-fail view.
                boolean authResult = Boolean.valueOf(authRes);
                if (authResult) {
                    // On success the connection activity first receives message 20. It then starts
                    // screen sharing when the stored linkType is 3 or 2, and the async auth flow
                    // for any other linkType.
                    findConnectionActivity().ifPresent(activity -> activity.sendMessage(20));
                    int launchType = OnehopSdkAdapter.getInstance().getSuperNotifyInfos().linkType;
                    if (launchType == 3 || launchType == 2) {
                        findConnectionActivity().ifPresent(ConnectionNewActivity::startShareScreen);
                    } else {
                        findConnectionActivity().ifPresent(ConnectionNewActivity::startAsynAuth);
                    }
                } else {
                    StateManager.getInstance().setVersion(100);
                    findConnectionActivity().ifPresent(ConnectionNewActivity::openSessionFail);
                }
            }
        }
    },
    MSG_ASYN_CONNECT_FAIL_VIEW(103) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                String res = (String) object;
                AaLog.info(TAG, "MSG_ASYN_CONNECT_FAIL_VIEW res = {}", res);
                try {
                    // The parsed code is stored as the version before the switch. A non-numeric
                    // string throws inside parseInt before any state changes and is only logged.
                    // Codes other than 100 to 104 and 107 just update the version.
                    StateManager.getInstance().setVersion(Integer.parseInt(res));
                    switch (Integer.parseInt(res)) {
                        case 101:
                        case 107:
                            AaActivityManager.getInstance().handlePassiveExit();
                            StateManager.getInstance().setVersion(Integer.parseInt(res));
                            // Failure reports add the code to ASYNC_BASE_ERROR, e.g. 107 becomes
                            // 103000107 and 102 becomes 103000102.
                            BigDataReportUtil.reportPhonePadConnectFailure(ASYNC_BASE_ERROR + Integer.parseInt(res));
                            break;
                        case 100:
                        case 102:
                            findConnectionActivity().ifPresent(ConnectionNewActivity::showAsynConnectFailView);
                            BigDataReportUtil.reportPhonePadConnectFailure(ASYNC_BASE_ERROR + Integer.parseInt(res));
                            break;
                        case 103:
                            // Code 103 restarts the async auth flow on the connection activity
                            // without reporting a failure.
                            findConnectionActivity().ifPresent(ConnectionNewActivity::startAsynAuth);
                            break;
                        case 104:
                            AaActivityManager.getInstance().exitAppWithoutConfirm();
                            break;
                        default:
                            break;
                            }
                } catch (NumberFormatException e) {
                    AaLog.warn(TAG, "MSG_ASYN_CONNECT_FAIL_VIEW e = {}", e);
                }
            }
        }
    },
    MSG_ASYN_CLOSE_LOADING_VIEW(104) {
        @Override
        public void handleMessage(Message msg) {
            // Clears the loading flag and sets version 106 before the phone-screen task is brought
            // forward.
            StateManager.getInstance().setLoading(false);
            StateManager.getInstance().setVersion(106);
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::bringTaskToFront);
        }
    },
    MSG_ASYN_P2P_CONFLICT_VIEW(105) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.info(TAG, "MSG_ASYN_P2P_CONFLICT_VIEW");
            Object object = msg.obj;
            if (object instanceof String) {
                String p2pCode = (String) object;
                SuperNotifyInfors mSuperNotifyInfos = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
                // Picks one of three string resources by exact match on the code text. The second
                // and third insert the stored device name, so the stored SuperNotifyInfors is read
                // even when the first branch is chosen.
                String message = p2pCode.equals("401025")
                        ? Environment.getContext()
                        .getResources()
                        .getString(R.string.super_notify_local_hotspot_conflict)
                        : p2pCode.equals("401013")
                        ? Environment.getContext()
                        .getResources()
                        .getString(R.string.super_notify_remote_hotspot_conflict, mSuperNotifyInfos.deviceName)
                        : Environment.getContext()
                        .getResources()
                        .getString(R.string.super_notify_p2p_conflict_update, mSuperNotifyInfos.deviceName);
                // The report code is ASYNC_BASE_ERROR_SECOND plus the parsed code, e.g. "401025"
                // gives 101401025. The toast is shown before the app exits without confirmation.
                BigDataReportUtil.reportPhonePadConnectFailure(ASYNC_BASE_ERROR_SECOND + Integer.parseInt(p2pCode));
                CommonUtils.showToastText(Environment.getContext(), message);
                AaActivityManager.getInstance().exitAppWithoutConfirm();
            }
        }
    },
    MESSAGE_FOLD_STATE_CHANGE(106) {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(TAG, "handleMessage MESSAGE_FOLD_STATE_CHANGE ,show Screen Change Anim");
            // Plays the phone-screen fold-change animation if that activity is open.
            findPhoneScreenActivity().ifPresent(PhoneScreenNewActivity::onFoldScreenChangeAnim);
        }
    },
    MESSAGE_ASYN_HANDLE_WALL_PAPER(107) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof Bitmap) {
                // Only a Bitmap obj is accepted; it is passed as-is to the phone screen.
                final Bitmap bitmap = (Bitmap) msg.obj;
                findPhoneScreenActivity().ifPresent(activity -> activity.updateScreenBitmap(bitmap));
            }
        }
    },
    MESSAGE_ASYN_SHOW_SECURE_LAYER_VIEW(108) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                // A String obj is the device name shown by the phone screen; other obj types are
                // ignored.
                String deviceName = (String) object;
                findPhoneScreenActivity().ifPresent(activity -> activity.updateDeviceName(deviceName));
            }
        }
    },
    MESSAGE_ASYN_SWITCH_TO_SYNC(109) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // showSecure is true only for a String that parses as "true", ignoring case. Any other
            // obj, null included, yields false, and the switch to sync is still requested.
            final boolean showSecure = object instanceof String && Boolean.parseBoolean((String) object);
            findPhoneScreenActivity().ifPresent(activity -> activity.asyncSwitchToSync(showSecure));
        }
    },
    MSG_ASYN_SUPPORT_CONVERT_SYNC_RESULT(110) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Integer) {
                Optional<ConnectionNewActivity> activityOptional = findConnectionActivity();
                // Before the result is read, the connection activity receives message 23 and the
                // remote support check is stopped, so both happen for every Integer result.
                activityOptional.ifPresent(activity -> activity.sendMessage(23));
                OnehopSdkAdapter.getInstance().stopCheckRemoteAsynSupportConvert();
                int result = (int) msg.obj;
                AaLog.info(TAG, "MSG_ASYN_SUPPORT_CONVERT_SYNC_RESULT result:{}", result);
                // Results 1 and 2 mark convert-to-sync as supported and clear async-only in the
                // shared Utils flags. Result 2 also shows the async fail view, or opens the
                // connection activity with mode 8 and an empty reason when none is open.
                boolean isSupport = result == 1 || result == 2;
                if (isSupport) {
                    Utils.isConvertSyncSupported = true;
                    Utils.isAsyncOnly = false;
                    if (result == 2) {
                        if (activityOptional.isPresent()) {
                            activityOptional.get().showAsynConnectFailView();
                        } else {
                            ActivityUtils.startConnectionActivity(8, "", null);
                        }
                    }
                } else {
                    // Any other result flips both flags and re-initialises the SDK with
                    // isConvertSyncSupported now false and a new listener.
                    Utils.isConvertSyncSupported = false;
                    Utils.isAsyncOnly = true;
                    OnehopSdkAdapter.getInstance().initOnehopSdk(Utils.isConvertSyncSupported, new PhonePadListener());
                }
            }
        }
    },
    MSG_ASYN_APP_SWITCH(111) {
        @Override
        public void handleMessage(Message msg) {
            if (!(msg.obj instanceof String)) {
                AaLog.error(TAG, "MSG_SUPPORT_ASYN_SWITCH_TO_SYNC msg.obj no String");
                return;
            }
            try {
                // Keys missing from the JSON keep the current values: pkgName and appName fall
                // back to the stored ones, and launchType defaults to 2. Example: {"pkgName":"a"}
                // keeps appName and sets linkType to 2.
                JSONObject appSwitchObject = new JSONObject((String) msg.obj);
                SuperNotifyInfors superNotifyInfors = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();

                String pkgName = appSwitchObject.optString("pkgName", superNotifyInfors.packageName);
                String appName = appSwitchObject.optString("appName", superNotifyInfors.appName);
                // Writes go straight into the shared SuperNotifyInfors returned by the adapter, so
                // later reads of linkType, such as in the code 102 handler, see these values.
                superNotifyInfors.packageName = pkgName;
                superNotifyInfors.appName = appName;
                int appLaunchType = appSwitchObject.optInt("launchType", 2);
                superNotifyInfors.linkType = appLaunchType;
                AaLog.info(TAG, "MSG_ASYN_APP_SWITCH infors : " + superNotifyInfors.toString());

                EventBusManager.EventBusUtil eventBusUtil = EventBusManager.getInstance().getEventBusUtil();
                // While StateManager reports moving, the code 23 show-float-window message is
                // posted through the event bus instead of being handled directly. This call does
                // not check the bus for null, unlike the device-info handler.
                if (StateManager.getInstance().isMoving()) {
                    eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(MESSAGE_SHOW_FLOAT_WINDOW)));
                }
            } catch (JSONException e) {
                AaLog.error(TAG, "MSG_ASYN_APP_SWITCH, JSONException. ");
            }
        }
    },
    MSG_AUTH_TOKEN_RESPONSE(112) {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object instanceof String) {
                try {
                    String resultContent = (String) object;
                    JSONObject authResultObject = new JSONObject(resultContent);
                    // Reads the integer auth_result key and passes it to the phone screen as the
                    // unlock result. A parse failure is logged with the exception text.
                    int authResult = authResultObject.getInt("auth_result");
                    findPhoneScreenActivity().ifPresent(activity -> activity.reportUnlockResult(authResult));
                } catch (JSONException jsonException) {
                    AaLog.error(TAG, "MSG_AUTH_TOKEN_RESPONSE, JSONException. ex = " + jsonException.toString());
                }
            }
        }
    };

    /**
     * Static fields of an enum are initialised after its constants, but this one is read only
     * inside handleMessage bodies at run time, after class initialisation has finished.
     */
    private static AaNotificationManager notificationManager = AaNotificationManager.getInstance();
    private final int code;
    /**
     * Base added to async connect-failure codes in the code 103 handler before reporting.
     */
    private static final int ASYNC_BASE_ERROR = 103000000;
    /**
     * Base added to the P2P conflict code in the code 105 handler before reporting.
     */
    private static final int ASYNC_BASE_ERROR_SECOND = 101000000;


    private final static String TAG = "Activity UiMessage";

    @Override
    public int getMessageType() {
        return code;
    }

    UiMessage(int code) {
        this.code = code;
    }

    /**
     * Each constant supplies its own body. Apart from the null guard in the code 31 handler,
     * implementations assume msg is non-null and read its obj field.
     */
    public abstract void handleMessage(Message msg);

    public static Optional<ConnectionNewActivity> findConnectionActivity() {
        // Looks the activity up by simple class name. orElse(null) combined with instanceof
        // returns empty both when nothing is registered and when the registered activity has
        // another class.
        Activity activity = AaActivityManager.getInstance().findActivityBySimpleName(ConnectionNewActivity.class.getSimpleName()).orElse(null);
        if (activity instanceof ConnectionNewActivity) {
            return Optional.of((ConnectionNewActivity) activity);
        } else {
            return Optional.empty();
        }
    }

    public static Optional<PhoneScreenNewActivity> findPhoneScreenActivity() {
        // Same lookup as findConnectionActivity for PhoneScreenNewActivity. The instanceof check
        // makes the cast safe and treats a missing entry as empty.
        Activity activity = AaActivityManager.getInstance().findActivityBySimpleName(PhoneScreenNewActivity.class.getSimpleName()).orElse(null);
        if (activity instanceof PhoneScreenNewActivity) {
            return Optional.of((PhoneScreenNewActivity) activity);
        } else {
            return Optional.empty();
        }
    }
}
