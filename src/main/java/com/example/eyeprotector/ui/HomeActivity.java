/*
 * Drives the eye-protection home screen. It builds an EyeBean describing a tinted full-screen
 * overlay and sends it to WindowService in an Intent extra. It also adjusts and mirrors the system
 * screen brightness and toggles the camera torch. Preset panels, a color picker, the one-tap
 * toggle image and the filter slider all write the shared eyeBean and intent fields and then call
 * startEyeService. The chosen preset number is saved in SPUtils under "colors" and "recolor", so
 * onResume can resend it while filterOn is true. When overlay or write-settings access is missing,
 * the system screens open with request codes 10002 and 10001, and onActivityResult either reruns
 * the matching setup or shows a retry dialog.
 */
package com.example.eyeprotector.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.eyeprotector.R;
import com.example.eyeprotector.base.BaseActivity;
import com.example.eyeprotector.bean.EyeBean;
import com.example.eyeprotector.service.WindowService;
import com.example.eyeprotector.ui.utils.PermissionsUtil;
import com.example.eyeprotector.utils.WindowSize;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.defaults.colorpicker.ColorPickerPopup;

public class HomeActivity extends BaseActivity {
    @BindView(R.id.status_view)
    View status_view;
    @BindView(R.id.sb_filter)
    SeekBar sb_filter;
    @BindView(R.id.sb_bright)
    SeekBar sb_bright;
    @BindView(R.id.img_v1)
    ImageView imgV;
    @BindView(R.id.img_v2)
    ImageView img_v2;
    @BindView(R.id.tex_v1)
    TextView texV;
    /**
     * Preference store shared by the presets. "colors" holds the last preset picked (1 from
     * ll_read, 2 from ll_game, 3 from ll_sleep, 4 from the color picker), "recolor" mirrors it for
     * onResume, and "check" holds the picked ARGB color used by preset 4.
     */
    SPUtils spUtils = SPUtils.getInstance();
    @BindView(R.id.background_image)
    ImageView home_background;
    @BindView(R.id.ll_color)
    LinearLayout ll_color;
    @BindView(R.id.ll_read)
    LinearLayout ll_read;
    @BindView(R.id.ll_game)
    LinearLayout ll_game;
    @BindView(R.id.ll_sleep)
    LinearLayout ll_sleep;
    @BindView(R.id.ll_screen)
    LinearLayout ll_screen;
    @BindView(R.id.ll_light)
    LinearLayout ll_light;

