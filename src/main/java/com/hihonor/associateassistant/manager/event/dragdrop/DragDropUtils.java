/*
 * Builds and starts Android drag-and-drop operations and draws the bitmaps used as drag shadows.
 * startDragAndDropFile and startDragAndDropText first check their inputs. They refuse to start
 * while WindowManagerEx reports a drag in progress, wrap the payload in a one-item ClipData, and
 * hand a DragShadowBuilderUtil to View.startDragAndDrop. Shadow bitmaps come either from
 * getFileIconBitmap, which picks one of three FileUtils icon sets by phoneVersion, or from
 * textAsBitmap, which draws multi-line text. notifyDragAndDrop works the other way: it packs
 * ClipData into a DragEvent and passes it to a chosen display.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.View;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.view.DragEventEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * 常用拖拽工具类
 */
public class DragDropUtils {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private DragDropUtils() {}

    /**
     * createEmptyClipData
     *
     * @return ClipData
     */
    public static ClipData createEmptyClipData() {
        // The item holds an empty string and the description has an empty label with only the
        // plain-text MIME type, so the result is non-null but carries no content.
        ClipData.Item item = new ClipData.Item("");
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        return new ClipData(new ClipDescription("", mimeTypes), item);
    }

    /**
     * isDragDropActive
     *
     * @return boolean
     */
    public static boolean isDragDropActive() {
        // Delegates to WindowManagerEx; both start methods check this before anything else is
        // built and return false rather than start a second drag.
        return WindowManagerEx.isDragDropActive();
    }

    /**
     * 通知指定显示屏的拖拽事件
     *
     * @param action 拖拽动作
     * @param x 分享屏幕x坐标
     * @param y 分享屏幕y坐标
     * @param displayId 显示屏id
     * @param data 拖拽数据
     */
    public static void notifyDragAndDrop(int action, float x, float y, int displayId, ClipData data) {
        // Without data there is no description to build the event from, so the method logs and
        // returns without notifying any display.
        if (data == null) {
            AaLog.error("DragDropUtils", "notifyDragAndDrop error! data null!");
            return;
        }

        // The local state is a new, empty Object rather than any caller value, and both the
        // description and the ClipData are taken from data so they always match.
        DragEvent dragEvent =
                DragEventEx.obtain(
                        action,
                        x,
                        y,
                        new Object(),
                        data.getDescription(),
                        data,
                        true);
        AaLog.info("DragDropUtils", "action: " + action + ", displayId: " + displayId + ", des: " + data.getDescription());
        // x and y are passed through unchanged in the shared-screen coordinates; displayId reaches
        // only this call and is not stored in the event itself.
        WindowManagerEx.notifyDragAndDropForMultiDisplay(x, y, displayId, dragEvent);
    }

    /**
     * setDragShadowVisible
     *
     * @param visible 是否显示拖拽影子
     */
    public static void setDragShadowVisible(boolean visible) {
        // Passes the flag straight to WindowManagerEx; this class keeps no shadow state of its
        // own.
        WindowManagerEx.setDragShadowVisible(visible);
    }

    /**
     * 拖拽文件
     *
     * @param view 当前view
     * @param label 拖拽来源标签
     * @param uri 文件uri
     * @param bitmap 拖拽时手指的影子,文件缩略图
     * @param point 拖拽本地状态
     * @return boolean
     */
    public static boolean startDragAndDropFile(View view, String label, Uri uri, Bitmap bitmap, Point point) {
        // The checks run in order: view, label, uri, bitmap, then any active drag. The first one
        // that fails logs and returns false, so no ClipData is built and nothing starts.
        if (view == null) {
            AaLog.error("DragDropUtils", "startDragAndDropFile view is null, return!");
            return false;
        }

        if (label == null) {
            AaLog.error("DragDropUtils", "startDragAndDropFile label is null, return!");
            return false;
        }

        if (uri == null) {
            AaLog.error("DragDropUtils", "startDragAndDropFile uri is null, return!");
            return false;
        }

        if (bitmap == null) {
            AaLog.error("DragDropUtils", "startDragAndDropFile bitmap is null, return!");
            return false;
        }

        if (DragDropUtils.isDragDropActive()) {
            AaLog.error("DragDropUtils", "startDragAndDropFile but drag and drop still in process, return!");
            return false;
        }

        // A single URI item described as text/uri-list and labelled with label; the receiver gets
        // the URI, not the file's bytes.
        ClipData.Item item = new ClipData.Item(uri);
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_URILIST};
        ClipData clipData = new ClipData(new ClipDescription(label, mimeTypes), item);
        // 255 is full opacity for Paint.setAlpha, so the shadow is drawn without fading.
        View.DragShadowBuilder dragShadowBuilder = new DragShadowBuilderUtil(view, bitmap, 255);

