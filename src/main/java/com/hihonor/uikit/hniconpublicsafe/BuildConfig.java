package com.hihonor.uikit.hniconpublicsafe;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
