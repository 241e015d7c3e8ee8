/*
 * Declares an empty final class whose private constructor blocks instantiation from elsewhere.
 */
package com.hihonor.onehopassistantsdk.onehop;

public final class OnehopConfig {
    private OnehopConfig() {
    }
}
