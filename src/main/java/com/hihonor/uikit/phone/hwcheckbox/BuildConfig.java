package com.hihonor.uikit.phone.hwcheckbox;

public final class BuildConfig {
}
