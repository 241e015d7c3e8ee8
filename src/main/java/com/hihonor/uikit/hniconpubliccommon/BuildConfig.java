package com.hihonor.uikit.hniconpubliccommon;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
