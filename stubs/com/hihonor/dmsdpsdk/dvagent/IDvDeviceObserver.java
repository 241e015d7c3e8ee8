/*
 * Stand-in for the DMSDP SDK's virtual device observer (outside code).
 */
package com.hihonor.dmsdpsdk.dvagent;

import com.hihonor.dmsdpsdk.common.DvService;

import java.util.Map;

public interface IDvDeviceObserver {
    /** A service changed state. */
    void a(DvService service, int action, Map<String, Object> extra);

    /** A device changed state. */
    void b(String deviceId, int state);

    /** A device sent an event with data. */
    void c(String deviceId, int event, byte[] data);
}
