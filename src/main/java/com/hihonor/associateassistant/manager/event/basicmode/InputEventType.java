/*
 * Four input event kinds, each tied to a fixed id from 0 to 3 that getId returns boxed.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

public enum InputEventType implements Identifiable<Integer> {
    KEYBOARDCLICK(0),
    WHEEL(1),
    MOUSECLICK(2),
    MOUSEMOVE(3);

    private int value;
    InputEventType(int value) {
        this.value = value;
    }

    public Integer getId() {
        return value;
    }
}
