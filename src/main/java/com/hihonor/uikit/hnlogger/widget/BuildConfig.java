package com.hihonor.uikit.hnlogger.widget;

public final class BuildConfig {
}
