/*
 * LiveData whose value type, PhoneInfo, is a snapshot of a phone's screen metrics copied from a
 * DeviceInfo at construction. Each field is copied once in the constructor. Afterwards only width,
 * height, orientation and navigation bar state can be changed through setters, so those can be
 * updated on the same object while the other fields stay as captured until a new PhoneInfo is
 * built.
 */
package com.hihonor.associateassistant.activity.livedata;

import androidx.lifecycle.MutableLiveData;

import com.hihonor.associateassistant.model.DeviceInfo;

/**
 * 手机硬件基本信息
 *
 */
public class PhoneInfoLiveData extends MutableLiveData<PhoneInfoLiveData.PhoneInfo> {
    /**
     * 手机硬件基本信息
     */
    public static class PhoneInfo implements AaDeviceInfo {
        /**
         * Every field keeps its default (0 for the ints, null for deviceName) when the constructor
         * receives a null DeviceInfo.
         */
        private int width;
        private int height;
        private int orientation;
        private int navigationBarState;
        private int navigationBarHeight;
        private String deviceName;
        private int density;
        private int fullScreenWidth;
        private int fullScreenHeight;
        private int mainScreenWidth;
        private int mainScreenHeight;
        private int subScreenWidth;
        private int subScreenHeight;
        /**
         * foldableState has no getter; only toString reads it.
         */
        private int foldableState;
        private int foldScreenType;
        private int densityDpi;

        /**
         * Constructor
         *
         * @param deviceInfo 手机硬件基本信息
         */
        public PhoneInfo(DeviceInfo deviceInfo) {
            // A null deviceInfo is accepted and yields a snapshot of default values rather than an
            // exception.
            if (deviceInfo != null) {
                this.width = deviceInfo.getIntWidth();
                this.height = deviceInfo.getIntHeight();
                this.orientation = deviceInfo.getOrientation();
                this.deviceName = deviceInfo.getDeviceName();
                this.navigationBarState = deviceInfo.getNavigationBarState();
                // navigationBarHeight is filled from getScreenHeightDpSize, and that value is what
                // getNavigationBarHeight returns.
                this.navigationBarHeight = deviceInfo.getScreenHeightDpSize();
                this.density = deviceInfo.getDensity();
                this.foldableState = deviceInfo.getFoldableState();
                this.foldScreenType = deviceInfo.getFoldScreenType();
                // densityDpi is filled from getFoldDisplayMode, and that value is what
                // getDensityDpi returns.
                this.densityDpi = deviceInfo.getFoldDisplayMode();
                this.fullScreenWidth = deviceInfo.getFullScreenWidth();
                this.fullScreenHeight = deviceInfo.getFullScreenHeight();
                this.mainScreenWidth = deviceInfo.getMainScreenWidth();
                this.mainScreenHeight = deviceInfo.getMainScreenHeight();
                this.subScreenWidth = deviceInfo.getSubScreenWidth();
                this.subScreenHeight = deviceInfo.getSubScreenHeight();
            }
        }

        public int getDensity() {
            return density;
        }

        public int getDensityDpi() {
            return densityDpi;
        }

        public int getFoldScreenType() {
            return foldScreenType;
        }

        public int getFullScreenHeight() {
            return fullScreenHeight;
        }

        public int getFullScreenWidth() {
            return fullScreenWidth;
        }

        public int getHeight() {
            return height;
        }

        public int getMainScreenHeight() {
            return mainScreenHeight;
        }

        public int getMainScreenWidth() {
            return mainScreenWidth;
        }

        public int getNavigationBarState() {
            return navigationBarState;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getSubScreenHeight() {
            return subScreenHeight;
        }

        public int getSubScreenWidth() {
            return subScreenWidth;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Only these four setters exist, so width, height, orientation and navigation bar state
         * are the only fields that can change after construction.
         */
        public void setHeight(int height) {
            this.height = height;
        }

        public void setNavigationBarState(int navigationBarState) {
            this.navigationBarState = navigationBarState;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            // densityDpi and navigationBarHeight are left out of the string, and deviceName
            // follows an opening quote that is only closed at the end, just before the closing
            // brace.
            return "PhoneInfo{"
                    + "width="
                    + width
                    + ", height="
                    + height
                    + ", orientation="
                    + orientation
                    + ", navigationBarState="
                    + navigationBarState
                    + ", deviceName='"
                    + deviceName
                    + ", density = "
                    + density
                    + ", fullScreenWidth="
                    + fullScreenWidth
                    + ", fullScreenHeight="
                    + fullScreenHeight
                    + ", mainScreenWidth="
                    + mainScreenWidth
                    + ", mainScreenHeight="
                    + mainScreenHeight
                    + ", subScreenWidth="
                    + subScreenWidth
                    + ", subScreenHeight="
                    + subScreenHeight
                    + ", foldableState="
                    + foldableState
                    + ", foldScreenType="
                    + foldScreenType
                    + "'"
                    + "}";
        }
    }
}
