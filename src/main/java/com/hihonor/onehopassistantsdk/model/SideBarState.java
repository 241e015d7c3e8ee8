/*
 * Sidebar edge states as Identifiable integer ids: HIDE is 0, and LEFT, RIGHT, TOP, BOTTOM are 1
 * to 4.
 */
package com.hihonor.onehopassistantsdk.model;

public enum SideBarState implements Identifiable<Integer> {
    /**
     * 各边侧边栏出现状态
     */
    HIDE(0),
    LEFT(1),
    RIGHT(2),
    TOP(3),
    BOTTOM(4);

    private final int code;

    SideBarState(int code) {
        this.code = code;
    }

    public Integer getId() {
        return code;
    }
}
