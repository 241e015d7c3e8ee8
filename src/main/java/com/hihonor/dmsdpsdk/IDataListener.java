/*
 * Passes a message, made of a device, a message id and a byte array, from a sender to a listener
 * over Binder. The Stub registers under its descriptor. For code 1 its onTransact reads a device
 * presence flag and the device, then the id and the bytes, and calls onDataReceived. After that it
 * writes only a no-exception reply. asInterface returns the local Stub for same-process binders
 * and a Proxy otherwise. Default discards messages.
 */
package com.hihonor.dmsdpsdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataListener extends IInterface {
    void onDataReceived(DMSDPDevice device, int messageId, byte[] message);

    abstract class Stub extends android.os.Binder implements com.hihonor.dmsdpsdk.IDataListener {
        public Stub() {
            attachInterface(this, "com.hihonor.dmsdpsdk.IDataListener");
        }

        /**
         * Cast an IBinder object into an IDataListener interface, generating a proxy if needed.
         */
        public static com.hihonor.dmsdpsdk.IDataListener asInterface(IBinder binder) {
            // A null binder returns null instead of a wrapper.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.dmsdpsdk.IDataListener");
            // A local Stub is used directly, so onDataReceived runs with no parceling.
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.hihonor.dmsdpsdk.IDataListener)) {
                return (com.hihonor.dmsdpsdk.IDataListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared before the branch so it stays null unless code 1 reads a device.
            DMSDPDevice device = null;
            if (code == 1) {
                data.enforceInterface("com.hihonor.dmsdpsdk.IDataListener");
                // A zero flag means no device was written, and the callback gets null; otherwise
                // the device is built from the following parcel data.
                if (data.readInt() != 0) {
                    device = DMSDPDevice.CREATOR.createFromParcel(data);
                }
                // The id is read before the bytes; createByteArray yields null when the sender
                // wrote a null array.
                onDataReceived(device, data.readInt(), data.createByteArray());
                // The void callback needs no result, so only the no-exception header is sent back.
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                reply.writeString("com.hihonor.dmsdpsdk.IDataListener");
                return true;
            }
        }

        private static class Proxy implements com.hihonor.dmsdpsdk.IDataListener {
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

            @Override // com.hihonor.dmsdpsdk.IDataListener
            public void onDataReceived(DMSDPDevice dmsdpDevice, int messageId, byte[] message) {
            }
        }
    }

    /**
     * Default ignores received data and has no binder.
     */
    class Default implements IDataListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.IDataListener
        public void onDataReceived(DMSDPDevice device, int messageId, byte[] message) {
        }
    }
}
