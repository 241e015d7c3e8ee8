/*
 * Lets a car-audio focus request (a focus-change int, a client id string and an extra map) be
 * received over Binder and answered with an int. Stub is the receiving side. It registers itself
 * under the descriptor string, and onTransact unpacks code 1, calls requestAudioFocus and writes
 * the int result after the no-exception marker. asInterface returns the local Stub for
 * same-process binders and wraps any other binder in Proxy. Default answers with 0 and has no
 * binder.
 */
package com.hihonor.dmsdpsdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDMSDPCarAudioFocusListener extends IInterface {
    int requestAudioFocus(int focusChange, String clientId, Map extra);

    abstract class Stub extends android.os.Binder implements com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener {
        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object for callers in the same process.
            attachInterface(this, "com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener");
        }

        /**
         * Cast an IBinder object into an IDMSDPCarAudioFocusListener interface, generating a proxy if needed.
         */
        public static com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener");
            // A same-process binder returns the Stub itself, so calls skip parceling; an object
            // under this descriptor that is not this interface still falls through to a Proxy.
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener)) {
                return (com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener) queryLocalInterface;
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
                data.enforceInterface("com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener");
                // Arguments are read in the order the caller wrote them: int, then string, then a
                // HashMap whose values are resolved with this class's loader.
                int requestAudioFocus = requestAudioFocus(data.readInt(), data.readString(), data.readHashMap(getClass().getClassLoader()));
                // The no-exception header goes before the result, so the caller reads the status
                // first and then the int.
                reply.writeNoException();
                reply.writeInt(requestAudioFocus);
                return true;
            } else if (code != 1598968902) {
                // Codes other than 1 and the descriptor query are passed to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                reply.writeString("com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener");
                return true;
            }
        }

        private static class Proxy implements com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener {
            /**
             * The wrapped binder; asBinder returns it, so the underlying object is what gets
             * passed on, not the wrapper.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener
            public int requestAudioFocus(int focusChange, String clientId, Map extra) {
                return 0;
            }
        }
    }

    class Default implements IDMSDPCarAudioFocusListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener
        public int requestAudioFocus(int focusChange, String clientId, Map extra) {
            return 0;
        }
    }
}
