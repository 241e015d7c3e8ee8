/*
 * Robolectric shadow that takes over WallpaperManager for tests and answers peekDrawable with no
 * wallpaper.
 */
package com.hihonor.associateassistant.host;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper service. Robolectric 4.18.1's own WallpaperManager shadow names a class
 * (android.app.wallpaper.WallpaperDescription) that the SDK 35 jar lacks, so any use of the
 * wallpaper service fails on this host. This one takes its place: no wallpaper is set.
 * Registered for every test and start in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class ShadowPlainWallpaperManager {
    @Implementation
    protected Drawable peekDrawable() {
        // Null is how peekDrawable reports that no wallpaper is set, so the code under test takes
        // its no-wallpaper path instead of reaching the failing default shadow.
        return null;
    }
}
