// Stand-in for the maker's UI-kit column grid. It splits the window width into a 4, 8 or 12
// column grid (by width in dp) with fixed margins and gutters, and answers widths in that grid.
// The maker's per-type spans are not known here: every column type spans the whole grid.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class HwColumnSystem {
    private static final int MARGIN_DP = 24;

    private static final int GUTTER_DP = 16;

    private int columnType;

    private int windowWidth;

    private float density = 1.0f;

    private int startMargin;

    private int endMargin;

    private int gutter;

    private int totalColumns = 4;

    private float singleColumnWidth;

    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    public HwColumnSystem(Context context, int columnType) {
        this.columnType = columnType;
        t(context);
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
        compute();
    }

    public void updateConfiguration(Context context, boolean isApplyWindowWidth) {
        t(context);
    }

    public void t(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        u(context, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    public void updateConfigurationWithMargins(Context context, int startMargin, int endMargin, float marginRatio) {
        t(context);
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        compute();
    }

    public void u(Context context, int width, int height, float density) {
        this.windowWidth = width;
        this.density = density > 0 ? density : 1.0f;
        int margin = (int) (MARGIN_DP * this.density);
        startMargin = margin;
        endMargin = margin;
        gutter = (int) (GUTTER_DP * this.density);
        float widthDp = width / this.density;
        totalColumns = widthDp < 600 ? 4 : (widthDp < 840 ? 8 : 12);
        compute();
    }

    private void compute() {
        int content = Math.max(0, windowWidth - startMargin - endMargin);
        singleColumnWidth = Math.max(0f, (content - (totalColumns - 1) * gutter) / (float) totalColumns);
    }

    public float getColumnWidth(int count) {
        int columns = Math.max(1, Math.min(count, totalColumns));
        return singleColumnWidth * columns + gutter * (columns - 1);
    }

    public int getMaxWidth() {
        return (int) getColumnWidth(totalColumns);
    }

    public int getMinWidth() {
        return (int) getColumnWidth(1);
    }

    public int getMinButtonWidth() {
        return (int) getColumnWidth(2);
    }

    public int q() {
        return totalColumns;
    }

    public int l() {
        return gutter;
    }

    public float o() {
        return singleColumnWidth;
    }

    public int p() {
        return getMaxWidth();
    }
}
