/*
 * Checked exception that TlvUtils.parse throws for malformed TLV data, which loadBuffer catches.
 */
package com.hihonor.onehopassistantsdk.transfer.parcel;

public class ParcelException extends Exception {
    public ParcelException(String message) {
        super(message);
    }
}
