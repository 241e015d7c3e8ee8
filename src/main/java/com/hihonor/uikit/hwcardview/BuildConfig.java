package com.hihonor.uikit.hwcardview;

public final class BuildConfig {
}
