/*
 * Stand-in for the DMSDP SDK's virtual display manager (outside code): it hands the partial
 * refresh view to the in-tree frame processor.
 */
package com.hihonor.dmsdpsdk.dvagent;

import com.hihonor.dmsdpsdk.partialrefresh.processor.RefreshFrameProcessor;
import com.hihonor.dmsdpsdk.partialrefresh.processor.RefreshProcessor;

public class VirtualDisplayManager extends VirtualManager {
    public void setRefreshProcessor(RefreshProcessor processor) {
        RefreshFrameProcessor.getInstance().setRefreshProcessor(processor);
    }
}
