package com.hihonor.associateassistant.functions;

/**
 * 点击事件
 *
 */
@FunctionalInterface
public interface ClickFunction {
    /**
     * 点击事件
     */
    void onClick();
}
