package com.hihonor.featurelayer.sharedfeature.stylus.sdk;

/**
 * R
 */
public final class R {
    /**
     * 工具构造函数
     */
    private R() {
    }
}
