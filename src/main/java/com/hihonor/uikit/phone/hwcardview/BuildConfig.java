package com.hihonor.uikit.phone.hwcardview;

public final class BuildConfig {
}
