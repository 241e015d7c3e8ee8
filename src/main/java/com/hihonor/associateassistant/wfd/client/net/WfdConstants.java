/*
 * Declares a public class with no fields, constants or methods.
 */
package com.hihonor.associateassistant.wfd.client.net;

public class WfdConstants {
}
