package com.hihonor.uikit.hniconpublicmedia;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
