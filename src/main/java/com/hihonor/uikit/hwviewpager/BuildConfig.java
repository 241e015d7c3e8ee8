package com.hihonor.uikit.hwviewpager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
