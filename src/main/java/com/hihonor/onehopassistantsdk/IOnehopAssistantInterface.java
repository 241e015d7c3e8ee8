/*
 * Binder interface for calling into a remote object: registering and unregistering an
 * IOnehopAssistantCallback, and sending messages, raw data, clip data, device info, frames and
 * byte blocks. Callers get a Proxy from Stub.asInterface. Each Proxy method writes the interface
 * token and its arguments into a pooled Parcel, makes a blocking transact with a fixed code from 1
 * to 8, and recycles both parcels. The implementing side subclasses Stub, whose onTransact reads
 * the same arguments back in the same order and calls the real method. Proxy and onTransact must
 * therefore agree on the code and argument order for every method.
 */
package com.hihonor.onehopassistantsdk;

import android.content.ClipData;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnehopAssistantInterface extends IInterface {

    public void registerCallback(IOnehopAssistantCallback callback) throws RemoteException;

    public void unregisterCallback(IOnehopAssistantCallback callback) throws RemoteException;

    public void sendMessage(int messageIndex, String content) throws RemoteException;

    public void sendData(byte[] data) throws RemoteException;

    public void sendClip(int clipIndex, String text, ClipData clip) throws RemoteException;

    public void setDeviceInfo(AndroidSinkMsdpDeviceInfo info) throws RemoteException;

    public void sendFrame(String id, int width, int height, byte[] data, long value) throws RemoteException;

    public void sendBytes(String id, byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements IOnehopAssistantInterface {
        private static class Proxy implements IOnehopAssistantInterface {
            /**
             * Fallback shared by all Proxy instances and read through Stub.getDefaultImpl. It is
             * used only when transact returns false; while it is null, that case falls through to
             * reading the reply like a normal call.
             */
            public static IOnehopAssistantInterface defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the callback's binder rather than the object itself, so the other side gets a
             * live reference it can call back through; a null callback goes out as a null binder.
             */
            public void registerCallback(IOnehopAssistantCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    if (callback != null) {
                        IBinder callabackBinder = callback.asBinder();
                        parcel.writeStrongBinder(callabackBinder);
                    } else {
                        parcel.writeStrongBinder(null);
                    }
                    // Flags 0 make this a two-way call: the thread blocks until the remote
                    // onTransact returns and the reply is filled in.
                    boolean isTransced = remote.transact(1, parcel, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply;
                    // only a false transact with a default implementation set skips it and repeats
                    // the call on that implementation instead.
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().registerCallback(callback);
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same marshalling as registerCallback, under code 2; on the receiving side the binder
             * is turned back into a callback through IOnehopAssistantCallback.Stub.asInterface.
             */
            public void unregisterCallback(IOnehopAssistantCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    if (callback != null) {
                        IBinder callbackBinder = callback.asBinder();
                        parcel.writeStrongBinder(callbackBinder);
                    } else {
                        parcel.writeStrongBinder(null);
                    }
                    boolean isTransced = remote.transact(2, parcel, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().unregisterCallback(callback);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 3 carries an int followed by a string.
             */
            public void sendMessage(int messageIndex, String content) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    parcel.writeInt(messageIndex);
                    parcel.writeString(content);
                    boolean isTransced = remote.transact(3, parcel, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().sendMessage(messageIndex, content);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * writeByteArray records the length before the bytes, and -1 for null, so
             * createByteArray on the receiving side gives null for a null array.
             */
            public void sendData(byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    parcel.writeByteArray(data);
                    boolean isTransced = remote.transact(4, parcel, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().sendData(data);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The ClipData is preceded by a 1/0 flag, so a null clip arrives as null rather than
             * as an empty object.
             */
            public void sendClip(int clipIndex, String clipContent, ClipData clipData) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    parcel.writeInt(clipIndex);
                    parcel.writeString(clipContent);
                    if (clipData != null) {
                        parcel.writeInt(1);
                        clipData.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    boolean isTransced = remote.transact(5, parcel, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().sendClip(clipIndex, clipContent, clipData);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same flag scheme as sendClip; the body is written by
             * AndroidSinkMsdpDeviceInfo.writeToParcel and rebuilt through its CREATOR in code 6 of
             * onTransact.
             */
            public void setDeviceInfo(AndroidSinkMsdpDeviceInfo info) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    if (info != null) {
                        parcel.writeInt(1);
                        info.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    boolean isTransced = remote.transact(6, parcel, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().setDeviceInfo(info);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 7 carries string, int, int, byte array, long, in that order. A frame too large
             * for the Binder transaction buffer makes transact throw TransactionTooLargeException,
             * which is a RemoteException.
             */
            public void sendFrame(String frameString, int widthIndex, int heightIndex, byte[] data, long value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    parcel.writeString(frameString);
                    parcel.writeInt(widthIndex);
                    parcel.writeInt(heightIndex);
                    parcel.writeByteArray(data);
                    parcel.writeLong(value);
                    boolean isTransced = remote.transact(7, parcel, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().sendFrame(frameString, widthIndex, heightIndex, data, value);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 8 carries a string followed by a byte array.
             */
            public void sendBytes(String bytesString, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    data.writeString(bytesString);
                    data.writeByteArray(bytes);
                    boolean isTransced = remote.transact(8, data, reply, 0);
                    if (isTransced || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().sendBytes(bytesString, bytes);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers the descriptor so that asInterface called in the same process returns this
         * object.
         */
        public Stub() {
            attachInterface(this, "com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
        }

        /**
         * Returns the in-process Stub directly, so calls skip parceling; any other binder gets a
         * Proxy, and null gives null.
         */
        public static IOnehopAssistantInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
            if (iIn == null || !(iIn instanceof IOnehopAssistantInterface)) {
                return new Proxy(obj);
            }
            return (IOnehopAssistantInterface) iIn;
        }


        /**
         * Reads Proxy's static field, so the value is the same for every proxy.
         */
        public static IOnehopAssistantInterface getDefaultImpl() {
            return Proxy.defaultImpl;
        }


        /**
         * Every numbered code checks the interface token first and writes the no-exception header
         * after the call; an exception thrown by the implementation propagates out of onTransact
         * before that header is written.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ClipData clabData = null;
            AndroidSinkMsdpDeviceInfo info = null;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    return true;
                // Codes 1 and 2 turn the received binder back into a callback; a callback from
                // another process becomes a Proxy, and a null binder becomes a null callback.
                case 1:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    registerCallback(IOnehopAssistantCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    unregisterCallback(IOnehopAssistantCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    sendMessage(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    sendData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                // The clip is parsed only when its presence flag is non-zero; otherwise clabData
                // keeps its initial null.
                case 5:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    int clipIndex = data.readInt();
                    String clipContent = data.readString();
                    if (data.readInt() != 0) {
                        clabData = ClipData.CREATOR.createFromParcel(data);
                    }
                    sendClip(clipIndex, clipContent, clabData);
                    reply.writeNoException();
                    return true;
                // Mirrors Proxy.setDeviceInfo: a 0 flag leaves info null, and a non-zero flag
                // reads the fields in AndroidSinkMsdpDeviceInfo's parcel order.
                case 6:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    if (data.readInt() != 0) {
                        info = AndroidSinkMsdpDeviceInfo.CREATOR.createFromParcel(data);
                    }
                    setDeviceInfo(info);
                    reply.writeNoException();
                    return true;
                // Java evaluates the arguments left to right, which matches the order
                // Proxy.sendFrame writes: string, int, int, bytes, long.
                case 7:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    sendFrame(data.readString(), data.readInt(), data.readInt(), data.createByteArray(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantInterface");
                    sendBytes(data.readString(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                // Codes not listed go to Binder's own handling, which returns false for codes it
                // does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

    }

    /**
     * Every method ignores its arguments and asBinder returns null.
     */
    class Default implements IOnehopAssistantInterface {
        public void registerCallback(IOnehopAssistantCallback callback) {
        }

        public void unregisterCallback(IOnehopAssistantCallback callback) {
        }

        public void sendMessage(int messageIndex, String content) {
        }

        public void sendData(byte[] data) {
        }

        public void sendClip(int clipIndex, String clipContent, ClipData clipData) {
        }

        public void setDeviceInfo(AndroidSinkMsdpDeviceInfo info) {
        }

        public void sendFrame(String frameString, int widthIndex, int weightIndex, byte[] data, long value) {
        }

        public void sendBytes(String bytesString, byte[] bytes) {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
