/*
 * Shows the permission items that PermissionsUtil reports as still needed, lets the user grant
 * each one, and closes itself once none are left. onCreate builds the RecyclerView, with a header
 * that shows how many items remain. onResume fetches the list again and copies it into the same
 * backing list. Tapping an item either sends a runtime permission request, and a grant removes
 * that item through refreshPermissionAdapter, or opens a settings screen and sets a flag that
 * onPause clears. For the screens whose result the app does not get back, a confirmation dialog
 * saves a boolean through PreferencesHelper and removes the matching item.
 */
package com.example.eyeprotector.ui.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.example.eyeprotector.floatwindowpermission.rom.VivoUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class VivoPermissionsSupportActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener {

    PermissionRvAdapter permissionRvAdapter;
    RecyclerView settingRv;
    ImageView ivBack;
    /**
     * Backing list for the adapter, assigned once in initPermissionsViews and after that only
     * changed in place (clear, addAll, remove).
     */
    private List<PermissionItemInfo> permissionItemInfoList;
    /**
     * Set when the notification listener settings screen is opened; onPause resets it.
     */
    private boolean notificationStarting;
    /**
     * Set just before the auto-start dialog, so that the next onPause posts the permission guide.
     */
    private boolean selfAutoStartup;
    /**
     * Set when an overlay or write-settings screen is opened, and also when the auto-start item is
     * tapped without overlay permission; onPause resets it.
     */
    private boolean overlayStarting = false;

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
        // This local shadows the field, and only its contents are copied into the field.
        List<PermissionItemInfo> permissionItemInfoList = PermissionsUtil.getVivoPermissionSupportData(getApplicationContext());
        // The adapter is null when initPermissionsViews found no items. The field list is then
        // empty too, so the size check below finishes the activity.
        if (permissionRvAdapter != null){
            this.permissionItemInfoList.clear();
            this.permissionItemInfoList.addAll(permissionItemInfoList);
            // The header is rebuilt to match the new count; with 3 items left it reads "3".
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        // With no items left there is nothing to grant, so the screen closes. This also covers an
        // empty list from the start.
        if (this.permissionItemInfoList.size() <= 0){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (overlayStarting){
            overlayStarting = false;
        }
        if (notificationStarting) {
            notificationStarting = false;
        }
        // The auto-start path is the only one with a follow-up: the permission guide is posted on
        // this thread's Handler and runs 500 ms after the pause.
        if (selfAutoStartup){
            selfAutoStartup = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(VivoPermissionsSupportActivity.this);
                }
            },500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 初始化权限列表
    private void initPermissionsViews() {
        // If the list is empty, no layout manager or adapter is set and permissionRvAdapter stays
        // null. onResume and refreshPermissionAdapter both check for that null.
        permissionItemInfoList = PermissionsUtil.getVivoPermissionSupportData(getApplicationContext());
        if (permissionItemInfoList.size() >0 ) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            settingRv.setLayoutManager(linearLayoutManager);
            permissionRvAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionItemInfoList);
            permissionRvAdapter.addHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.setOnItemClickListener(this);
            settingRv.setAdapter(permissionRvAdapter);
        }
    }


    // 询问自启动权限是否已开启
    private void showWhitePermissionsListDialog(final Context context) {
        // The dialog cannot be cancelled, so the user must pick a button. "已开启" saves
        // "application_details_settings" as true and removes the item keyed
        // "APPLICATION_DETAILS_SETTINGS". "未开启" only closes the dialog, and the item stays.
        new AlertDialog.Builder(context)
                .setTitle("自启动管理")
                .setMessage("需要权限")
                .setPositiveButton("已开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击"已开启"按钮之后，保存权限状态
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(VivoPermissionsSupportActivity.this,"application_details_settings",true);
                        refreshPermissionAdapter("APPLICATION_DETAILS_SETTINGS");
                    }
                })
                .setNegativeButton("未开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).setCancelable(false)
                .create()//创建AlertDialog对象
                .show();//显示对话框
    }

    // 询问悬浮窗权限是否已开启
    private void showOverlayDialog(final Context context) {
        // Same pattern as the auto-start dialog. Confirming uses the literal text
        // "Settings.ACTION_MANAGE_OVERLAY_PERMISSION" both as the preference key and as the item
        // key to remove.
        new AlertDialog.Builder(context)
                .setTitle("悬浮窗管理")
                .setMessage("开启悬浮窗才能正常使用功能")
                .setPositiveButton("已开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击"已开启"按钮之后，保存权限状态
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(VivoPermissionsSupportActivity.this,"Settings.ACTION_MANAGE_OVERLAY_PERMISSION",true);
                        refreshPermissionAdapter("Settings.ACTION_MANAGE_OVERLAY_PERMISSION");
                    }
                })
                .setNegativeButton("未开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).setCancelable(false)
                .create()//创建AlertDialog对象
                .show();//显示对话框
    }

    /**
     * The header is inflated with no parent. Its title holds only the count, written as a decimal
     * string.
     */
    private View initHeaderView(int size) {
        View header = getLayoutInflater().inflate(R.layout.permissions_header,null,false);
        TextView tvTitle = header.findViewById(R.id.tv_title);
        tvTitle.setText(""+size);
        return header;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. When CALL_PHONE is requested together with other
        // permissions, permissions[0] is CALL_PHONE, so that item is removed once CALL_PHONE is
        // granted, whatever the others get. An empty result array comes from an interrupted
        // request, and nothing is removed then.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshPermissionAdapter(permissions[0]);// 刷新页面
        }
    }

    private void refreshPermissionAdapter(String permission) {
        // The loop runs over a copy because removing from the list while iterating it with
        // for-each would throw ConcurrentModificationException. Every item with a matching key is
        // removed, duplicates included.
        for (PermissionItemInfo permissionItemInfo : new ArrayList<>(permissionItemInfoList)) {
            if (TextUtils.equals(permissionItemInfo.getPermission(), permission)) {
                permissionItemInfoList.remove(permissionItemInfo);
            }
        }
        if (permissionRvAdapter != null) {
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        if (permissionItemInfoList.size() <= 0) {
            finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // If the auto-start item is tapped while overlay permission is missing, only the flag is
        // set and nothing opens, so overlay has to be granted before auto-start.
        if (permissionItemInfoList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")) {
            if (!PermissionsUtil.checkOverlayPermission(VivoPermissionsSupportActivity.this)){
                overlayStarting = true;
                return;
            }
        }
        // The overlay and write-settings items hand off to VivoUtils and do not remove the item
        // here.
        if (permissionItemInfoList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            VivoUtils.applyVivoPermission(VivoPermissionsSupportActivity.this);
            overlayStarting = true;
        } else if (permissionItemInfoList.get(position).getPermission().equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            VivoUtils.applyWriteSettingPermission(VivoPermissionsSupportActivity.this);
            overlayStarting = true;
        } else if (permissionItemInfoList.get(position).getPermission().equals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            notificationStarting = true;
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else if (permissionItemInfoList.get(position).getPermission().equals("android.permission.CALL_PHONE")) {
            // The request is made only when CALL_PHONE is not yet granted. READ_PHONE_STATE is
            // always asked for with it, and ANSWER_PHONE_CALLS is added on API 26 and above, where
            // that permission exists. Every request in this class uses code 100, and
            // onRequestPermissionsResult ignores the code.
            if (ContextCompat.checkSelfPermission(VivoPermissionsSupportActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ANSWER_PHONE_CALLS}
                                :new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},100);
            }
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS",permissionItemInfoList.get(position).getPermission())){
            // The flag is set before the dialog opens so that leaving for settings triggers the
            // delayed guide in onPause. All three buttons end in showWhitePermissionsListDialog,
            // so the item is removed only when the user confirms.
            selfAutoStartup = true;
            com.yanzhenjie.alertdialog.AlertDialog.newBuilder(VivoPermissionsSupportActivity.this)
                    .setCancelable(false)
                    .setTitle("自启动权限申请")
                    .setMessage("为了保证来电秀正常使用，请先授予自启动权限！(部分手机可能需要去i管家---->软件管家那里开启！)")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the library's permission settings screen for this app, then
                            // queues the confirmation dialog.
                            AndPermission.permissionSetting(VivoPermissionsSupportActivity.this).execute();
                            showWhitePermissionsListDialog(VivoPermissionsSupportActivity.this);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showWhitePermissionsListDialog(VivoPermissionsSupportActivity.this);
                        }
                    })
                    .setNeutralButton("去i管家开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The launch intent is null when that package is not installed. In
                            // that case only the confirmation dialog appears.
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                            if (intent != null) {
                                startActivity(intent);
                            }
                            showWhitePermissionsListDialog(VivoPermissionsSupportActivity.this);
                        }
                    })
                    .show();
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS,permissionItemInfoList.get(position).getPermission())) {
            // 通讯录权限
            if (ContextCompat.checkSelfPermission(VivoPermissionsSupportActivity.this,permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED){
                // The contacts, storage and default branches all do the same thing: a
                // single-permission request for the item's key. If the permission is already
                // granted, no request is made and the item is not removed here.
                ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()},100);
            }
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE,permissionItemInfoList.get(position).getPermission())){
            if (ContextCompat.checkSelfPermission(VivoPermissionsSupportActivity.this,permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()},100);
            }
        } else {
            if (ContextCompat.checkSelfPermission(VivoPermissionsSupportActivity.this,permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()},100);
            }
        }
    }
}
