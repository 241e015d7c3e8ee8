/*
 * Lets one process call a service object that lives in another process through Android Binder. A
 * caller passes an IBinder to Stub.asInterface. If that binder lives in the caller's own process,
 * it gets the local object back; otherwise it gets a Proxy. Each Proxy method writes the interface
 * token and its arguments into a Parcel, sends it under a fixed transaction code from 1 to 43,
 * then reads back an exception header, the result and, for list arguments, the refilled list. On
 * the service side, Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the service's own implementation of the method and writes the reply the Proxy expects. If a
 * transaction is not handled and a default implementation is set, the Proxy calls that instead;
 * Default is one whose calls return 0, false or null.
 */
package com.hihonor.dmsdpsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.dmsdpsdk.notification.NotificationData;
import com.hihonor.dmsdpsdk.sensor.ISensorDataListener;
import com.hihonor.dmsdpsdk.sensor.VirtualSensor;
import com.hihonor.dmsdpsdk.vibrate.VirtualVibrator;

import java.util.List;
import java.util.Map;

/**
 * The order of parameters in each declaration below is also the order in which Proxy writes them
 * and onTransact reads them. A nullable Parcelable is always preceded by a 1 or 0 presence int.
 * Every method declares RemoteException because a call may cross processes and fail in transit.
 */
public interface IDMSDPAdapter extends IInterface
{
    /**
     * Base class for the service side. A concrete service extends Stub and implements the
     * interface methods. Binder hands each incoming call to onTransact, which unpacks it and calls
     * those methods on this same object. The static helpers asInterface and getDefaultImpl used by
     * clients also live here.
     */
    public abstract static class Stub extends Binder implements IDMSDPAdapter
    {
        private static class Proxy implements IDMSDPAdapter
        {
            /**
             * Binder that every transaction of this Proxy is sent to. It is set once in the
             * constructor and also returned by asBinder. Passing this Proxy back across Binder
             * therefore sends the original remote binder, not a new one.
             */
            private IBinder mRemote;
            /**
             * Fallback implementation shared by every Proxy and read through Stub.getDefaultImpl.
             * While it is null, a transaction the remote side reports as unhandled is not
             * redirected. The method then goes on to read the reply as usual.
             */
            public static IDMSDPAdapter sDefaultImpl;

