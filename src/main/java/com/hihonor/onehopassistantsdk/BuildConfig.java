package com.hihonor.onehopassistantsdk;

public final class BuildConfig {
}
