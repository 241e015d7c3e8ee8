/*
 * Start outcomes exposed as Identifiable integer ids: START_NORMAL is 0, and the two other
 * outcomes use codes 1 and 2.
 */
package com.hihonor.onehopassistantsdk.model;

public enum StartErrorCode implements Identifiable<Integer> {
    /**
     * 启动错误码，值为StartErrorCode
     */
    START_NORMAL(0),
    USER_REFUSED_RECONNECT(1),
    FOLDSCREEN_IN_FOLD_STATE(2);

    private final int code;

    StartErrorCode(int code) {
        this.code = code;
    }

    public Integer getId() {
        return code;
    }
}
