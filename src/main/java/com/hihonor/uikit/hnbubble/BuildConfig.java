package com.hihonor.uikit.hnbubble;

public final class BuildConfig {

}
