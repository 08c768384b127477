/*
 * Robolectric tests for the torch row on HomeActivity. setUp registers camera "0" with a flash
 * before launch. One test grants the camera permission and checks that taps switch torch mode on
 * and off. The others answer the runtime permission request with a denial, as a temporary or a
 * permanent refusal, and check the toast, the settings page and that openLight stays true.
 */
package com.example.eyeprotector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;

import com.example.eyeprotector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    private CameraManager cameras;
    private HomeActivity activity;

    @Before
    public void setUp() {
        HomeActivityTest.permissions(true, true);
        cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // FLASH_INFO_AVAILABLE is set so the camera counts as having a flash; it is added before
        // launch so HomeActivity sees it.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);
        activity = HomeActivityTest.launch().get();
    }

    /** Answers the system's permission request with a denial of the camera. */
    private void denyCamera(boolean askAgain) {
        // askAgain sets the rationale flag: true looks like an ordinary denial, false like a
        // permanent one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, askAgain);
        HomeActivityTest.tap(activity, R.id.ll_light);
        // Robolectric records the permission request as an activity started for result. Answering
        // it with the standard name and result extras delivers the denial to the activity's
        // permission callback.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedCameraTogglesTheTorch() {
        // With the permission already granted, no request is made: the first tap turns torch mode
        // on for camera "0" and the second turns it off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivityTest.tap(activity, R.id.ll_light);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        HomeActivityTest.tap(activity, R.id.ll_light);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void deniedCameraShowsToastAndLeavesTorchOff() {
        denyCamera(true);
        // An ordinary denial only shows the failure toast, and openLight stays true.
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertTrue("torch never switched", activity.openLight);
    }

    @Test
    public void cameraDeniedForGoodOpensAppSettings() {
        denyCamera(false);
        // A permanent denial shows its own toast and opens the app's details settings page.
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue("torch never switched", activity.openLight);
    }
}
