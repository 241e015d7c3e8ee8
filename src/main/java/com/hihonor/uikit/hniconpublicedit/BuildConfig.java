package com.hihonor.uikit.hniconpublicedit;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
