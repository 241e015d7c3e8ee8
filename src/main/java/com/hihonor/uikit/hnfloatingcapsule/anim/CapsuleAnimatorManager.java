/*
 * Builds animation settings and target layout states for a floating capsule.
 * getAnimationProperties looks a name up in propertiesCache, and on a miss reads duration and
 * interpolator from an AnimScene created lazily from the first context, then sets flags by name.
 * getCapsuleState keeps one mutable CapsuleState per animator state, refreshes its width-dependent
 * fields on reuse, and positions it through layoutState or, for cutout alignment 1 or 3,
 * layoutStateWithNotch. setOffset and updateIndex store values those layout methods read, so they
 * must be set before a state is requested for the change to show. The remaining helpers map level,
 * side and detail codes to animator states and animation names.
 */
package com.hihonor.uikit.hnfloatingcapsule.anim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.animation.Interpolator;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnanimscene.AnimScene;
import com.hihonor.hnanimscene.ParameterInvalidException;
import com.hihonor.uikit.hnfloatingcapsule.widget.HnFloatingCapsule;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.util.HashMap;

/**
 * Used to update capsule layout according to animation directly, keep same value during animation.
 */
public class CapsuleAnimatorManager {
    /**
     * Created on the first getAnimationProperties miss; createInterpolator relies on it already
     * being non-null.
     */
    private AnimScene animScene;

    /**
     * Last state returned by getCapsuleState; updateCapsuleLayout returns its own lookup without
     * setting this field.
     */
    private CapsuleState currentState;

    /**
     * One mutable state per CapsuleAnimatorState; the capacity of 9 matches the nine enum
     * constants.
     */
    private HashMap<CapsuleAnimatorState, CapsuleState> stateCache = new HashMap<>(9);

    private HashMap<String, AnimationProperties> propertiesCache = new HashMap<>(12);

    /**
     * Get the interpolator of an animation, falling back to a spring interpolator.
     *
     * @param name key of animation
     * @return AnimatorInterpolator
     */
    private TimeInterpolator createInterpolator(String name) throws ParameterInvalidException {
        TimeInterpolator interpolator;
        // A ready-made interpolator is tried first. If the scene has none for this name, a
        // SpringInterpolator is built from the spring_stiffness and spring_dumping floats. If
        // those are missing too, the exception propagates to getAnimationProperties, which logs
        // it.
        try {
            interpolator = (Interpolator) animScene.getParameter("capsule",
                    name, "interpolator", AnimScene.TypeValue.TYPE_INTERPOLATOR);
        } catch (ParameterInvalidException e) {
            float stiffness = (float) animScene.getParameter("capsule",
                    name, "spring_stiffness", AnimScene.TypeValue.TYPE_FLOAT);
            float dumping = (float) animScene.getParameter("capsule",
                    name, "spring_dumping", AnimScene.TypeValue.TYPE_FLOAT);

            interpolator = new SpringInterpolator(stiffness, dumping);
        }
        return interpolator;
    }

    public AnimationProperties getAnimationProperties(Context context, String name) {
        AnimationProperties properties;
        properties = propertiesCache.get(name);
        // On a miss, any missing parameter leaves properties null, so callers must handle a null
        // result.
        if (properties == null) {
            try {
                if (animScene == null) {
                    // The scene is built from whichever context arrives first; later contexts are
                    // ignored while it exists.
                    animScene = new AnimScene(context, "anim_single_capsule_animator");
                }
                final int duration = (int) animScene.getParameter("capsule",
                        name, "duration", AnimScene.TypeValue.TYPE_INT);
                TimeInterpolator interpolator = createInterpolator(name);
                properties = new AnimationProperties(duration, interpolator);
                // Flags are applied after construction because the constructor only sets duration
                // and interpolator.
                applyAnimationFlags(properties, name);

                HnLogger.info("CapsuleAnimatorManager", "duration = " + duration + "; interpolator = " + interpolator);
            } catch (ParameterInvalidException e) {
                HnLogger.info("CapsuleAnimatorManager", "can't get parameter: " + e.getMessage());
            }

        }
        return properties;
    }

