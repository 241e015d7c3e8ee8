/*
 * Handles connection lifecycle events. Command constants forward outgoing requests to
 * OnehopSdkAdapter, and trigger constants react to connection progress reported back. A
 * connect-begin trigger can arm a 25-second timeout as local message 1 on the inherited
 * localHandler. Wi-Fi P2P success or a connect failure removes it; if it fires, processMessage
 * posts a connecting-timeout UI event. The user-confirm trigger parses ConnectInfo JSON, records
 * wait, magic-link and account state, picks a connected or wait-for-confirm UI message, and
 * updates Environment. A SWITCH_ACK response schedules local message 2 to send a second switch
 * acknowledgment 300 ms later.
 */
package com.hihonor.associateassistant.manager.event.connect;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.devices.WifiManager;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.state.ChannelSwitchState;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.ConnectInfo;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.utils.JsonUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ConnectEventHandler extends EventHandler implements EventHandlerInterface {

    public ConnectEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        // Both enums' constants are handed to the base class, which matches incoming events
        // against them.
        super(eventBusUtil, CommandEventType.values(), TriggerEventType.values());
    }

    @Override
    public boolean handleEvent(AaEvent aaEvent) {
        return super.dispatchEvent(aaEvent);
    }

    /**
     * Holds no resources of its own, so release and initialize do nothing.
     */
    @Override
    public void release() {
    }

    @Override
    public void initialize() {
    }

    /**
     * @param isValid is auth valid
     * @param isAsyncAccountTrusted is account trusted
     */
    private void reportConnectState(boolean isValid, boolean isAsyncAccountTrusted) {
        // The same pair of flags goes to both StateManager and BigDataReportUtil, so the stored
        // state and the reported auth result stay in step.
        StateManager.getInstance().setAccountInfo(isValid, isAsyncAccountTrusted);
        BigDataReportUtil.setAuthResult(isValid, isAsyncAccountTrusted);
    }

    private void handleSwitchChannelResponse(String response) {
        // The caller has already checked that the payload is a String, so it is non-null here. Any
        // value other than the two cases is ignored.
        switch (response) {
            case "SWITCH_NACK":
                // A NACK refreshes the switch views only when no switch is already under way.
                if (!ChannelSwitchState.isSwitching()) {
                    eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.UPDATE_CHANNEL_SWITCH_VIEWS),
                        "SWITCH_NACK"));
                }
                break;
            case "SWITCH_ACK":
                // Order matters: the switch is marked started, acknowledged with 16, then local
                // message 2 is queued so that processMessage sends the 19 acknowledgment 300 ms
                // later, and finally the views are updated.
                ChannelSwitchState.startSwitch();
                OnehopSdkAdapter.getInstance().switchChannelAck(16);
                // local message 2: delayed send of share screen
                localHandler.sendEmptyMessageDelayed(2, 300L);
                eventBusUtil.sendEvent(
                    new AaEvent(UiEventHandler.wrap(UiMessage.UPDATE_CHANNEL_SWITCH_VIEWS),
                        "SWITCH_ACK"));
                break;
            default:
                break;
        }
    }

    private void handleChannelSwitchWarning() {
        // Channel switching is enabled before the warning UI is posted.
        ChannelSwitchState.setEnabled(true);
        eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.CHANNEL_SWITCH_WARNING)));
    }

    private void handleUserConfirm(String devInfo) {
        // An empty or null string returns before parsing. A failed parse falls through to the
        // debug log in the else branch.
        if (TextUtils.isEmpty(devInfo)) {
            AaLog.debug("ConnectEventHandler", "devInfo is null");
            return;
        }
        Optional<ConnectInfo> connectScreenInfo = JsonUtils.fromJson(devInfo, ConnectInfo.class);
        if (connectScreenInfo.isPresent()) {
            ConnectInfo connectInfo = connectScreenInfo.get();
            AaLog.error("ConnectEventHandler", "device info - waitState : "
                + connectInfo.getNeedWait()
                + " userType : " + connectInfo.getUserType()
                + " isSameAccount : " + connectInfo.isAuthResult()
                + " isAsyncAccountTrusted : " + connectInfo.isAsyncAccountTrusted());
            // The wait state is stored before choosing the UI message.
            StateManager.getInstance().setWaitState(connectInfo.getNeedWait());
            StateManager.getInstance().setConnectedByMagicLink(connectInfo.isConnectedByMagicLink());
            reportConnectState(connectInfo.isAuthResult(), connectInfo.isAsyncAccountTrusted());
            // A needWait of 0 posts MESSAGE_UPDATE_CONNECT_INFO with the device name. Any other
            // value, for example 1, posts MESSAGE_WAIT_FOR_USR_CONFIRM instead.
            if (connectInfo.getNeedWait() == 0) {
                AaEvent event = new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_UPDATE_CONNECT_INFO),
                    connectInfo.getDevName());
                eventBusUtil.sendEvent(event);
                AaLog.error("ConnectEventHandler", "eventProcess MESSAGE_UPDATE_CONNECT_INFO");
            } else {
                AaEvent event = new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_WAIT_FOR_USR_CONFIRM),
                    connectInfo.getDevName());
                eventBusUtil.sendEvent(event);
            }
            handleOverseasVersion(connectInfo.getUserType());
            handleVersion(connectInfo.getMagicVersion());
            Environment.updateAllowed(
                ConnectUtils.isPrivateNetworkAddress(connectInfo.getApkVersion()), connectInfo.getMagicVersion());
            BigDataReportUtil.setRemoteDeviceName(connectInfo.getDevName());
            Environment.setModelName(connectInfo.getModelName());
            // AndroidScreenShareManager receives the raw JSON string, not the parsed object, and
            // screen sharing starts only when it returns true.
            if (AndroidScreenShareManager.getInstance().handleUserConfirm(devInfo)) {
                AndroidScreenShareManager.getInstance().startShareScreen();
            }

        } else {
            AaLog.debug("ConnectEventHandler", "receive background size info is null");
        }
    }

    private void handleOverseasVersion(int userType) {
        AaLog.debug("ConnectEventHandler", "isOverseasVersion: {}", userType);
        // Display-on is set from whether ConnectUtils treats the user type as special.
        Environment.setDisplayOn(ConnectUtils.isSpecialUserType(userType));
    }

    private void handleVersion(String version) {
        AaLog.debug("ConnectEventHandler", "handle version: {}", version);
        Environment.ignoreName(version);
    }

    @Override
    protected void processMessage(Message msg) {
        AaLog.debug("ConnectEventHandler", "handleLocalMessage {}", msg.what);
        // Only what values 1 and 2 are posted by this class. Other values are logged and ignored.
        switch (msg.what) {
            case 1:
                // connect timeout
                eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_CONNECTING_TIMEOUT)));
                break;
            case 2:
                // delayed send of share screen after channel switch
                OnehopSdkAdapter.getInstance().switchChannelAck(19);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 0x01 to 0x06 overlap those of TriggerEventType, so a code identifies a constant only
     * within its own enum.
     */
    public enum CommandEventType implements EventHandler.CommandMessage, EventProcess {
        /**
         * send user confirm result
         */
        MSG_FLAG_USR_CONFIRM_RESULT(0x01) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // A null event or non-String payload returns false without sending anything.
                if (aaEvent != null && aaEvent.getPayload() instanceof String) {
                    OnehopSdkAdapter.getInstance().sendRemoteCommand((String) aaEvent.getPayload());
                    return true;
                }
                return false;
            }
        },
        /**
         * reset qr random
         */
        MSG_FLAG_RESET_QR_RANDOM(0x02) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                if (aaEvent != null && aaEvent.getPayload() instanceof String) {
                    OnehopSdkAdapter.getInstance().sendPackageInfo((String) aaEvent.getPayload());
                    return true;
                }
                return false;
            }
        },
        /**
         * start share screen
         */
        MSG_FLAG_START_SHARE_SCREEN(0x03) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                OnehopSdkAdapter.getInstance().startShareScreen();
                return true;
            }
        },
        /**
         * initialize collaboration with phone
         */
        MSG_FLAG_INIT_COLLABORATION_PHONE(0x04) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // Sends 10005 with argument 1 through the event bus utility instead of calling the
                // SDK adapter directly.
                handler.eventBusUtil.sendToEventBusHandler(10005, 1);
                return true;
            }
        },
        /**
         * asynchronous authentication is successful and remote end is requested to obtain token
         */
        MSG_ASYN_AUTH_SUCCESS_REQUEST_REMOTE_TOKEN(0x05) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // Returns true even when the payload is not a String, so the event counts as
                // handled although no token request was sent.
                if (aaEvent != null && aaEvent.getPayload() instanceof String) {
                    OnehopSdkAdapter.getInstance().requestRemoteToken((String) aaEvent.getPayload());
                }
                return true;
            }
        },
        /**
         * start asynchronous screen casting request
         */
        MSG_FLAG_START_ASYN_SHARE_SCREEN(0x06) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                OnehopSdkAdapter.getInstance().startAsynShareScreen();
                return true;
            }
        };

        private int code;

        CommandEventType(int code) {
            this.code = code;
        }

        @Override
        public int getMessageType() {
            return code;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_CONNECT.getId();
        }
    }

    public enum TriggerEventType implements EventHandler.TriggerMessage, EventProcess {
        /**
         * before connect
         */
        MSG_FLAG_CONNECT_BEGIN(0x01) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // local message 1: connect timeout
                handler.localHandler.removeMessages(1);
                if (!AndroidScreenShareManager.getInstance().hasWindowSession()
                    && !StateManager.getInstance().isConnectedByMagicLink()) {
                    handler.localHandler.sendEmptyMessageDelayed(1, 25000L);
                }
                return true;
            }
        },
        /**
         * wifi connected
         */
        MSG_FLAG_WIFIP2P_CONNECT_SUCCESS(0x02) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // Account info is reset to false, the Wi-Fi mode is set to 1003, and the pending
                // connect timeout is cancelled.
                StateManager.getInstance().setAccountInfo(false, false);
                WifiManager.getInstance().setWifiMode(1003);
                handler.localHandler.removeMessages(1);
                return true;
            }
        },
        /**
         * connect fail
         */
        MSG_FLAG_CONNECT_FAIL(0x03) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // A null handler or event returns false. A non-String payload returns true without
                // any side effect.
                if (handler == null || aaEvent == null) {
                    return false;
                }
                if (aaEvent.getPayload() instanceof String) {
                    StateManager.getInstance().setAccountInfo(false, false);
                    // The reason text is looked up before branching, so the big-data report always
                    // receives the mapped text. For the 4G key, the UI shows the summary string
                    // while the report gets the details string from the map.
                    String reason = ConnectFailReason.getFailReason((String) aaEvent.getPayload());
                    if ("wifiP2pUnsupport4G".equals(aaEvent.getPayload())) {
                        handler.eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(
                            UiMessage.MESSAGE_WIFI_CHANNE_INVALID),
                            Environment.getContext().getString(R.string.cannot_use_reason_summury_connect_fail)));
                    } else {
                        handler.eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_CONNECT_FAIL),
                            reason));
                    }
                    // Cancels the connect timeout so a timeout UI event cannot follow the failure
                    // event.
                    handler.localHandler.removeMessages(1);
                    BigDataReportUtil.endConnectFailedReport(reason);
                }
                return true;
            }
        },
        /**
         * switch channel warning
         */
        MSG_FLAG_SWITCH_CHANNEL_WARNING(0x04) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // Needs no payload; only a non-null handler is required.
                if (handler != null) {
                    handler.handleChannelSwitchWarning();
                    return true;
                }
                return false;
            }
        },
        /**
         * channel switch response
         */
        MSG_FLAG_SWITCH_CHANNEL_RESPONSE(0x05) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                if (handler != null && aaEvent != null && aaEvent.getPayload() instanceof String) {
                    handler.handleSwitchChannelResponse((String) aaEvent.getPayload());
                    return true;
                }
                return false;
            }
        },
        /**
         * user confirm
         */
        MSG_FLAG_USER_CONFIRM(0x06) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                if (handler != null && aaEvent != null && aaEvent.getPayload() instanceof String) {
                    handler.handleUserConfirm((String) aaEvent.getPayload());
                    return true;
                }
                return false;
            }
        },
        /**
         * deinit connect views
         */
        MESSAGE_FLAG_DEINIT_CONNECT_VIEWS(0x08) {
            @Override
            public boolean processConnectEvent(ConnectEventHandler handler, AaEvent aaEvent) {
                // Ignores both handler and event.
                ConnectStateManager.getInstance().deinit();
                return true;
            }
        };

        private int code;

        TriggerEventType(int code) {
            this.code = code;
        }

        @Override
        public int getMessageType() {
            return code;
        }

        @Override
        public int getDelay() {
            // Returns the id of EVENT_TYPE_CONNECT from EventHandlerId.
            return EventBusManager.EventHandlerId.EVENT_TYPE_CONNECT.getId();
        }
    }

    /**
     * Maps SDK failure keys to localized text. The map and context are filled once when the class
     * is first used, so Environment.getContext must already return a usable context at that point.
     */
    private static class ConnectFailReason {
        /**
         * Holds twelve entries; several keys share one string, so different failures can show the
         * same text.
         */
        private static Map<String, String> reasonMap = new HashMap<>(20);

        private static Context context = Environment.getContext();

        static {
            reasonMap.put("userCancel",
                context.getResources().getString(R.string.connect_fail_reason_cancel));
            reasonMap.put("",
                context.getResources().getString(R.string.connect_fail_reason_unknown));
            reasonMap.put("btConnTimeout",
                context.getResources().getString(R.string.connect_fail_reason_bt_exception));
            // Both Bluetooth auth timeout and security or STS failures map to the auth-wrong text.
            reasonMap.put("btAuthTimeout",
                context.getResources().getString(R.string.connect_fail_reason_auth_wrong));
            reasonMap.put("secAuthenFail",
                context.getResources().getString(R.string.connect_fail_reason_auth_wrong));
            reasonMap.put("wifiP2pSetupFail",
                context.getResources().getString(R.string.connect_fail_reason_wifi_exception));
            reasonMap.put("wifiP2pTimeout",
                context.getResources().getString(R.string.connect_fail_reason_wifi_exception));
            reasonMap.put("bluetoothConnFail",
                context.getResources().getString(R.string.connect_fail_reason_bt_exception));
            reasonMap.put("createGoFail",
                context.getResources().getString(R.string.connect_fail_reason_wifi_exception));
            reasonMap.put("stsVerifyFail",
                context.getResources().getString(R.string.connect_fail_reason_auth_wrong));
            reasonMap.put("unSupportShareScreenFail",
                context.getResources().getString(R.string.connect_fail_reason_unsupport));
            reasonMap.put("wifiP2pUnsupport4G",
                context.getResources().getString(R.string.cannot_use_reason_details));
        }

        public static String getFailReason(String key) {
            // A null key or any key not in the map yields the unknown-reason text. For example,
            // getFailReason("foo") returns connect_fail_reason_unknown.
            if (key == null) {
                return context.getResources().getString(R.string.connect_fail_reason_unknown);
            }

            String ret = reasonMap.get(key);
            if (ret == null) {
                ret = context.getResources().getString(R.string.connect_fail_reason_unknown);
            }
            return ret;
        }
    }

    private interface EventProcess extends EventHandler.EventProcessor {
        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            // The instanceof check guards the cast, so a processor invoked with a different
            // handler type reports false instead of throwing.
            if (handler instanceof ConnectEventHandler) {
                return processConnectEvent((ConnectEventHandler) handler, event);
            }
            return false;
        }

        boolean processConnectEvent(ConnectEventHandler handler, AaEvent event);
    }
}