        // point becomes the drag's local state, readable through DragEvent.getLocalState within
        // the same app, and DRAG_FLAG_GLOBAL lets the drag cross into other windows. The returned
        // boolean is the framework's answer to whether the drag began.
        return view.startDragAndDrop(
                clipData,
                dragShadowBuilder,
                point,
                View.DRAG_FLAG_GLOBAL);
    }

    /**
     * 拖拽文本
     *
     * @param view 当前view
     * @param label 拖拽来源标签
     * @param text 拖拽文本
     * @param bitmap 拖拽影子
     * @param point 拖拽本地状态
     * @return boolean
     */
    public static boolean startDragAndDropText(View view, String label, String text, Bitmap bitmap, Point point) {
        // The checks and their order match startDragAndDropFile; only a null text is rejected, so
        // an empty string passes.
        if (view == null) {
            AaLog.error("DragDropUtils", "startDragAndDropText view is null, return!");
            return false;
        }

        if (label == null) {
            AaLog.error("DragDropUtils", "startDragAndDropText label is null, return!");
            return false;
        }

        if (text == null) {
            AaLog.error("DragDropUtils", "startDragAndDropFile text is null, return!");
            return false;
        }

        if (bitmap == null) {
            AaLog.error("DragDropUtils", "startDragAndDropText bitmap is null, return!");
            return false;
        }

        if (DragDropUtils.isDragDropActive()) {
            AaLog.error("DragDropUtils", "startDragAndDropText but drag and drop still in process, return!");
            return false;
        }

        // The text is carried directly as one plain-text item, with no URI involved.
        ClipData.Item item = new ClipData.Item(text);
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData clipData = new ClipData(new ClipDescription(label, mimeTypes), item);
        View.DragShadowBuilder dragShadowBuilder = new DragShadowBuilderUtil(view, bitmap, 255);

        return view.startDragAndDrop(
                clipData,
                dragShadowBuilder,
                point,
                View.DRAG_FLAG_GLOBAL);
    }

    /**
     * 获取后缀bitmap
     *
     * @param context 上下文
     * @param suffix txt/jpg
     * @param phoneVersion 小于2使用默认图标，等于2使用样式1，否则使用样式2
     * @return bitmap
     */
    public static Bitmap getFileIconBitmap(Context context, String suffix, int phoneVersion) {
        Bitmap bitmap;
        // Without a Context no resource can be decoded, so a 200x20 solid red bitmap is returned
        // instead of null.
        if (context == null) {
            AaLog.error("DragDropUtils", "suffixAsBitmap context is null, return a pure red!");
            bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            return bitmap;
        }

        int resId;
        // phoneVersion 0 or 1 (or any negative value) uses getFileIconRes, 2 uses getFileIconRes1,
        // and 3 or more uses getFileIconRes2. For example, suffix "PDF" with phoneVersion 3
        // resolves to ic_pdf_2.
        if (phoneVersion < 2) {
            resId = FileUtils.getFileIconRes(suffix);
        } else if (phoneVersion == 2) {
            resId = FileUtils.getFileIconRes1(suffix);
        } else {
            resId = FileUtils.getFileIconRes2(suffix);
        }
        // decodeResource returns null when the resource is not a decodable bitmap, such as a
        // vector drawable; that case gets a 200x200 red square.
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        } else {
            AaLog.warn("DragDropUtils", "text content is empty, return a pure red...");
            bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            return bitmap;
        }
    }

    /**
     * 截断到20个字符的strText
     *
     * @param strText 文本
     * @return bitmap
     */
    public static Bitmap textAsBitmapTruncated(String strText) {
        // strText must not be null, since length() is called first. A 25-character string becomes
        // its first 20 characters plus six dots, 26 characters in all, while 20 or fewer pass
        // unchanged.
        if (strText.length() > 20) { // 截取前20个字符显示
            strText = strText.substring(0, 20) + "......";
        }
        return textAsBitmap(strText);
    }

    /**
     * 文本转bitmap方法
     *
     * @param strText 文本
     * @return bitmap
     */
    public static Bitmap textAsBitmap(String strText) {
        Bitmap bitmap;
        // Null or empty text gets a 200x20 red bitmap and skips all measuring.
        if (TextUtils.isEmpty(strText)) {
            AaLog.warn("DragDropUtils", "text content is empty, return a pure red...");
            bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            return bitmap;
        }

        AaLog.debug("DragDropUtils", "creating bitmap for strText : {}", strText);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 设置字体大小
        textPaint.setTextSize(48);
        // 设置字体颜色
        textPaint.setColor(Color.BLACK);
        // 左对齐
        textPaint.setTextAlign(Paint.Align.LEFT);
        // DESCENT和ASCENT是相对baseline而言的，ascent负值是往上，descent正值是往下
        float baseLine = -textPaint.ascent();

        // split treats the separator as a regular expression and drops trailing empty strings. So
        // text made only of separators, such as "\n\n" on Android, gives an empty array and takes
        // the red-bitmap branch below. Blank lines in the middle are kept as empty lines.
        String[] strLines = strText.split(System.lineSeparator());
        if (strLines.length == 0) {
            AaLog.warn("DragDropUtils", "strLines.length is zero");
            bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            return bitmap;
        }

        // The width is that of the widest line, with each measurement truncated to whole pixels.
        int bitmapWidth = (int) textPaint.measureText(strLines[0]);
        // 取最长一行的宽度
        for (int i = 0; i < strLines.length; i++) {
            int width = (int) textPaint.measureText(strLines[i]);
            if (width > bitmapWidth) {
                bitmapWidth = width;
            }
        }

        // The line height (baseline offset plus descent) is cast to int before it is multiplied,
        // so its fraction is dropped. With, say, ascent -44.6 and descent 11.7, each line counts
        // as 56 px and three lines give 168 px.
        int bitmapHeight = (int) (baseLine + textPaint.descent()) * strLines.length;
        AaLog.debug("DragDropUtils", "creating bitmap, baseline : {}, width : {}, height : {}", baseLine, bitmapWidth, bitmapHeight);
        // Each side is raised to at least 32 px; for example, a single character measured at 25 px
        // wide becomes 32.
        if (bitmapWidth < 32) {
            AaLog.info("DragDropUtils", "textAsBitmap width change to safe size...");
            bitmapWidth = 32;
        }

        if (bitmapHeight < 32) {
            AaLog.info("DragDropUtils", "textAsBitmap height change to safe size...");
            bitmapHeight = 32;
        }
        // An ARGB_8888 bitmap starts fully transparent, so only the black glyphs show in the
        // shadow.
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (String strLine : strLines) {
            // With left alignment every line starts at x 0. The first baseline is -ascent, so the
            // tallest glyphs reach the top edge.
            canvas.drawText(strLine, 0, baseLine, textPaint);
            // 在间隔基础上在加上字体的高度
            baseLine += (textPaint.descent() - textPaint.ascent());
        }
        return bitmap;
    }

    /**
     * Drag shadow that draws a given bitmap at a fixed alpha with the touch point at its centre.
     * The framework calls onProvideShadowMetrics before onDrawShadow, so the shadow size comes
     * from the bitmap scaled to the display density.
     */
    private static class DragShadowBuilderUtil extends View.DragShadowBuilder {
        private Bitmap bitmap;
        private int alpha;

        /**
         * Overwritten in onProvideShadowMetrics with the app resources' display metrics, which
         * then drive the bitmap scaling.
         */
        DisplayMetrics metrics = new DisplayMetrics();

        DragShadowBuilderUtil(View v, Bitmap bitmap, int alpha) {
            super(v);
            this.bitmap = bitmap;
            this.alpha = alpha;
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // A null canvas is logged and nothing is drawn.
            if (canvas == null) {
                AaLog.error("DragDropUtils", "onDrawShadow canvas is null, return!");
                return;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(alpha);
            // The bitmap is drawn unscaled at the top-left corner, and the alpha of 255 passed by
            // the start methods leaves it opaque.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            // 这个方法在 drawShadow 之前执行
            // 参数 shadowSize和 shadowTouchPoint 会填充应用启动拖放操作时所使用的设置图片大小和手指触碰点
            if (shadowSize == null || shadowTouchPoint == null) {
                AaLog.error("DragDropUtils", "onProvideShadowMetrics Point is null, return!");
                return;
            }

            // If Environment.getContext() gives null, the method returns with shadowSize and
            // shadowTouchPoint left as the framework passed them.
            Context context = Environment.getContext();
            if (context == null) {
                AaLog.error("DragDropUtils", "context is null");
                return;
            }
            metrics = context.getResources().getDisplayMetrics();

            // getScaledWidth converts from the bitmap's density to metrics.densityDpi. A 100x100
            // bitmap at 160 dpi on a 480 dpi display gives 300x300, and the touch point set below
            // is its centre, (150, 150). Integer division rounds down, so an odd width of 301
            // gives 150.
            int width = bitmap.getScaledWidth(metrics);
            int height = bitmap.getScaledHeight(metrics);

            // 使用指定的大小设置图片的尺寸
            shadowSize.set(width, height);
            // 触摸点设置为影子中点
            shadowTouchPoint.set(width / 2, height / 2);
        }
    }
}
