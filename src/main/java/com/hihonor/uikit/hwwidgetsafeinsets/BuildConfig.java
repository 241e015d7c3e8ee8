package com.hihonor.uikit.hwwidgetsafeinsets;

public final class BuildConfig {
}
