/*
 * Static holder for the full-screen flag, a free position, and the position captured when full
 * screen was entered. enterFullScreen stores its coordinates in a new ShareScreenScene, and
 * exitFullScreen clears the flag and returns that scene. setPosition changes posX and posY, which
 * the scene never reads.
 */
package com.hihonor.associateassistant.manager.state;

import com.hihonor.associateassistant.utils.AaLog;

public class FullScreenManager {
    private static final String tag = FullScreenManager.class.getSimpleName();
    private static boolean fullScreen = false;
    private static int posX;
    private static int posY;
    private static ShareScreenScene scene;

    private FullScreenManager() {
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static int getPosX() {
        return posX;
    }

    public static int getPosY() {
        return posY;
    }

    public static void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public static void enterFullScreen(int x, int y) {
        AaLog.info(tag, "toFullScreen:{},{}", x, y);
        fullScreen = true;
        scene = new ShareScreenScene(x, y);
    }

    /**
     * Returns the scene from the latest enterFullScreen without clearing it, so repeated exits
     * return the same scene, and an exit before any enter returns null.
     */
    public static ShareScreenScene exitFullScreen() {
        AaLog.info(tag, "exitFullScreen");
        fullScreen = false;
        return scene;
    }

    public static class ShareScreenScene {
        private int posX;
        private int posY;

        ShareScreenScene(int posX, int posY) {
            this.posX = posX;
            this.posY = posY;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }
    }
}
