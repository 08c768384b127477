/*
 * Works out which special permissions the app still lacks and steers the user toward granting
 * them. The device brand from MobileUtils.getMobileBrand and the SDK level pick one of three row
 * builders: OPPO below API 23, VIVO, or the generic one. getUnauthorizedPermissions counts the
 * chosen rows, and checkPermissions uses that count to offer a dialog that opens the matching
 * permissions activity. checkOverlayPermission blocks with a dialog when floating windows are not
 * allowed, isNotificationListenersEnabled reads the enabled-listener setting, and
 * showPermissionGuide sets up the auto-start guide fragment.
 */
package com.example.eyeprotector.ui.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.eyeprotector.R;
import com.example.eyeprotector.bean.PermissionItemInfo;
import com.example.eyeprotector.floatwindowpermission.rom.OppoUtils;
import com.example.eyeprotector.floatwindowpermission.rom.VivoUtils;
import com.example.eyeprotector.utils.MobileUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    /**
     * Lets a caller of checkPermissions continue once either dialog button has been pressed.
     */
    public interface DialogDismissListener {
        void onDismiss();
    }

    /**
     * Same as the two-argument form with no listener.
     */
    public static boolean checkPermissions(Context context) {
        return checkPermissions(context,null);
    }

    /**
     * Returns true immediately when nothing is missing. Otherwise it shows a non-cancelable dialog
     * and returns false at once, before the user answers. Work that must follow the choice belongs
     * in the listener, which either button calls after dismissing; a null listener is allowed.
     */
    public static boolean checkPermissions(final Context context, final DialogDismissListener listener) {
        if (getUnauthorizedPermissions(context) > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.repair_dialog_title)
                    .setMessage(R.string.repair_dialog_message)
                    .setPositiveButton(R.string.repair_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Uses the same brand order as getUnauthorizedPermissions, so the
                            // activity opened lists the same rows that were counted.
                            if (isOPPOPermissionSupport(context)) {
                                context.startActivity(new Intent(context,OppoPermissionsSupportActivity.class));
                            } else if (isVIVOPermissionSupport(context)) {
                                context.startActivity(new Intent(context, VivoPermissionsSupportActivity.class));
                            } else {
                                context.startActivity(new Intent(context, PermissionsActivity.class));
                            }
                            if (listener != null) listener.onDismiss();
                        }
                    })
                    .setNegativeButton(R.string.repair_dialog_negative,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (listener != null) listener.onDismiss();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Returns true when floating windows are allowed. On a denial it shows a non-cancelable dialog
     * and returns false without waiting, and callers stop on false. Settings.canDrawOverlays needs
     * API 23, so OPPO devices below it are checked through OppoUtils, and other devices below it
     * always get true.
     */
    public static boolean checkOverlayPermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isOPPO(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!OppoUtils.checkFloatWindowPermission(context)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.overlay_dialog_title)
                        .setMessage(R.string.overlay_dialog_message)
                        .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                OppoUtils.applyOppoPermission(context);
                            }
                        })
                        .setNegativeButton(R.string.overlay_dialog_negative,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return false;
            } else {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.overlay_dialog_title)
                    .setMessage(R.string.overlay_dialog_message)
                    .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton(R.string.overlay_dialog_negative,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when the brand string is exactly "oppo" and the API level is below 23. From API
     * 23, OPPO devices fall through to the generic rows and activity.
     */
    public static boolean isOPPOPermissionSupport(Context context) {
        return TextUtils.equals("OPPO".toLowerCase(), MobileUtils.getMobileBrand()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Matches "vivo" at any API level, so VIVO devices always use the VIVO rows and activity.
     */
    public static boolean isVIVOPermissionSupport(Context context) {
        return TextUtils.equals("VIVO".toLowerCase(), MobileUtils.getMobileBrand());
    }

    /**
     * Brand test alone, for callers that apply their own SDK condition.
     */
    public static boolean isOPPO(Context context) {
        return TextUtils.equals("OPPO".toLowerCase(), MobileUtils.getMobileBrand());
    }

    /**
     * Counts rows from the same builder that the permissions activities use; 0 means
     * checkPermissions passes.
     */
    public static int getUnauthorizedPermissions(Context context) {
        if (isOPPOPermissionSupport(context)) {
            return getOppoPermissionSupportData(context).size();
        } else if (isVIVOPermissionSupport(context)) {
            return getVivoPermissionSupportData(context).size();
        } else {
            return getPermissionsData(context).size();
        }
    }

    /**
     * Builds rows for OPPO devices below API 23. It adds the overlay row when OppoUtils reports no
     * float-window permission, and the write-settings row on API 23+ when Settings.System.canWrite
     * is false.
     */
    public static List<PermissionItemInfo> getOppoPermissionSupportData(Context context) {
        List<PermissionItemInfo> permissionItemInfoList = new ArrayList<>();
        try {
            if (!OppoUtils.checkFloatWindowPermission(context)) {
                PermissionItemInfo manageOverlay = new PermissionItemInfo(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        context.getString(R.string.permission_manage_overlay),
                        false);
                manageOverlay.setResId(R.drawable.seeeet);
                permissionItemInfoList.add(manageOverlay);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)){
                PermissionItemInfo permissionItemInfo=new PermissionItemInfo(
                        "android.settings.action.MANAGE_WRITE_SETTINGS",
                        context.getString(R.string.permission_application_details_settings),
                        false
                );
                permissionItemInfo.setResId(R.drawable.seeeet);
                permissionItemInfoList.add(permissionItemInfo);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return permissionItemInfoList;
    }

    /**
     * VIVO version of the same two checks, with the overlay test done by VivoUtils.
     */
    public static List<PermissionItemInfo> getVivoPermissionSupportData(Context context) {
        List<PermissionItemInfo> permissionItemInfoList = new ArrayList<>();
        try {
            if (!VivoUtils.checkFloatWindowPermission(context)) {
                PermissionItemInfo manageOverlay = new PermissionItemInfo(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        context.getString(R.string.permission_manage_overlay),
                        false);
                manageOverlay.setResId(R.drawable.seeeet);
                permissionItemInfoList.add(manageOverlay);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)){
                PermissionItemInfo permissionItemInfo=new PermissionItemInfo(
                        "android.settings.action.MANAGE_WRITE_SETTINGS",
                        context.getString(R.string.permission_application_details_settings),
                        false
                );
                permissionItemInfo.setResId(R.drawable.seeeet);
                permissionItemInfoList.add(permissionItemInfo);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return permissionItemInfoList;
    }

    /**
     * Generic rows, overlay first and then write settings. Both need API 23+, so below that the
     * list is always empty. On API 23+ with neither permission granted it returns two rows, which
     * drive the header count and the checkPermissions dialog. Exceptions are logged and leave a
     * partial list.
     */
    public static List<PermissionItemInfo> getPermissionsData(Context context) {
        List<PermissionItemInfo> permissionItemInfoList = new ArrayList<>();
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)){
                PermissionItemInfo manageOverlay = new PermissionItemInfo(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        context.getString(R.string.permission_manage_overlay),
                        false);
                manageOverlay.setResId(R.drawable.seeeet);
                permissionItemInfoList.add(manageOverlay);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)){
                PermissionItemInfo permissionItemInfo=new PermissionItemInfo(
                        "android.settings.action.MANAGE_WRITE_SETTINGS",
                        context.getString(R.string.permission_application_details_settings),
                        false
                );
                permissionItemInfo.setResId(R.drawable.seeeet);
                permissionItemInfoList.add(permissionItemInfo);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return permissionItemInfoList;
    }

    /**
     * Returns true when any enabled notification listener belongs to this app's package.
     */
    public static boolean isNotificationListenersEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The secure setting holds colon-separated flattened component names, such as
        // "pkg.one/.Listener:pkg.two/.Other". A null or empty value skips the loop and returns
        // false.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse as a component give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // OPPO devices get a brand-specific self-start guide; everything else falls back to the generic one
    public static void showPermissionGuide(Context context) {
        // Set before the SDK branches, so once the brand matches, the generic guide in finally is
        // skipped even if configuring the fragments throws. An exception before this point,
        // including one from reading the brand, leaves it false.
        boolean custom = false;
        try {
            if (MobileUtils.getMobileBrand().equals("OPPO".toLowerCase())) {
                custom = true;
                // API 26+ configures the single-entry fragment with its logo hidden; lower levels
                // configure the list fragment with both logo resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionAuthFragment.getInstance(context)
                            .setContent("允许自动启动",
                                    "允许自动启动", 0);
                    PermissionAuthFragment.getInstance(context).setLogoVisibility(View.INVISIBLE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    PermissionAuthListFragment.getInstance(context)
                            .setLogo(R.drawable.ic_oppo_self_starting, R.mipmap.ic_launcher);
                    PermissionAuthListFragment.getInstance(context)
                            .setLogoVisibility(View.VISIBLE, View.VISIBLE);
                    PermissionAuthListFragment.getInstance(context)
                            .setContent("自启动管理",
                                    context.getResources().getString(R.string.app_name),
                                    "自启动管理",
                                    context.getResources().getString(R.string.app_name));
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    PermissionAuthListFragment.getInstance(context)
                            .setLogo(R.drawable.ic_oppo_self_starting, R.mipmap.ic_launcher);
                    PermissionAuthListFragment.getInstance(context)
                            .setLogoVisibility(View.GONE, View.VISIBLE);
                    PermissionAuthListFragment.getInstance(context)
                            .setContent("自启动管理",
                                    context.getResources().getString(R.string.app_name),
                                    "自启动管理",
                                    context.getResources().getString(R.string.app_name));
                } else {
                    PermissionAuthListFragment.getInstance(context)
                            .setLogo(R.drawable.ic_oppo_self_starting, R.mipmap.ic_launcher);
                    PermissionAuthListFragment.getInstance(context)
                            .setLogoVisibility(View.GONE, View.VISIBLE);
                    PermissionAuthListFragment.getInstance(context)
                            .setContent("自启动管理",
                                    context.getResources().getString(R.string.app_name),
                                    "自启动管理",
                                    context.getResources().getString(R.string.app_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also reached after an early exception, because custom is still false then.
            if (!custom) {
                PermissionAuthFragment.getInstance(context).show();
            }
        }
    }
}
