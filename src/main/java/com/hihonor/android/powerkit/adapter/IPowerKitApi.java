/*
 * Defines the Binder protocol between a client and the power service: 23 service calls, a Stub
 * that unmarshals incoming transactions and dispatches them to the service's implementation, a
 * Proxy that marshals client calls into transactions, and a Default that returns neutral values. A
 * client turns the service's IBinder into this interface through Stub.asInterface, getting either
 * the local object or a Proxy. Each Proxy method writes the interface token and its arguments,
 * calls transact, then reads the reply in the order the matching Stub case wrote it. Transaction
 * codes and argument order are shared by both sides and must change together.
 */
package com.hihonor.android.powerkit.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * interface.
 *
 */
public interface IPowerKitApi extends IInterface {

    /**
     * powerkit aidl.
     *
     */
    public static abstract class Stub extends Binder
            implements com.hihonor.android.powerkit.adapter.IPowerKitApi {

        /**
         * Registers this Binder as the local owner of DESCRIPTOR, so that queryLocalInterface in
         * asInterface returns this object directly when client and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the fallback that Proxy methods use when transact reports the code was not
         * handled; this is null until Proxy.sDefaultImpl is assigned, and while it is null Proxy
         * methods read the reply as usual.
         */
        public static com.hihonor.android.powerkit.adapter.IPowerKitApi getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Converts a raw IBinder into the interface: null stays null, a same-process Stub is
         * returned as is with no marshalling, and any other binder is wrapped in a new Proxy that
         * sends each call as a transaction.
         */
        public static com.hihonor.android.powerkit.adapter.IPowerKitApi asInterface(
                android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface only finds an object registered under this exact DESCRIPTOR
            // string, so a binder from another process, or one for a different interface, falls
            // through to the Proxy branch.
            IInterface iInterface =
                    binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards the cast below in case the object registered under this
            // descriptor is of some other type.
            if (iInterface != null
                    && iInterface instanceof com.hihonor.android.powerkit.adapter.IPowerKitApi) {
                return (com.hihonor.android.powerkit.adapter.IPowerKitApi) iInterface;
            }

            // A new Proxy is created on each call, and nothing here caches it.
            return new com.hihonor.android.powerkit.adapter.IPowerKitApi.Stub.Proxy(binder);
        }

        /**
         * Unmarshals an incoming call. For each method code it checks the interface token, reads
         * the arguments in exactly the order the Proxy wrote them, calls the abstract method, then
         * writes a no-exception marker and the result. Java evaluates call arguments left to
         * right, so the nested data.read calls consume the parcel in order. Returning true tells
         * Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; no token is enforced and no service
                // method is called.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAppConfig: {
                    // enforceInterface reads the token the Proxy wrote with writeInterfaceToken
                    // and throws SecurityException if it names another descriptor, so arguments
                    // are never read from a parcel built for a different interface.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getAppConfig(data.readString());
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUsageRatio: {
                    data.enforceInterface(DESCRIPTOR);
                    // The float result is written with writeFloat and read by the Proxy with
                    // readFloat; the two calls must match.
                    float result = getUsageRatio(data.readString());
                    reply.writeNoException();
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_getAppStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAppStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAppValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read before the int, because the Proxy writes pkgName first
                    // and type second.
                    int result = getAppValue(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerStateSink: {
                    data.enforceInterface(DESCRIPTOR);
                    // The sink arrives as a binder and is wrapped by IStateSink.Stub.asInterface,
                    // which gives a proxy for a sink in another process or the sink object itself
                    // in this one. The boolean result is sent back as int 1 or 0, which the Proxy
                    // decodes with != 0.
                    int result = registerStateSink(IStateSink.Stub.asInterface(data.readStrongBinder())) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_unregisterStateSink: {
                    data.enforceInterface(DESCRIPTOR);
                    // Applies the same binder wrapping and the same 1/0 encoding as registration,
                    // under its own transaction code.
                    int result = unregisterStateSink(IStateSink.Stub.asInterface(data.readStrongBinder())) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isFeatureOn: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same 1/0 boolean encoding; the Proxy treats any non-zero int it
                    // reads as true.
                    int result = isFeatureOn(data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isFeatureSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = isFeatureSupported(data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_reportAppEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads six values to match the Proxy's writes: string pkgName, an int flag
                    // where non-zero becomes true, string event, int pid, a long, and string
                    // caller. For example, a Proxy call with ("a", true, "e", 5, 7L, "c") writes
                    // "a", 1, "e", 5, 7L, "c", and these reads recover the same values.
                    int result = reportAppEvent(data.readString(), data.readInt() != 0, data.readString(),
                            data.readInt(), data.readLong(), data.readString()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_checkAppsAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    // The third argument is rebuilt with createStringArrayList from the list that
                    // the Proxy wrote with writeStringList.
                    int result = checkAppsAllowed(data.readString(), data.readString(),
                            data.createStringArrayList()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isAppSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = isAppSupported(data.readString()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAppLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result is passed through unchanged; no range is applied on either
                    // side of the channel.
                    int result = getAppLevel(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_recordUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the flag int and then two longs. Reading a long where an int was
                    // written would misalign every value after it.
                    int result = recordUsage(data.readString(), data.readInt() != 0, data.readString(),
                            data.readLong(), data.readLong()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAppRestricted: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads a string, a flag and then two ints, the order setAppRestricted writes
                    // them.
                    int result = setAppRestricted(data.readString(), data.readInt() != 0, data.readInt(),
                            data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_queryAppType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = queryAppType(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAppLimit: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two ints are read as type and then limit. Both are ints, so a swap on
                    // one side would not be caught here.
                    int result = setAppLimit(data.readString(), data.readInt(), data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getUsageMap: {
                    data.enforceInterface(DESCRIPTOR);
                    // The map is written with writeMap, and the Proxy reads it back with
                    // readHashMap, so the client always receives a HashMap.
                    Map result = getUsageMap(data.readString());
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getPowerUsageStates: {
                    data.enforceInterface(DESCRIPTOR);
                    // The list is sent with writeTypedList and rebuilt on the client with
                    // createTypedArrayList(PowerUsageState.CREATOR), so the element type's parcel
                    // format must agree on both sides.
                    List<PowerUsageState> result = getPowerUsageStates(data.readString(), data.readString(),
                            data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_setRestrictedList: {
                    data.enforceInterface(DESCRIPTOR);
                    // Here the list comes before the flag and the long, which matches the order
                    // setRestrictedList writes them.
                    int result = setRestrictedList(data.readString(), data.createStringArrayList(),
                            data.readInt() != 0, data.readLong()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setListEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setListEnabled(data.readString(), data.createStringArrayList(),
                            data.readInt() != 0) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAppCycleUsedInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reply holds AppCycleUsedInfo elements, which the client rebuilds through
                    // AppCycleUsedInfo.CREATOR.
                    List<AppCycleUsedInfo> result = getAppCycleUsedInfo(data.readString(),
                            data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_removeApp:
                    // removeApp returns nothing, so only the no-exception marker goes into the
                    // reply, and that marker is all the Proxy reads.
                    data.enforceInterface(DESCRIPTOR);
                    removeApp(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads two strings and then an int, and answers with the 1/0 boolean
                    // encoding.
                    int result = isAllowed(data.readString(), data.readString(), data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Codes not listed go to Binder.onTransact. An unhandled code makes the
                    // caller's transact return false, and that is the case in which Proxy methods
                    // turn to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The Stub is itself the Binder, so it returns this. A Proxy instead returns the remote
         * binder it wraps.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * The Proxy writes this as the interface token and enforceInterface checks it here. Both
         * processes must use the same string, or every method call fails the check.
         */
        private static final String DESCRIPTOR =
                "com.hihonor.android.powerkit.adapter.IPowerKitApi";

        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION (1) and rise by one per method, so
         * getAppConfig is 1 and isAllowed, at offset 22, is 23. Client and service must agree on
         * every offset, so inserting a method in the middle of the list renumbers all the calls
         * after it.
         */
        static final int TRANSACTION_getAppConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getUsageRatio = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getAppStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getAppValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_registerStateSink = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_unregisterStateSink = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_isFeatureOn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_isFeatureSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_reportAppEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_checkAppsAllowed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_isAppSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_getAppLevel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_recordUsage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_setAppRestricted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);

