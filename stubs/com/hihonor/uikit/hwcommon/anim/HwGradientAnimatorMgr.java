// Stand-in for the maker's UI-kit colour-gradient animator manager: only its listener interface,
// which the kit's focus listener implements.
package com.hihonor.uikit.hwcommon.anim;

import android.animation.Animator;
import android.util.Pair;

import java.util.Map;

public class HwGradientAnimatorMgr {
    public interface OnAnimatorListener {
        void onColorAnimationUpdate(Animator animator, String fieldName, int color);

        boolean shouldAnimate(int[] currentStateSet, int[] lastStateSet, int backgroundStartColor,
            int backgroundEndColor, Map<String, Pair<Integer, Integer>> colors);

        void onAnimatorCancel(Animator animator, String fieldName);

        void onAnimatorEnd(Animator animator, String fieldName);

        void onAnimatorStart(Animator animator, String fieldName);
    }
}
