/*
 * Holds no members; the private constructor blocks instances from outside the class.
 */
package com.hihonor.onehopassistantsdk.msdp;

public class MsdpConstants {
    private MsdpConstants() {
    }
}
