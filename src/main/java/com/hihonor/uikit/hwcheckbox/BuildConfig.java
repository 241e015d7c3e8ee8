package com.hihonor.uikit.hwcheckbox;

/**
 * Auto-generated file. Stores project configuration properties. Do not modify it.
 */

public final class BuildConfig {
}
