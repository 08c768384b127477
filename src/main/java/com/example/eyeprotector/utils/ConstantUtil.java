/*
 * Holds shared constants in one place: two display labels, two key strings, three integer codes,
 * two fully qualified class names and one action string. Nothing here is computed; callers compare
 * against or pass these exact values.
 */
package com.example.eyeprotector.utils;

public class ConstantUtil {
    public static final String REQUEST_SUCCESS = "已下载";
    public static final String DATA_NORMAL = "未下载";
    public static final String ACTION_VOICE = "action";
    public static final String KEY_ = "key";
    public static final int ACTION_VOICE_NORMAL = 111;
    public static final int ACTION_VOICE_SILENCE = 110;
    public static final int REQUEST_LIVE_PAPER = 777;
    public static final String SERVICE_1 = "com.example.telshow.view.activity.DynamicWallpaper1";
    public static final String SERVICE_2 = "com.example.telshow.view.activity.DynamicWallpaper2";
    public static final String VIDEO_PARAMS_CONTROL_ACTION = "com.coolanim.phoneshow";
}
