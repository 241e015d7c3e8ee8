/*
 * Stand-in for the DMSDP SDK's partial-refresh processor states (outside code).
 */
package com.hihonor.dmsdpsdk.partialrefresh.constant;

public enum RefreshStatus {
    STATUS_START,
    STATUS_STOP
}
