// Stand-in for the pen kit's gesture generator. The gesture recogniser is the maker's engine and is
// not here: touches are taken and no gesture is ever recognised.
package com.hihonor.penkit.impl.adapter;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.GestureResult;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.IGestureGenerator;

public class GestureGenerator implements IGestureGenerator {
    @Override
    public void onTouchUpEvent(float x, float y, float pressure, float length, long eventTime) {
    }

    @Override
    public void onTouchDownEvent(float x, float y, float pressure, float length, float orientation, long eventTime) {
    }

    @Override
    public void onTouchMoveEvent(float x, float y, float pressure, float length, float orientation, long eventTime,
            boolean isBatchPoints) {
    }

    @Override
    public GestureResult getGestureResult() {
        return null;
    }

    @Override
    public void init(int viewRawWidth, int viewRawHeight) {
    }
}
