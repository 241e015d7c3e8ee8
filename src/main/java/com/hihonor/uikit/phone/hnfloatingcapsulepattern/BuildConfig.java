package com.hihonor.uikit.phone.hnfloatingcapsulepattern;

public final class BuildConfig {
}
