package com.hihonor.onehopassistantsdk.constants;

/**
 * PCPad Accompany constant.
 */
public class PcPadAccompanyConstant {
}
