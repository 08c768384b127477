/*
 * Lists the special permissions the app still lacks and lets the user grant each one by tapping
 * its row. The rows come from PermissionsUtil.getPermissionsData and are shown in a RecyclerView
 * under a header that holds their count. onResume reloads them, so rows granted in a settings
 * screen disappear. A tap is routed by the row's permission string to a settings intent, a runtime
 * request or a confirm dialog. Grants and confirmations remove matching rows through
 * refreshPermissionAdapter, and the activity finishes itself once no rows are left.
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
import com.example.eyeprotector.utils.MobileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own row-click listener, so onItemClick reads the shared row list and sets the pause
 * flags directly.
 */
public class PermissionsActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Set before opening the overlay or write-settings screen, or when the overlay check blocks
     * the auto-start row; it is cleared again only in onPause.
     */
    private boolean overlayStarting = false;
    /**
     * Set before opening notification listener settings and cleared by the next onPause.
     */
    private boolean notificationStarting;
    /**
     * Set when the auto-start row is tapped; the next onPause consumes it and schedules the
     * permission guide.
     */
    private boolean selfAutoStartup;
    /**
     * Holds the rows. onResume and refreshPermissionAdapter change it in place, so the instance
     * handed to the adapter stays the one being edited.
     */
    private List<PermissionItemInfo> permissionItemInfoList;
    ImageView ivBack;

    RecyclerView settingRv;
    PermissionRvAdapter permissionRvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        ivBack=findViewById(R.id.iv_back);
        settingRv=findViewById(R.id.setting_rv);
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
        // Reloads the current state on every resume, so rows granted in settings or through a
        // prompt drop out.
        List<PermissionItemInfo> permissionsData = PermissionsUtil.getPermissionsData(getApplicationContext());
        // The adapter exists only when onCreate found at least one missing permission. The header
        // is replaced because it still shows the old count.
        if (permissionRvAdapter != null) {
            permissionItemInfoList.clear();
            permissionItemInfoList.addAll(permissionsData);
            permissionRvAdapter.setHeaderView(initHeaderView(permissionsData.size()));
            permissionRvAdapter.notifyDataSetChanged();

        }
        // This also covers the case where onCreate built no adapter: the empty list left by
        // initPermissionsViews makes the activity close on its first resume.
        if (permissionItemInfoList.size() <= 0)
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (overlayStarting)
            overlayStarting = false;

        if (notificationStarting) {
            notificationStarting = false;
        }
        // The flag is cleared before posting, so one auto-start tap schedules the guide only once.
        if (selfAutoStartup) {
            selfAutoStartup = false;
            // Posts the guide on this thread's looper 500 ms after onPause has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(PermissionsActivity.this);
                }
            },500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the layout manager and adapter only when something is missing. Otherwise settingRv
     * gets no adapter and permissionRvAdapter stays null, which onResume checks for.
     */
    private void initPermissionsViews() {
        permissionItemInfoList = PermissionsUtil.getPermissionsData(getApplicationContext());
        if (permissionItemInfoList.size() > 0) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            settingRv.setLayoutManager(manager);
            // The adapter receives permissionItemInfoList itself, so later in-place edits followed
            // by notifyDataSetChanged change the rows shown.
            permissionRvAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionItemInfoList);
            permissionRvAdapter.addHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.setOnItemClickListener(this);
            settingRv.setAdapter(permissionRvAdapter);
        }
    }

    /**
     * Non-cancelable confirm dialog for the auto-start row. The positive button stores true under
     * a preference key and removes rows whose permission is APPLICATION_DETAILS_SETTINGS. The
     * negative button only closes the dialog, so the row stays.
     */
    private void showWhitePermissionsListDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("自启动管理")
                .setMessage("需要权限")
                .setPositiveButton("已开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(PermissionsActivity.this, "application_details_settings", true);
                        refreshPermissionAdapter("APPLICATION_DETAILS_SETTINGS");
                    }
                })
                .setNegativeButton("未开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Same confirm pattern for floating windows. The positive button stores true under the literal
     * key "Settings.ACTION_MANAGE_OVERLAY_PERMISSION" and removes rows whose permission string
     * equals that same text.
     */
    private void showOverlayDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("悬浮窗管理")
                .setMessage("开启悬浮窗才能正常使用功能")
                .setPositiveButton("已开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(PermissionsActivity.this, "Settings.ACTION_MANAGE_OVERLAY_PERMISSION", true);
                        refreshPermissionAdapter("Settings.ACTION_MANAGE_OVERLAY_PERMISSION");
                    }
                })
                .setNegativeButton("未开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Inflates a new header with no parent and writes the count as decimal text; for example, 2
     * missing permissions shows "2". onResume builds a new header each time because the count can
     * change.
     */
    private View initHeaderView(int permissions) {
        View headerView = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        TextView tvPermissions = headerView.findViewById(R.id.tv_title);
        tvPermissions.setText("" + permissions);
        return headerView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked. For the CALL_PHONE request, the row is
        // removed once CALL_PHONE is granted, whatever happens to the other permissions asked with
        // it. Every request uses code 100, so requestCode is ignored, and an empty result array
        // changes nothing.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshPermissionAdapter(permissions[0]);
        }
    }

    /**
     * Removes every row whose permission equals the given string, refreshes the list and finishes
     * when no rows remain.
     */
    private void refreshPermissionAdapter(String permission) {
        // Iterates over a copy, because removing from the list while iterating it directly would
        // throw ConcurrentModificationException.
        for (PermissionItemInfo permissionItemInfo : new ArrayList<>(permissionItemInfoList)) {
            if (TextUtils.equals(permissionItemInfo.getPermission(), permission))
                permissionItemInfoList.remove(permissionItemInfo);
        }
        if (permissionRvAdapter != null)
            permissionRvAdapter.notifyDataSetChanged();

        if (permissionItemInfoList.size() <= 0)
            finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The auto-start row requires floating windows first. checkOverlayPermission shows its own
        // dialog and returns false when they are not allowed, so the tap ends here and opens
        // nothing else.
        if (permissionItemInfoList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")) {
            if (!PermissionsUtil.checkOverlayPermission( this)) {
                overlayStarting = true;
                return;
            }
        }
        // The package: URI opens the overlay page for this app rather than the list of all apps.
        if (permissionItemInfoList.get(position).getPermission().equals("android.settings.action.MANAGE_OVERLAY_PERMISSION"))    {
            overlayStarting = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:"+getPackageName()));
            startActivity(intent);
        }else if (permissionItemInfoList.get(position).getPermission().equals("android.settings.action.MANAGE_WRITE_SETTINGS"))    {
                // Write settings uses the same per-app URI, and FLAG_ACTIVITY_NEW_TASK starts that
                // screen in a new task.
                overlayStarting = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else if (permissionItemInfoList.get(position).getPermission().equals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            notificationStarting = true;
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else if (permissionItemInfoList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 100);
                }

            }
        }else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionItemInfoList.get(position).getPermission())){
            // The flag is set before the jump, so if this activity pauses, onPause schedules the
            // guide. The confirm dialog is shown on this activity and is already waiting when the
            // user comes back.
            selfAutoStartup = true;
            MobileUtils.jumpSafeActivity(this);
            showWhitePermissionsListDialog(this);
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionItemInfoList.get(position).getPermission())) {
            // READ_CONTACTS, WRITE_EXTERNAL_STORAGE and the fallback each request just the row's
            // own permission, and only while it is not granted. A grant reaches
            // onRequestPermissionsResult and removes the row.
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()}, 100);
            }
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionItemInfoList.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()}, 100);
            }
        } else {
            // The fallback treats the row's string as a runtime permission name.
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()}, 100);

            }
        }
    }
}
