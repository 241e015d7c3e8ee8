/*
 * Holds nine fixed three-byte command codes. All share the prefix 0xA1 0x04, and the third byte
 * equals the number in the field name, so commandCode16 ends in 0x10 and commandCode10 ends in
 * 0x0A. The arrays are private and reachable only through the getters, each of which returns a
 * clone, so callers cannot change the stored codes.
 */
package com.hihonor.onehopassistantsdk.transfer.utils;

/**
 * Model Constant
 */
public class ModelConstant {

    /**
     * The prefix bytes are identical in every code here; only the final byte tells the codes
     * apart.
     */
    private static final byte[] commandCode16 = new byte[] {(byte) 0xA1, 0x04, 0x10};
    private static final byte[] commandCode3 = new byte[] {(byte) 0xA1, 0x04, 0x03};
    private static final byte[] commandCode10 = new byte[] {(byte) 0xA1, 0x04, 0x0A};
    private static final byte[] commandCode13 = new byte[] {(byte) 0xA1, 0x04, 0x0D};
    private static final byte[] commandCode1 = new byte[] {(byte) 0xA1, 0x04, 0x01};
    private static final byte[] commandCode5 = new byte[] {(byte) 0xA1, 0x04, 0x05};
    private static final byte[] commandCode11 = new byte[] {(byte) 0xA1, 0x04, 0x0B};
    private static final byte[] commandCode12 = new byte[] {(byte) 0xA1, 0x04, 0x0C};
    private static final byte[] commandCode14 = new byte[] {(byte) 0xA1, 0x04, 0x0E};

    private ModelConstant(){

    }

    public static final class BasicModeType {
    }

    /**
     * Returns a new copy on each call, so writing into the result leaves the stored code and later
     * results unchanged.
     */
    public static byte[] getCommandCode16() {
        return commandCode16.clone();
    }

    public static byte[] getCommandCode12() {
        return commandCode12.clone();
    }

    public static byte[] getCommandCode11() {
        return commandCode11.clone();
    }

    public static byte[] getCommandCode5() {
        return commandCode5.clone();
    }

    public static byte[] getCommandCode3() {
        return commandCode3.clone();
    }

    public static byte[] getCommandCode1() {
        return commandCode1.clone();
    }

    public static byte[] getCommandCode14() {
        return commandCode14.clone();
    }

    public static byte[] getCommandCode10() {
        return commandCode10.clone();
    }

    public static byte[] getCommandCode13() {
        return commandCode13.clone();
    }
}
