package com.hihonor.associateassistant;

public final class BuildConfig {
}
