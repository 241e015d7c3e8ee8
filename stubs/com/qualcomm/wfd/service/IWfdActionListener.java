/*
 * Stand-in for Qualcomm's Wi-Fi display session listener interface
 * (com.qualcomm.wfd.service.IWfdActionListener), which comes with the device's Wi-Fi display
 * service and is not available here. Written from the app's calls (QcomWfdManager): the three
 * callbacks it implements and a Stub base it extends. In-process only: it has no remote proxy.
 */
package com.qualcomm.wfd.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks of a Wi-Fi display session.
 */
public interface IWfdActionListener extends IInterface {
    /**
     * A named event with its data (key "event").
     *
     * @param param event data
     * @param sessionId session id
     * @throws RemoteException on a binder failure
     */
    void M0(Bundle param, int sessionId) throws RemoteException;

    /**
     * The session state changed.
     *
     * @param state WfdEnums.SessionState ordinal
     * @param sessionId session id
     * @throws RemoteException on a binder failure
     */
    void V0(int state, int sessionId) throws RemoteException;

    /**
     * A session event happened.
     *
     * @param event WfdEnums.WfdEvent ordinal
     * @param sessionId session id
     * @throws RemoteException on a binder failure
     */
    void u0(int event, int sessionId) throws RemoteException;

    /**
     * Local binder base of a listener.
     */
    abstract class Stub extends Binder implements IWfdActionListener {
        private static final String DESCRIPTOR = "com.qualcomm.wfd.service.IWfdActionListener";

        /**
         * Creates the listener binder.
         */
        public Stub() {
            // Binder's default onTransact is kept here, where an AIDL-generated stub would unpack
            // transactions into M0, V0 or u0. So a callback from another process never reaches
            // them, and the listener only runs when called directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
