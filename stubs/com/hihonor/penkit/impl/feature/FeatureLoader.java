// Stand-in for the pen kit's feature loader. The handwriting-recognition engine is the maker's and
// is not here, so no recognition feature is built.
package com.hihonor.penkit.impl.feature;

import android.content.Context;

import com.hihonor.stylus.penengine.feature.IFeature;

public class FeatureLoader {
    private static final FeatureLoader INSTANCE = new FeatureLoader();

    private FeatureLoader() {
    }

    public static FeatureLoader getInstance() {
        return INSTANCE;
    }

    public static IFeature buildRecgBundleFeature(Context context) {
        return null;
    }
}
