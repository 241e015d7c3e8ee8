/*
 * Stand-in for the device framework's blurred wallpaper. The system's blur renderer is not here:
 * the wallpaper is drawn, unblurred, into a bitmap of the rect's size. With no wallpaper or an
 * empty rect there is no bitmap.
 */
package com.hihonor.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class WallpaperManagerEx {
    private WallpaperManagerEx() {
    }

    public static Bitmap getBlurBitmap(WallpaperManager wallpaperManager, Rect rect) {
        Drawable wallpaper = wallpaperManager.peekDrawable();
        if (wallpaper == null || rect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        wallpaper.setBounds(0, 0, rect.width(), rect.height());
        wallpaper.draw(new Canvas(bitmap));
        return bitmap;
    }
}
