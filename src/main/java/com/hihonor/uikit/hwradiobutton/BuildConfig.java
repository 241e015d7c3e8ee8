package com.hihonor.uikit.hwradiobutton;

public final class BuildConfig {
}
