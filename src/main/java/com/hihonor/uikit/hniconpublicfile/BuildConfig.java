package com.hihonor.uikit.hniconpublicfile;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
