package com.hihonor.uikit.phone.hnfloatingcapsule;

/**
 * BuildConfig，tool类。
 */
public final class BuildConfig {
}
