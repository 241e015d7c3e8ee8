/*
 * Debounces clicks per view by storing the last accepted click time, in milliseconds, as a tag on
 * the view itself.
 */
package com.hihonor.associateassistant.utils;

import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.hihonor.associateassistant.R;

public class AntiShakeUtils {
    private AntiShakeUtils() {
    }

    public static boolean isRapidClick(@NonNull View view) {
        int mDefaultIntervalTime = 800;
        return isRapidClickInterval(view, mDefaultIntervalTime);
    }

    /**
     * isRapidClickInterval
     *
     * @param intervalTime intervalTime
     * @param target target
     * @return isShaking
     */
    public static boolean isRapidClickInterval(@NonNull View target, @IntRange(from = 0) long intervalTime) {
        if (target == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastClickTime = -1L;
        Object object = target.getTag(R.id.last_click_time);
        boolean isShaking;
        if (object instanceof Long) {
            lastClickTime = (Long) object;
        } else {
            // The first click on a view only records the time and is never treated as rapid.
            target.setTag(R.id.last_click_time, currentTime);
            return false;
        }

        // Example: last accepted click at 1000 ms and a new one at 1500 ms with an 800 ms interval
        // gives 500 < 800, so it is rapid and the stored time stays 1000; a click at 1900 ms is
        // then accepted. Rejected clicks never refresh the stored time.
        isShaking =  currentTime - lastClickTime < intervalTime;
        if (!isShaking) {
            target.setTag(R.id.last_click_time, currentTime);
        }
        return isShaking;
    }
}
