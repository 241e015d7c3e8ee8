/*
 * Screen sharing command carrying a width, a height and a sidebar value as three integers. The
 * sender fills them through the setters, write stores them under tags 1, 2 and 3, and the CREATOR
 * reads the same tags into a new command. The getters on the receiving side then return what was
 * sent. getType returns 259, the same value the sidebar command uses.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC screen sharing command class.
 */
public class PcShareScreenResolutionCommand extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcShareScreenResolutionCommand> CREATOR =
            new Parcelable.Creator<PcShareScreenResolutionCommand>() {
                @Override
                public PcShareScreenResolutionCommand createFromParcel(Parceler source) {
                    PcShareScreenResolutionCommand command = new PcShareScreenResolutionCommand();
                    if (source != null) {
                        // Each tag is read into the field written under it. For a sent width 1920,
                        // height 1080 and sidebar 1, the rebuilt command's getters return 1920,
                        // 1080 and 1. A null source leaves all three at 0.
                        command.width = source.getInt(1);
                        command.height = source.getInt(2);
                        command.sidebar = source.getInt(3);
                    } else {
                        OhLog.logError(TAG, "source is null when read data");
                    }
                    return command;
                }
            };
    private static final String TAG = PcShareScreenResolutionCommand.class.getSimpleName();
    private int width;
    private int height;
    private int sidebar;

    @Override
    public int getType() {
        return 259;
    }

    @Override
    public void write(Parceler dest) {
        if (dest != null) {
            // The tag numbers here and in the CREATOR must stay in step. Changing one side alone
            // would move a value such as the height into width.
            dest.putInt2(1, width);
            dest.putInt2(2, height);
            dest.putInt2(3, sidebar);
        } else {
            OhLog.logError(TAG, "dest is null when writeToParcel");
        }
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
        return "PcShareScreenResolutionCommand{" + "width=" + width + ", height=" + height
            + ", sidebar=" + sidebar + '}';
    }
}
