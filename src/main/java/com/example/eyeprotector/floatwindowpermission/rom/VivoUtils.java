package com.example.eyeprotector.floatwindowpermission.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Whether this app may draw over other apps on VIVO devices, and the pages where the user allows
 * it and lets it write system settings.
 */
public class VivoUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        // The same system check as on OPPO devices.
        return OppoUtils.checkFloatWindowPermission(context);
    }

    public static void applyVivoPermission(Context context) {
        OppoUtils.openOverlayPage(context);
    }

    /**
     * ACTION_MANAGE_WRITE_SETTINGS exists only from API 23, so callers must be on API 23 or later.
     */
    public static void applyWriteSettingPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
