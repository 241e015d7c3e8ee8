/*
 * Stand-in for the Honor framework's PC-mode manager (outside code): the sink cast, keyboard,
 * basic and virtual-input mode flags of this device, its free-form window bar height, and the
 * system UI controller registration.
 */
package com.hihonor.android.pc;

import android.content.res.Resources;
import android.os.Messenger;
import android.os.RemoteException;

public final class HwPCManagerEx {
    private static volatile boolean inSinkWindowsCastMode;
    private static volatile boolean sinkHasKeyboard = true;
    private static volatile boolean inBasicMode;
    private static volatile boolean inVirtualInputMode;
    private static volatile Messenger systemUiController;

    private HwPCManagerEx() {
    }

    public static boolean isInSinkWindowsCastMode() {
        return inSinkWindowsCastMode;
    }

    public static void setIsInSinkWindowsCastMode(boolean value) {
        inSinkWindowsCastMode = value;
    }

    public static void setIsSinkHasKeyboard(boolean value) {
        sinkHasKeyboard = value;
    }

    public static boolean isInBasicMode() {
        return inBasicMode;
    }

    public static void setIsInBasicMode(boolean value) {
        inBasicMode = value;
    }

    public static boolean isInVirtualInputMode() {
        return inVirtualInputMode;
    }

    /** The free-form window bar's height in pixels: the system's status bar thickness. */
    public static int getFreeFormBarHeight() {
        Resources system = Resources.getSystem();
        return system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"));
    }

    public static void registHwSystemUIController(Messenger messenger) throws RemoteException {
        systemUiController = messenger;
    }

    /** The messenger system UI events go to, for the program's runner. */
    public static Messenger getSystemUiController() {
        return systemUiController;
    }
}
