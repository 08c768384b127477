package com.example.eyeprotector.floatwindowpermission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Whether this app may draw over other apps on OPPO devices, and the page where the user allows it.
 */
public class OppoUtils {
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden before API 23. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean checkFloatWindowPermission(Context context) {
        // From API 23 the public check answers directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp is hidden below API 23, so it is reached by reflection.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call getCallingUid returns this app's own uid.
            return (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any reflection or cast failure counts as not granted.
            e.printStackTrace();
            return false;
        }
    }

    public static void applyOppoPermission(Context context) {
        openOverlayPage(context);
    }

    /** The system's overlay page for this package from API 23, the app's details page below it. */
    static void openOverlayPage(Context context) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the page open on this app's entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
