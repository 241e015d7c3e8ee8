/*
 * Process-wide holder for async transfer settings: an enabled flag plus the peer's orientation and
 * screen height and width. The launch handler writes these values and other code reads them
 * through getters. The single instance is created on the first getInstance call through a lazy
 * holder class.
 */
package com.hihonor.associateassistant;

import com.hihonor.associateassistant.utils.AaLog;

public class TransferCenterAsyncManager {
    private boolean asyncEnabled;

    private int orientation;

    private int peerScreenHeight;

    private int peerScreenWidth;

    /**
     * Starts with async disabled, orientation 1, and height and width 0.
     */
    private TransferCenterAsyncManager() {
        asyncEnabled = false;
        orientation = 1;
    }

    public static TransferCenterAsyncManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPeerScreenHeight() {
        return peerScreenHeight;
    }

    public int getPeerScreenWidth() {
        return peerScreenWidth;
    }

    public boolean isAsyncEnabled() {
        return asyncEnabled;
    }

    public void setAsyncEnabled(boolean asyncEnabled) {
        this.asyncEnabled = asyncEnabled;
    }

    public void setOrientation(int value) {
        orientation = value;
    }

    public void setPeerScreenHeight(int peerScreenHeight) {
        AaLog.info("TransferCenterAsyncManager", "peerScreenHeight = " + peerScreenHeight);
        this.peerScreenHeight = peerScreenHeight;
    }

    public void setPeerScreenWidth(int peerScreenWidth) {
        AaLog.info("TransferCenterAsyncManager", "peerScreenWidth = " + peerScreenWidth);
        this.peerScreenWidth = peerScreenWidth;
    }

    /**
     * The holder class is initialised only when getInstance first reads INSTANCE, and the JVM runs
     * that initialisation once.
     */
    private static final class LazyHolder {
        static final TransferCenterAsyncManager INSTANCE = new TransferCenterAsyncManager();
    }
}
