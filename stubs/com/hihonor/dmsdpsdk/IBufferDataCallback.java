/*
 * Stand-in for the DMSDP SDK's IBufferDataCallback binder callback (outside code). The tree only passes it
 * through the DMSDP binder interface, so it declares no calls.
 */
package com.hihonor.dmsdpsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IBufferDataCallback extends IInterface {
    abstract class Stub extends Binder implements IBufferDataCallback {
        private static final String DESCRIPTOR = "com.hihonor.dmsdpsdk.IBufferDataCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBufferDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBufferDataCallback) {
                return (IBufferDataCallback) local;
            }
            // Here a remote binder gets a bare wrapper returning it; AIDL-generated code returns a
            // call-forwarding Proxy.
            return () -> obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
