/*
 * Wraps a recognition feature that FeatureLoader builds from the given context and forwards each
 * interface call to it. If the loader returns nothing implementing IRecgFeature, the field stays
 * null for the object's lifetime. In that case every method logs and falls back: an empty list, a
 * null string, or -1, while destory and init do nothing further.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.engine;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.hihonor.penkit.impl.feature.FeatureLoader;
import com.hihonor.stylus.penengine.feature.IFeature;
import com.hihonor.stylus.penengine.feature.recg.IRecgFeature;

import java.util.Collections;
import java.util.List;

/**
 * 识别引擎
 */
public class HnRecognizeEngine implements IHnRecognizeEngine {
    private static final String TAG = "StylusSdk-" + HnRecognizeEngine.class.getSimpleName();

    /**
     * PenKit运行时包名
     */
    private static final String HONOR_PENKIT_RUNTIME_PACKAGE_NAME = "com.hihonor.featurelayer.sharedfeature.stylus";

    /**
     * 设置失败错误码
     */
    private static final int SET_ERROR = -1;

    /**
     * Assigned only in the constructor; null means no usable recognition feature could be built.
     */
    private IRecgFeature mHnRecognizeEngine;

    public HnRecognizeEngine(Context mContext) {
        if (mHnRecognizeEngine == null) {
            // The returned instance is not kept; the feature is then built through a static call
            // with the constructor's context.
            FeatureLoader.getInstance();
            IFeature feature = FeatureLoader.buildRecgBundleFeature(mContext);
            // The instanceof test also rejects null, so a null or wrongly typed feature leaves the
            // field null.
            if (feature instanceof IRecgFeature) {
                mHnRecognizeEngine = (IRecgFeature) feature;
            }
            if (mHnRecognizeEngine == null) {
                Log.e(TAG, "HnKitRecognizeEngine created failed !");
            }
        }
    }

    @Override
    public void destory() {

        if (mHnRecognizeEngine != null) {
            // The field is not reset afterwards, so later calls still forward to the same feature
            // object.
            mHnRecognizeEngine.destory();
        } else {
            Log.e(TAG, "HnRecognizeEngine destory error, mHnRecognizeEngine is null ！");
        }
    }

    @Override
    public List<RectF> getPixelRects(List<RectF> arg0) {
        if (mHnRecognizeEngine != null) {
            return mHnRecognizeEngine.getPixelRects(arg0);
        }
        Log.e(TAG, "HnRecognizeEngine getPixelRects error, mHnRecognizeEngine is null ！");
        // Returns an immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    @Override
    public String getRecognizeMode() {
        String mode = null;
        if (mHnRecognizeEngine != null) {
            mode = mHnRecognizeEngine.getRecognizeMode();
        } else {
            Log.e(TAG, "mHnRecognizeEngine not init");
        }
        // Null both when no feature is loaded and when the feature itself returns null.
        return mode;
    }

    @Override
    public List<String> getSupportLanguages() {
        if (mHnRecognizeEngine != null) {
            return mHnRecognizeEngine.getSupportLanguages();
        }
        Log.e(TAG, "HnRecognizeEngine getSupportLanguages error, mHnRecognizeEngine is null ！");
        return Collections.emptyList();
    }

    @Override
    public void init(Context context, String language) {
        if (mHnRecognizeEngine != null) {
            mHnRecognizeEngine.init(context, language);
        } else {
            Log.e(TAG, "HnRecognizeEngine init error, mHnRecognizeEngine is null !");
        }
    }

    @Override
    public String recognize(float[] points, float[] pressure, int[] widths) {
        if (mHnRecognizeEngine != null) {
            return mHnRecognizeEngine.recognize(points, pressure, widths);
        }
        Log.e(TAG, "HnRecognizeEngine recognize error, mHnRecognizeEngine is null ！");
        // Returns null when no feature is loaded, which callers cannot tell apart from a null
        // result produced by the feature.
        return null;
    }

    @Override
    public int setEngineLanguage(String language) {
        if (mHnRecognizeEngine != null) {
            return mHnRecognizeEngine.setEngineLanguage(language);
        }
        Log.e(TAG, "HnRecognizeEngine setEngineLanguage error, mHnRecognizeEngine is null ！");
        // -1 signals that no feature is loaded; any other code comes straight from the feature.
        return SET_ERROR;
    }

}
