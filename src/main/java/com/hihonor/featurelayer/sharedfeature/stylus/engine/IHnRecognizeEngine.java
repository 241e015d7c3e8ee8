package com.hihonor.featurelayer.sharedfeature.stylus.engine;

import android.content.Context;
import android.graphics.RectF;

import java.util.List;

/**
 * 识别引擎接口
 */
public interface IHnRecognizeEngine {
    /**
     * getRecognizeMode
     *
     * @return 识别模式
     */
    String getRecognizeMode();

    /**
     * init
     *
     * @param context      context
     * @param enginesource enginesource
     */
    void init(Context context, String enginesource);

    /**
     * recognize
     *
     * @param x  当前笔迹坐标,轨迹起点x坐标集合
     * @param y  y当前笔迹坐标,轨迹起点y坐标集合
     * @param ts 轨迹自然段长度的分割点
     * @return 识别结果
     */
    String recognize(float[] x, float[] y, int[] ts);

    /**
     * getPixelRects
     *
     * @param list list
     * @return list
     */
    List<RectF> getPixelRects(List<RectF> list);

    /**
     * getSupportLanguages
     *
     * @return list
     */
    List<String> getSupportLanguages();

    /**
     * destroy
     */
    void destory();

    /**
     * setEngineLanguage
     *
     * @param language 语言
     * @return 错误码
     */
    int setEngineLanguage(String language);
}
