// Stand-in for the maker's UI-kit gradient colour inflater: reads a <gradient> element's start,
// centre and end colours and its start and end points, and gives the linear shader they describe.
package com.hihonor.uikit.hniconvectordrawable.widget;

import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class HnGradientColorInflaterCompat {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private HnGradientColorInflaterCompat() {
    }

    private static float readFloat(AttributeSet attrs, String name) {
        return attrs.getAttributeFloatValue(ANDROID_NS, name, 0f);
    }

    public static Shader inflateGradient(Resources resources, XmlPullParser parser, AttributeSet attrs,
            Resources.Theme theme) throws IOException, XmlPullParserException {
        if (!"gradient".equals(parser.getName())) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag "
                + parser.getName());
        }
        int startColor = attrs.getAttributeIntValue(ANDROID_NS, "startColor", 0);
        int endColor = attrs.getAttributeIntValue(ANDROID_NS, "endColor", 0);
        boolean hasCenter = attrs.getAttributeValue(ANDROID_NS, "centerColor") != null;
        float startX = readFloat(attrs, "startX");
        float startY = readFloat(attrs, "startY");
        float endX = readFloat(attrs, "endX");
        float endY = readFloat(attrs, "endY");
        if (hasCenter) {
            int centerColor = attrs.getAttributeIntValue(ANDROID_NS, "centerColor", 0);
            return new LinearGradient(startX, startY, endX, endY, new int[] {startColor, centerColor, endColor},
                new float[] {0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        }
        return new LinearGradient(startX, startY, endX, endY, startColor, endColor, Shader.TileMode.CLAMP);
    }
}
