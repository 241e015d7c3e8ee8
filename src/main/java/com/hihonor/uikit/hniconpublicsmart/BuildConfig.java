package com.hihonor.uikit.hniconpublicsmart;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
