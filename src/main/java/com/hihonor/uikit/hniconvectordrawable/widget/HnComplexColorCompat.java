/*
 * Holds one paint source: either a Shader for a gradient or a solid color int that a
 * ColorStateList can update when view state changes. ofColor and ofShader build the two kinds
 * directly. inflate parses a color XML resource, accepts only a gradient root, and gets the shader
 * from HnGradientColorInflaterCompat. Parse failures are logged and become a null result. When a
 * shader is present it takes priority, so the instance counts as a gradient, is never stateful,
 * and reports that it will draw.
 */
package com.hihonor.uikit.hniconvectordrawable.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HnComplexColorCompat
 *
 * @hide
 */
public final class HnComplexColorCompat {
    private static final String TAG = "HnComplexColor";

    /**
     * Final, so an instance stays gradient or solid for its whole life.
     */
    private final Shader shader;

    /**
     * Null from both factories; only serColorStateList sets it.
     */
    private ColorStateList colorStateList;

    private int color;

    private HnComplexColorCompat(Shader shader, ColorStateList colorStateList, @ColorInt int color) {
        this.shader = shader;
        this.colorStateList = colorStateList;
        this.color = color;
    }

    static HnComplexColorCompat ofColor(@ColorInt int value) {
        return new HnComplexColorCompat(null, null, value);
    }

    /**
     * inflate HnComplexColorCompat
     *
     * @param resources resources
     * @param resId resource id
     * @param theme theme
     * @return HnComplexColorCompat, or null if inflating failed
     */
    @Nullable
    public static HnComplexColorCompat inflate(@NonNull Resources resources, @ColorRes int resId,
            @Nullable Resources.Theme theme) {
        // Stays null when inflateXml throws, so callers must check the result.
        HnComplexColorCompat inflatedXml = null;
        try {
            inflatedXml = inflateXml(resources, resId, theme);
        } catch (XmlPullParserException | IOException e) {
            HnLogger.error(TAG, "Failed to inflate ComplexColor.", e);
        }
        return inflatedXml;
    }

    /**
     * get color
     *
     * @return int
     */
    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * get shader
     *
     * @return shader
     */
    @Nullable
    public Shader getShader() {
        return shader;
    }

    /**
     * is gradient
     *
     * @return boolean
     */
    public boolean isGradient() {
        return shader != null;
    }

    /**
     * get stateful
     *
     * @return is stateful
     */
    public boolean isStateful() {
        return shader == null && colorStateList != null && colorStateList.isStateful();
    }

    /**
     * onStateChanged
     *
     * @param stateSet state
     * @return is color changed
     */
    public boolean onStateChanged(int[] stateSet) {
        if (isStateful()) {
            int defaultColor = colorStateList.getDefaultColor();
            // Picks the color for the given states, falling back to the list's default. For
            // example, if the current color is the default and pressed maps to another color, a
            // pressed stateSet updates color and returns true, and repeating the same call returns
            // false.
            int newColor = colorStateList.getColorForState(stateSet, defaultColor);
            if (newColor != color) {
                color = newColor;
                return true;
            }
        }
        return false;
    }

    /**
     * setColorStateList
     *
     * @param colorStateList colorStateList
     */
    public void serColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    /**
     * setColor
     *
     * @param color color
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    /**
     * will draw
     *
     * @return is drawable
     */
    public boolean willDraw() {
        // Color.TRANSPARENT is 0, so a solid instance with color 0 never draws. The 0 that
        // ofShader stores is ignored because the gradient test comes first.
        return isGradient() || (color != Color.TRANSPARENT);
    }

    static HnComplexColorCompat ofShader(@NonNull Shader value) {
        return new HnComplexColorCompat(value, null, 0);
    }

    @NonNull
    private static HnComplexColorCompat inflateXml(@NonNull Resources resources, @ColorRes int resId,
            @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
        final XmlPullParser parser = resources.getXml(resId);
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Advances past leading events such as the XML declaration or whitespace, stopping at the
        // first element or the end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Seek parser to start tag.
        }
        // Reaching the end of the document without any element means the resource has nothing to
        // parse.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        final String name = parser.getName();
        // Only a root named gradient is accepted; any other tag throws, and inflate logs that and
        // returns null.
        switch (name) {
            case "gradient":
                return ofShader(HnGradientColorInflaterCompat.inflateGradient(resources, parser, attrs, theme));
            default:
                throw new XmlPullParserException(
                        parser.getPositionDescription() + ": unsupported complex color tag " + name);
        }
    }
}
