/*
 * Renders text as a black-and-white QR code bitmap and produces blurred, rescaled copies of
 * bitmaps. generateQRCode encodes the content with zxing into a bit matrix and converts it pixel
 * by pixel through bitMatrixToBitmap. blurBitmap scales the source and runs a RenderScript
 * Gaussian blur on the scaled copy. Both return an empty Optional instead of throwing on null
 * input or a caught failure.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * QR code and bit image generation tool class
 *
 */
public class QrUtils {
    private static final String TAG = "AssociateAssistant" + QrUtils.class.getSimpleName();

    private QrUtils() {
    }

    private static Bitmap bitMatrixToBitmap(BitMatrix bitMatrix) {
        AaLog.debug(TAG, "bitMatrix2Bitmap");
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Pixels are stored row by row: with width 3, module (x=2, y=1) goes to index 1*3+2 = 5.
        int[] pixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * generate QR code bitmap
     *
     * @param content QR code content
     * @param widthHeight QR code bmp width and height
     * @return Optional<Bitmap>
     */
    public static Optional<Bitmap> generateQRCode(String content, int widthHeight) {
        if (content == null) {
            AaLog.error(TAG, "generateQRCode content null!");
            return Optional.empty();
        }
        AaLog.debug(TAG, "generateQRCode");
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // Level H lets the code survive roughly 30% damaged modules. Margin 0 removes the
            // quiet zone, so the matrix fills the requested size.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            // Re-wraps the UTF-8 bytes as one char per byte. zxing's default ISO-8859-1 byte mode
            // then writes the original UTF-8 bytes unchanged, which keeps non-Latin text intact.
            content = new String(content.getBytes("UTF-8"), "ISO-8859-1");
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthHeight, widthHeight, hints);
            bitmap = QrUtils.bitMatrixToBitmap(bitMatrix);
        } catch (UnsupportedEncodingException e) {
            AaLog.error(TAG, "generateQRCode UnsupportedEncodingException");
        } catch (WriterException e) {
            AaLog.error(TAG, "generateQRCode com.google.zxing.WriterException");
        }
        // bitmap stays null after a caught exception, which becomes an empty Optional.
        return Optional.ofNullable(bitmap);
    }

    /**
     * blur bitmap
     *
     * @param context context for get res
     * @param source source bitmap
     * @param radius radius for foggy
     * @param scale scale resolution ratio
     * @return Optional<Bitmap>
     */
    public static Optional<Bitmap> blurBitmap(Context context, Bitmap source, int radius, float scale) {
        if (source == null) {
            AaLog.error(TAG, "source is null.");
            return Optional.empty();
        }
        // The result has the scaled size, not the source size: scale 0.5 on a 200x100 source gives
        // 100x50.
        Bitmap input = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
        // A copy of the scaled input serves as the output buffer, so it already has the right size
        // and config for the output allocation.
        Optional<Bitmap> toReturn = Optional.of(Bitmap.createBitmap(input));
        RenderScript renderScript = RenderScript.create(context);
        if (renderScript == null) {
            AaLog.error(TAG, "renderScript is null.");
            return Optional.empty();
        }
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, input);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, toReturn.get());
        // U8_4 matches four 8-bit channels per pixel. RenderScript requires the blur radius to be
        // in (0, 25].
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(radius);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        outAlloc.copyTo(toReturn.get());
        // Releases the RenderScript context once the blurred pixels are copied back into the
        // returned bitmap.
        renderScript.destroy();
        return toReturn;
    }
}
