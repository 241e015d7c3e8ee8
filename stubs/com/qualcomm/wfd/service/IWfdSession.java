/*
 * Stand-in for Qualcomm's Wi-Fi display session interface (com.qualcomm.wfd.service.IWfdSession),
 * which comes with the device's Wi-Fi display service and is not available here. Written from
 * the app's calls (QcomWfdManager), keeping the member names it calls. In-process only: Stub.c2
 * returns the session a binder holds locally and null for a remote binder, whose transactions
 * are not known here.
 */
package com.qualcomm.wfd.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdStatus;

/**
 * A Wi-Fi display session.
 */
public interface IWfdSession extends IInterface {
    /**
     * Tear the session down.
     *
     * @throws RemoteException on a binder failure
     */
    void j0() throws RemoteException;

    /**
     * Release the session.
     *
     * @throws RemoteException on a binder failure
     */
    void i() throws RemoteException;

    /**
     * Current status.
     *
     * @return status
     * @throws RemoteException on a binder failure
     */
    WfdStatus getStatus() throws RemoteException;

    /**
     * Pause playback.
     *
     * @throws RemoteException on a binder failure
     */
    void pause() throws RemoteException;

    /**
     * Resume playback.
     *
     * @throws RemoteException on a binder failure
     */
    void play() throws RemoteException;

    /**
     * Initialise the session for a device.
     *
     * @param listener session callbacks
     * @param device local device
     * @return 0 on success, else an error code
     * @throws RemoteException on a binder failure
     */
    int m(IWfdActionListener listener, WfdDevice device) throws RemoteException;

    /**
     * Start the session with a peer.
     *
     * @param device peer device
     * @return session id, negative on error
     * @throws RemoteException on a binder failure
     */
    int A(WfdDevice device) throws RemoteException;

    /**
     * Send a UIBC HID message.
     *
     * @param data message bytes
     * @throws RemoteException on a binder failure
     */
    void sendHidEventByte(byte[] data) throws RemoteException;

    /**
     * Set the surface the stream is drawn on.
     *
     * @param surface surface
     * @throws RemoteException on a binder failure
     */
    void setSurface(Surface surface) throws RemoteException;

    /**
     * Set surface properties.
     *
     * @param param properties
     * @return 0 on success, else an error code
     * @throws RemoteException on a binder failure
     */
    int setSurfacePropEx(Bundle param) throws RemoteException;

    /**
     * Set the audio/video playback mode.
     *
     * @param playbackMode WfdEnums.AVPlaybackMode ordinal
     * @throws RemoteException on a binder failure
     */
    void f0(int playbackMode) throws RemoteException;

    /**
     * Set the local device type.
     *
     * @param deviceType device type
     * @return 0 on success, else an error code
     * @throws RemoteException on a binder failure
     */
    int k0(int deviceType) throws RemoteException;

    /**
     * Local binder base of a session.
     */
    abstract class Stub extends Binder implements IWfdSession {
        private static final String DESCRIPTOR = "com.qualcomm.wfd.service.IWfdSession";

        /**
         * Creates the session binder.
         */
        public Stub() {
            // With no onTransact override, a transaction from another process is not dispatched to
            // j0, m, A or any other session method, as it would be through an AIDL-generated stub;
            // only direct in-process calls reach them.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The session a binder holds.
         *
         * @param binder binder
         * @return the session, null when the binder holds none locally
         */
        public static IWfdSession c2(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWfdSession ? (IWfdSession) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
