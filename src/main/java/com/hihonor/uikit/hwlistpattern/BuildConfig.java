package com.hihonor.uikit.hwlistpattern;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
