package com.example.eyeprotector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;


import com.blankj.utilcode.util.SPUtils;
import com.example.eyeprotector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
    }

    static void grantOverlayAndSettings(boolean overlay, boolean settings) {
        ShadowSettings.setCanDrawOverlays(overlay);
        Application app = RuntimeEnvironment.getApplication();
        if (settings) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_SETTINGS);
        }
    }

    static HomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    @Test
    public void startsWithViewsBoundAndRepairDialogWhenPermissionMissing() {
        grantOverlayAndSettings(false, true);
        HomeActivity activity = launch();
        assertNotNull(activity.sb_filter);
        assertEquals("一键护眼", activity.texV.getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("必须获得全部权限", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.example.eyeprotector.ui.utils.PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
