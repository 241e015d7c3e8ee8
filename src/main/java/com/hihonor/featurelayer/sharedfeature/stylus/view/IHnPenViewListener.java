/*
 * Pure callback interface with no default methods, so an implementer must handle all six,
 * including both onRefreshWindow overloads.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.view;

import android.graphics.RectF;

/**
 * Listener of the stylus view: engine ready, note loaded, operation finished, area to redraw and
 * undo step changed.
 */
public interface IHnPenViewListener {
    void onEngineInit();

    void onLoaded();

    void onOperationDone(int state);

    void onRefreshWindow();

    void onRefreshWindow(RectF invalidateRect);

    void onStepChanged(int direction);
}
