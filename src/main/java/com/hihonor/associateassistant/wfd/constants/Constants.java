package com.hihonor.associateassistant.wfd.constants;

/**
 * Shared enums for the Wi-Fi Display session: disconnect cause, device role, session state and
 * sink revision. The enum constants already carry their own comments; this holder class adds no
 * state or behavior of its own.
 */
public class Constants {

    /**
     * Current disconnection status.
     */
    public enum DisconnectType {
        /**
         * Device disconnects before connection.
         */
        DISCONNECT_BEFORE_CONNECTED,

        /**
         * Disconnect from source.
         */
        DISCONNECT_FROM_SOURCE,

        /**
         * Disconnect from sink.
         */
        DISCONNECT_FROM_SINK
    }

    /**
     *  The role of the device in WFD.
     */
    public enum WfdDeviceType {
        /**
         * Source.
         */
        SOURCE,

        /**
         * Primary Sink.
         */
        PRIMARY_SINK,

        /**
         * Secondary Sink.
         */
        SECONDARY_SINK,

        /**
         * Source & Primary Sink.
         */
        SOURCE_PRIMARY_SINK,

        /**
         * Unknown.
         */
        UNKNOWN
    }

    /**
     * The current role and status of the device.
     */
    public enum WfdState {
        /**
         * invalid state.
         */
        INVALID,

        /**
         * The device has been initialized.
         */
        INITIALIZED,

        /**
         * The device has been connect and idle in wfa session.
         */
        IDLE,

        /**
         * Play state is triggered only by the R1 sink.
         */
        PLAY,

        /**
         * Pause state is triggered only by the R1 sink.
         */
        PAUSE,

        /**
         * Source & Sink.
         */
        ESTABLISHED,

        /**
         * Teardown state is triggered only by the R1 sink.
         */
        TEARDOWN,

        /**
         * Sesion continuation state is triggered only by the R2 sink.
         */
        PLAYING,

        /**
         * Sesion continuation state is triggered only by the R2 sink.
         */
        PAUSING,

        /**
         * Sesion standby state is triggered only by the R2 sink.
         */
        STANDBY,

        /**
         * Sesion standby state is triggered only by the R2 sink.
         */
        STANDING_BY,

        /**
         * Sesion teardown state is triggered only by the R2 sink.
         */
        TEARING_DOWN
    }

    /**
     * R1/R2 sink.
     */
    public enum WfdSinkMode {

        /**
         * R1 Sink.
         */
        R1_SINK,

        /**
         * R2 Sink.
         */
        R2_SINK
    }

}
