/*
 * Screen sharing resolution reply carrying width, height, sidebar and scale as four integers. The
 * sender fills them with the setters, write stores them under tags 1 to 4 in that order, and the
 * CREATOR reads the same four tags into a new response whose getters return the sent values.
 * getType returns 386, shared with the service and audio switch responses.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC screen sharing resolution response class.
 */
public class PcShareScreenResolutionResponse extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcShareScreenResolutionResponse> CREATOR =
            new Parcelable.Creator<PcShareScreenResolutionResponse>() {
                @Override
                public PcShareScreenResolutionResponse createFromParcel(Parceler source) {
                    PcShareScreenResolutionResponse response = new PcShareScreenResolutionResponse();
                    if (source != null) {
                        // Tags 1 to 4 pair with the putInt2 calls in write, in the order width,
                        // height, sidebar, scale. With a null source all four stay 0.
                        response.width = source.getInt(1);
                        response.height = source.getInt(2);
                        response.sidebar = source.getInt(3);
                        response.scale = source.getInt(4);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return response;
                }
            };
    private static final String TAG =
        PcShareScreenResolutionResponse.class.getSimpleName();
    private int width;
    private int height;
    private int sidebar;
    private int scale;

    @Override
    public int getType() {
        return 386;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            dest.putInt2(1, width);
            dest.putInt2(2, height);
            dest.putInt2(3, sidebar);
            // scale goes under tag 4; it is the one field the resolution command class does not
            // carry.
            dest.putInt2(4, scale);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
    }

    public int getScale() {
        return scale;
    }

    public int getHeight() {
        return height;
    }

    public int getSidebar() {
        return sidebar;
    }

    public int getWidth() {
        return width;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSidebar(int sidebar) {
        this.sidebar = sidebar;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // The text lists width, height and sidebar but not scale, so scale must be read through
        // getScale.
        return "PcShareScreenResolutionResponse{" + "width=" + width + ", height=" + height
            + ", sidebar=" + sidebar + '}';
    }
}
