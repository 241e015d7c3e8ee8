/*
 * Defines a one-way callback channel through which the power service reports app state changes and
 * events to a registered listener. A listener extends Stub, and its binder is passed to
 * IPowerKitApi.registerStateSink. The service side wraps that binder with asInterface to get a
 * Proxy. Proxy calls are sent with FLAG_ONEWAY and no reply parcel, so they return without waiting
 * for the listener. The listener's Stub reads the arguments in the order the Proxy wrote them.
 */
package com.hihonor.android.powerkit.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for state Listener.
 *
 */
public interface IStateSink extends IInterface {

    /**
     * @brief IStateSink aidl.
     *
     */
    public static abstract class Stub extends Binder
            implements com.hihonor.android.powerkit.adapter.IStateSink {

        /**
         * attachInterface lets asInterface return this object directly, with no parceling, when
         * the sink lives in the same process as its caller.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Follows the same rules as IPowerKitApi.Stub.asInterface: null yields null, a local Stub
         * is returned as itself, and any other binder gets a new Proxy.
         */
        public static com.hihonor.android.powerkit.adapter.IStateSink asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface =
                    binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null
                    && iInterface instanceof com.hihonor.android.powerkit.adapter.IStateSink) {
                return (com.hihonor.android.powerkit.adapter.IStateSink) iInterface;
            }

            return new com.hihonor.android.powerkit.adapter.IStateSink.Stub.Proxy(binder);
        }

        /**
         * The two callback cases read their arguments and return without writing to reply, because
         * oneway transactions carry no reply parcel.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // The reads go string, int, two longs, string, matching the writes in
                    // Proxy.onStateChanged.
                    onStateChanged(data.readString(), data.readInt(), data.readLong(), data.readLong(),
                            data.readString());
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // The reads go three ints, a string, then an int, matching the writes in
                    // Proxy.onEvent.
                    onEvent(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Must equal the token the Proxy writes; both sides read it from this one constant.
         */
        private static final String DESCRIPTOR =
                "com.hihonor.android.powerkit.adapter.IStateSink";

        /**
         * onStateChanged takes FIRST_CALL_TRANSACTION and onEvent takes the next code, and both
         * codes are public.
         */
        public static final int TRANSACTION_onStateChanged =
                (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onEvent =
                (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * object.
         *
         */
        private static class Proxy implements com.hihonor.android.powerkit.adapter.IStateSink {
            /**
             * The listener's binder that each callback is sent to.
             */
            private android.os.IBinder remoteObj;

            Proxy(android.os.IBinder obj) {
                remoteObj = obj;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remoteObj;
            }

            /**
             * Unlike IPowerKitApi's Proxy, these methods have no default-implementation fallback.
             * A RemoteException becomes an IllegalStateException, and the single parcel is
             * recycled in finally.
             */
            @Override
            public void onStateChanged(String pkgName, int appState, long timestamp, long duration, String app) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(appState);
                    data.writeLong(timestamp);
                    data.writeLong(duration);
                    data.writeString(app);
                    // the receiving side sends no reply
                    remoteObj.transact(TRANSACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onEvent(int eventId, int uid, int pid, String caller, int callResult) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventId);
                    data.writeInt(uid);
                    data.writeInt(pid);
                    data.writeString(caller);
                    data.writeInt(callResult);
                    // the receiving side sends no reply
                    remoteObj.transact(TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onStateChanged(String pkgName, int appState, long timestamp, long duration, String app);

    void onEvent(int eventId, int uid, int pid, String caller, int callResult);

    /**
     * Default implementation that does nothing.
     *
     */
    class Default implements IStateSink {
        /**
         * Returns a null binder, and both callbacks of Default do nothing.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onStateChanged(String pkgName, int appState, long timestamp, long duration, String app) {
        }

        @Override
        public void onEvent(int eventId, int uid, int pid, String caller, int callResult) {
        }
    }
}
