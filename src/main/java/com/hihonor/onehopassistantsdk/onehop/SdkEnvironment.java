/*
 * Holds process-wide session state in one lazily created instance: the active assist mode, the
 * peer name, the business value, and flags and values that other classes write through setters and
 * read back. The only logic is in checkModeChange, which decides whether moving to a target mode
 * counts as a real change, and isPcPadMode, which classifies the current mode by id. globalFlag is
 * static and is kept apart from the instance fields.
 */
package com.hihonor.onehopassistantsdk.onehop;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.model.AssistMode;

public final class SdkEnvironment {

    /**
     * Static, so it is read and written without going through getInstance.
     */
    private static boolean globalFlag;

    private static final String logTag = SdkEnvironment.class.getSimpleName();

    private int businessValue;

    /**
     * Null until a setter stores a mode; checkModeChange and isPcPadMode both treat null as no
     * mode.
     */
    private AssistMode currentMode;

    private boolean extraFlag = false;

    private String peerName;

    private int primaryValue;

    private boolean partialRefreshSupported = false;

    private String connectionInfo;

    /**
     * Overwritten by every checkModeChange call as well as by its setter.
     */
    private boolean modeChanged = false;

    private boolean otherFlag = false;

    private int secondaryValue;

    private boolean serviceReady = false;

    private boolean dvKitShared = false;

    private boolean multiDeviceMode = false;

    private boolean switchingDevice = false;

    private SdkEnvironment() {
    }

    /**
     * Returns the one shared instance, created on first call through the holder class.
     */
    public static SdkEnvironment getInstance() {
        return SdkEnvironment.LazyHolder.instance;
    }

    public static boolean isGlobalFlag() {
        return globalFlag;
    }

    public static void setGlobalFlag(boolean flag) {
        globalFlag = flag;
    }

    public AssistMode getCurrentMode() {
        return currentMode;
    }

    public String getPeerName() {
        return peerName;
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    public int getPrimaryValue() {
        return primaryValue;
    }

    public int getSecondaryValue() {
        return secondaryValue;
    }

    public int getBusinessValue() {
        return businessValue;
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * True only for a set mode whose id is below PHONE_PAD_MIRROR's id; a null mode gives false.
     */
    public boolean isPcPadMode() {
        return (currentMode != null) && (currentMode.getId() < AssistMode.PHONE_PAD_MIRROR.getId());
    }

    /**
     * Decides whether switching to modeTo needs a real mode change, then stores that answer in
     * modeChanged and returns it. The flag is reset first, so every early exit returns false and
     * leaves false behind. Example: current PC_PAD_MIRROR with target PC_PAD_EXTEND gives false,
     * the same as an identical target, while current PC_PAD_EXTEND with target PHONE_PAD_MIRROR
     * gives true.
     */
    public boolean checkModeChange(AssistMode modeTo) {
        modeChanged = false;

        if (modeTo == null) {
            OhLog.logWarning(logTag, "modeTo is null.");
            return modeChanged;
        }

        if (currentMode == null) {
            OhLog.logWarning(logTag, "currentMode is null.");
            return modeChanged;
        }

        if (currentMode.equals(modeTo)) {
            OhLog.logInfo(logTag, "model is not changed. modelFrom == modeTo(" + modeTo.toString()
                + ")");
            return modeChanged;
        }

        // A swap between extend and mirror, in either direction, is not counted as a change.
        if ((AssistMode.PC_PAD_EXTEND.equals(currentMode) && AssistMode.PC_PAD_MIRROR
            .equals(modeTo)) || (AssistMode.PC_PAD_MIRROR.equals(currentMode) && AssistMode.PC_PAD_EXTEND.equals(modeTo))) {
            OhLog.logInfo(logTag,
                "model is not changed. modelFrom(" + currentMode.toString() + "), modeTo("
                    + modeTo.toString() + ")");
            return modeChanged;
        }

        modeChanged = true;
        return modeChanged;
    }

    public boolean isOtherFlag() {
        return otherFlag;
    }

    /**
     * Logs the value at info level on every read.
     */
    public boolean isPartialRefreshSupported() {
        OhLog.logInfo(logTag, "isSupportPartialRefresh:" + partialRefreshSupported);
        return partialRefreshSupported;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public void setCurrentMode(AssistMode currentMode) {
        this.currentMode = currentMode;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setModeChanged(boolean modeChanged) {
        this.modeChanged = modeChanged;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public void setPrimaryValue(int primaryValue) {
        this.primaryValue = primaryValue;
    }

    public void setSecondaryValue(int secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public void setBusinessValue(int businessValue) {
        this.businessValue = businessValue;
    }

    public void setOtherFlag(boolean otherFlag) {
        this.otherFlag = otherFlag;
    }

    public void setPartialRefreshSupported(boolean partialRefreshSupported) {
        this.partialRefreshSupported = partialRefreshSupported;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setServiceReady(boolean serviceReady) {
        this.serviceReady = serviceReady;
    }

    public boolean isDvKitShared() {
        return dvKitShared;
    }

    public void setDvKitShared(boolean dvKitShared) {
        this.dvKitShared = dvKitShared;
    }

    public boolean isMultiDeviceMode() {
        return multiDeviceMode;
    }

    public boolean isSwitchingDevice() {
        return switchingDevice;
    }

    /**
     * The JVM initializes this class only on first access to instance, which makes creation lazy
     * and done once.
     */
    private static class LazyHolder {

        private static final SdkEnvironment instance = new SdkEnvironment();
    }
}
