package com.hihonor.uikit.hwbutton;

public final class BuildConfig {
}
