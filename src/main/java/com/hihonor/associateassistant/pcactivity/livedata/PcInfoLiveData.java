/*
 * Wraps a width, height and sidebar triple in a MutableLiveData, so observers are notified
 * whenever a new PcInfo value is set or posted.
 */
package com.hihonor.associateassistant.pcactivity.livedata;

import androidx.lifecycle.MutableLiveData;

import com.hihonor.associateassistant.activity.livedata.AaDeviceInfo;
import com.hihonor.associateassistant.model.PcResolutionInfo;

public class PcInfoLiveData extends MutableLiveData<PcInfoLiveData.PcInfo> {
    public static class PcInfo implements AaDeviceInfo {
        private int width;
        private int height;
        private int sidebar;

        /**
         * A null info leaves all three fields at their default of 0, so callers get a zero-sized
         * PcInfo rather than an exception.
         */
        public PcInfo(PcResolutionInfo info) {
            if (info != null) {
                width = info.getWidth();
                height = info.getHeight();
                sidebar = info.getSidebar();
            }
        }

        public PcInfo(int width, int height, int sidebar) {
            this.width = width;
            this.height = height;
            this.sidebar = sidebar;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getSidebar() {
            return sidebar;
        }

        /**
         * Sidebar is the only field that can change after construction; width and height stay as
         * first set.
         */
        public void setSidebar(int sidebar) {
            this.sidebar = sidebar;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PcInfo{");
            sb.append("width=").append(width);
            sb.append(", height=").append(height);
            sb.append(", sidebar=").append(sidebar);
            sb.append("'}");
            return sb.toString();
        }
    }
}
