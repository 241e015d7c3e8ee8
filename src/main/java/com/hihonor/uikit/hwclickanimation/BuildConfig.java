package com.hihonor.uikit.hwclickanimation;

/**
 * Auto-generated file. Stores project configuration properties. Do not modify it.
 */

public final class BuildConfig {
}
