/*
 * Delivers device and device-service state changes over Binder to a listener. The Stub registers
 * under its descriptor and maps code 1 to onDeviceStateChanged and code 2 to
 * onServiceStateChanged. For each code it reads a presence flag, the parcelable when the flag is
 * non-zero, then the state int and an extra map, and writes only a no-exception reply. asInterface
 * returns the local Stub for same-process binders and a Proxy otherwise. Default ignores both
 * events.
 */
package com.hihonor.dmsdpsdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDMSDPListener extends IInterface {
    void onDeviceStateChanged(DMSDPDevice device, int state, Map extra);

    void onServiceStateChanged(DMSDPDeviceService deviceService, int state, Map extra);

    abstract class Stub extends android.os.Binder implements com.hihonor.dmsdpsdk.IDMSDPListener {
        public Stub() {
            attachInterface(this, "com.hihonor.dmsdpsdk.IDMSDPListener");
        }

        /**
         * Cast an IBinder object into an IDMSDPListener interface, generating a proxy if needed.
         */
        public static com.hihonor.dmsdpsdk.IDMSDPListener asInterface(IBinder binder) {
            // No binder means no listener: null is returned instead of a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.dmsdpsdk.IDMSDPListener");
            // Same-process listeners come back as themselves, so callbacks run as direct calls.
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.hihonor.dmsdpsdk.IDMSDPListener)) {
                return (com.hihonor.dmsdpsdk.IDMSDPListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.hihonor.dmsdpsdk.IDMSDPListener");
                // Left null when the sender wrote a zero flag, so the callback can receive a null
                // device.
                DMSDPDevice device = null;
                // The int flag must be consumed before the state int; for example, the stream 0,
                // 5, map yields a null device with state 5.
                if (data.readInt() != 0) {
                    device = DMSDPDevice.CREATOR.createFromParcel(data);
                }
                onDeviceStateChanged(device, data.readInt(), data.readHashMap(getClass().getClassLoader()));
                // Only the no-exception header is written because the callback returns nothing.
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.hihonor.dmsdpsdk.IDMSDPListener");
                // Same null-flag scheme as code 1, applied to a DMSDPDeviceService.
                DMSDPDeviceService service = null;
                if (data.readInt() != 0) {
                    service = DMSDPDeviceService.CREATOR.createFromParcel(data);
                }
                onServiceStateChanged(service, data.readInt(), data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                // Codes other than 1, 2 and the descriptor query go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                reply.writeString("com.hihonor.dmsdpsdk.IDMSDPListener");
                return true;
            }
        }

        private static class Proxy implements com.hihonor.dmsdpsdk.IDMSDPListener {
            /**
             * The wrapped remote binder, returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.dmsdpsdk.IDMSDPListener
            public void onDeviceStateChanged(DMSDPDevice dmsdpDevice, int state, Map extra) {
            }

            @Override // com.hihonor.dmsdpsdk.IDMSDPListener
            public void onServiceStateChanged(DMSDPDeviceService service, int state, Map extra) {
            }
        }
    }

    /**
     * Default drops both events and reports no binder.
     */
    class Default implements IDMSDPListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.IDMSDPListener
        public void onDeviceStateChanged(DMSDPDevice device, int state, Map extra) {
        }

        @Override // com.hihonor.dmsdpsdk.IDMSDPListener
        public void onServiceStateChanged(DMSDPDeviceService deviceService, int state, Map extra) {
        }
    }
}
