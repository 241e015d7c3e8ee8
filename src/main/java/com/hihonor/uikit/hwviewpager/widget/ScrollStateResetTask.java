/*
 * Puts the pager back to idle scroll state 0, then repopulates its pages.
 */
package com.hihonor.uikit.hwviewpager.widget;

class ScrollStateResetTask implements Runnable {
    HwViewPager viewPager;

    @Override
    public void run() {
        viewPager.setScrollState(0);
        viewPager.populate();
    }
}
