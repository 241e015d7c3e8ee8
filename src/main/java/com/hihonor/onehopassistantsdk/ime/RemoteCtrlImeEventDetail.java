package com.hihonor.onehopassistantsdk.ime;

/**
 * Remote Event Details
 *
 */
public abstract class RemoteCtrlImeEventDetail {
    /**
     * Parse remote device input cases
     *
     * @param data byte array
     * @return parse
     */
    public abstract RemoteCtrlImeEventDetail parse(byte[] data);
}