    public CapsuleAnimatorState getAnimatorState(int newLevel, boolean isRtL) {
        // Level 0 maps to whole, 1 to half hide and 2 to hide; any other level falls back to
        // whole, and isRtL picks the right-side variant. For example, level 1 with isRtL false
        // gives CAPSULE_LEFT_HALF_HIDE.
        CapsuleAnimatorState state = isRtL ? CapsuleAnimatorState.CAPSULE_RIGHT_WHOLE
                : CapsuleAnimatorState.CAPSULE_LEFT_WHOLE;
        switch (newLevel) {
            case 0:
                state = isRtL ? CapsuleAnimatorState.CAPSULE_RIGHT_WHOLE : CapsuleAnimatorState.CAPSULE_LEFT_WHOLE;
                break;
            case 1:
                state = isRtL ? CapsuleAnimatorState.CAPSULE_RIGHT_HALF_HIDE
                        : CapsuleAnimatorState.CAPSULE_LEFT_HALF_HIDE;
                break;
            case 2:
                state = isRtL ? CapsuleAnimatorState.CAPSULE_RIGHT_HIDE : CapsuleAnimatorState.CAPSULE_LEFT_HIDE;
                break;
            default:
                break;
        }
        return state;
    }

    private CapsuleState createState(CapsuleInfo capsuleInfo) {
        CapsuleState capsuleState = new CapsuleState();
        // Sets only the fields each state fixes on first creation; everything else keeps the
        // CapsuleState defaults, and right-side positions are filled in later by the layout
        // methods.
        switch (capsuleInfo.state) {
            case CAPSULE_LEFT_WHOLE:
                capsuleState.setStartX(0);
                capsuleState.setTargetWidth(capsuleInfo.width);
                capsuleState.setTargetHeight(capsuleInfo.size);
                break;
            case CAPSULE_RIGHT_WHOLE:
                capsuleState.setTargetWidth(capsuleInfo.width);
                capsuleState.setTargetHeight(capsuleInfo.size);
                break;
            case CAPSULE_BALL:
                // The ball is larger than the capsule height. With size 40, the outer box is
                // (int)(40 * 1.25) = 50 square, and the content is 40 high, 40 - hideInset wide,
                // scaled 1.2, with text hidden.
                final int contentSize = (int) (capsuleInfo.size * 1.25f);
                capsuleState.setTargetWidth(contentSize);
                capsuleState.setTargetHeight(contentSize);
                capsuleState.setContentHeight(capsuleInfo.size);
                capsuleState.setContentWidth(capsuleInfo.size - capsuleInfo.hideInset);
                capsuleState.setContentScale(1.2f);
                capsuleState.setTextAlpha(0);
                break;
            case CAPSULE_LEFT_DISAPPEAR:
                // Starts one full width left of x 0, so the whole capsule lies before the left
                // edge.
                capsuleState.setStartX(-capsuleInfo.width);
                capsuleState.setTargetWidth(capsuleInfo.width);
                capsuleState.setTargetHeight(capsuleInfo.size);
                break;
            case CAPSULE_RIGHT_DISAPPEAR:
                capsuleState.setTargetWidth(capsuleInfo.width);
                capsuleState.setTargetHeight(capsuleInfo.size);
                break;
            case CAPSULE_LEFT_HIDE:
                // Hidden states dim the capsule to 0.4, hide the text and shrink the width to size
                // - hideInset.
                capsuleState.setAlpha(0.4f);
                capsuleState.setTargetHeight(capsuleInfo.size);
                capsuleState.setTargetWidth(capsuleInfo.size - capsuleInfo.hideInset);
                capsuleState.setTextAlpha(0);
                break;
            case CAPSULE_RIGHT_HIDE:
                capsuleState.setAlpha(0.4f);
                capsuleState.setTargetHeight(capsuleInfo.size);
                capsuleState.setTargetWidth(capsuleInfo.size - capsuleInfo.hideInset);
                capsuleState.setTextAlpha(0);
                break;
            case CAPSULE_LEFT_HALF_HIDE:
            case CAPSULE_RIGHT_HALF_HIDE:
                capsuleState.setTargetHeight(capsuleInfo.size);
                capsuleState.setTextAlpha(0);
                break;
            default:
                break;
        }
        return capsuleState;
    }

