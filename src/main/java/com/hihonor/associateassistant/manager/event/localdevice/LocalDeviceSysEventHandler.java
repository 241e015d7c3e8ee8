/*
 * Event handler with no command table of its own, which exists to tie LocalDeviceSys to the
 * handler lifecycle: initialize calls init and release calls deinit. Device changes come back as
 * AaEvents on the same event bus through a PhonePadSysListener.
 */
package com.hihonor.associateassistant.manager.event.localdevice;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * Handler for localDevice event.
 **/
public class LocalDeviceSysEventHandler extends EventHandler implements EventHandlerInterface {
    private static final String TAG = "LocalDeviceSysEventHandler";

    private LocalDeviceSys localDeviceSys;

    /**
     * Constructor.
     * @param eventBusUtil EventBusUtil.
     **/
    public LocalDeviceSysEventHandler(EventBusManager.EventBusUtil eventBusUtil) {
        super(eventBusUtil, null, null);
        // The listener shares this handler's eventBusUtil, so device callbacks are posted back
        // onto the bus that created the handler.
        PhonePadSysListener listener = new PhonePadSysListener(eventBusUtil);
        localDeviceSys = new LocalDeviceSys(listener);
    }

    @Override
    public void initialize() {
        // Because the constructor always assigns localDeviceSys, the error branch is reached only
        // if the field is later cleared.
        if (localDeviceSys != null) {
            localDeviceSys.init();
        } else {
            AaLog.error(TAG, "Failed to init handler.");
        }
    }

    @Override
    public void release() {
        if (localDeviceSys != null) {
            localDeviceSys.deinit();
        } else {
            AaLog.error(TAG, "Failed to deinit handler.");
        }
    }
}
