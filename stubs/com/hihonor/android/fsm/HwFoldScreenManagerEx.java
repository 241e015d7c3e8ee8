/*
 * Stand-in for the device framework's fold display manager. A device folds when its fold screen
 * type says so; this one does not, so its display stays in the full mode (1). Registered
 * listeners are kept.
 */
package com.hihonor.android.fsm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HwFoldScreenManagerEx {
    private static final int DISPLAY_MODE_FULL = 1;

    private static final List<FoldDisplayModeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private HwFoldScreenManagerEx() {
    }

    public static boolean isFoldable() {
        return FoldScreenManagerEx.getFoldScreenType() != -1;
    }

    public static int getDisplayMode() {
        return DISPLAY_MODE_FULL;
    }

    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        LISTENERS.remove(listener);
    }

    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }
}
