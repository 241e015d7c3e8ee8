package com.hihonor.onehopassistantsdk.transfer;

/**
 * Business id exception class.
 */
public class InvalidBusinessId extends Exception {

}
