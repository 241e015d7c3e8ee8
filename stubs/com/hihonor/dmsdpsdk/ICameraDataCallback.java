/*
 * Stand-in for the DMSDP SDK's ICameraDataCallback binder callback (outside code). The tree only passes it
 * through the DMSDP binder interface, so it declares no calls.
 */
package com.hihonor.dmsdpsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICameraDataCallback extends IInterface {
    abstract class Stub extends Binder implements ICameraDataCallback {
        private static final String DESCRIPTOR = "com.hihonor.dmsdpsdk.ICameraDataCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICameraDataCallback) {
                return (ICameraDataCallback) local;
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
