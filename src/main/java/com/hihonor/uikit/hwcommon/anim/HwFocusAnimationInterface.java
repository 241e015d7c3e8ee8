package com.hihonor.uikit.hwcommon.anim;

/**
 * HwFocusAnimationInterface
 */
public interface HwFocusAnimationInterface {
}
