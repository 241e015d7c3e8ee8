package com.hihonor.uikit.hniconcoordination;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
