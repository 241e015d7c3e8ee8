package com.hihonor.uikit.hnfloatingwindow;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
