/*
 * Stand-in for Qualcomm's Wi-Fi display session manager interface
 * (com.qualcomm.wfd.service.ISessionManagerService), which comes with the device's Wi-Fi display
 * service and is not available here. Written from the app's calls (QcomWfdManager), keeping the
 * member names it calls. In-process only: Stub.c2 returns the service a binder holds locally and
 * null for a remote binder, whose transactions are not known here.
 */
package com.qualcomm.wfd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Wi-Fi display service: hands out sessions.
 */
public interface ISessionManagerService extends IInterface {
    /**
     * Create a new session.
     *
     * @return binder of the session
     * @throws RemoteException on a binder failure
     */
    IBinder t0() throws RemoteException;

    /**
     * Release the service state of this client.
     *
     * @throws RemoteException on a binder failure
     */
    void i() throws RemoteException;

    /**
     * Whether UIBC is enabled.
     *
     * @return true when enabled
     * @throws RemoteException on a binder failure
     */
    boolean getUIBCStatus() throws RemoteException;

    /**
     * Unregister a session listener.
     *
     * @param listener listener
     * @throws RemoteException on a binder failure
     */
    void r(IWfdActionListener listener) throws RemoteException;

    /**
     * Local binder base of the service.
     */
    abstract class Stub extends Binder implements ISessionManagerService {
        private static final String DESCRIPTOR = "com.qualcomm.wfd.service.ISessionManagerService";

        /**
         * Creates the service binder.
         */
        public Stub() {
            // Unlike an AIDL-generated stub, this one keeps Binder's default onTransact. A t0, i,
            // getUIBCStatus or r transaction from another process is therefore not dispatched to
            // these methods, and they run only when called directly in-process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service a binder holds.
         *
         * @param binder binder
         * @return the service, null when the binder holds none locally
         */
        public static ISessionManagerService c2(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISessionManagerService ? (ISessionManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
