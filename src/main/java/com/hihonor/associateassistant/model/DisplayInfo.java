/*
 * Holds two values fixed at construction. Both fields are final and there are no setters, so an
 * instance never changes.
 */
package com.hihonor.associateassistant.model;

/**
 * Width and height of the pad's display in pixels.
 */
public class DisplayInfo {
    private final int width;

    private final int height;

    public DisplayInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
