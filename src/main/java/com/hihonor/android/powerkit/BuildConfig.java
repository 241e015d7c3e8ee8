package com.hihonor.android.powerkit;

/**
 * build config java
 *
 */
public final class BuildConfig {
}
