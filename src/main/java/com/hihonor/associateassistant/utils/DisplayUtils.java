/*
 * Static display helpers that convert dp to pixels from the context's density, fetch a blurred
 * wallpaper bitmap through WallpaperManagerEx, read the current window bounds as a DisplayInfo,
 * compute a default margin and recycle a view's background bitmap. getDefaultMarginPx builds on
 * convertDpToPixel. recycleViewBackground passes the bitmap through recycleBitmapDrawable and then
 * recycleBitmap. Each public entry point checks its argument and returns an empty or zero result
 * rather than throwing.
 */
package com.hihonor.associateassistant.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowMetrics;

import com.hihonor.android.app.WallpaperManagerEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.model.DisplayInfo;

import java.util.Optional;

/**
 * display设备相关的工具类
 */
public class DisplayUtils {
    private static final String tag = DisplayUtils.class.getSimpleName();

    /**
     * Private so the class is used only through its static methods.
     */
    private DisplayUtils() {
    }

    /**
     * 用于 dip 和 px 之间的转换
     * dip 字面级意思: 意思为"与密度无关的像素"
     * px 字面级意思：物理像素（px）
     * 在 xxxhdpi 屏幕中，1dp=4px
     *
     * @param px 单位dp
     * @return 返回px
     */
    public static float convertDpToPixel(float px, Context context) {
        // A null context yields 0 pixels, so callers get no size rather than an exception.
        if (context == null) {
            AaLog.error(tag, "context is null in convertDpToPixel");
            return 0f;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // DENSITY_DEFAULT is 160 dpi, so on a 640 dpi screen 13 dp becomes 13 * 4 = 52 px. The
        // float cast keeps fractional ratios such as 420 / 160 = 2.625.
        float pixel = px * (dpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return pixel;
    }

    /**
     * 获取内置屏模糊壁纸
     *
     * @param width   宽
     * @param height  高
     * @param context 上下文
     * @return 模糊壁纸Bitmap
     */
    public static Optional<Bitmap> getWallpaperBlurBitmap(int width, int height,
                                                          Context context) {
        if (context == null) {
            AaLog.error(tag, "context is null.");
            return Optional.empty();
        }

        // The requested area starts at the origin and spans the given width and height. It is
        // passed unchanged to the blur call.
        final Rect boundSet = new Rect(0, 0, width, height);
        Object systemService = context.getSystemService(Context.WALLPAPER_SERVICE);
        // instanceof also rejects a null service, so a missing wallpaper service gives an empty
        // result.
        if (!(systemService instanceof WallpaperManager)) {
            return Optional.empty();
        }
        WallpaperManager pManager = (WallpaperManager) systemService;
        Bitmap blurBitmap = WallpaperManagerEx.getBlurBitmap(pManager, boundSet);

        // ofNullable turns a null bitmap from the blur call into an empty Optional.
        return Optional.ofNullable(blurBitmap);
    }

    /**
     * 通过WindowMetrics获取屏幕宽高
     *
     * @param context 上下文
     * @return 宽高
     */
    public static Optional<DisplayInfo> getScreenData(Context context) {
        if (context == null) {
            AaLog.error(tag, "context is null in getScreenData");
            return Optional.empty();
        }
        // The context argument is only null-checked. The size comes from the window manager held
        // by Environment, so it is that of the current window, not of a given display.
        WindowMetrics windowMetrics = Environment.getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();
        // Width and height are differences of edges, so a window at a non-zero offset still
        // reports its own size.
        int screenWidth = bounds.right - bounds.left;
        int screenHeight = bounds.bottom - bounds.top;
        return Optional.of(new DisplayInfo(screenWidth, screenHeight));
    }

    /**
     * Returns 0 when isSupportOsd is set. Otherwise it returns 13 dp truncated toward zero, for
     * example 13 * 2.625 = 34.125 gives 34 px at 420 dpi.
     */
    public static int getDefaultMarginPx() {
        int marginInPx = 0;
        if (!AssociateAssistantApplication.isSupportOsd) {
            marginInPx = Float.valueOf(convertDpToPixel(13f, Environment.getContext())).intValue();
        }
        return marginInPx;
    }

    /**
     * Recycle the bitmap associated with the view's background drawable if it's a bitmap drawable.
     * This method checks if the view, the background drawable, and the bitmap are not null and not
     * recycled before attempting to recycle the bitmap.
     *
     * @param view The view whose background bitmap should be recycled.
     */
    public static void recycleViewBackground(View view) {
        // Only a BitmapDrawable background is recycled; other drawables and a null view are left
        // alone. The view keeps its background reference, so it must not be drawn again
        // afterwards.
        if (view != null) {
            final Drawable drawable = view.getBackground();
            if (drawable instanceof BitmapDrawable) {
                DisplayUtils.recycleBitmapDrawable((BitmapDrawable) drawable);
            }
        }
    }

    /**
     * Recycle the bitmap if it's not null and not already recycled.
     *
     * @param bitmap The bitmap to be recycled.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check lets repeated calls on the same bitmap do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Recycle the bitmap associated with the BitmapDrawable if it's not null.
     *
     * @param bitmapDrawable The BitmapDrawable whose bitmap should be recycled.
     */
    private static void recycleBitmapDrawable(BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null) {
            DisplayUtils.recycleBitmap(bitmapDrawable.getBitmap());
        }
    }
}
