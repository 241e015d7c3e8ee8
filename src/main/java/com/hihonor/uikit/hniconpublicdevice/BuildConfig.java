package com.hihonor.uikit.hniconpublicdevice;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
