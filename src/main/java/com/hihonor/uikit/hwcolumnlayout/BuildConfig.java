package com.hihonor.uikit.hwcolumnlayout;

/**
 * Auto-generated file. Stores project configuration properties. Do not modify it.
 */

public final class BuildConfig {
}
