/*
 * Starts a decelerating slide that moves a view 20dp to the right and makes it visible. The dp
 * value is turned into pixels with the screen density and rounded, so density 2.75 gives (int)(55
 * + 0.5) = 55 px.
 */
package com.example.eyeprotector.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * 将控件向右平移20dp的动画，并使控件可见
     */
    public static void bindFingerAnimation(Context context, View target, long duration, int repeat) {
        final int disX = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        TranslateAnimation translateAnim = new TranslateAnimation(0, disX,0, 0);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        translateAnim.setDuration(duration);
        translateAnim.setFillAfter(true);
        // The repeat count is added after the first run, so repeat 2 gives three runs.
        // setFillAfter together with setFillEnabled keeps the view at its shifted end position.
        translateAnim.setRepeatCount(repeat);
        translateAnim.setFillEnabled(true);
        target.setVisibility(View.VISIBLE);
        target.startAnimation(translateAnim);
    }
}
