/*
 * Drives the permission screens under Robolectric. With both permissions marked missing,
 * HomeActivity's repair dialog starts PermissionsActivity, or the vivo screen when the
 * manufacturer is vivo. The tests read the list's header count and row titles, tap rows and check
 * the settings intent each tap starts. Some tests then grant permissions and pause and resume the
 * screen, expecting the list to shrink or the screen to finish. The last test expects
 * MobileUtils.jumpSafeActivity, called on the application, to start the general settings action
 * when that is the only resolvable activity.
 */
package com.example.eyeprotector.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.eyeprotector.R;
import com.example.eyeprotector.ui.HomeActivity;
import com.example.eyeprotector.ui.HomeActivityTest;
import com.example.eyeprotector.utils.MobileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private static final String OVERLAY = "悬浮窗权限";
    private static final String WRITE_SETTINGS = "修改系统设置权限";

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with both permissions denied whatever an
        // earlier test set.
        HomeActivityTest.permissions(false, false);
    }

    /** Starts HomeActivity, presses the repair dialog's positive button and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> openFromRepairDialog(Class<T> screen) {
        // The latest dialog is taken to be the repair dialog that launch shows. Idling the main
        // looper runs posted work, so the started activity is recorded before
        // getNextStartedActivity reads it.
        HomeActivity home = HomeActivityTest.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the recorded intent. setup then takes it through create, start
        // and resume, so its list is filled.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.setting_rv);
        // A RecyclerView that has never been measured lays out no children. Measuring and laying
        // it out at 320 by 470 pixels creates the header and row views that shown and tapRow read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list;
    }

    /** The header's count followed by each row's title. */
    private static String shown(Activity screen) {
        RecyclerView list = list(screen);
        // Child 0 is the header, and findViewById finds its tv_title anywhere in the list, so the
        // loop starts at 1. Example: a header of 2 and two rows give "2,悬浮窗权限,修改系统设置权限".
        StringBuilder shown = new StringBuilder(((TextView) list.findViewById(R.id.tv_title)).getText());
        for (int i = 1; i < list.getChildCount(); i++) {
            shown.append(',').append(((TextView) list.getChildAt(i).findViewById(R.id.item_permission_title_tv)).getText());
        }
        return shown.toString();
    }

    private static Intent tapRow(Activity screen, int row) {
        // row + 1 skips the header child, so row 0 is the first permission. If the click starts
        // nothing, the returned intent is null and the caller's assertions fail on it.
        list(screen).getChildAt(row + 1).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void permissionsScreenListsOpensAndRefreshes() {
        ActivityController<PermissionsActivity> controller = openFromRepairDialog(PermissionsActivity.class);
        PermissionsActivity screen = controller.get();
        // Both permissions are missing, so the header count is 2 and there is one row for each.
        assertEquals("2," + OVERLAY + "," + WRITE_SETTINGS, shown(screen));

        Intent page = tapRow(screen, 0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:com.example.eyeprotector", page.getDataString());
        page = tapRow(screen, 1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:com.example.eyeprotector", page.getDataString());

        // Grants only the first permission. The pause and resume below make the screen check
        // again, so the list drops the overlay row and the count becomes 1.
        HomeActivityTest.permissions(true, false);
        controller.pause().resume();
        assertEquals("1," + WRITE_SETTINGS, shown(screen));
        // The screen stays open while any listed permission is still missing.
        assertFalse(screen.isFinishing());

        HomeActivityTest.permissions(true, true);
        controller.pause().resume();
        // Once both permissions are granted, resuming the screen finishes it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backArrowClosesPermissionsScreen() {
        PermissionsActivity screen = openFromRepairDialog(PermissionsActivity.class).get();
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vivoScreenOpensPagesThroughVivoUtils() {
        // With a vivo manufacturer, the repair dialog starts VivoPermissionsSupportActivity, which
        // openFromRepairDialog asserts.
        ShadowBuild.setManufacturer("vivo");
        VivoPermissionsSupportActivity screen = openFromRepairDialog(VivoPermissionsSupportActivity.class).get();
        assertEquals("2," + OVERLAY + "," + WRITE_SETTINGS, shown(screen));
        // Only the action is checked for the overlay row here; its data is not asserted.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, tapRow(screen, 0).getAction());
        Intent page = tapRow(screen, 1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:com.example.eyeprotector", page.getDataString());
    }

    @Test
    public void oppoScreenListsThroughOppoUtilsAndClosesWhenGranted() {
        // Started directly, with no repair dialog and no manufacturer change, and with both
        // permissions still denied from setUp.
        ActivityController<OppoPermissionsSupportActivity> controller =
                Robolectric.buildActivity(OppoPermissionsSupportActivity.class).setup();
        OppoPermissionsSupportActivity screen = controller.get();
        assertEquals("2," + OVERLAY + "," + WRITE_SETTINGS, shown(screen));
        Intent page = tapRow(screen, 0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:com.example.eyeprotector", page.getDataString());

        HomeActivityTest.permissions(true, true);
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void safetyPageFallsBackToSettingsFromAnApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, startActivity throws for any intent that no registered
        // activity resolves. Only the ACTION_SETTINGS intent added below resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);

        // Given the Application rather than an activity, the test expects the general settings
        // intent to be the one that gets started.
        MobileUtils.jumpSafeActivity(app);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
