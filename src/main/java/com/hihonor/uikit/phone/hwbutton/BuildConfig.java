package com.hihonor.uikit.phone.hwbutton;

public final class BuildConfig {
}