        static final int TRANSACTION_queryAppType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);

        static final int TRANSACTION_setAppLimit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);

        static final int TRANSACTION_getUsageMap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);

        static final int TRANSACTION_getPowerUsageStates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);

        static final int TRANSACTION_setRestrictedList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);

        static final int TRANSACTION_setListEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);

        static final int TRANSACTION_getAppCycleUsedInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);

        static final int TRANSACTION_removeApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);

        /**
         * Offset 22 is the highest in use, which gives 23 codes for the 23 methods dispatched
         * above.
         */
        static final int TRANSACTION_isAllowed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);

        /**
         * object.
         *
         */
        private static class Proxy implements com.hihonor.android.powerkit.adapter.IPowerKitApi {
            /**
             * The service's binder; every transact goes through it, and asBinder returns it.
             */
            private android.os.IBinder remote;

            /**
             * Public and static, so one fallback is shared by all Proxy instances. It is consulted
             * only when transact returns false.
             */
            public static com.hihonor.android.powerkit.adapter.IPowerKitApi sDefaultImpl;

            /**
             * Stores the binder without checking it. asInterface never passes null here, because
             * it returns early on a null binder.
             */
            Proxy(android.os.IBinder obj) {
                remote = obj;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * Each Proxy method follows the same steps. It obtains data and reply parcels from the
             * pool and writes the interface token, then the arguments. It transacts synchronously
             * with flag 0, so it blocks until the reply arrives, and falls back to the default
             * implementation if the code was not handled and a default is set. Otherwise it calls
             * readException to rethrow any exception the service wrote, then reads the result. A
             * RemoteException is rethrown as an unchecked IllegalStateException.
             */
            @Override
            public String getAppConfig(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // transact returns false when the service did not handle the code. Only in
                    // that case, and only when a default is set, is the reply skipped; with no
                    // default, the reply is read anyway.
                    if (!remote.transact(TRANSACTION_getAppConfig, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAppConfig(pkgName);
                    }
                    reply.readException();
                    // The result is null when the service returned a null string, since
                    // writeString(null) reads back as null.
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    // Recycling returns the parcels to the pool, and neither may be used
                    // afterwards. That is why every result is read inside the try block before the
                    // method leaves it.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Follows the same sequence as getAppConfig, reading the float with readFloat to match
             * the Stub's writeFloat.
             */
            @Override
            public float getUsageRatio(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_getUsageRatio, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUsageRatio(pkgName);
                    }
                    reply.readException();
                    return reply.readFloat();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the service's int. A failed transport surfaces as IllegalStateException, not
             * as a default value.
             */
            @Override
            public int getAppStatus(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_getAppStatus, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAppStatus(pkgName);
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The arguments go in as a string and then an int, the order the Stub reads them, and
             * the fallback receives the same pkgName and type.
             */
            @Override
            public int getAppValue(String pkgName, int type) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(type);
                    if (!remote.transact(TRANSACTION_getAppValue, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAppValue(pkgName, type);
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the sink as a strong binder so that the service can call it back. A null sink
             * is written as a null binder, and the Stub's asInterface turns that back into null.
             */
            @Override
            public boolean registerStateSink(IStateSink sink) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // sink.asBinder gives the Stub itself for a local sink or the wrapped binder
                    // for a proxied one. Either way the service receives a binder it can send
                    // IStateSink transactions to.
                    data.writeStrongBinder(sink != null ? sink.asBinder() : null);
                    if (!remote.transact(TRANSACTION_registerStateSink, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerStateSink(sink);
                    }
                    reply.readException();
                    // Decodes the 1/0 int that the Stub wrote.
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirrors registerStateSink under TRANSACTION_unregisterStateSink, with the same null
             * handling and the same 1/0 result.
             */
            @Override
            public boolean unregisterStateSink(IStateSink sink) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(sink != null ? sink.asBinder() : null);
                    if (!remote.transact(TRANSACTION_unregisterStateSink, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterStateSink(sink);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * featureId is the only argument, and any non-zero int in the reply becomes true.
             */
            @Override
            public boolean isFeatureOn(int featureId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(featureId);
                    if (!remote.transact(TRANSACTION_isFeatureOn, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isFeatureOn(featureId);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same encoding as isFeatureOn but its own transaction code, so the service
             * answers the two queries through separate methods.
             */
            @Override
            public boolean isFeatureSupported(int featureId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(featureId);
                    if (!remote.transact(TRANSACTION_isFeatureSupported, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isFeatureSupported(featureId);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the other Proxy methods, this one does not catch RemoteException. Transport
             * failures therefore reach the caller as the checked exception the interface declares,
             * and the parcels are still recycled in finally.
             */
            @Override
            public boolean reportAppEvent(String pkgName, boolean regist, String event,
                    int pid, long uid, String caller)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean returnValue = true;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // The boolean travels as int 1 or 0, and the Stub reads it back with readInt()
                    // != 0.
                    data.writeInt(regist ? 1 : 0);
                    data.writeString(event);
                    data.writeInt(pid);
                    // uid is a long here and is written with writeLong to match the Stub's
                    // readLong. Writing an int on only one side would misread the caller string
                    // after it.
                    data.writeLong(uid);
                    data.writeString(caller);

                    // Holds whether the service handled the code. A false value with a default set
                    // takes the fallback branch; any other case parses the reply.
                    boolean status = remote.transact(TRANSACTION_reportAppEvent, data, reply, 0);

                    if (!status && Stub.getDefaultImpl() != null) {
                        returnValue = Stub.getDefaultImpl().reportAppEvent(pkgName, regist, event, pid, uid, caller);
                    } else {
                        reply.readException();
                        // Zero means false and any other int means true, the same decoding as the
                        // != 0 checks in the other methods.
                        returnValue = reply.readInt() == 0 ? false : true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * The apps list is written with writeStringList and rebuilt on the service side with
             * createStringArrayList. The two strings go first, as the Stub reads them.
             */
            @Override
            public boolean checkAppsAllowed(String pkgName, String type, List<String> apps) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(type);
                    data.writeStringList(apps);
                    if (!remote.transact(TRANSACTION_checkAppsAllowed, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkAppsAllowed(pkgName, type, apps);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Takes a single string argument and decodes a 1/0 result.
             */
            @Override
            public boolean isAppSupported(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_isAppSupported, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isAppSupported(pkgName);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the service's int unchanged; this side applies no range check.
             */
            @Override
            public int getAppLevel(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_getAppLevel, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAppLevel(pkgName);
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a string, a flag, a string and two longs, and the Stub reads them in that
             * order. start and end are passed through unchanged, and nothing here checks that
             * start is at most end.
             */
            @Override
            public boolean recordUsage(String pkgName, boolean enable, String tag, long start, long end) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(enable ? 1 : 0);
                    data.writeString(tag);
                    data.writeLong(start);
                    data.writeLong(end);
                    if (!remote.transact(TRANSACTION_recordUsage, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().recordUsage(pkgName, enable, tag, start, end);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the restricted flag as 1 or 0, followed by type and value as two ints,
             * matching the Stub's reads.
             */
            @Override
            public boolean setAppRestricted(String pkgName, boolean restricted, int type, int value) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(restricted ? 1 : 0);
                    data.writeInt(type);
                    data.writeInt(value);
                    if (!remote.transact(TRANSACTION_setAppRestricted, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setAppRestricted(pkgName, restricted, type, value);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the service's int type code as sent.
             */
            @Override
            public int queryAppType(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_queryAppType, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryAppType(pkgName);
                    }
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes type and then limit as two ints. Because both are ints, a swapped order on
             * one side would go undetected.
             */
            @Override
            public boolean setAppLimit(String pkgName, int type, int limit) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(type);
                    data.writeInt(limit);
                    if (!remote.transact(TRANSACTION_setAppLimit, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setAppLimit(pkgName, type, limit);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns a raw Map. readHashMap uses the Proxy's class loader to resolve any
             * Parcelable values the map contains.
             */
            @Override
            public Map getUsageMap(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_getUsageMap, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUsageMap(pkgName);
                    }
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes two strings and then two longs, in the order the Stub reads them.
             */
            @Override
            public List<PowerUsageState> getPowerUsageStates(String pkgName, String type, long start, long end) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(type);
                    data.writeLong(start);
                    data.writeLong(end);
                    if (!remote.transact(TRANSACTION_getPowerUsageStates, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPowerUsageStates(pkgName, type, start, end);
                    }
                    reply.readException();
                    // createTypedArrayList builds a new list through PowerUsageState.CREATOR, and
                    // it gives null if the service sent a null list.
                    return reply.createTypedArrayList(PowerUsageState.CREATOR);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The list is written before the flag and the duration, matching the Stub's reads.
             */
            @Override
            public boolean setRestrictedList(String pkgName, List<String> apps, boolean enable, long duration) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeStringList(apps);
                    data.writeInt(enable ? 1 : 0);
                    data.writeLong(duration);
                    if (!remote.transact(TRANSACTION_setRestrictedList, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setRestrictedList(pkgName, apps, enable, duration);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a string, a list and then the flag, as the Stub reads them, and decodes a 1/0
             * result.
             */
            @Override
            public boolean setListEnabled(String pkgName, List<String> apps, boolean enable) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeStringList(apps);
                    data.writeInt(enable ? 1 : 0);
                    if (!remote.transact(TRANSACTION_setListEnabled, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setListEnabled(pkgName, apps, enable);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Each element is rebuilt through AppCycleUsedInfo.CREATOR, which calls the Parcel
             * constructor that reads the fields in their written order.
             */
            @Override
            public List<AppCycleUsedInfo> getAppCycleUsedInfo(String pkgName, List<String> apps) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeStringList(apps);
                    if (!remote.transact(TRANSACTION_getAppCycleUsedInfo, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAppCycleUsedInfo(pkgName, apps);
                    }
                    reply.readException();
                    return reply.createTypedArrayList(AppCycleUsedInfo.CREATOR);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This void call still waits for the reply with flag 0 and calls readException, so an
             * exception raised by the service reaches the client.
             */
            @Override
            public void removeApp(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    if (!remote.transact(TRANSACTION_removeApp, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeApp(pkgName);
                        // Returning here skips readException, because in the fallback path the
                        // reply was never filled.
                        return;
                    }
                    reply.readException();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes two strings and then an int, and decodes a 1/0 result.
             */
            @Override
            public boolean isAllowed(String pkgName, String type, int value) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(type);
                    data.writeInt(value);
                    if (!remote.transact(TRANSACTION_isAllowed, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isAllowed(pkgName, type, value);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Each declaration has a TRANSACTION_ code and a case in Stub plus an override in Proxy and
     * Default. A new method must be implemented by Proxy and Default to compile, and it needs a
     * Stub case to be reachable remotely.
     */
    String getAppConfig(String pkgName);

    float getUsageRatio(String pkgName);

    int getAppStatus(String pkgName);

    int getAppValue(String pkgName, int type);

    boolean registerStateSink(IStateSink sink);

    boolean unregisterStateSink(IStateSink sink);

    boolean isFeatureOn(int featureId);

    boolean isFeatureSupported(int featureId);

    /**
     * This is the only method that declares RemoteException, so callers must handle it. The other
     * Proxy methods throw IllegalStateException on transport failure instead.
     */
    boolean reportAppEvent(String pkgName, boolean regist, String event, int pid,
            long uid, String caller)
            throws android.os.RemoteException;

    boolean checkAppsAllowed(String pkgName, String type, List<String> apps);

    boolean isAppSupported(String pkgName);

    int getAppLevel(String pkgName);

    boolean recordUsage(String pkgName, boolean enable, String tag, long start, long end);

    boolean setAppRestricted(String pkgName, boolean restricted, int type, int value);

    int queryAppType(String pkgName);

    boolean setAppLimit(String pkgName, int type, int limit);

    /**
     * The map is raw and untyped; the keys and values are whatever the service wrote with
     * writeMap.
     */
    Map getUsageMap(String pkgName);

    List<PowerUsageState> getPowerUsageStates(String pkgName, String type, long start, long end);

    boolean setRestrictedList(String pkgName, List<String> apps, boolean enable, long duration);

    boolean setListEnabled(String pkgName, List<String> apps, boolean enable);

    List<AppCycleUsedInfo> getAppCycleUsedInfo(String pkgName, List<String> apps);

    void removeApp(String pkgName);

    boolean isAllowed(String pkgName, String type, int value);

    /**
     * Default implementation that does nothing.
     *
     */
    class Default implements IPowerKitApi {
        /**
         * Returns null because a Default is not backed by any Binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getAppConfig(String pkgName) {
            // Returns null, while the numeric methods of Default return 0 and the boolean methods
            // return false.
            return null;
        }

        @Override
        public float getUsageRatio(String pkgName) {
            return 0.0f;
        }

        @Override
        public int getAppStatus(String pkgName) {
            return 0;
        }

        @Override
        public int getAppValue(String pkgName, int type) {
            return 0;
        }

        @Override
        public boolean registerStateSink(IStateSink sink) {
            return false;
        }

        @Override
        public boolean unregisterStateSink(IStateSink sink) {
            return false;
        }

        @Override
        public boolean isFeatureOn(int featureId) {
            return false;
        }

        @Override
        public boolean isFeatureSupported(int featureId) {
            return false;
        }

        @Override
        public boolean reportAppEvent(String pkgName, boolean regist, String event, int pid,
                long uid, String caller) {
            return false;
        }

        @Override
        public boolean checkAppsAllowed(String pkgName, String type, List<String> apps) {
            return false;
        }

        @Override
        public boolean isAppSupported(String pkgName) {
            return false;
        }

        @Override
        public int getAppLevel(String pkgName) {
            return 0;
        }

        @Override
        public boolean recordUsage(String pkgName, boolean enable, String tag, long start, long end) {
            return false;
        }

        @Override
        public boolean setAppRestricted(String pkgName, boolean restricted, int type, int value) {
            return false;
        }

        @Override
        public int queryAppType(String pkgName) {
            return 0;
        }

        @Override
        public boolean setAppLimit(String pkgName, int type, int limit) {
            return false;
        }

        @Override
        public Map getUsageMap(String pkgName) {
            // Returns null rather than an empty map, so code that uses this fallback must handle
            // null.
            return null;
        }

        @Override
        public List<PowerUsageState> getPowerUsageStates(String pkgName, String type, long start, long end) {
            // Returns null rather than an empty list.
            return null;
        }

        @Override
        public boolean setRestrictedList(String pkgName, List<String> apps, boolean enable, long duration) {
            return false;
        }

        @Override
        public boolean setListEnabled(String pkgName, List<String> apps, boolean enable) {
            return false;
        }

        @Override
        public List<AppCycleUsedInfo> getAppCycleUsedInfo(String pkgName, List<String> apps) {
            // Returns null rather than an empty list, the same as getPowerUsageStates.
            return null;
        }

        /**
         * Does nothing, so a fallback removal has no effect.
         */
        @Override
        public void removeApp(String pkgName) {
        }

        @Override
        public boolean isAllowed(String pkgName, String type, int value) {
            return false;
        }
    }
}
