package com.example.eyeprotector.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Reads the screen's full size in pixels into the static width and height.
 */
public class WindowSize {
    public static int width;
    public static int height;

    public WindowSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so this is the whole panel.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Each new instance overwrites the statics that every reader shares.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