    /**
     * Service intent reused by startEyeService. Every caller assigns it before sending, and the
     * "bean" extra is overwritten on each send.
     */
    private Intent intent;
    /**
     * Current overlay description. Each preset, the toggle and every initFilter call replace it
     * with a new bean, and the slider listener reads whichever instance this field holds at that
     * moment.
     */
    private EyeBean eyeBean;
    /**
     * filterOff and filterOn are changed as a pair everywhere in this class and always hold
     * opposite values. filterOff decides what an img_v2 tap does; filterOn decides whether
     * onResume resends a preset.
     */
    boolean filterOff = true;
    /**
     * True while the torch is off, so the next toggleFlash call opens it.
     */
    boolean openLight = true;
    /**
     * openFlash sets manager on API 23 and above and camera below it. closeFlash uses whichever
     * path matches the running API level.
     */
    private CameraManager manager;
    private Camera camera;
    // dialog对话框
    private Dialog dialog;
    // 跳转页面的数组
    private Intent[] intents;
    /**
     * Collects settings-screen intents for showPermissions3. It is cleared before each fill, so
     * repeated taps do not stack old intents.
     */
    private List<Intent> list = new ArrayList<>();
    /**
     * Starts false, matching the toggle's off state, so the first onResume sends nothing to the
     * service.
     */
    boolean filterOn = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Sets up the bar, screen size and toggle, then lets PermissionsUtil check permissions. Filter
     * setup waits until its dialog is dismissed.
     */
    @Override
    protected void initView() {
        // 设置沉浸式
        ImmersionBar.with(this)
                .statusBarView(R.id.status_view)
                .transparentNavigationBar()
                .init();
        // 获取窗口尺寸
        new WindowSize(this);

        // 初始化一键护眼按钮
        initDiffuseView();
        // 申请权限
        PermissionsUtil.checkPermissions(this, new PermissionsUtil.DialogDismissListener() {

            @Override
            public void onDismiss() {
                // Counts permissions still missing after the dialog closes. Any positive count
                // stops here with a toast, so initFilter runs only once nothing is missing.
                int unauthorized = PermissionsUtil.getUnauthorizedPermissions(getApplicationContext());
                if (unauthorized > 0) {
                    Toast.makeText(HomeActivity.this, "必须获得全部权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                initFilter();
            }
        });
    }

    /**
     * The Handler is created on the thread that builds the activity, which is the main thread, so
     * onChange may update sb_bright directly. Each notification rereads the system value rather
     * than using the changed URI.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int brightness = getSystemBrightness();
            sb_bright.setProgress(brightness);
        }
    };

    /**
     * Resets the toggle visuals to the off state and wires img_v2 as the one-tap switch.
     * onActivityResult calls it again after overlay access is granted, which replaces the earlier
     * click listener.
     */
    private void initDiffuseView() {
        hideSome();
        img_v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请权限
                if (!PermissionsUtil.checkPermissions(HomeActivity.this)) {
                    // Nothing toggles while PermissionsUtil reports missing permissions.
                    return;
                }
                // When overlay access is missing, checkOverlayPermission opens the settings screen
                // and returns false. The tap then has no effect until onActivityResult handles
                // request 10002.
                if (checkOverlayPermission(HomeActivity.this)) {
                    // A tap here toggles between starting the overlay with the saved preset and
                    // stopping the service.
                    if (filterOff) {
                        Log.e("zzz", "弹出哈哈哈");
                        filterOff = false;
                        imgV.setVisibility(View.VISIBLE);
                        texV.setText("关闭护眼");
                        eyeBean = new EyeBean();
                        filterOn = true;
                        // Reuses the last preset from "colors" and copies it into "recolor" so
                        // onResume resends the same one. Example: a stored 2 sets slider and alpha
                        // to 30 with 0xFFFFFF00. A stored value outside 1 to 4 matches no case, so
                        // the bean keeps what new EyeBean() gave it.
                        if (spUtils.contains("colors")) {
                            switch (spUtils.getInt("colors")) {
                                case 1:
                                    // If initFilter has attached its listener, changing the slider
                                    // value also sends the bean before the color is set. The
                                    // startEyeService call after the switch then sends the
                                    // finished bean.
                                    sb_filter.setProgress(20);
                                    eyeBean.setAlpha(20);
                                    eyeBean.setColor(0xFF00FF00);
                                    eyeBean.setWidth(WindowSize.width);
                                    eyeBean.setHeight(WindowSize.height);
                                    spUtils.put("recolor", 1);
                                    break;
                                case 2:
                                    sb_filter.setProgress(30);
                                    eyeBean.setAlpha(30);
                                    eyeBean.setColor(0xFFFFFF00);
                                    eyeBean.setWidth(WindowSize.width);
                                    eyeBean.setHeight(WindowSize.height);
                                    spUtils.put("recolor", 2);
                                    break;
                                case 3:
                                    sb_filter.setProgress(50);
                                    eyeBean.setAlpha(50);
                                    eyeBean.setColor(0xFF888888);
                                    eyeBean.setWidth(WindowSize.width);
                                    eyeBean.setHeight(WindowSize.height);
                                    spUtils.put("recolor", 3);
                                    break;
                                case 4:
                                    sb_filter.setProgress(45);
                                    eyeBean.setAlpha(45);
                                    eyeBean.setColor(spUtils.getInt("check"));
                                    eyeBean.setWidth(WindowSize.width);
                                    eyeBean.setHeight(WindowSize.height);
                                    spUtils.put("recolor", 4);
                                    break;
                            }
                        } else {
                            // Without a saved preset the bean is sent at alpha 0, and the slider
                            // shows zero until the user raises it.
                            sb_filter.setProgress(0);
                            eyeBean.setAlpha(0);
                            eyeBean.setColor(0xFF00FF00);
                            eyeBean.setWidth(WindowSize.width);
                            eyeBean.setHeight(WindowSize.height);
                            Log.e("zzz", "colors不存在时候");
                        }
                        intent = new Intent(HomeActivity.this, WindowService.class);
                        startEyeService();
                    } else {
                        // Turning off resets the bean to alpha 0 and color 0 and then stops
                        // WindowService. The reset bean stays in eyeBean, and the slider listener
                        // sends it if the slider moves again.
                        filterOff = true;
                        filterOn = false;
                        hideSome();
                        sb_filter.setProgress(0);
                        eyeBean.setAlpha(0);
                        eyeBean.setColor(0);
                        eyeBean.setWidth(WindowSize.width);
                        eyeBean.setHeight(WindowSize.height);
                        intent = new Intent(HomeActivity.this, WindowService.class);
                        stopService(intent);
                    }
                }

            }
        });
    }

    private void hideSome() {
        imgV.setVisibility(View.GONE);
        texV.setText("一键护眼");
    }

    /**
     * Rebuilds eyeBean at full-screen size and attaches a slider listener. That listener copies
     * each new slider value into the bean's alpha and resends it, including changes made by code.
     * It does nothing unless PermissionsUtil reports everything granted and overlay access exists.
     * onResume calls it every time, so a preset has to be reapplied after it.
     */
    private void initFilter() {
        if (!PermissionsUtil.checkPermissions(this)) {
            return;
        }
        //权限判断

        if (checkOverlayPermission(this)) {
            // Width and height come from WindowSize's static fields; initView constructs
            // WindowSize before any of these calls.
            eyeBean = new EyeBean(0, 0, WindowSize.width, WindowSize.height);
            // On a repeat call the previous listener is still attached here, so a changed value
            // already resends through it before the new listener replaces it.
            sb_filter.setProgress(eyeBean.getAlpha());
            intent = new Intent(HomeActivity.this, WindowService.class);

            sb_filter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: dragging to 40 stores alpha 40 on the current bean and restarts the
                    // service with it. Color and size stay as the bean last had them.
                    eyeBean.setAlpha(progress);
                    startEyeService();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

    }

    /**
     * The slider range matches the 0 to 255 system brightness scale. A listener is attached only
     * with write-settings access. Without it, checkSettingPermission opens the settings screen
     * under request 10001, and each onResume repeats that while access is still missing.
     */
    private void initSeekBar() {
        sb_bright.setMax(255);
        sb_bright.setProgress(getSystemBrightness());
        //权限判断
        if (checkSettingPermission(HomeActivity.this)) {
            //设置屏幕亮度
            sb_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move dims this window and also writes the system setting. Example:
                    // progress 128 gives a window brightness of 128 / 255 ≈ 0.50.
                    setScreenBrightness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Handles the six panels named in the annotation. The color, read, game and sleep panels turn
     * the filter on, save the preset number under both keys and send a full-screen bean. ll_screen
     * opens SettingActivity, and ll_light goes through the camera permission to the torch.
     */
    @OnClick({R.id.ll_color, R.id.ll_read, R.id.ll_screen,
            R.id.ll_game, R.id.ll_sleep, R.id.ll_light})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_color:
                // 申请权限
                if (!PermissionsUtil.checkPermissions(this)) {
                    return;
                }
                // The picker starts at white. State changes only in onColorPicked, so cancelling
                // leaves the current filter as it was.
                new ColorPickerPopup.Builder(this)
                        .initialColor(Color.WHITE) // Set initial color
                        .enableBrightness(true) // Enable brightness slider or not
                        .okTitle("确定")
                        .cancelTitle("取消")
                        .showIndicator(true)
                        .showValue(true)
                        .build()
                        .show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color) {
                                // Showing imgV and setting filterOff to false copy the toggle's on
                                // state, so the next img_v2 tap takes the stopping branch.
                                imgV.setVisibility(View.VISIBLE);
                                texV.setText("关闭护眼");
                                filterOff = false;
                                filterOn = true;
                                eyeBean = new EyeBean();
                                eyeBean.setAlpha(45);
                                eyeBean.setColor(color);
                                sb_filter.setProgress(45);
                                // Preset 4 saves the picked color under "check", so the toggle and
                                // onResume can later rebuild this filter at alpha 45.
                                spUtils.put("colors", 4);
                                spUtils.put("recolor", 4);
                                spUtils.put("check", color);
                                eyeBean.setWidth(WindowSize.width);
                                eyeBean.setHeight(WindowSize.height);
                                intent = new Intent(HomeActivity.this, WindowService.class);
                                startEyeService();
                            }
                        });

                break;

            case R.id.ll_read:
                // 申请权限
                if (!PermissionsUtil.checkPermissions(this)) {
                    return;
                }
                imgV.setVisibility(View.VISIBLE);
                texV.setText("关闭护眼");
                filterOff = false;
                filterOn = true;
                eyeBean = new EyeBean();
                // Read preset: alpha 20 with 0xFF00FF00, saved as preset 1.
                eyeBean.setAlpha(20);
                sb_filter.setProgress(20);
                eyeBean.setColor(0xFF00FF00);
                spUtils.put("colors", 1);
                spUtils.put("recolor", 1);
                eyeBean.setWidth(WindowSize.width);
                eyeBean.setHeight(WindowSize.height);
                intent = new Intent(HomeActivity.this, WindowService.class);
                startEyeService();
                break;

            case R.id.ll_game:
                // 申请权限
                if (!PermissionsUtil.checkPermissions(this)) {
                    return;
                }
                imgV.setVisibility(View.VISIBLE);
                texV.setText("关闭护眼");
                filterOff = false;
                filterOn = true;
                eyeBean = new EyeBean();
                // Game preset: alpha 30 with 0xFFFFFF00, saved as preset 2.
                eyeBean.setAlpha(30);
                sb_filter.setProgress(30);
                eyeBean.setColor(0xFFFFFF00);
                spUtils.put("colors", 2);
                spUtils.put("recolor", 2);
                eyeBean.setWidth(WindowSize.width);
                eyeBean.setHeight(WindowSize.height);
                intent = new Intent(HomeActivity.this, WindowService.class);
                startEyeService();
                break;

            case R.id.ll_screen:
                // This local intent shadows the field, so the service intent used by
                // startEyeService is not replaced.
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_sleep:
                // 申请权限
                if (!PermissionsUtil.checkPermissions(this)) {
                    return;
                }
                imgV.setVisibility(View.VISIBLE);
                texV.setText("关闭护眼");
                filterOff = false;
                filterOn = true;
                eyeBean = new EyeBean();
                // Sleep preset: alpha 50 with 0xFF888888, saved as preset 3.
                eyeBean.setAlpha(50);
                sb_filter.setProgress(50);
                eyeBean.setColor(0xFF888888);
                spUtils.put("colors", 3);
                spUtils.put("recolor", 3);
                eyeBean.setWidth(WindowSize.width);
                eyeBean.setHeight(WindowSize.height);
                intent = new Intent(HomeActivity.this, WindowService.class);
                startEyeService();
                break;

            case R.id.ll_light:
                // The torch toggles only after the camera request reports every requested
                // permission granted.
                requestPermission();
                break;
        }
    }

    /**
     * Precondition: intent and eyeBean are both set. startService delivers the intent again even
     * when the service is already running, so each call pushes the current bean.
     */
    private void startEyeService() {
        intent.putExtra("bean", eyeBean);
        startService(intent);
    }


    /* *
     * 安卓6.0再次申请权限.
     */
    private void checkAndRequestPermission() {
        // Gathers the permissions not yet granted and requests them together under code 1024,
        // which onRequestPermissionsResult checks. Nothing is requested when the list is empty.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
        if (lackedPermission.size() != 0) {
            // Request for certain permission
            String[] requestPermissionString = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissionString);
            requestPermissions(requestPermissionString, 1024);
        }
    }

    /**
     * Returns false at the first denied entry. An empty array, which the system can deliver when
     * the request is interrupted, counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code, or any denial for 1024, opens the dialog that sends the user
        // to the settings screens.
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) {
            showPermissions3();
        }
    }

    /* *
     * 设置权限的申请.
     */
    private boolean checkSettingPermission(Context context) {
        // Below API 23 write-settings access needs no runtime grant, so true is returned. On 23
        // and above, a false result has already launched the settings screen, and its outcome
        // arrives in onActivityResult under 10001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10001);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Same pattern for drawing overlays, with a toast first and request code 10002.
     */
    private boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                ToastUtils.showShort("当前无 悬浮 权限，请授权！");
                Intent intent =
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10002);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Unlike checkOverlayPermission, this only queues the settings intent into list for
     * showPermissions3 to launch. Each queued intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private void openAlertPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                list.add(intent);
            }
        }
    }

    /**
     * Write-settings counterpart of openAlertPermission. showPermissions3 queues it second.
     */
    private void openSettingPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                list.add(intent);
            }
        }
    }

    /**
     * 获得当前的屏幕亮度值 0-255
     */
    private int getSystemBrightness() {
        // Reads the global system value, not this window's override. If the setting is missing,
        // the exception is caught and 0 is returned.
        ContentResolver mContentResolver = getContentResolver();
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 设置当前屏幕亮度值 0-255
     */
    private void setScreenBrightness(int brightness) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The window value is a fraction from 0 to 1, so 255 maps to 1.0 and 0 maps to 0.0.
        params.screenBrightness = brightness / 255.0f;
        this.getWindow().setAttributes(params);
        saveBrightness(this.getContentResolver(), brightness);
    }

    /**
     * 保存亮度
     */
    public static void saveBrightness(ContentResolver resolver, int brightness) {
        // Both writes need write-settings access, which initSeekBar confirms before wiring the
        // caller. Manual mode is set before the level is written. notifyChange then wakes
        // registered observers, including mBrightnessObserver, which copies the value back to
        // sb_bright.
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        resolver.notifyChange(uri, null);
    }

    /**
     * 设置当前屏幕为 手动调节亮度
     */
    public static void stopAutoBrightness(Activity activity) {
        // Switches only the mode and leaves the current level as it is.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    // 切换闪光灯开关
    private void toggleFlash() {
        // Example: on the first call openLight is true, so it becomes false and the torch opens.
        // The next call sets it back to true and closes the torch.
        if (openLight) {
            openLight = false;
            openFlash();
        } else {
            openLight = true;
            closeFlash();
        }
    }

    private void closeFlash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Only openFlash sets manager, so closing before any open does nothing. The torch
                // is addressed by camera id "0", the same id openFlash uses.
                if (manager == null) {
                    return;
                }
                //关闭闪光灯
                manager.setTorchMode("0", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below API 23 the torch belongs to the opened legacy Camera. Stopping its preview and
            // releasing it turns the light off.
            if (null == camera) {
                return;
            }
            camera.stopPreview();
            camera.release();
        }
    }

    private void openFlash() {
        try {
            //开启闪光灯
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above the torch is switched through CameraManager, without opening
                // the camera.
                manager =
                        (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (manager != null) {
                    manager.setTorchMode("0", true);
                }
            } else {
                // Below API 23 the camera is opened, set to torch flash mode and previewed, and it
                // stays open until closeFlash.
                camera = Camera.open();
                Camera.Parameters parameter = camera.getParameters();
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameter);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=======================================生命周期==================================================
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("zjl", "act onResume");
        // Restores the screen each time it returns, for example from a settings screen. The filter
        // and brightness bar are rebuilt only when PermissionsUtil reports nothing missing.
        int unauthorized = PermissionsUtil.getUnauthorizedPermissions(this);
        if (unauthorized <= 0) {
            initFilter();
            initSeekBar();
            // filterOn is true only while the filter is switched on. Coming back from
            // settings or another screen then re-sends the last preset, because initFilter just
            // above replaced eyeBean with a zero-alpha bean.
            if (filterOn) {
                if (spUtils.contains("recolor")) {
                    // Example: "recolor" 4 gives alpha 45 with the color saved under "check". Any
                    // value outside 1 to 4 falls to the default branch, which gives alpha 0.
                    switch (spUtils.getInt("recolor")) {
                        case 1:
                            sb_filter.setProgress(20);
                            eyeBean.setAlpha(20);
                            eyeBean.setColor(0xFF00FF00);
                            eyeBean.setWidth(WindowSize.width);
                            eyeBean.setHeight(WindowSize.height);
                            break;
                        case 2:
                            sb_filter.setProgress(30);
                            eyeBean.setAlpha(30);
                            eyeBean.setColor(0xFFFFFF00);
                            eyeBean.setWidth(WindowSize.width);
                            eyeBean.setHeight(WindowSize.height);
                            break;
                        case 3:
                            sb_filter.setProgress(50);
                            eyeBean.setAlpha(50);
                            eyeBean.setColor(0xFF888888);
                            eyeBean.setWidth(WindowSize.width);
                            eyeBean.setHeight(WindowSize.height);
                            break;
                        case 4:
                            sb_filter.setProgress(45);
                            eyeBean.setAlpha(45);
                            eyeBean.setColor(spUtils.getInt("check"));
                            eyeBean.setWidth(WindowSize.width);
                            eyeBean.setHeight(WindowSize.height);
                            break;
                        default:
                            sb_filter.setProgress(0);
                            eyeBean.setAlpha(0);
                            eyeBean.setColor(0xFF00FF00);
                            eyeBean.setWidth(WindowSize.width);
                            eyeBean.setHeight(WindowSize.height);
                            Log.e("zzz", "colors不存在时候");
                            break;
                    }
                } else {
                    sb_filter.setProgress(0);
                    eyeBean.setAlpha(0);
                    eyeBean.setColor(0xFF00FF00);
                    eyeBean.setWidth(WindowSize.width);
                    eyeBean.setHeight(WindowSize.height);
                    Log.e("zjl", "recolor 不存在");
                }
                // The bean is sent after the switch, so the service gets the restored preset even
                // when the slider value did not change.
                intent = new Intent(HomeActivity.this, WindowService.class);
                startEyeService();
            }
        }
        // The observer is unregistered before it is registered again on each resume, so it is held
        // once until onDestroy. It keeps the brightness bar in step with changes made outside
        // this screen.
        this.getContentResolver().unregisterContentObserver(mBrightnessObserver);
        // Passing true also reports changes on URIs below the brightness URI.
        this.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true, mBrightnessObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before onResume when the user comes back from a settings screen, so onResume's
        // setup follows this one.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("zjl", "what is ---result-- " + resultCode);
        switch (requestCode) {
            // Write-settings screen: a refusal shows the cancelable retry dialog, and a grant
            // closes any open dialog and attaches the brightness listener.
            case 10001:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        Toast.makeText(getApplicationContext(), "授权失败!!!", Toast.LENGTH_SHORT).show();
                        ToastUtils.showShort("系统设置权限，授权失败！");
                        Log.e("zjl", "no");
                        showPermissions();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("zjl", "zzzzz");
                        ToastUtils.showShort("系统设置权限，授权成功！");
                        initSeekBar();
                    }
                }
                break;
            // Overlay screen: a refusal shows the non-cancelable retry dialog, and a grant rewires
            // the toggle and rebuilds the filter.
            case 10002:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        ToastUtils.showShort("悬浮窗权限，授权失败！");
                        showPermissions2();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.showShort("悬浮窗权限，授权成功！");
                        initDiffuseView();
                        initFilter();
                    }
                }
                break;
        }
    }

    /**
     * Opens this app's store page only when some activity handles market links and one resolves
     * this specific page.
     */
    private void goToMarket() {
        if (!isMarketInstalled(this)) {
            Toast.makeText(this, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.example.eyeprotector");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "手机没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Probes with a store link for a fixed package id. Any matching default-category activity
     * counts as a store being installed.
     */
    public static boolean isMarketInstalled(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));

        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0;

    }

    /**
     * The three dialog methods share the single dialog field and replace its content and button
     * handlers on each call, so at most one of them shows at a time. This one is cancelable, and
     * its grant button retries write-settings under 10001.
     */
    private void showPermissions() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(HomeActivity.this).create();
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_permissions,
                null);
        // setContentView comes after show because an AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCancelable(true);
        Button grant = inflate.findViewById(R.id.btn_add);
        Button cancel = inflate.findViewById(R.id.btn_diss);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10001);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Overlay variant: it cannot be cancelled, and its grant button retries under 10002.
     */
    private void showPermissions2() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(HomeActivity.this).create();
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_permissions,
                null);
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        Button grant = inflate.findViewById(R.id.btn_add);
        Button cancel = inflate.findViewById(R.id.btn_diss);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10002);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown after a denied runtime request. Its grant button queues every missing settings screen
     * and starts them all in one call, while its cancel button only warns with a toast.
     */
    private void showPermissions3() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(HomeActivity.this).create();
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog2_permissions,
                null);
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        Button grant = inflate.findViewById(R.id.btn_add);
        Button cancel = inflate.findViewById(R.id.btn_diss);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                list.clear();
                openAlertPermission(HomeActivity.this);
                openSettingPermission(HomeActivity.this);
                // startActivities puts the last intent on top, so when both are missing the
                // write-settings screen shows first and the overlay screen sits beneath it.
                intents = list.toArray(new Intent[list.size()]);
                Log.e("zjl", Arrays.toString(intents));
                startActivities(intents);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(HomeActivity.this, "拒绝打开权限，可以导致功能无法使用！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests camera access through XXPermissions. Only a full grant toggles the torch. When the
     * denial has quick set to true, the user is sent to the app's permission settings page instead
     * of seeing a plain failure toast.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(new OnPermission() {

                             @Override
                             public void hasPermission(List<String> granted, boolean isAll) {
                                 if (isAll) {
                                     toggleFlash();
                                 } else {
                                     Toast.makeText(HomeActivity.this, "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT)
                                             .show();
                                 }
                             }

                             @Override
                             public void noPermission(List<String> denied, boolean quick) {
                                 if (quick) {
                                     Log.e("zjl", quick + "" + denied);
                                     Toast.makeText(HomeActivity.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                                     //如果是被永久拒绝就跳转到应用权限系统设置页面
                                     XXPermissions.gotoPermissionSettings(HomeActivity.this);
                                 } else {
                                     Toast.makeText(HomeActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }
                );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the observer registration made in onResume.
        this.getContentResolver().unregisterContentObserver(mBrightnessObserver);
        // A camera opened for the torch below API 23 is released, so it does not stay held.
        if (camera != null) {
            camera.release();
        }
    }
}
