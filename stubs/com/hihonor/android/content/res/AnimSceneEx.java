/*
 * Stand-in for the Honor framework's animation-scene resources. This device has no framework
 * scenes, so no parameter is found.
 */
package com.hihonor.android.content.res;

import android.content.Context;

public final class AnimSceneEx {
    private AnimSceneEx() {
    }

    public static Object getParameter(Context context, String scene, String target, String animator,
            String parameter, int type) {
        return null;
    }
}
