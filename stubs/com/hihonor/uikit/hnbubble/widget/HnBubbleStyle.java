// Stand-in for the maker's UI-kit bubble style: arrow directions (the values of the hnArrowDirection
// attribute) and the shadow levels, each {offset y dp, elevation dp, colour}.
package com.hihonor.uikit.hnbubble.widget;

import com.hihonor.uikit.hnbubble.R;

public interface HnBubbleStyle {
    int[][] SHADOW_LEVELS = {
        {1, 2, R.color.hnbubble_shadow_level_0},
        {2, 4, R.color.hnbubble_shadow_level_1},
        {4, 8, R.color.hnbubble_shadow_level_2},
        {8, 16, R.color.hnbubble_shadow_level_3}
    };

    int[][] ALTERNATE_SHADOW_LEVELS = {
        {0, 2, R.color.hnbubble_shadow_level_0},
        {0, 4, R.color.hnbubble_shadow_level_1},
        {0, 8, R.color.hnbubble_shadow_level_2},
        {0, 16, R.color.hnbubble_shadow_level_3}
    };

    enum ArrowDirection {
        LEFT(0),
        TOP(1),
        RIGHT(2),
        BOTTOM(3),
        START(4),
        END(5),
        AUTO(6);

        public final int value;

        ArrowDirection(int value) {
            this.value = value;
        }

        public static ArrowDirection fromValue(int value) {
            for (ArrowDirection direction : values()) {
                if (direction.value == value) {
                    return direction;
                }
            }
            return AUTO;
        }
    }
}