    /**
     * Get the state of a cached capsule
     *
     * @param capsuleInfo target state
     * @param screenWidth screen width
     * @param shortSideAlignCutout notch alignment, 1 or 3 when the notch has to be considered
     * @return CapsuleState
     */
    public CapsuleState getCapsuleState(CapsuleInfo capsuleInfo, int screenWidth, int shortSideAlignCutout) {
        // A cached state is reused, so createState runs only once per animator state. Later width
        // changes are copied into it below; size changes are applied only where the layout methods
        // overwrite them.
        CapsuleState capsuleState = stateCache.get(capsuleInfo.state);
        // First use of a state builds it from this info and caches it under its animator state.
        if (capsuleState == null) {
            capsuleState = createState(capsuleInfo);
            stateCache.put(capsuleInfo.state, capsuleState);
        } else {
            switch (capsuleInfo.state) {
                // Left disappear also moves its start, because that start depends on the width.
                case CAPSULE_LEFT_DISAPPEAR:
                    capsuleState.setStartX(-capsuleInfo.width);
                    capsuleState.setTargetWidth(capsuleInfo.width);
                    break;
                case CAPSULE_LEFT_WHOLE:
                case CAPSULE_RIGHT_WHOLE:
                case CAPSULE_RIGHT_DISAPPEAR:
                    capsuleState.setTargetWidth(capsuleInfo.width);
                    break;
                default:
                    break;
            }
        }
        // Only cutout values 1 and 3 use the notch layout; any other value, including 0, uses the
        // plain layout.
        if (shortSideAlignCutout == 1
                || shortSideAlignCutout == 3) {
            layoutStateWithNotch(capsuleState, capsuleInfo, screenWidth, shortSideAlignCutout);
        } else {
            layoutState(capsuleState, capsuleInfo, screenWidth);
        }
        // Recorded so getCurrentState returns the object most recently handed out; it is the
        // cached instance, so later layouts of the same state change it too.
        currentState = capsuleState;
        return capsuleState;
    }

    public CapsuleState getCurrentState() {
        return currentState;
    }

    /**
     * Replace same kind skin state level to handle different skin proportion.
     *
     * @param targetLevel current capsule level
     * @param capsuleType different capsule type
     * @return result state level
     */
    public int resolveStateType(int targetLevel, HnFloatingCapsule.CapsuleType capsuleType) {
        int stateType;
        // ONLY_ types pass the level through unchanged. Otherwise level 0 maps to 1 unless the
        // type is NO_HALF, level 1 stays 1 only for NO_HIDE, and everything else becomes 2. For
        // example, level 0 with NO_HALF gives 2, and level 1 with NO_HALF gives 2.
        if (capsuleType == HnFloatingCapsule.CapsuleType.ONLY_WHOLE
                || capsuleType == HnFloatingCapsule.CapsuleType.ONLY_HALF
                || capsuleType == HnFloatingCapsule.CapsuleType.ONLY_HIDE) {
            stateType = targetLevel;
        } else {
            if ((targetLevel == 0 && capsuleType != HnFloatingCapsule.CapsuleType.NO_HALF)
                    || (targetLevel == 1 && capsuleType == HnFloatingCapsule.CapsuleType.NO_HIDE)) {
                stateType = 1;
            } else {
                stateType = 2;
            }
        }
        return stateType;
    }

    private void applyAnimationFlags(AnimationProperties properties, String animationName) {
        // Names not listed keep the defaults: all four enable flags on and every other flag off.
        switch (animationName) {
            case "appear":
                properties.setFadeOut(true);
                break;
            case "disappear":
                properties.setFadeOut(true);
                properties.setDisappearing(true);
                break;
            case "whole_to_ball":
                // Scale, alpha and translation are frozen, so only the sizes and the content
                // scroll animate.
                properties.setScaleEnabled(false);
                properties.setAlphaEnabled(false);
                properties.setTranslateEnabled(false);
                break;
            case "ball_to_whole":
                properties.setBallAnimation(true);
                break;
            case "ball_to_hide":
                properties.setFadeOut(true);
                properties.setBallAnimation(true);
                break;
            case "quick_fling_whole":
                properties.setFadeOut(true);
                properties.setFlingEnd(true);
                break;
            // These three names share the same flags through fall-through.
            case "left_whole_to_hide":
            case "ball_to_half_hidden":
            case "left_hide_to_whole":
                properties.setSlideEnabled(false);
                properties.setBallAnimation(true);
                break;
            case "quick_fling_hide":
                properties.setFadeOut(true);
                properties.setFlingEnd(true);
                properties.setSlideEnabled(false);
                properties.setBallAnimation(true);
                break;
            case "hide_to_ball":
                properties.setScaleEnabled(false);
                properties.setAlphaEnabled(false);
                properties.setTranslateEnabled(false);
                properties.setSlideEnabled(false);
                break;
            case "hide_to_half_hidden":
            case "half_hidden_to_hide":
                properties.setSlideEnabled(false);
                break;
            default:
                break;
        }
    }

