package com.hihonor.android.powerkit;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.android.powerkit.adapter.PowerKitApi;

/**
 * Honor PowerKit begin.
 *
 */
public class HiHonorPowerKit {
    /**
     * Get or create
     *
     */
    private static volatile HiHonorPowerKit instance = null;
    private Context context;
    private PowerKitApi api = null;

    /**
     * Get the Honor PowerKit instance, that presents the access to the HiHonor Power Service.
     *
     * @param context The client context.
     * @param connection The connection call back for connection state used to check service availability.
     * @return The HiHonor PowerKit object.
     */
    public static HiHonorPowerKit getInstance(Context context, PowerKitConnection connection) {
        // Double-checked locking: the unsynchronized read avoids taking the lock on every call,
        // and the second check inside the lock stops two racing threads from each building an
        // instance. It relies on the field being volatile.
        if (instance == null) {
            synchronized (HiHonorPowerKit.class) {
                if (instance == null) {
                    instance = new HiHonorPowerKit(context, connection);
                }
            }
        }
        // Only the first call's context and connection are used. Later calls return the same
        // object and ignore their arguments.
        return instance;
    }

    /**
     * HiHonor PowerKit constructor.
     *
     * @param context The client context.
     * @param connection The connection call back for connection state used to check service availability.
     */
    private HiHonorPowerKit(Context context, PowerKitConnection connection) {
        super();
        this.context = context;
        // One PowerKitApi is created per instance, and so once for the whole process, bound to the
        // first caller's context and connection.
        this.api = new PowerKitApi(context, connection);
    }

    /**
     * addAppEvent.
     * @param pkgName The application package name
     * @param pid The process ID
     * @param timeStamp The time stamp of the event
     * @param eventName The event name
     * @return boolean
     */
    public boolean addAppEvent(String pkgName, int pid, long timeStamp, String eventName) throws RemoteException {
        return api.updateAppEvent(context, true, pkgName, pid, timeStamp, eventName);
    }

    /**
     * removeAppEvent.
     * @param pkgName The application package name
     * @param pid The process ID
     * @return boolean
     */
    public boolean removeAppEvent(String pkgName, int pid) throws RemoteException {
        // Removal passes -1 as the time stamp and null as the event name, because neither applies
        // when dropping an event.
        return api.updateAppEvent(context, false, pkgName, pid, -1, null);
    }
}
