package com.hihonor.hnanimscene;

public final class BuildConfig {}