    private CapsuleState applyNotchOffset(CapsuleState capsuleState, boolean isRtL, int shortSideAlignCutout) {
        float newX = capsuleState.getStartX();
        // The notch width is fetched once and kept. getNotchSize returns {0, 0} on failure, so 0
        // is what stays cached in that case.
        if (notchWidth == -1) {
            int[] notchArray = getNotchSize();
            notchWidth = notchArray[1];
        }
        // Shift the start position by the notch size on the notched side
        if (isRtL && shortSideAlignCutout == 1) {
            newX = newX + notchWidth;
        } else if (!isRtL && shortSideAlignCutout == 3) {
            newX = newX - notchWidth;
        }
        capsuleState.setStartX(newX);
        return capsuleState;
    }

    /**
     * Update capsule state according to capsule info
     *
     * @param capsuleState targetState, may be state value of start or end;
     * @param capsuleInfo  target animation's capsule info
     * @param screenWidth  screen or parent width.
     */
    private void layoutState(CapsuleState capsuleState, CapsuleInfo capsuleInfo, int screenWidth) {
        // sizeHalf is size / 2, rounded down by the shift; size 41 gives 20.
        final int size = capsuleInfo.size;
        final int sizeHalf = size >> 1;
        int startX;
        int targetWidth;
        switch (capsuleInfo.state) {
            case CAPSULE_LEFT_WHOLE:
                capsuleState.setStartX(0);
                break;
            case CAPSULE_LEFT_HALF_HIDE:
                // The window is twice the size and starts one size left of x 0, so half of it lies
                // past the left edge. With size 40, width is 80 and startX is -40, while the
                // content scrolls by -40 - hideInset and the text stays hidden.
                targetWidth = capsuleInfo.size + size;
                startX = -targetWidth + size;
                capsuleState.setStartX(startX);
                capsuleState.setTargetWidth(targetWidth);
                capsuleState.setContentScrollX(-size - capsuleInfo.hideInset);
                capsuleState.setTextAlpha(0);
                break;
            case CAPSULE_RIGHT_HALF_HIDE:
                capsuleState.setTargetWidth(capsuleInfo.size + size);
                // Mirror of the left case. With screenWidth 1080 and size 40, startX is 1040 and
                // width 80, so half extends past screenWidth.
                startX = screenWidth - size;
                capsuleState.setStartX(startX);
                break;
            case CAPSULE_LEFT_HIDE:
                // Half the capsule height stays on screen, plus offset. With size 40 and offset 0,
                // startX is -40 + 20 = -20.
                capsuleState.setStartX(-capsuleInfo.size + sizeHalf + offset);
                capsuleState.setTargetWidth(capsuleInfo.size - capsuleInfo.hideInset);
                break;
            case CAPSULE_RIGHT_HIDE:
                // With screenWidth 1080, size 40 and offset 0, startX is 1060, leaving 20 pixels
                // before the edge.
                startX = screenWidth - sizeHalf - offset;
                capsuleState.setStartX(startX);
                capsuleState.setTargetWidth(capsuleInfo.size);
                break;
            case CAPSULE_RIGHT_WHOLE:
                // Places the right edge of the capsule exactly at screenWidth, using the width
                // copied in by getCapsuleState.
                capsuleState.setStartX(screenWidth - capsuleInfo.width);
                break;
            case CAPSULE_RIGHT_DISAPPEAR:
                // Starts at screenWidth, entirely beyond the right edge.
                capsuleState.setStartX(screenWidth);
                break;
            default:
                break;
        }
    }

