/*
 * Stand-in for Qualcomm's Wi-Fi display enums (com.qualcomm.wfd.WfdEnums), which come with the
 * device's Wi-Fi display service and are not available here. Written from the app's calls
 * (QcomWfdManager): only the constants it names, in the order its switches list them.
 */
package com.qualcomm.wfd;

/**
 * Enums of the Wi-Fi display service.
 */
public class WfdEnums {
    /**
     * Network of a device.
     */
    public enum NetType {
        WIFI_P2P
    }

    /**
     * Role of a device.
     */
    public enum WFDDeviceType {
        PRIMARY_SINK(1);

        private final int code;

        WFDDeviceType(int code) {
            this.code = code;
        }

        /**
         * WFD device type value of the role (1 = primary sink).
         *
         * @return the value
         */
        public int a() {
            return code;
        }
    }

    /**
     * Audio/video playback mode.
     */
    public enum AVPlaybackMode {
        AUDIO_VIDEO
    }

    /**
     * Session state, reported by ordinal.
     */
    public enum SessionState {
        INITIALIZED, INVALID, IDLE, PLAY, PAUSE, STANDBY, ESTABLISHED, TEARDOWN
    }

    /**
     * Session event, reported by ordinal.
     */
    public enum WfdEvent {
        UIBC_ENABLED, UIBC_DISABLED, START_SESSION_FAIL, RTP_TRANSPORT_NEGOTIATED_FAIL, RTP_TRANSPORT_NEGOTIATED,
        TCP_PLAYBACK_CONTROL
    }

    /**
     * Errors returned by session calls, as negative codes.
     */
    public enum ErrorType {
        ALREADY_INITIALIZED(-1),
        OPERATION_TIMED_OUT(-2);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        /**
         * Code returned for the error.
         *
         * @return the code
         */
        public int a() {
            return code;
        }
    }
}
