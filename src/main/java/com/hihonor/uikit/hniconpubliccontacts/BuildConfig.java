package com.hihonor.uikit.hniconpubliccontacts;

/**
 * BuildConfig
 *
 * @hide
 */
public final class BuildConfig {
}
