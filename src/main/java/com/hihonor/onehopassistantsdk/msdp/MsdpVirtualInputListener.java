/*
 * Receives each VirtualInputEvent that the PC-pad basic mode adapter decodes from device data.
 */
package com.hihonor.onehopassistantsdk.msdp;

import com.hihonor.onehopassistantsdk.model.VirtualInputEvent;

public interface MsdpVirtualInputListener {
    void onVirtualInputEvent(VirtualInputEvent event);
}