    /**
     * Update capsule state according to capsule info when notched.
     *
     * @param capsuleState       target state, may be state value of start or end;
     * @param capsuleInfo        target animation's capsule info
     * @param screenWidth        screen or parent width.
     * @param shortSideAlignNotch notched state.
     */
    private void layoutStateWithNotch(CapsuleState capsuleState, CapsuleInfo capsuleInfo, int screenWidth,
            int shortSideAlignNotch) {
        // Unlike layoutState, the hidden and half-hidden states are not pushed partly past the
        // edge. They get width size - hideInset and start at the edge, then move by the notch
        // width. Right-side states also move left by currentIndex.
        switch (capsuleInfo.state) {
            case CAPSULE_LEFT_WHOLE:
                capsuleState.setStartX(0);
                applyNotchOffset(capsuleState, true, shortSideAlignNotch);
                break;
            case CAPSULE_LEFT_HALF_HIDE:
                capsuleState.setTargetWidth(capsuleInfo.size - capsuleInfo.hideInset);
                capsuleState.setStartX(0);
                capsuleState.setContentScrollX(0);
                applyNotchOffset(capsuleState, true, shortSideAlignNotch);
                break;
            case CAPSULE_LEFT_HIDE:
                capsuleState.setTargetWidth(capsuleInfo.size - capsuleInfo.hideInset);
                capsuleState.setStartX(0);
                applyNotchOffset(capsuleState, true, shortSideAlignNotch);
                break;
            case CAPSULE_RIGHT_WHOLE:
                // Reads the target width already held by the state, so the width must be current
                // before this runs.
                capsuleState.setStartX(screenWidth - capsuleState.getTargetWidth() - currentIndex);
                applyNotchOffset(capsuleState, false, shortSideAlignNotch);
                break;
            case CAPSULE_RIGHT_HALF_HIDE:
            case CAPSULE_RIGHT_HIDE:
                // Width is set first because the start position on the next line is computed from
                // it.
                capsuleState.setTargetWidth(capsuleInfo.size - capsuleInfo.hideInset);
                capsuleState.setStartX(screenWidth - capsuleState.getTargetWidth() - currentIndex);
                applyNotchOffset(capsuleState, false, shortSideAlignNotch);
                break;
            case CAPSULE_RIGHT_DISAPPEAR:
                capsuleState.setStartX(screenWidth);
                applyNotchOffset(capsuleState, false, shortSideAlignNotch);
                break;
            default:
                break;
        }
    }

    /**
     * -1 means not fetched yet. After the first applyNotchOffset call it holds the notch size or 0
     * for the life of this manager.
     */
    private int notchWidth = -1;

    private int[] getNotchSize() {
        // Stays {0, 0} when the class cannot be loaded, when the platform reports no notch, or
        // when the size call does not return an int array.
        int[] size = {0, 0};
        try {
            Class<?> notchSizeUtil = Class.forName("com.hihonor.android.util.HwNotchSizeUtil");
            Object notchObj = HwReflectUtil.invokeMethod(null, "hasNotchInScreen",
                    null, null, notchSizeUtil);
            // Only an explicit false returns early; a null or non-Boolean result goes on to query
            // the size.
            if (notchObj instanceof Boolean && !(boolean) notchObj) {
                return size;
            }
            Object notchSizeObj = HwReflectUtil.invokeMethod(null, "getNotchSize",
                    null, null, notchSizeUtil);
            if (notchSizeObj instanceof int[]) {
                size[0] = ((int[]) notchSizeObj)[0];
                size[1] = ((int[]) notchSizeObj)[1];
            }
        } catch (ClassNotFoundException e) {
            HnLogger.error("CapsuleAnimatorManager", "getNotchSize ClassNotFoundException");
        }
        return size;
    }

    /**
     * Update the cached state of the capsule according to the new screen size.
     *
     * @param capsuleInfo target capsule info
     * @param screenWidth new screen width
     * @param screenHeight new screen height
     * @param capsuleMargin margin of the capsule
     * @param shortSideAlignCutout notch alignment, 1 or 3 when the notch has to be considered
     * @return current state
     */
    public CapsuleState updateCapsuleLayout(CapsuleInfo capsuleInfo, int screenWidth, int screenHeight,
            int capsuleMargin, int shortSideAlignCutout) {
        // Only an already cached state is updated. With none cached it returns null and changes
        // nothing. This local shadows the currentState field.
        CapsuleState currentState = stateCache.get(capsuleInfo.state);
        if (currentState != null) {
            switch (capsuleInfo.state) {
                case CAPSULE_RIGHT_DISAPPEAR:
                    // Resets a right disappear state to fully opaque before it is laid out again.
                    currentState.setAlpha(1.0f);
                    currentState.setTargetWidth(currentState.getTargetWidth());
                    break;
                default:
                    break;
            }
            // Both bounds remove the margin on each side plus the capsule height.
            int xBound = screenWidth - capsuleMargin - capsuleMargin - currentState.getTargetHeight();
            int yBound = screenHeight - capsuleMargin - capsuleMargin - currentState.getTargetHeight();
            if (xBound > 0 && yBound > 0) {
                // Rescales startY: its offset past the margin is divided by xBound and multiplied
                // by yBound. This is skipped when either bound is not positive, which also keeps
                // the division away from zero.
                float moveRatioY = (currentState.getStartY() - capsuleMargin) / xBound;
                currentState.setStartY(capsuleMargin + moveRatioY * yBound);
            }
            // Same cutout rule as getCapsuleState, so a relayout picks the same layout path.
            if (shortSideAlignCutout == 1
                    || shortSideAlignCutout == 3) {
                layoutStateWithNotch(currentState, capsuleInfo, screenWidth, shortSideAlignCutout);
            } else {
                layoutState(currentState, capsuleInfo, screenWidth);
            }
        }
        return currentState;
    }

