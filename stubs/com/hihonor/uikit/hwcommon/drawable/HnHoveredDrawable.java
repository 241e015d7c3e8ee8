// Stand-in for the maker's UI-kit hover highlight: a translucent rounded (or round) shape over the
// bounds, less the cut-out insets.
package com.hihonor.uikit.hwcommon.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HnHoveredDrawable extends Drawable {
    private static final int SHAPE_OVAL = 1;

    private static final int HOVER_COLOR = 0x1A000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    private final float radius;

    private final int shapeType;

    private final Rect cutout = new Rect();

    private boolean treatTvAsPhone;

    public HnHoveredDrawable(Context context, float radius, int shapeType) {
        this.radius = radius;
        this.shapeType = shapeType;
        paint.setColor(HOVER_COLOR);
    }

    public void setTreatTvAsPhone(boolean isTreatTvAsPhone) {
        treatTvAsPhone = isTreatTvAsPhone;
    }

    public void setCutout(Rect cutout) {
        if (cutout == null) {
            this.cutout.setEmpty();
        } else {
            this.cutout.set(cutout);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds.left + cutout.left, bounds.top + cutout.top, bounds.right - cutout.right,
            bounds.bottom - cutout.bottom);
        if (shapeType == SHAPE_OVAL) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
