/*
 * Wraps one of three face-detected drawables, chosen by a numeric style code, and reports that
 * drawable's intrinsic size as its own. draw clips the canvas to a circle inscribed in that size
 * and paints the inner drawable inside it. An internal callback turns the inner drawable's
 * invalidations into invalidations of this wrapper. Starting, stopping and querying the inner
 * animation are delegated to FaceViewAnimUtils.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.FaceViewAnimUtils;

/**
 * customized face detected drawable
 *
 */
public class CustomFaceDetectedDrawable extends Drawable {
    private static final String TAG = CustomFaceDetectedDrawable.class.getSimpleName();

    private Context context;

    /**
     * Only 10, 11 and 12 load a drawable. Any other value leaves faceDrawable null and the size at
     * 0 by 0.
     */
    private int style;

    private int width;

    private int height;

    private Drawable faceDrawable;

    /**
     * Attached to the inner drawable in loadDrawable so its redraw requests reach this wrapper.
     */
    private Callback drawableCallback = new FaceDetectedDrawableCallBack();

    /**
     * customized face detected drawable
     *
     * @param ctx   context
     * @param style drawable style
     */
    public CustomFaceDetectedDrawable(Context ctx, int style) {
        this.context = ctx;
        this.style = style;
        loadDrawable();
    }

    /**
     * The three checks are independent ifs, each matching a distinct value, so at most one
     * resource is loaded.
     */
    private void loadDrawable() {
        if (style == 11) {
            faceDrawable = context.getDrawable(R.drawable.ic_face_detected);
        }

        if (style == 10) {
            faceDrawable = context.getDrawable(R.drawable.ic_face_detected_blue);
        }

        if (style == 12) {
            faceDrawable = context.getDrawable(R.drawable.ic_face_detected_blur);
        }

        if (faceDrawable == null) {
            return;
        }
        height = faceDrawable.getIntrinsicHeight();
        width = faceDrawable.getIntrinsicWidth();
        // The inner drawable is pinned at the origin at its own size, whatever bounds this wrapper
        // is given.
        faceDrawable.setBounds(0, 0, width, height);
        faceDrawable.setCallback(drawableCallback);
    }

    protected void stopFaceAnimation() {
        FaceViewAnimUtils.stopAnimatable(faceDrawable);
    }

    protected boolean isFaceAnimating() {
        return FaceViewAnimUtils.isAnimationRunning(faceDrawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Path path = new Path();
        // A circle centred in the intrinsic box with a radius of half the height minus one pixel.
        // For example, 100 by 100 gives centre (50, 50) and radius 49, trimming a one-pixel ring
        // at the edge.
        path.addCircle(width / 2.0f, height / 2.0f, height / 2.0f - 1f, Path.Direction.CCW);
        if (canvas != null) {
            // INTERSECT limits drawing to the circle, so the square corners of the inner drawable
            // are not painted.
            canvas.clipPath(path, Region.Op.INTERSECT);
            faceDrawable.draw(canvas);
        }
    }

    protected void startFaceAnimation(FaceViewAnimUtils.FaceDectectAnimListener animListener) {
        // Only this entry point checks for a missing inner drawable before delegating.
        if (faceDrawable == null) {
            Log.w(TAG, "Face detected drawable is null, start animation failed!");
            return;
        }
        FaceViewAnimUtils.startAnimatable(faceDrawable, animListener);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {
        // Forwards alpha to the inner drawable, which does the actual painting.
        faceDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // The filter is only logged; it is never applied to the inner drawable.
        AaLog.debug(TAG, "setColorFilter");
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * invalidateDrawable is forwarded as invalidateSelf, so whatever hosts this wrapper redraws
     * when the inner drawable changes. Schedule and unschedule requests are only logged and are
     * not forwarded.
     */
    private class FaceDetectedDrawableCallBack implements Callback {
        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            AaLog.debug(TAG, "scheduleDrawable");
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            AaLog.debug(TAG, "unscheduleDrawable");
        }
    }
}
