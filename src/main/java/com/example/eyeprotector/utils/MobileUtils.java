/*
 * Opens the auto-start or permission management screen for this app, chosen by the lower-cased
 * Build.MANUFACTURER, and can open a second activity on top of it. Each known manufacturer string
 * maps either to an explicit component or to an action. Any other value gets the app's own
 * application-details settings page. If starting the activity throws, the general system Settings
 * screen opens instead.
 */
package com.example.eyeprotector.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MobileUtils {

    private static final String TAG="MobileUtils";
    /**
     * 获取手机品牌
     *
     * @return Build.MANUFACTURER
     */
    public static String getMobileBrand() {
        // Lower-cased so that the comparisons in jumpSafeActivity ignore case; their literals are
        // lower-cased as well.
        return Build.MANUFACTURER.toLowerCase();
    }

    /**
     * 跳转到对应的权限管理页面
     */
    public static void jumpSafeActivity(Context context){
        // Passes null, so only the settings screen is started.
        jumpSafeActivity(context,null);
    }

    /**
     * 跳转到对应的权限管理页面
     * @param intent 随后一起开启的页面，可为null
     */
    public static void jumpSafeActivity(Context context,Intent intent) {
        Intent autoStartSettingIntent = new Intent();
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an
            // application context.
            autoStartSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName componentName = null;
            if (getMobileBrand().equals("Xiaomi".toLowerCase())) {
                componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileBrand().equals("Letv".toLowerCase())) {
               // This branch sets only an action. componentName stays null, so the target is
               // resolved from the action.
               autoStartSettingIntent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileBrand().equals("samsung".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");

            } else if (getMobileBrand().equals("HUAWEI".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");

            } else if (getMobileBrand().equals("vivo".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");

            } else if (getMobileBrand().equals("Meizu".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");

            } else if (getMobileBrand().equals("OPPO".toLowerCase())) {
                // From API 26 the app-details page is used. The three lower-version branches all
                // use the same component.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    autoStartSettingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    autoStartSettingIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");

                }else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.M){
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");

                }else{
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                }
            } else if (getMobileBrand().equals("ulong".toLowerCase())) {
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                Log.e(TAG, "APPLICATION_DETAILS_SETTINGS");
                autoStartSettingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                autoStartSettingIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

            }
            // This runs for every branch. In the action-based branches the component is null, so
            // the action and data pick the target.
            autoStartSettingIntent.setComponent(componentName);

            if(intent!=null) {
                //两个一起开启
                Intent[] intents={autoStartSettingIntent,intent};
                context.startActivities(intents);
            }else{
                context.startActivity(autoStartSettingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
