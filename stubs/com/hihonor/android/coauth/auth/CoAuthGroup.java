/*
 * Stand-in for the device framework's co-authentication pair group: a name and the peer device it
 * pairs with. Only CoAuth makes one.
 */
package com.hihonor.android.coauth.auth;

public final class CoAuthGroup {
    final String name;

    final CoAuthDevice device;

    CoAuthGroup(String name, CoAuthDevice device) {
        this.name = name;
        this.device = device;
    }
}
