/*
 * Shows the permission items that PermissionsUtil.getOppoPermissionSupportData still reports as
 * needed, and opens the matching system page when an item is tapped. The list is loaded in
 * onCreate, reloaded in onResume after the user comes back from a settings page, and shrunk by
 * refreshPermissionAdapter when an item is confirmed by a runtime grant, a dialog answer or a
 * stored preference flag. The header always shows the current count, and the activity finishes
 * once the list is empty. Three boolean flags record which kind of page was opened; onPause clears
 * them, and the auto-start flag also schedules the permission guide.
 */
package com.example.eyeprotector.ui.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.eyeprotector.R;
import com.example.eyeprotector.bean.PermissionItemInfo;
import com.example.eyeprotector.dao.PreferencesHelper;
import com.example.eyeprotector.floatwindowpermission.rom.OppoUtils;
import com.example.eyeprotector.utils.MobileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's item click listener, so taps on list rows arrive in onItemClick.
 */
public class OppoPermissionsSupportActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener {
    RecyclerView settingRv;
    ImageView ivBack;
    /**
     * 是否前往使用悬浮窗页面设置权限
     */
    private boolean overlayStarting = false;

    /**
     * 是否前往设置通知监听页面
     */
    private boolean notificationStarting;

    /**
     * 是否前往自启动页面设置权限
     */
    private boolean selfAutoStartup;
    /**
     * 权限列表的适配器
     */
    PermissionRvAdapter permissionRvAdapter;
    /**
     * 权限列表数据
     */
    private List<PermissionItemInfo> permissionItemInfoList;

