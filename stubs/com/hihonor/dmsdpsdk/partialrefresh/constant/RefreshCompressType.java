/*
 * Stand-in for the DMSDP SDK's partial-refresh compression types (outside code).
 */
package com.hihonor.dmsdpsdk.partialrefresh.constant;

public enum RefreshCompressType {
    JPEG(0);

    private final int value;

    RefreshCompressType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
