// Stand-in for the pen engine's handwriting-recognition feature: the members its callers use.
package com.hihonor.stylus.penengine.feature.recg;

import android.content.Context;
import android.graphics.RectF;

import com.hihonor.stylus.penengine.feature.IFeature;

import java.util.List;

public interface IRecgFeature extends IFeature {
    void destory();

    List<RectF> getPixelRects(List<RectF> rects);

    String getRecognizeMode();

    List<String> getSupportLanguages();

    void init(Context context, String language);

    String recognize(float[] points, float[] pressure, int[] widths);

    int setEngineLanguage(String language);
}
