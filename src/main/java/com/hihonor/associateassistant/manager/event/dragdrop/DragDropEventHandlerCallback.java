/*
 * Lets the drop listener ask whether a drop at x, y should be handled.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

/**
 * DragDropEventHandlerCallback
 *
 */
public interface DragDropEventHandlerCallback {
    boolean isDropOutside(int x, int y);
}