            Proxy(IBinder iBinder)
            {
                this.mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Writes, in order: the interface token, the four ints and the listener's binder (or
             * null when no listener is given). It then sends transaction 1. The service receives
             * the listener through IDiscoverListener.Stub.asInterface, so its calls on the
             * listener are carried back over this binder to wherever the listener object lives.
             */
            public int startScan(int i, int i2, int i3, int i4, IDiscoverListener iDiscoverListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    data.writeInt(i3);
                    data.writeInt(i4);
                    data.writeStrongBinder(iDiscoverListener != null ? iDiscoverListener.asBinder() : null);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is set, is the call redirected to
                    // it with the original arguments. The finally block still recycles both
                    // Parcels on that early return.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startScan(i, i2, i3, i4, iDiscoverListener);
                    }
                    // readException rethrows on this thread any exception the service wrote into
                    // the reply header. The int result is read only after that check passes,
                    // matching the service side, which writes the no-exception header before the
                    // result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both Parcels came from the platform pool through obtain and go back here. No
                    // reference to them may be kept or used after this method returns, or a later
                    // caller could see reused data.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same shape as startScan but with two ints before the listener binder, sent as
             * transaction 2. Case 2 of onTransact reads exactly two ints and then a binder. Adding
             * or reordering a parameter therefore needs this method and that case changed
             * together.
             */
            public int startDiscovery(int i, int i2, IDiscoverListener iDiscoverListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    data.writeStrongBinder(iDiscoverListener != null ? iDiscoverListener.asBinder() : null);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startDiscovery(i, i2, iDiscoverListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends two ints under transaction 3 and returns the service's int result unchanged.
             * The layout is identical to setEnabled, so the transaction code is the only thing
             * telling the two calls apart on the service side.
             */
            public int setDeviceMode(int i, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setDeviceMode(i, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Two ints under transaction 4. Because setDeviceMode uses the same layout, swapping
             * codes 3 and 4 on one side only would quietly run the other method rather than fail.
             */
            public int setEnabled(int i, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setEnabled(i, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Layout for transaction 5: i, i2, a presence int followed by the device fields, then
             * the map. The presence int is 1 when a device is given and 0 alone for null. This
             * lets onTransact hand null through instead of building an empty DMSDPDevice.
             */
            public int connectDevice(int i, int i2, DMSDPDevice dMSDPDevice, Map map) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    // writeToParcel with flags 0 appends the device's own fields right after the
                    // marker. DMSDPDevice.CREATOR on the receiving side must read them back in the
                    // same order, or every later argument in this parcel shifts.
                    if (dMSDPDevice != null) {
                        data.writeInt(1);
                        dMSDPDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeMap encodes each key and value with a type tag. The service reads the
                    // map back with readHashMap and the class loader of its own class, so any
                    // custom value types must be loadable there. A null map is written as a length
                    // of -1 and comes back as null.
                    data.writeMap(map);
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connectDevice(i, i2, dMSDPDevice, map);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses transaction 8 while bindDevice uses 7 and unbindDevice uses 6. The codes are
             * not in the order the methods appear here, so each Proxy code must be checked against
             * the onTransact case that reads the same layout. That layout is an int, marker plus
             * service, an int, then the map.
             */
            public int connectDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2, Map map) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    // Same presence-marker scheme as for devices, but the receiving side uses
                    // DMSDPDeviceService.CREATOR to rebuild the object.
                    if (dMSDPDeviceService != null) {
                        data.writeInt(1);
                        dMSDPDeviceService.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    data.writeMap(map);
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connectDeviceService(i, dMSDPDeviceService, i2, map);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 7 with the device placed between the two ints: i, marker plus device,
             * i2. Case 7 reads in that order, so moving the device would misalign the reads.
             */
            public int bindDevice(int i, DMSDPDevice dMSDPDevice, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (dMSDPDevice != null) {
                        data.writeInt(1);
                        dMSDPDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().bindDevice(i, dMSDPDevice, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 6. Unlike bindDevice, both ints come before the device marker here, and
             * case 6 reads them in that order.
             */
            public int unbindDevice(int i, int i2, DMSDPDevice dMSDPDevice) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (dMSDPDevice != null) {
                        data.writeInt(1);
                        dMSDPDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unbindDevice(i, i2, dMSDPDevice);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 9, laid out as an int, marker plus service, then an int. This is the
             * same arrangement bindDevice uses for a device.
             */
            public int bindDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (dMSDPDeviceService != null) {
                        data.writeInt(1);
                        dMSDPDeviceService.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    if (!this.mRemote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().bindDeviceService(i, dMSDPDeviceService, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 10. The layout is identical to connectDeviceService (int, marker plus
             * service, int, map), so only the code distinguishes the two calls.
             */
            public int disconnectDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2, Map map) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (dMSDPDeviceService != null) {
                        data.writeInt(1);
                        dMSDPDeviceService.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    data.writeMap(map);
                    if (!this.mRemote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().disconnectDeviceService(i, dMSDPDeviceService, i2, map);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The list works both ways under code 17. The caller's strings go out with
             * writeStringList, and after the int result the service's list is read back into the
             * same List object. Example: passing a list holding one string and getting back two
             * leaves the caller's list holding those two, while the return value is whatever int
             * the service chose.
             */
            public int getDeviceAddresses(int i, List<String> list) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeStringList(list);
                    if (!this.mRemote.transact(17, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceAddresses(i, list);
                    }
                    reply.readException();
                    int readInt = reply.readInt();
                    // Read after the int because the service writes its result first and the list
                    // second. Reversing either side would read the list length as the result.
                    reply.readStringList(list);
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token as transaction 16 and turns the reply int into a boolean: 0
             * gives false and any other value gives true. The service side writes 1 or 0.
             */
            public boolean isConnected() throws RemoteException
            {
                // Stays false unless the reply int is non-zero. The fallback branch returns before
                // this value is ever used.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    if (!this.mRemote.transact(16, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isConnected();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 11. The listener goes out as a binder, or null when absent, and the
             * service rebuilds it with IDMSDPListener.Stub.asInterface before calling
             * registerListener.
             */
            public int registerListener(int i, IDMSDPListener iDMSDPListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeStrongBinder(iDMSDPListener != null ? iDMSDPListener.asBinder() : null);
                    if (!this.mRemote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerListener(i, iDMSDPListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 12, with the same layout as registerListener. The listener is sent as
             * the same binder, so the service receives a reference to the same remote object it
             * got at registration.
             */
            public int unregisterListener(int i, IDMSDPListener iDMSDPListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeStrongBinder(iDMSDPListener != null ? iDMSDPListener.asBinder() : null);
                    if (!this.mRemote.transact(12, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterListener(i, iDMSDPListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 14, laid out as an int, marker plus device, then an int. This matches
             * bindDevice in shape but goes to a different service method.
             */
            public int releaseDevice(int i, DMSDPDevice dMSDPDevice, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (dMSDPDevice != null) {
                        data.writeInt(1);
                        dMSDPDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    if (!this.mRemote.transact(14, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().releaseDevice(i, dMSDPDevice, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 15. The byte array is written last with a length prefix. A null array is
             * written as length -1 and arrives at the service as null through createByteArray.
             */
            public int sendData(int i, DMSDPDevice dMSDPDevice, int i2, byte[] bArr) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (dMSDPDevice != null) {
                        data.writeInt(1);
                        dMSDPDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    data.writeByteArray(bArr);
                    if (!this.mRemote.transact(15, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendData(i, dMSDPDevice, i2, bArr);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 18. writeTypedList sends the list's current devices. After the int result,
             * readTypedList rebuilds the returned devices with DMSDPDevice.CREATOR into the
             * caller's list.
             */
            public int getConnectedDevices(int i, List<DMSDPDevice> list) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeTypedList(list);
                    if (!this.mRemote.transact(18, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getConnectedDevices(i, list);
                    }
                    reply.readException();
                    int readInt = reply.readInt();
                    reply.readTypedList(list, DMSDPDevice.CREATOR);
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The simplest call: one int under transaction 19 and one int back.
             */
            public int disconnectDevice(int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (!this.mRemote.transact(19, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().disconnectDevice(i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Three ints under transaction 20. Case 20 reads them with three readInt calls
             * evaluated left to right, so they keep their positions.
             */
            public int configureDevice(int i, int i2, int i3) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeInt(i2);
                    data.writeInt(i3);
                    if (!this.mRemote.transact(20, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().configureDevice(i, i2, i3);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 21 alternates strings and ints: str, i, str2, i2. A null string is
             * written as such and comes back as null from readString on the service side.
             */
            public int setDeviceOption(String str, int i, String str2, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeString(str2);
                    data.writeInt(i2);
                    if (!this.mRemote.transact(21, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setDeviceOption(str, i, str2, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 22 carries only the typed list. The int result precedes the refilled list in
             * the reply, and DMSDPVirtualDevice.CREATOR rebuilds each element.
             */
            public int getVirtualDevices(List<DMSDPVirtualDevice> list) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeTypedList(list);
                    if (!this.mRemote.transact(22, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVirtualDevices(list);
                    }
                    reply.readException();
                    int readInt = reply.readInt();
                    reply.readTypedList(list, DMSDPVirtualDevice.CREATOR);
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 23, with no value returned. The test is the inverse of the other methods. When
             * the transaction was handled, or no default implementation is set, only the exception
             * header is read. Otherwise the call goes to the default implementation. The caller
             * still waits for the reply, since flag 0 is used.
             */
            public void reportDataSample(String str, long j, long j2, int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    // Each long takes two readLong-sized slots in order, so the service's two
                    // readLong calls must come before its readInt.
                    data.writeLong(j);
                    data.writeLong(j2);
                    data.writeInt(i);
                    if (this.mRemote.transact(23, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().reportDataSample(str, j, j2, i);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 24, laid out as a string, an int, then the sensor list. After the int result,
             * VirtualSensor.CREATOR rebuilds the returned sensors into the caller's list.
             */
            public int getSensorList(String str, int i, List<VirtualSensor> list) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeTypedList(list);
                    if (!this.mRemote.transact(24, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSensorList(str, i, list);
                    }
                    reply.readException();
                    int readInt = reply.readInt();
                    reply.readTypedList(list, VirtualSensor.CREATOR);
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 25 is the only call that writes a listener binder before anything else.
             * Case 25 reads the binder, then the marker and sensor, then the int, all inside one
             * argument list evaluated left to right.
             */
            public int registerSensorListener(ISensorDataListener iSensorDataListener, VirtualSensor virtualSensor, int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeStrongBinder(iSensorDataListener != null ? iSensorDataListener.asBinder() : null);
                    if (virtualSensor != null) {
                        data.writeInt(1);
                        virtualSensor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i);
                    if (!this.mRemote.transact(25, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerSensorListener(iSensorDataListener, virtualSensor, i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 26 carries only the listener binder, or null when no listener is given.
             */
            public int unregisterSensorListener(ISensorDataListener iSensorDataListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeStrongBinder(iSensorDataListener != null ? iSensorDataListener.asBinder() : null);
                    if (!this.mRemote.transact(26, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterSensorListener(iSensorDataListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 27 sends a string and the caller's vibrator list. The returned list is read
             * after the int result with VirtualVibrator.CREATOR.
             */
            public int getVibratorList(String str, List<VirtualVibrator> list) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeTypedList(list);
                    if (!this.mRemote.transact(27, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVibratorList(str, list);
                    }
                    reply.readException();
                    int readInt = reply.readInt();
                    reply.readTypedList(list, VirtualVibrator.CREATOR);
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 28: a string, an int, then a long. Case 28 reads them with readString,
             * readInt and readLong in that order.
             */
            public int setDeviceLatency(String str, int i, long j) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeLong(j);
                    if (!this.mRemote.transact(28, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setDeviceLatency(str, i, j);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 29. writeLongArray writes the length followed by each long, and
             * createLongArray on the service side builds a new array of that length. The final int
             * follows the array.
             */
            public int sendSensorSamples(String str, int i, long[] jArr, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeLongArray(jArr);
                    data.writeInt(i2);
                    if (!this.mRemote.transact(29, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendSensorSamples(str, i, jArr, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 30, a string then an int. The layout is identical to queryDeviceSupport,
             * which uses code 32.
             */
            public int queryCapability(String str, int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(30, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryCapability(str, i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 31. The NotificationData gets the same 1 or 0 presence marker as
             * devices, written between the leading int and the trailing int.
             */
            public int sendNotification(String str, int i, NotificationData notificationData, int i2) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    if (notificationData != null) {
                        data.writeInt(1);
                        notificationData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    if (!this.mRemote.transact(31, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendNotification(str, i, notificationData, i2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 32, laid out exactly like queryCapability. Only the code tells the
             * service which method to run.
             */
            public int queryDeviceSupport(String str, int i) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(32, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryDeviceSupport(str, i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 33: three strings, then the map, then the callback binder. The service
             * reads the map with readHashMap and the class loader of its own class before
             * rebuilding the callback.
             */
            public int startCameraStream(String str, String str2, String str3, Map map, ICameraDataCallback iCameraDataCallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    data.writeMap(map);
                    data.writeStrongBinder(iCameraDataCallback != null ? iCameraDataCallback.asBinder() : null);
                    if (!this.mRemote.transact(33, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startCameraStream(str, str2, str3, map, iCameraDataCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Three strings under transaction 34 and an int result.
             */
            public int dispatchCommand(String str, String str2, String str3) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    if (!this.mRemote.transact(34, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().dispatchCommand(str, str2, str3);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 35 carries only the token. The reply holds a string rather than an int,
             * so the result may be null if the service returned null.
             */
            public String getSdkVersion() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    if (!this.mRemote.transact(35, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSdkVersion();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 36. The reply carries a presence int: 0 yields null, and non-zero means
             * a DMSDPDevice follows and is rebuilt with its CREATOR.
             */
            public DMSDPDevice getDeviceByAddress(String str) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    if (!this.mRemote.transact(36, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceByAddress(str);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 37: a string, marker plus service, the map, then the callback binder.
             * This ordering differs from startCameraStream, which sends three strings before its
             * map.
             */
            public int connectCameraService(String str, DMSDPDeviceService dMSDPDeviceService, Map map, ICameraDataCallback iCameraDataCallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    if (dMSDPDeviceService != null) {
                        data.writeInt(1);
                        dMSDPDeviceService.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeMap(map);
                    data.writeStrongBinder(iCameraDataCallback != null ? iCameraDataCallback.asBinder() : null);
                    if (!this.mRemote.transact(37, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connectCameraService(str, dMSDPDeviceService, map, iCameraDataCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 38 sends only the token and reads back one int.
             */
            public int getServiceState() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    if (!this.mRemote.transact(38, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceState();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 39, laid out as two strings and the callback binder. This is identical
             * to startBufferStream, which uses code 40.
             */
            public int registerBufferCallback(String str, String str2, IBufferDataCallback iBufferDataCallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeStrongBinder(iBufferDataCallback != null ? iBufferDataCallback.asBinder() : null);
                    if (!this.mRemote.transact(39, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerBufferCallback(str, str2, iBufferDataCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 40. The same callback type and layout as registerBufferCallback, but the
             * call goes to a different service method.
             */
            public int startBufferStream(String str, String str2, IBufferDataCallback iBufferDataCallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeStrongBinder(iBufferDataCallback != null ? iBufferDataCallback.asBinder() : null);
                    if (!this.mRemote.transact(40, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startBufferStream(str, str2, iBufferDataCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 41 carries only the callback binder, or null when no callback is given.
             */
            public int unregisterBufferCallback(IBufferDataCallback iBufferDataCallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeStrongBinder(iBufferDataCallback != null ? iBufferDataCallback.asBinder() : null);
                    if (!this.mRemote.transact(41, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterBufferCallback(iBufferDataCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 42, an int then the focus listener binder. requestCarAudioFocus uses the
             * same layout under code 43.
             */
            public int abandonCarAudioFocus(int i, IDMSDPCarAudioFocusListener iDMSDPCarAudioFocusListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeStrongBinder(iDMSDPCarAudioFocusListener != null ? iDMSDPCarAudioFocusListener.asBinder() : null);
                    if (!this.mRemote.transact(42, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().abandonCarAudioFocus(i, iDMSDPCarAudioFocusListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 43, the highest code handled by onTransact here.
             */
            public int requestCarAudioFocus(int i, IDMSDPCarAudioFocusListener iDMSDPCarAudioFocusListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    data.writeStrongBinder(iDMSDPCarAudioFocusListener != null ? iDMSDPCarAudioFocusListener.asBinder() : null);
                    if (!this.mRemote.transact(43, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().requestCarAudioFocus(i, iDMSDPCarAudioFocusListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Although this method comes last in Proxy, it uses transaction 13. It sends an int,
             * marker plus device, an int, then the data listener binder, and case 13 reads them in
             * that order.
             */
            public int subscribeDeviceData(int i, DMSDPDevice dMSDPDevice, int i2, IDataListener iDataListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.dmsdpsdk.IDMSDPAdapter");
                    data.writeInt(i);
                    if (dMSDPDevice != null) {
                        data.writeInt(1);
                        dMSDPDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i2);
                    data.writeStrongBinder(iDataListener != null ? iDataListener.asBinder() : null);
                    if (!this.mRemote.transact(13, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subscribeDeviceData(i, dMSDPDevice, i2, iDataListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Token written first in every Proxy call and checked by enforceInterface in each
         * onTransact case. The literal repeated in Proxy must stay equal to this value. If it
         * differs, every call is rejected on the service side.
         */
        private static final String DESCRIPTOR = "com.hihonor.dmsdpsdk.IDMSDPAdapter";

        /**
         * attachInterface registers this object under DESCRIPTOR. queryLocalInterface in the same
         * process then returns it, so asInterface hands back the object itself instead of wrapping
         * it.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder into an IDMSDPAdapter. A null binder gives null. A binder whose local
         * interface is registered under DESCRIPTOR and implements this interface is returned
         * directly, and calls on it skip parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IDMSDPAdapter asInterface(IBinder iBinder)
        {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under the same descriptor that
            // does not implement IDMSDPAdapter. Such a binder is wrapped in a Proxy rather than
            // cast.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDMSDPAdapter)) ? new Proxy(iBinder) : (IDMSDPAdapter) queryLocalInterface;
        }

        /**
         * Returns Proxy.sDefaultImpl, the fallback every Proxy consults when transact returns
         * false. It is null until that field is assigned.
         */
        public static IDMSDPAdapter getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * Stub is itself the Binder, so the object sent across processes is this instance.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches on transaction code i. Each case checks the token, reads the arguments in
         * Proxy's order, calls the implementing method, then writes writeNoException followed by
         * any results. Proxy reads the reply in that same order. The parameter i is reused to hold
         * each method's int result once the code has been matched.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel reply, int i2) throws RemoteException
        {
            // This code asks which interface the binder serves. It is answered with DESCRIPTOR and
            // true before any enforceInterface, because a caller making this query cannot be
            // expected to send the token.
            if (i == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // device and deviceService start as null, so a 0 presence marker leaves them null.
            // readDevice and intArg are scratch slots that several cases reuse.
            DMSDPDevice device = null;
            DMSDPDevice readDevice;
            DMSDPDeviceService deviceService = null;
            int intArg;
            switch (i) {
                case 1:
                    // enforceInterface consumes the token Proxy wrote first and throws if it does
                    // not match DESCRIPTOR. A parcel meant for another interface therefore never
                    // reaches startScan.
                    parcel.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the four readInt calls consume
                    // the ints in the order Proxy.startScan wrote them. The listener binder is
                    // read last.
                    i = startScan(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), com.hihonor.dmsdpsdk.IDiscoverListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = startDiscovery(parcel.readInt(), parcel.readInt(), com.hihonor.dmsdpsdk.IDiscoverListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = setDeviceMode(parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = setEnabled(parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 5:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The reads for case 5 are split into locals to pin their order: i, i2, then
                    // the marker and device, then the map.
                    int readInt = parcel.readInt();
                    intArg = parcel.readInt();
                    // A marker of 0 gives null. Any other value means DMSDPDevice.CREATOR must
                    // consume the device fields next, before the map is read.
                    readDevice = parcel.readInt() != 0 ? (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(parcel) : null;
                    // getClass() returns the runtime class, so the map's values are loaded with
                    // the class loader of the concrete service subclass.
                    i = connectDevice(readInt, intArg, readDevice, parcel.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 6:
                    parcel.enforceInterface(DESCRIPTOR);
                    // Reuses the flags parameter i2 as scratch space. Case 6 does not read the
                    // flags afterwards.
                    i2 = parcel.readInt();
                    intArg = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        device = (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(parcel);
                    }
                    // The device stays null when the marker was 0, so unbindDevice must accept a
                    // null device.
                    i = unbindDevice(i2, intArg, device);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 7:
                    parcel.enforceInterface(DESCRIPTOR);
                    i2 = parcel.readInt();
                    readDevice = parcel.readInt() != 0 ? (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(parcel) : null;
                    i = bindDevice(i2, readDevice, parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 8:
                    parcel.enforceInterface(DESCRIPTOR);
                    i2 = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        // Filled only when the marker is non-zero. Otherwise the initial null is
                        // passed on.
                        deviceService = (DMSDPDeviceService) DMSDPDeviceService.CREATOR.createFromParcel(parcel);
                    }
                    // Arguments are evaluated after the device service is read, so the int and the
                    // map are consumed in the order Proxy wrote them after the parcelable.
                    i = connectDeviceService(i2, deviceService, parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 9:
                    parcel.enforceInterface(DESCRIPTOR);
                    i2 = parcel.readInt();
                    // Same marker scheme as case 8, written as a conditional expression. Either
                    // form reads the marker before any service fields.
                    deviceService = parcel.readInt() != 0 ? (DMSDPDeviceService) DMSDPDeviceService.CREATOR.createFromParcel(parcel) : null;
                    i = bindDeviceService(i2, deviceService, parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 10:
                    parcel.enforceInterface(DESCRIPTOR);
                    i2 = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        deviceService = (DMSDPDeviceService) DMSDPDeviceService.CREATOR.createFromParcel(parcel);
                    }
                    i = disconnectDeviceService(i2, deviceService, parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 11:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = registerListener(parcel.readInt(), com.hihonor.dmsdpsdk.IDMSDPListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 12:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = unregisterListener(parcel.readInt(), com.hihonor.dmsdpsdk.IDMSDPListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 13:
                    parcel.enforceInterface(DESCRIPTOR);
                    intArg = parcel.readInt();
                    readDevice = parcel.readInt() != 0 ? (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(parcel) : null;
                    // The data listener binder is the last item Proxy.subscribeDeviceData wrote.
                    // It is read inside the argument list after the trailing int.
                    i = subscribeDeviceData(intArg, readDevice, parcel.readInt(), com.hihonor.dmsdpsdk.IDataListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 14:
                    parcel.enforceInterface(DESCRIPTOR);
                    intArg = parcel.readInt();
                    readDevice = parcel.readInt() != 0 ? (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(parcel) : null;
                    i = releaseDevice(intArg, readDevice, parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 15:
                    parcel.enforceInterface(DESCRIPTOR);
                    intArg = parcel.readInt();
                    readDevice = parcel.readInt() != 0 ? (DMSDPDevice) DMSDPDevice.CREATOR.createFromParcel(parcel) : null;
                    // createByteArray reads the length prefix and builds a new array, or returns
                    // null when the caller sent null.
                    i = sendData(intArg, readDevice, parcel.readInt(), parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 16:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The boolean is sent as an int, 1 or 0, because Proxy.isConnected reads an
                    // int and treats anything non-zero as true.
                    boolean isConnected = isConnected();
                    reply.writeNoException();
                    reply.writeInt(isConnected ? 1 : 0);
                    return true;
                case 17:
                    parcel.enforceInterface(DESCRIPTOR);
                    intArg = parcel.readInt();
                    // Builds a new list from what the caller sent, or null if the caller sent
                    // null. Whatever the implementation leaves in it is written back after the
                    // result.
                    List addresses = parcel.createStringArrayList();
                    i = getDeviceAddresses(intArg, addresses);
                    reply.writeNoException();
                    reply.writeInt(i);
                    // Written after the int result, so Proxy.getDeviceAddresses can read the
                    // result first and then refill the caller's list.
                    reply.writeStringList(addresses);
                    return true;
                case 18:
                    parcel.enforceInterface(DESCRIPTOR);
                    intArg = parcel.readInt();
                    // Typed lists are rebuilt element by element with DMSDPDevice.CREATOR. The
                    // service's changes to this list are what the caller's list receives.
                    List devices = parcel.createTypedArrayList(DMSDPDevice.CREATOR);
                    i = getConnectedDevices(intArg, devices);
                    reply.writeNoException();
                    reply.writeInt(i);
                    reply.writeTypedList(devices);
                    return true;
                case 19:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = disconnectDevice(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 20:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = configureDevice(parcel.readInt(), parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 21:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = setDeviceOption(parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 22:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The only parameter of getVirtualDevices is this list. After the call it is
                    // written back after the int result.
                    List virtualDevices = parcel.createTypedArrayList(DMSDPVirtualDevice.CREATOR);
                    i = getVirtualDevices(virtualDevices);
                    reply.writeNoException();
                    reply.writeInt(i);
                    reply.writeTypedList(virtualDevices);
                    return true;
                case 23:
                    parcel.enforceInterface(DESCRIPTOR);
                    // No result is written, only the no-exception header. That header is all
                    // Proxy.reportDataSample reads.
                    reportDataSample(parcel.readString(), parcel.readLong(), parcel.readLong(), parcel.readInt());
                    reply.writeNoException();
                    return true;
                case 24:
                    parcel.enforceInterface(DESCRIPTOR);
                    String sensorArg = parcel.readString();
                    i2 = parcel.readInt();
                    // sensorArg and i2 are read into locals first, so the list is consumed only
                    // after the string and int that precede it in the parcel.
                    List sensors = parcel.createTypedArrayList(VirtualSensor.CREATOR);
                    i = getSensorList(sensorArg, i2, sensors);
                    reply.writeNoException();
                    reply.writeInt(i);
                    reply.writeTypedList(sensors);
                    return true;
                case 25:
                    parcel.enforceInterface(DESCRIPTOR);
                    // One argument list reads the binder, then the marker and optional sensor,
                    // then the int. Left-to-right evaluation keeps that order equal to Proxy's
                    // write order.
                    i = registerSensorListener(ISensorDataListener.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt() != 0 ? (VirtualSensor) VirtualSensor.CREATOR.createFromParcel(parcel) : null, parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 26:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = unregisterSensorListener(ISensorDataListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 27:
                    parcel.enforceInterface(DESCRIPTOR);
                    String vibratorArg = parcel.readString();
                    // Read after the string, matching Proxy.getVibratorList, and written back
                    // after the int result.
                    List vibrators = parcel.createTypedArrayList(VirtualVibrator.CREATOR);
                    i = getVibratorList(vibratorArg, vibrators);
                    reply.writeNoException();
                    reply.writeInt(i);
                    reply.writeTypedList(vibrators);
                    return true;
                case 28:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = setDeviceLatency(parcel.readString(), parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 29:
                    parcel.enforceInterface(DESCRIPTOR);
                    // createLongArray consumes the length prefix and the longs, so the trailing
                    // int is read from the position right after the array.
                    i = sendSensorSamples(parcel.readString(), parcel.readInt(), parcel.createLongArray(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 30:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = queryCapability(parcel.readString(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 31:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The marker for NotificationData sits between the leading int and the
                    // trailing int. The conditional reads it in place.
                    i = sendNotification(parcel.readString(), parcel.readInt(), parcel.readInt() != 0 ? (NotificationData) NotificationData.CREATOR.createFromParcel(parcel) : null, parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 32:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = queryDeviceSupport(parcel.readString(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 33:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = startCameraStream(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readHashMap(getClass().getClassLoader()), com.hihonor.dmsdpsdk.ICameraDataCallback.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 34:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = dispatchCommand(parcel.readString(), parcel.readString(), parcel.readString());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 35:
                    parcel.enforceInterface(DESCRIPTOR);
                    String sdkVersion = getSdkVersion();
                    reply.writeNoException();
                    reply.writeString(sdkVersion);
                    return true;
                case 36:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The device may be null, and a presence int tells the client which case
                    // applies.
                    DMSDPDevice deviceByAddress = getDeviceByAddress(parcel.readString());
                    reply.writeNoException();
                    if (deviceByAddress != null) {
                        reply.writeInt(1);
                        // Flag 1 is the platform constant
                        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the device as a return
                        // value. Whether that changes what is written is up to
                        // DMSDPDevice.writeToParcel.
                        deviceByAddress.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 37:
                    parcel.enforceInterface(DESCRIPTOR);
                    // Reads the string, marker plus service, map and callback binder in
                    // Proxy.connectCameraService's order. The map uses the service class's loader.
                    i = connectCameraService(parcel.readString(), parcel.readInt() != 0 ? (DMSDPDeviceService) DMSDPDeviceService.CREATOR.createFromParcel(parcel) : null, parcel.readHashMap(getClass().getClassLoader()), com.hihonor.dmsdpsdk.ICameraDataCallback.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 38:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = getServiceState();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 39:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The callback is rebuilt from its binder with
                    // IBufferDataCallback.Stub.asInterface, so the service gets the local object
                    // when the callback is in its own process.
                    i = registerBufferCallback(parcel.readString(), parcel.readString(), com.hihonor.dmsdpsdk.IBufferDataCallback.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 40:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = startBufferStream(parcel.readString(), parcel.readString(), com.hihonor.dmsdpsdk.IBufferDataCallback.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 41:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = unregisterBufferCallback(com.hihonor.dmsdpsdk.IBufferDataCallback.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 42:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = abandonCarAudioFocus(parcel.readInt(), com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 43:
                    parcel.enforceInterface(DESCRIPTOR);
                    i = requestCarAudioFocus(parcel.readInt(), com.hihonor.dmsdpsdk.IDMSDPCarAudioFocusListener.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                default:
                    // Codes this class does not define go to Binder.onTransact. It handles the
                    // platform's built-in codes and returns false for the rest. A false result
                    // makes Proxy.transact return false, which is what triggers the
                    // default-implementation fallback.
                    return super.onTransact(i, parcel, reply, i2);
            }
        }
    }

    /**
     * Implementation with no behaviour: each int method returns 0, isConnected returns false,
     * getDeviceByAddress and getSdkVersion return null, and reportDataSample does nothing. A
     * caller falling back to it cannot tell its 0 from a 0 the service returned.
     */
    public static class Default implements IDMSDPAdapter
    {
        public IBinder asBinder()
        {
            // Has no binder of its own, so it cannot be sent across processes the way a Stub can.
            return null;
        }

        public int abandonCarAudioFocus(int i, IDMSDPCarAudioFocusListener iDMSDPCarAudioFocusListener)
        {
            return 0;
        }

        public int bindDevice(int i, DMSDPDevice dMSDPDevice, int i2)
        {
            return 0;
        }

        public int bindDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2)
        {
            return 0;
        }

        public int configureDevice(int i, int i2, int i3)
        {
            return 0;
        }

        public int connectCameraService(String str, DMSDPDeviceService dMSDPDeviceService, Map map, ICameraDataCallback iCameraDataCallback)
        {
            return 0;
        }

        public int connectDevice(int i, int i2, DMSDPDevice dMSDPDevice, Map map)
        {
            return 0;
        }

        public int connectDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2, Map map)
        {
            return 0;
        }

        public int dispatchCommand(String str, String str2, String str3)
        {
            return 0;
        }

        public int disconnectDevice(int i)
        {
            return 0;
        }

        public int disconnectDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2, Map map)
        {
            return 0;
        }

        /**
         * Leaves the caller's list untouched and reports 0, while a real service may refill the
         * list through the Proxy.
         */
        public int getConnectedDevices(int i, List<DMSDPDevice> list)
        {
            return 0;
        }

        public int getDeviceAddresses(int i, List<String> list)
        {
            return 0;
        }

        /**
         * Returns null, the same value the Proxy yields when the service's reply marker is 0.
         */
        public DMSDPDevice getDeviceByAddress(String str)
        {
            return null;
        }

        public String getSdkVersion()
        {
            return null;
        }

        public int getSensorList(String str, int i, List<VirtualSensor> list)
        {
            return 0;
        }

        public int getServiceState()
        {
            return 0;
        }

        public int getVibratorList(String str, List<VirtualVibrator> list)
        {
            return 0;
        }

        public int getVirtualDevices(List<DMSDPVirtualDevice> list)
        {
            return 0;
        }

        public boolean isConnected()
        {
            return false;
        }

        public int queryCapability(String str, int i)
        {
            return 0;
        }

        public int queryDeviceSupport(String str, int i)
        {
            return 0;
        }

        public int registerBufferCallback(String str, String str2, IBufferDataCallback iBufferDataCallback)
        {
            return 0;
        }

        public int registerListener(int i, IDMSDPListener iDMSDPListener)
        {
            return 0;
        }

        public int registerSensorListener(ISensorDataListener iSensorDataListener, VirtualSensor virtualSensor, int i)
        {
            return 0;
        }

        public int releaseDevice(int i, DMSDPDevice dMSDPDevice, int i2)
        {
            return 0;
        }

        public void reportDataSample(String str, long j, long j2, int i)
        {
        }

        public int requestCarAudioFocus(int i, IDMSDPCarAudioFocusListener iDMSDPCarAudioFocusListener)
        {
            return 0;
        }

        public int sendData(int i, DMSDPDevice dMSDPDevice, int i2, byte[] bArr)
        {
            return 0;
        }

        public int sendNotification(String str, int i, NotificationData notificationData, int i2)
        {
            return 0;
        }

        public int sendSensorSamples(String str, int i, long[] jArr, int i2)
        {
            return 0;
        }

        public int setDeviceLatency(String str, int i, long j)
        {
            return 0;
        }

        public int setDeviceMode(int i, int i2)
        {
            return 0;
        }

        public int setDeviceOption(String str, int i, String str2, int i2)
        {
            return 0;
        }

        public int setEnabled(int i, int i2)
        {
            return 0;
        }

        public int startBufferStream(String str, String str2, IBufferDataCallback iBufferDataCallback)
        {
            return 0;
        }

        public int startCameraStream(String str, String str2, String str3, Map map, ICameraDataCallback iCameraDataCallback)
        {
            return 0;
        }

        public int startDiscovery(int i, int i2, IDiscoverListener iDiscoverListener)
        {
            return 0;
        }

        public int startScan(int i, int i2, int i3, int i4, IDiscoverListener iDiscoverListener)
        {
            return 0;
        }

        public int subscribeDeviceData(int i, DMSDPDevice dMSDPDevice, int i2, IDataListener iDataListener)
        {
            return 0;
        }

        public int unbindDevice(int i, int i2, DMSDPDevice dMSDPDevice)
        {
            return 0;
        }

        public int unregisterBufferCallback(IBufferDataCallback iBufferDataCallback)
        {
            return 0;
        }

        public int unregisterListener(int i, IDMSDPListener iDMSDPListener)
        {
            return 0;
        }

        public int unregisterSensorListener(ISensorDataListener iSensorDataListener)
        {
            return 0;
        }
    }

    /**
     * Sent as transaction 42: an int, then the listener's binder or null.
     */
    int abandonCarAudioFocus(int i, IDMSDPCarAudioFocusListener iDMSDPCarAudioFocusListener) throws RemoteException;

    int bindDevice(int i, DMSDPDevice dMSDPDevice, int i2) throws RemoteException;

    int bindDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2) throws RemoteException;

    int configureDevice(int i, int i2, int i3) throws RemoteException;

    /**
     * Sent as transaction 37. The map goes through writeMap and readHashMap, and a null
     * deviceService travels as a single 0 marker.
     */
    int connectCameraService(String str, DMSDPDeviceService dMSDPDeviceService, Map map, ICameraDataCallback iCameraDataCallback) throws RemoteException;

    int connectDevice(int i, int i2, DMSDPDevice dMSDPDevice, Map map) throws RemoteException;

    int connectDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2, Map map) throws RemoteException;

    int dispatchCommand(String str, String str2, String str3) throws RemoteException;

    int disconnectDevice(int i) throws RemoteException;

    int disconnectDeviceService(int i, DMSDPDeviceService dMSDPDeviceService, int i2, Map map) throws RemoteException;

    /**
     * The list is both input and output. Through a Proxy its contents are replaced with the
     * service's returned devices after the call.
     */
    int getConnectedDevices(int i, List<DMSDPDevice> list) throws RemoteException;

    /**
     * Through a Proxy, the caller's list is refilled with the strings the service wrote back after
     * the int result.
     */
    int getDeviceAddresses(int i, List<String> list) throws RemoteException;

    /**
     * May return null. Across processes this is carried by a 0 presence int in the reply.
     */
    DMSDPDevice getDeviceByAddress(String str) throws RemoteException;

    String getSdkVersion() throws RemoteException;

    int getSensorList(String str, int i, List<VirtualSensor> list) throws RemoteException;

    int getServiceState() throws RemoteException;

    int getVibratorList(String str, List<VirtualVibrator> list) throws RemoteException;

    int getVirtualDevices(List<DMSDPVirtualDevice> list) throws RemoteException;

    /**
     * Across processes the answer travels as an int, where 0 means false and any other value means
     * true.
     */
    boolean isConnected() throws RemoteException;

    int queryCapability(String str, int i) throws RemoteException;

    int queryDeviceSupport(String str, int i) throws RemoteException;

    int registerBufferCallback(String str, String str2, IBufferDataCallback iBufferDataCallback) throws RemoteException;

    int registerListener(int i, IDMSDPListener iDMSDPListener) throws RemoteException;

    int registerSensorListener(ISensorDataListener iSensorDataListener, VirtualSensor virtualSensor, int i) throws RemoteException;

    int releaseDevice(int i, DMSDPDevice dMSDPDevice, int i2) throws RemoteException;

    /**
     * The only method with no return value. Over a Proxy it still waits for the reply header, and
     * any exception in it is rethrown.
     */
    void reportDataSample(String str, long j,long j2, int i) throws RemoteException;

    int requestCarAudioFocus(int i, IDMSDPCarAudioFocusListener iDMSDPCarAudioFocusListener) throws RemoteException;

    int sendData(int i, DMSDPDevice dMSDPDevice, int i2, byte[] bArr) throws RemoteException;

    int sendNotification(String str, int i, NotificationData notificationData, int i2) throws RemoteException;

    int sendSensorSamples(String str, int i, long[] jArr, int i2) throws RemoteException;

    int setDeviceLatency(String str, int i, long j) throws RemoteException;

    int setDeviceMode(int i, int i2) throws RemoteException;

    int setDeviceOption(String str, int i, String str2, int i2) throws RemoteException;

    int setEnabled(int i, int i2) throws RemoteException;

    int startBufferStream(String str, String str2, IBufferDataCallback iBufferDataCallback) throws RemoteException;

    int startCameraStream(String str, String str2, String str3, Map map, ICameraDataCallback iCameraDataCallback) throws RemoteException;

    int startDiscovery(int i, int i2, IDiscoverListener iDiscoverListener) throws RemoteException;

    int startScan(int i, int i2, int i3, int i4, IDiscoverListener iDiscoverListener) throws RemoteException;

    /**
     * Uses transaction 13. Its data listener is sent as a binder after the device and the second
     * int.
     */
    int subscribeDeviceData(int i, DMSDPDevice dMSDPDevice, int i2, IDataListener iDataListener) throws RemoteException;

    int unbindDevice(int i, int i2, DMSDPDevice dMSDPDevice) throws RemoteException;

    int unregisterBufferCallback(IBufferDataCallback iBufferDataCallback) throws RemoteException;

    int unregisterListener(int i, IDMSDPListener iDMSDPListener) throws RemoteException;

    /**
     * Sent as transaction 26 with only the listener's binder, or null when absent.
     */
    int unregisterSensorListener(ISensorDataListener iSensorDataListener) throws RemoteException;
}
