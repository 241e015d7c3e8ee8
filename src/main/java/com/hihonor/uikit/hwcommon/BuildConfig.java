package com.hihonor.uikit.hwcommon;

/**
 * BuildConfig
 */
public final class BuildConfig {
}
