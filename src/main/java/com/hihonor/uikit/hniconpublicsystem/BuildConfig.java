package com.hihonor.uikit.hniconpublicsystem;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
