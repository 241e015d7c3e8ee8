/*
 * Holds one gesture generator, created when the engine is built, and returns that same instance
 * from every call to getGestureGenerator.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.engine;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IGestureGenerator;
import com.hihonor.penkit.impl.adapter.GestureGenerator;

/**
 * 手势引擎
 */
public class GestureEngine {

    private IGestureGenerator gestureGenerator = new GestureGenerator();

    /**
     * 获取手势引擎
     *
     * @return 手势引擎
     */
    public IGestureGenerator getGestureGenerator() {
        return this.gestureGenerator;
    }
}
