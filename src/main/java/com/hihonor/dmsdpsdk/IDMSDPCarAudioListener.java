/*
 * Lets a request for customized car audio attributes be received over Binder and answered with a
 * parcelable CustomizedAudioAttributes or null. The Stub registers under the descriptor string.
 * Its onTransact reads two int arrays, an int and a map for code 1, calls getAudioAttributes, and
 * writes a presence flag followed by the object. asInterface picks the local Stub for same-process
 * binders and a Proxy around the binder otherwise. Default returns null and has no binder.
 */
package com.hihonor.dmsdpsdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDMSDPCarAudioListener extends IInterface {
    CustomizedAudioAttributes getAudioAttributes(int[] attributes, int[] values, int capabilityID, Map extra);

    abstract class Stub extends android.os.Binder implements com.hihonor.dmsdpsdk.IDMSDPCarAudioListener {
        public Stub() {
            attachInterface(this, "com.hihonor.dmsdpsdk.IDMSDPCarAudioListener");
        }

        /**
         * Cast an IBinder object into an IDMSDPCarAudioListener interface, generating a proxy if needed.
         */
        public static com.hihonor.dmsdpsdk.IDMSDPCarAudioListener asInterface(IBinder binder) {
            // A null binder gives a null interface, not a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.dmsdpsdk.IDMSDPCarAudioListener");
            // An in-process Stub is returned directly, so its methods run without any parceling.
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.hihonor.dmsdpsdk.IDMSDPCarAudioListener)) {
                return (com.hihonor.dmsdpsdk.IDMSDPCarAudioListener) queryLocalInterface;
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
                data.enforceInterface("com.hihonor.dmsdpsdk.IDMSDPCarAudioListener");
                // The wire order is fixed: first int array, second int array, then the int and
                // finally a HashMap read with this class's loader; reordering either side breaks
                // the other.
                CustomizedAudioAttributes audioAttributes = getAudioAttributes(data.createIntArray(), data.createIntArray(), data.readInt(), data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                // A leading 1 or 0 tells the reader whether an object follows, so a null result is
                // sent as a single 0 and nothing else.
                if (audioAttributes != null) {
                    reply.writeInt(1);
                    // The flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                    // as written as a method's return value.
                    audioAttributes.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code != 1598968902) {
                // Any other code except the descriptor query goes to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                reply.writeString("com.hihonor.dmsdpsdk.IDMSDPCarAudioListener");
                return true;
            }
        }

        private static class Proxy implements com.hihonor.dmsdpsdk.IDMSDPCarAudioListener {
            /**
             * The binder this Proxy wraps, handed back unchanged by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.dmsdpsdk.IDMSDPCarAudioListener
            public CustomizedAudioAttributes getAudioAttributes(int[] bestConfiguration, int[] maxCapability, int routeCapability, Map extra) {
                return null;
            }
        }
    }

    /**
     * Default has no binder, so asBinder is null, and it reports no attributes by returning null.
     */
    class Default implements IDMSDPCarAudioListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.IDMSDPCarAudioListener
        public CustomizedAudioAttributes getAudioAttributes(int[] attributes, int[] values, int capabilityID, Map extra) {
            return null;
        }
    }
}