    public String getFlingAnimName(int level, boolean isRtL) {
        // Levels 1 and 2 pick hide-type flings, and any other level picks the whole fling. On the
        // right side, levels 1 and 2 both give quick_fling_hide; for example, level 2 on the left
        // gives ball_to_hide.
        if (level == 1) {
            return isRtL ? "quick_fling_hide" : "ball_to_half_hidden";
        } else if (level == 2) {
            return isRtL ? "quick_fling_hide" : "ball_to_hide";
        }
        return isRtL ? "quick_fling_whole" : "ball_to_whole";
    }

    public String getHideAnimName(int level, int animDetail, boolean isRtL) {
        String animName;
        // Level 0 always hides from whole. For any other level, animDetail 0 returns to whole on
        // the matching side. A nonzero detail gives half_hidden_to_hide from level 1 and
        // hide_to_half_hidden from any other level, with no side variant.
        if (level == 0) {
            animName = isRtL ? "right_whole_to_hide" : "left_whole_to_hide";
        } else if (level == 1) {
            if (animDetail == 0) {
                animName = isRtL ? "right_hide_to_whole" : "left_hide_to_whole";
            } else {
                animName = "half_hidden_to_hide";
            }
        } else {
            if (animDetail == 0) {
                animName = isRtL ? "right_hide_to_whole" : "left_hide_to_whole";
            } else {
                animName = "hide_to_half_hidden";
            }
        }
        return animName;
    }

    public String getBallAnimName(int animDetail) {
        // Zero selects the whole-to-ball animation, and any nonzero detail selects hide-to-ball.
        if (animDetail == 0) {
            return "whole_to_ball";
        } else {
            return "hide_to_ball";
        }
    }

    /**
     * Animate capsules to all regular states
     */
    public enum CapsuleAnimatorState {
        /**
         * Capsule is show at screen's left side
         */
        CAPSULE_LEFT_WHOLE,
        /**
         * Capsule is show at screen's right side.
         */
        CAPSULE_RIGHT_WHOLE,
        /**
         * Capsule is hidden at screen's left side.
         */
        CAPSULE_LEFT_HIDE,
        /**
         * Capsule is hidden at screen's right side.
         */
        CAPSULE_RIGHT_HIDE,
        /**
         * Capsule is show at screen's left side with only half capsule show at visible area.
         */
        CAPSULE_LEFT_HALF_HIDE,
        /**
         * Capsule is show at screen's right side with only half capsule show at visible area.
         */
        CAPSULE_RIGHT_HALF_HIDE,
        /**
         * Shown as ball state.
         */
        CAPSULE_BALL,
        /**
         * Capsule state out of left screen edge.(Disappearing state)
         */
        CAPSULE_LEFT_DISAPPEAR,
        /**
         * Capsule state out of right screen edge.(Disappearing state)
         */
        CAPSULE_RIGHT_DISAPPEAR;
    }

    /**
     * Used to calculate target layout state according to CapsuleAnimatorState.
     */
    public static class CapsuleInfo {
        /**
         * Package-private fields read directly by the layout code. size serves as the capsule
         * height and as the base for hidden widths, and hideInset (the hideSize argument) is
         * subtracted from it.
         */
        CapsuleAnimatorState state;
        int width;
        int size;
        int hideInset;

        public CapsuleInfo(CapsuleAnimatorState state, int width, int size, int hideSize) {
            this.state = state;
            this.width = width;
            this.size = size;
            this.hideInset = hideSize;
        }
    }

    /**
     * Extra horizontal shift used only by the hidden states in layoutState: it is added on the
     * left and subtracted on the right.
     */
    private int offset = 0;

    /**
     * Takes effect on the next getCapsuleState or updateCapsuleLayout call; cached states keep
     * their old position until then.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Subtracted from the start of right-side states, and only in the notch layout.
     */
    private int currentIndex = 0;

    /**
     * Update the current index
     *
     * @param newIndex new capsule index
     * @return whether the index changed
     */
    public boolean updateIndex(int newIndex) {
        // Returns true only when the stored value actually changes.
        if (currentIndex == newIndex) {
            return false;
        }
        this.currentIndex = newIndex;
        return true;
    }
}
