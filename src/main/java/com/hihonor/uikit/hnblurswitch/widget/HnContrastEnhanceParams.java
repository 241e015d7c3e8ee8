package com.hihonor.uikit.hnblurswitch.widget;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

/**
 * HnContrastEnhanceParams encapsulates the contrast enhancement parameters for specific scenes, such as 304, 305.
 */
public class HnContrastEnhanceParams {
    /**
     * Default blur parameters.
     */
    public static final Object DEFAULT_PARAM = HwReflectUtil.newInstance(
            "com.hihonor.android.view.HnBlurParametersEx", null, null);

    /**
     * Each cache stays null while reflection fails, so a failed build is retried on every call.
     * These fields are unsynchronized, so concurrent first calls may each build an instance.
     */
    private static Object cachedParam304 = null;

    private static Object cachedParam305 = null;

    private static Object cachedParam309 = null;

    private static Object cachedParam306 = null;

    private static Object cachedParam308 = null;

    private static Object cachedParam307 = null;

    /**
     * Get blur parameters for specific style 307.
     *
     * @return the blur parameters for specific style
     */
    public static Object getParam307() {
        if (HnContrastEnhanceParams.cachedParam307 == null) {
            // Builds the parameters through the int-argument constructor with the style id, found
            // by reflection.
            cachedParam307 = HwReflectUtil.newInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[]{int.class}, new Object[]{307});
        }
        // If reflection returned null, fall back to DEFAULT_PARAM. DEFAULT_PARAM itself comes from
        // the no-argument constructor and may also be null.
        return cachedParam307 != null ? cachedParam307 : DEFAULT_PARAM;
    }

    /**
     * Get blur parameters for specific style 306.
     *
     * @return the blur parameters for specific style
     */
    public static Object getParam306() {
        if (HnContrastEnhanceParams.cachedParam306 == null) {
            cachedParam306 = HwReflectUtil.newInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[]{int.class}, new Object[]{306});
        }
        // Same fallback as the other styles: cached instance if built, otherwise DEFAULT_PARAM.
        return cachedParam306 != null ? cachedParam306 : DEFAULT_PARAM;
    }

    /**
     * Get blur parameters for specific style 309.
     *
     * @return the blur parameters for specific style
     */
    public static Object getParam309() {
        if (HnContrastEnhanceParams.cachedParam309 == null) {
            cachedParam309 = HwReflectUtil.newInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[]{int.class}, new Object[]{309});
        }
        return cachedParam309 != null ? cachedParam309 : DEFAULT_PARAM;
    }

    /**
     * Get blur parameters for specific style 308.
     *
     * @return the blur parameters for specific style
     */
    public static Object getParam308() {
        if (HnContrastEnhanceParams.cachedParam308 == null) {
            cachedParam308 = HwReflectUtil.newInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[]{int.class}, new Object[]{308});
        }
        return cachedParam308 != null ? cachedParam308 : DEFAULT_PARAM;
    }

    /**
     * Get blur parameters for specific style 305.
     *
     * @return the blur parameters for specific style
     */
    public static Object getParam305() {
        if (HnContrastEnhanceParams.cachedParam305 == null) {
            cachedParam305 = HwReflectUtil.newInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[]{int.class}, new Object[]{305});
        }
        return cachedParam305 != null ? cachedParam305 : DEFAULT_PARAM;
    }

    /**
     * Get blur parameters for specific style 304.
     *
     * @return the blur parameters for specific style
     */
    public static Object getParam304() {
        if (HnContrastEnhanceParams.cachedParam304 == null) {
            cachedParam304 = HwReflectUtil.newInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[]{int.class}, new Object[]{304});
        }
        return cachedParam304 != null ? cachedParam304 : DEFAULT_PARAM;
    }
}
