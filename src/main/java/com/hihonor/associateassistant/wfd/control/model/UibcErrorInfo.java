package com.hihonor.associateassistant.wfd.control.model;

/**
 * Error types of the UIBC (reverse control) channel reported to DFT, looked up by the name of the
 * failure. Unknown names give NONE, whose code 0 callers skip.
 */
public enum UibcErrorInfo {
    NONE("", 0),
    SOCKET_TIMEOUT("socketTimeoutException", 1),
    CONNECT("connectException", 2),
    UNKNOWN_HOST("unknownHostException", 3),
    PORT_UNREACHABLE("portUnreachableException", 4),
    IO("iOException", 5),
    SECURITY("securityException", 6),
    REMOTE("remoteException", 7);

    private final String name;
    private final int code;

    UibcErrorInfo(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Error type of a failure name.
     *
     * @param name failure name, e.g. "iOException"
     * @return the matching error type, NONE if there is none
     */
    public static UibcErrorInfo fromName(String name) {
        for (UibcErrorInfo info : values()) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return NONE;
    }

    /**
     * Code reported to DFT.
     *
     * @return the code, 0 for NONE
     */
    public int getCode() {
        return code;
    }
}
