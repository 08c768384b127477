/*
 * Holds one process-wide instance that adds views as windows through the system WindowManager. It
 * keeps a list of those views so each is added at most once and can be removed one at a time or
 * all together. init must be called before any other method. The first context passed supplies the
 * WindowManager, and later contexts are ignored. Views added without parameters share one lazily
 * built overlay layout that fills the width and sits in the centre.
 */
package com.example.eyeprotector.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerUtil {
    private static WindowManagerUtil mInstance;
    private WindowManager mWindowManager;
    /**
     * Static but created in the constructor, so the list exists only after the first init.
     */
    private static List<View> mViews;
    private WindowManager.LayoutParams layoutParams;

    private WindowManagerUtil(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mViews = new ArrayList<>();
    }

    /**
     * Returns the same instance on every call. The synchronized block ensures only the first
     * call's context is used to build it.
     */
    public static WindowManagerUtil init(Context context) {
        if (mInstance == null) {
            synchronized (WindowManagerUtil.class) {
                if (mInstance == null) {
                    mInstance = new WindowManagerUtil(context);
                }
            }
        }
        return mInstance;
    }


    public void addView(View view, WindowManager.LayoutParams params) {
        // WindowManager.addView throws if the view is already attached, so views already tracked
        // are skipped.
        if (mViews.contains(view))
            return;

        // The default parameters are built on the first add, even when explicit params are passed.
        if (layoutParams == null) {
            initLayoutParams();
        }
        mWindowManager.addView(view, params == null ? layoutParams : params);
        mWindowManager.updateViewLayout(view, params == null ? layoutParams : params);
        mViews.add(view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KITKAT there is no immersive mode, so only the bars are hidden.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above, immersive sticky keeps the bars hidden: when a swipe reveals
            // them, they hide again on their own.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void addView(View view) {
        addView(view, null);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input goes to the window behind. Not touch-modal, so touches
        // outside this window pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            //android8.0以上不支持用7.0的type发出的窗口
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // Below API 26 a system window type is used instead. Both types need the overlay
            // permission to be granted.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // Gives the window per-pixel alpha, so translucent content shows what lies behind it.
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    public void removeView(View view) {
        if (mViews.contains(view)) {
            mViews.remove(view);
            // Views that are not tracked are ignored. removeViewImmediate detaches the view before
            // it returns.
            mWindowManager.removeViewImmediate(view);
        }
    }

    /**
     * An empty list returns early. Otherwise every tracked view is removed and the list ends up
     * empty.
     */
    public void removeAll() {
        if (mViews.isEmpty())
            return;
        // 遍历副本，removeView会修改mViews
        for (View view : new ArrayList<>(mViews)) {
            removeView(view);
        }
    }
}
