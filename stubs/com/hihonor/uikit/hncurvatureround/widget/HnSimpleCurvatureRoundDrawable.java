// Stand-in for the maker's UI-kit round-cornered background: a solid rounded rectangle with a
// colour state list.
package com.hihonor.uikit.hncurvatureround.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HnSimpleCurvatureRoundDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    private ColorStateList color;

    private float radius;

    private int alpha = 255;

    public HnSimpleCurvatureRoundDrawable(int color, float radius) {
        this.color = ColorStateList.valueOf(color);
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setColor(ColorStateList color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return color != null && color.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return isStateful();
    }

    @Override
    public void draw(Canvas canvas) {
        int baseColor = color == null ? 0 : color.getColorForState(getState(), color.getDefaultColor());
        paint.setColor(baseColor);
        paint.setAlpha(Math.round(((baseColor >>> 24) * alpha) / 255f));
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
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
