/*
 * Reports device discovery to a listener over Binder: a device found, a device lost, a device
 * status change, and a general discovery event with an extra map. The Stub registers under its
 * descriptor and maps codes 1 to 4 onto the four callbacks in that order. Device arguments arrive
 * as a presence flag followed by the parcelable. None of the four codes writes anything to the
 * reply parcel. asInterface returns the local Stub for same-process binders and a Proxy otherwise.
 * Default ignores every callback.
 */
package com.hihonor.dmsdpsdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDiscoverListener extends IInterface {
    void onDeviceFound(DMSDPDevice device);

    void onDeviceLost(DMSDPDevice device);

    void onDeviceStatusChanged(DMSDPDevice device, int status);

    void onDiscoveryEvent(int event, Map extra);

    abstract class Stub extends android.os.Binder implements com.hihonor.dmsdpsdk.IDiscoverListener {
        public Stub() {
            attachInterface(this, "com.hihonor.dmsdpsdk.IDiscoverListener");
        }

        /**
         * Cast an IBinder object into an IDiscoverListener interface, generating a proxy if needed.
         */
        public static com.hihonor.dmsdpsdk.IDiscoverListener asInterface(IBinder binder) {
            // Without a binder there is no listener, so null is returned.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.dmsdpsdk.IDiscoverListener");
            // A local Stub is returned as is, so the callbacks are plain method calls.
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.hihonor.dmsdpsdk.IDiscoverListener)) {
                return (com.hihonor.dmsdpsdk.IDiscoverListener) queryLocalInterface;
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
                data.enforceInterface("com.hihonor.dmsdpsdk.IDiscoverListener");
                // A zero flag yields a null device; otherwise the device is built from the parcel.
                onDeviceFound(data.readInt() != 0 ? DMSDPDevice.CREATOR.createFromParcel(data) : null);
                // Unlike the other listeners, nothing is written to the reply, not even the
                // no-exception header.
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.hihonor.dmsdpsdk.IDiscoverListener");
                // Uses the same flag-then-device layout as code 1.
                onDeviceLost(data.readInt() != 0 ? DMSDPDevice.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.hihonor.dmsdpsdk.IDiscoverListener");
                // The device, with its flag, is read before the status int, so for example the
                // stream 1, device, 3 gives that device with status 3.
                onDeviceStatusChanged(data.readInt() != 0 ? DMSDPDevice.CREATOR.createFromParcel(data) : null, data.readInt());
                return true;
            } else if (code == 4) {
                data.enforceInterface("com.hihonor.dmsdpsdk.IDiscoverListener");
                // The event int comes first, then a HashMap read with this class's loader.
                onDiscoveryEvent(data.readInt(), data.readHashMap(getClass().getClassLoader()));
                return true;
            } else if (code != 1598968902) {
                // Codes other than 1 to 4 and the descriptor query fall to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                reply.writeString("com.hihonor.dmsdpsdk.IDiscoverListener");
                return true;
            }
        }

        private static class Proxy implements com.hihonor.dmsdpsdk.IDiscoverListener {
            /**
             * The wrapped binder, returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.dmsdpsdk.IDiscoverListener
            public void onDeviceFound(DMSDPDevice device) {
            }

            @Override // com.hihonor.dmsdpsdk.IDiscoverListener
            public void onDeviceLost(DMSDPDevice device) {
            }

            @Override // com.hihonor.dmsdpsdk.IDiscoverListener
            public void onDeviceStatusChanged(DMSDPDevice device, int status) {
            }

            @Override // com.hihonor.dmsdpsdk.IDiscoverListener
            public void onDiscoveryEvent(int event, Map extra) {
            }
        }
    }

    /**
     * Default ignores all four discovery callbacks and reports no binder.
     */
    class Default implements IDiscoverListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.IDiscoverListener
        public void onDeviceFound(DMSDPDevice device) {
        }

        @Override // com.hihonor.dmsdpsdk.IDiscoverListener
        public void onDeviceLost(DMSDPDevice device) {
        }

        @Override // com.hihonor.dmsdpsdk.IDiscoverListener
        public void onDeviceStatusChanged(DMSDPDevice device, int status) {
        }

        @Override // com.hihonor.dmsdpsdk.IDiscoverListener
        public void onDiscoveryEvent(int event, Map extra) {
        }
    }
}
