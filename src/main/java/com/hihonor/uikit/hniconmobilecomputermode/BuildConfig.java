package com.hihonor.uikit.hniconmobilecomputermode;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
