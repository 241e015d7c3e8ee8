package com.hihonor.uikit.hniconhonorconnected;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
