package com.hihonor.uikit.hnblurswitch;

/**
 * The Build Information.
 */
public final class BuildConfig {
}
