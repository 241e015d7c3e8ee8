/*
 * Start reasons as Identifiable integer ids: DEFAULT is -1, below NORMAL (0), RECONNECT (1) and
 * INIT (2).
 */
package com.hihonor.onehopassistantsdk.model;

public enum StartReason implements Identifiable<Integer>{
    /**
     * 启动原因，值为StartReason
     */
    DEFAULT(-1),
    NORMAL(0),
    RECONNECT(1),
    INIT(2);

    private final int code;

    StartReason(int code) {
        this.code = code;
    }

    public Integer getId() {
        return this.code;
    }
}
