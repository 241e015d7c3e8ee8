// Stand-in for the maker's UI-kit curvature-round helper: rounded-rectangle paths with plain
// circular corners in place of the maker's curvature corners.
package com.hihonor.uikit.hncurvatureround.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class HnCurvatureRoundUtils {
    /** All four corners rounded. */
    public static final int ROUND_ALL = 0x0F;

    private HnCurvatureRoundUtils() {
    }

    /**
     * Corners of the view to round, as bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left.
     */
    public static int getRoundCorners(View view) {
        return ROUND_ALL;
    }

    public static Path buildRoundPath(Context context, Path path, int corners, RectF rect, float radius) {
        Path target = path == null ? new Path() : path;
        target.reset();
        float topLeft = (corners & 0x01) != 0 ? radius : 0f;
        float topRight = (corners & 0x02) != 0 ? radius : 0f;
        float bottomRight = (corners & 0x04) != 0 ? radius : 0f;
        float bottomLeft = (corners & 0x08) != 0 ? radius : 0f;
        target.addRoundRect(rect, new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
            bottomLeft, bottomLeft}, Path.Direction.CW);
        return target;
    }
}
