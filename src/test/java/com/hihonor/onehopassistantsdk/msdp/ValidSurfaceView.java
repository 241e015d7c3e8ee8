/*
 * Gives adapter code a SurfaceView whose holder returns a given Surface. Every other holder method
 * is a no-op or returns a fixed value. Callbacks are dropped and never called, lockCanvas returns
 * null, and getSurfaceFrame returns an empty Rect. Only code that reads the Surface itself can
 * make use of the view.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hihonor.onehopassistantsdk.AaSurfaceView;

/** A surface view with a valid surface, which Robolectric's own SurfaceView holder leaves null. */
public final class ValidSurfaceView extends AaSurfaceView {
    /**
     * The Surface passed to the constructor, returned unchanged by the holder.
     */
    private final Surface surface;

    /**
     * addCallback keeps nothing, so surfaceCreated and the other holder callbacks never fire for
     * this view.
     */
    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    /**
     * Passes a null attribute set to AaSurfaceView.
     */
    public ValidSurfaceView(Application application, Surface surface) {
        super(application, null);
        this.surface = surface;
    }

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }
}
