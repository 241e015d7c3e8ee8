/*
 * Stand-in for the DMSDP SDK's adapter client (outside code). It reaches the in-process DMSDP
 * service stand-in through DvKit's DvManager: data listeners are registered there, and key
 * events go out as data type 5.
 */
package com.hihonor.dmsdpsdk;

import android.view.KeyEvent;

import com.hihonor.dmsdpsdk.dvagent.DvKit;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.dmsdpsdk.dvagent.VirtualManager;
import com.hihonor.dmsdpsdk.util.Util;

public class DMSDPAdapter {
    private static DvManager dvManager() {
        VirtualManager manager = DvKit.j().k("DvManager");
        return manager instanceof DvManager ? (DvManager) manager : null;
    }

    /** Sends a key event to the connected device; 0 on success, -1 while DvKit is not connected. */
    public static int sendKeyEvent(KeyEvent keyEvent) {
        DvManager manager = dvManager();
        if (manager == null || keyEvent == null) {
            return -1;
        }
        manager.sendData(null, 5, Util.c(keyEvent));
        return 0;
    }

    /** Registers the listener for a data type; 0 on success, -1 while DvKit is not connected. */
    public int registerDataListener(int deviceId, DMSDPDevice device, int dataType, DataListener listener) {
        DvManager manager = dvManager();
        if (manager == null) {
            return -1;
        }
        manager.v(device, dataType, listener);
        return 0;
    }

    /** Unregisters the listener of a data type; 0 on success, -1 while DvKit is not connected. */
    public int unRegisterDataListener(int deviceId, DMSDPDevice device, int dataType) {
        DvManager manager = dvManager();
        if (manager == null) {
            return -1;
        }
        manager.x(device, dataType);
        return 0;
    }
}
