/*
 * Stand-in for the DMSDP SDK's observer event kinds (outside code).
 */
package com.hihonor.dmsdpsdk.common;

public enum ObserverEventType {
    VIRTUALDEVICE
}