    /**
     * The back button only finishes; all list setup is left to initPermissionsViews, which leaves
     * the adapter null when there is nothing to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        ivBack = findViewById(R.id.iv_back);
        settingRv = findViewById(R.id.setting_rv);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initPermissionsViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the settings pages the items open;
        // the adapter was built on permissionItemInfoList, so that list is cleared and refilled in
        // place rather than replaced.
        List<PermissionItemInfo> list = PermissionsUtil.getOppoPermissionSupportData(getApplicationContext());
        if (permissionRvAdapter != null) {
            permissionItemInfoList.clear();
            permissionItemInfoList.addAll(list);
            // A new header view replaces the old one so its count matches the list, e.g. 4 items
            // left shows 4.
            permissionRvAdapter.setHeaderView(initHeaderView(list.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        // Also reached when the adapter was never created: an empty list on first load stays empty
        // here and finishes the activity.
        if (permissionItemInfoList.size() <= 0) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The overlay flag is cleared only on API 20 and 21 (above KITKAT, up to LOLLIPOP); on
        // other levels it stays set after a pause.
        if (overlayStarting && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overlayStarting = false;
        }

        if (notificationStarting) {
            notificationStarting = false;
        }

        if (selfAutoStartup) {
            selfAutoStartup = false;
            // Posted with a 500 ms delay on a Handler bound to the main looper, so
            // PermissionsUtil.showPermissionGuide runs after onPause has returned; the flag is
            // reset first so a later pause does not schedule the guide again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(OppoPermissionsSupportActivity.this);
                }
            }, 500);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Takes its own list from PermissionsUtil; with zero items no layout manager or adapter is
     * set, so permissionRvAdapter stays null and later refreshes only change the list.
     */
    private void initPermissionsViews() {
        permissionItemInfoList = PermissionsUtil.getOppoPermissionSupportData(getApplicationContext());
        if (permissionItemInfoList.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            settingRv.setLayoutManager(linearLayoutManager);
            permissionRvAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionItemInfoList);
            permissionRvAdapter.addHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.setOnItemClickListener(this);
            settingRv.setAdapter(permissionRvAdapter);
        }

    }

    /**
     * 显示权限弹窗
     */
    private void showWhitePermissionsListDialog(Context context) {
        // The positive button takes the user's answer as confirmation: it stores a preference flag
        // and removes the APPLICATION_DETAILS_SETTINGS item, while the negative button leaves the
        // list unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("自启动管理").setMessage("必须启动才能正常开启")
                .setPositiveButton("已开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "application_details_settings", true);
                        refreshPermissionAdapter("APPLICATION_DETAILS_SETTINGS");


                    }
                })
                .setNegativeButton("未开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)//点击dialog外部无法dismiss
                .create().show();
    }

    private void showOverlayDialog(Context context) {
        // Same pattern as the auto-start dialog, keyed by the literal string
        // "Settings.ACTION_MANAGE_OVERLAY_PERMISSION" for both the preference and the item
        // removal.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("悬浮窗管理").setMessage("开启悬浮窗才能正常使用功能")
                .setPositiveButton("已开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "Settings.ACTION_MANAGE_OVERLAY_PERMISSION", true);
                        refreshPermissionAdapter("Settings.ACTION_MANAGE_OVERLAY_PERMISSION");

                    }
                })
                .setNegativeButton("未开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)//点击dialog外部无法dismiss
                .create().show();
    }

    /**
     * 为适配器加上头部视图
     */
    private View initHeaderView(int permissionItemInfoListSize) {
        // Inflated fresh on each call with no parent; the title shows the item count as text, e.g.
        // 3 becomes "3".
        View view = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(permissionItemInfoListSize + "");
        return view;
    }

    //******************权限回调*********************//

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is examined and the request code is not
        // compared, so any granted request removes the items matching permissions[0]; a denial or
        // an empty result changes nothing.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshPermissionAdapter(permissions[0]);
        }
    }

    /**
     * 刷新适配器数据
     */
    private void refreshPermissionAdapter(String permission) {

        // Iterates over a copy because removing from the list being iterated would throw
        // ConcurrentModificationException; every matching entry is removed, so duplicates go
        // together.
        for (PermissionItemInfo info : new ArrayList<>(permissionItemInfoList)) {
            if (TextUtils.equals(info.getPermission(), permission)) {
                permissionItemInfoList.remove(info);
            }
        }
        if (permissionRvAdapter != null) {
            // e.g. 3 items with one match leaves 2 rows and a header reading 2.
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }

        // Finishing here ends the flow as soon as the last item is confirmed.
        if (permissionItemInfoList.size() <= 0) {
            finish();
        }
    }

    /**
     * 指定权限列表Item点击事件
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position is used as an index into permissionItemInfoList. When the auto-start item is
        // tapped without overlay permission, only overlayStarting is set and nothing is opened;
        // the auto-start branch further down runs only when checkOverlayPermission returns true.
        if (permissionItemInfoList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")) {
            if (!PermissionsUtil.checkOverlayPermission(this)) {
                overlayStarting = true;
                return;
            }
        }
        if (permissionItemInfoList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            // OppoUtils.applyOppoPermission opens the overlay permission page; the flag afterwards
            // is true on API 23 and up and below API 20, and false on API 20 to 22.
            OppoUtils.applyOppoPermission(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayStarting = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    overlayStarting = false;
                } else {
                    overlayStarting = true;
                }
            }
        } else if (permissionItemInfoList.get(position).getPermission().equals(
                Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            // Opens the system modify-settings page for this package, named by a package: URI,
            // with the new-task flag added to the launch.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overlayStarting = true;
        } else if (permissionItemInfoList.get(position).getPermission().equals(
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            // The flag is set before launching so the onPause that follows, as the settings page
            // covers this activity, clears it.
            notificationStarting = true;
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else if (permissionItemInfoList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            // A granted phone permission removes the item; otherwise the tap requests it, and
            // onRequestPermissionsResult removes the item once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                PreferencesHelper.putBoolean(this, "oppo_permission_call_phone", true);
                refreshPermissionAdapter(Manifest.permission.CALL_PHONE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
            }

        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionItemInfoList.get(position).getPermission())) {
            // MobileUtils.jumpSafeActivity opens the auto-start page; selfAutoStartup makes the
            // next onPause schedule the guide, and the non-cancelable dialog waits on this
            // activity for the user's answer when they return.
            MobileUtils.jumpSafeActivity(this);
            selfAutoStartup = true;
            showWhitePermissionsListDialog(this);
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionItemInfoList.get(position).getPermission())) {
            //存储权限
            try {
                // The storage item is marked done and removed straight away, without a runtime
                // permission request; any exception from these calls is printed and swallowed.
                PreferencesHelper.putBoolean(this, "oppo_permission_storage", true);
                refreshPermissionAdapter(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
