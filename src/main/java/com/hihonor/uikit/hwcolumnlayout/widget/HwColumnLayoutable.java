package com.hihonor.uikit.hwcolumnlayout.widget;

/**
 * HwColumnLayoutable is the basic UI element The column is applied to other components.
 */

public interface HwColumnLayoutable {
}
