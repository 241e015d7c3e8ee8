package com.hihonor.uikit.hwunifiedinteract;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
