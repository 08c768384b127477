/*
 * Shows a full-screen colored overlay above other apps, driven by EyeBean values that arrive in
 * start intents. onCreate builds one shared LayoutParams. onStartCommand passes each intent's bean
 * to updateEyeView, which adds the view on first use and then resizes, recolors and fades it.
 * onDestroy removes the view through killView.
 */
package com.example.eyeprotector.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.eyeprotector.bean.EyeBean;
import com.example.eyeprotector.view.FullScreenImageView;

public class WindowService extends Service {
    private FullScreenImageView eyeView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean flag = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lets the overlay outlive any single activity.
        windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Built once and reused by every updateEyeView call, which changes this same object before
        // handing it back to the window manager.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // From Android O, apps can no longer add the older system overlay types, so
        // TYPE_APPLICATION_OVERLAY is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        // Not focusable and not touchable, so keys and touches pass through to whatever lies
        // underneath; no-limits lets the window extend past the screen bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Top-left gravity makes the x and y of 0 set below mean the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void updateEyeView(EyeBean bean) {
        // The bean must be non-null. The first call creates and attaches the view; killView resets
        // eyeView to null, so the next call attaches a new one.
        if(eyeView==null) {
            eyeView = new FullScreenImageView(this);
            eyeView.setBackgroundColor(bean.getColor());
            eyeView.setScaleType(ImageView.ScaleType.FIT_XY);
            windowManager.addView(eyeView, layoutParams);
        }
        layoutParams.x=0;
        layoutParams.y=0;
        layoutParams.width=bean.getWidth();
        layoutParams.height=bean.getHeight();
        // The cast comes before the division, so this is floating-point: an alpha of 75 gives
        // 0.5f, where integer division would give 0.
        layoutParams.alpha=(float) bean.getAlpha()/150;
        eyeView.setBackgroundColor(bean.getColor());
        windowManager.updateViewLayout(eyeView, layoutParams);
        eyeView.setTag(bean);
        Log.e("zjl---updateEyeView","x:"+layoutParams.x+" y:"+layoutParams.y+" width:"+layoutParams.width+
                " height:"+layoutParams.height+" alpha:"+layoutParams.alpha+
                " color:"+bean.getColor());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent, and then nothing is updated; the
        // "bean" extra must hold an EyeBean or the cast fails.
        if(intent!=null)
        updateEyeView((EyeBean) intent.getSerializableExtra("bean"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killView();
        Log.e("zjl", "onDestroy");
    }

    public void killView() {
        // Removing a view that isn't attached would throw, so the parent is checked first.
        if (eyeView != null && eyeView.getParent() != null) {
            windowManager.removeView(eyeView);
            setNullView();
        }
    }

    public void setNullView() {
        eyeView=null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
