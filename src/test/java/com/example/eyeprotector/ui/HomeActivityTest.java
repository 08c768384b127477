/*
 * Robolectric tests that drive HomeActivity from a launcher start. Each test fixes the overlay and
 * write-settings permissions, launches the screen, taps views and checks three things: the EyeBean
 * in the last intent started for WindowService, the SPUtils keys "colors", "recolor" and "check",
 * and the dialogs and toasts that are shown. The other test classes reuse the public static
 * helpers permissions, launch, tap and toastShown.
 */
package com.example.eyeprotector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.example.eyeprotector.R;
import com.example.eyeprotector.bean.EyeBean;
import com.example.eyeprotector.service.WindowService;
import com.example.eyeprotector.ui.utils.PermissionsActivity;
import com.example.eyeprotector.view.FullScreenImageView;
import com.gyf.immersionbar.ImmersionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Opaque ARGB colours that the read, game and sleep presets are expected to send.
     */
    private static final int GREEN = 0xFF00FF00;
    private static final int YELLOW = 0xFFFFFF00;
    private static final int GREY = 0xFF888888;

    /**
     * The default SPUtils store that HomeActivity reads and writes, so the tests can seed presets
     * and check what was saved.
     */
    private final SPUtils sp = SPUtils.getInstance();

    @Before
    public void setUp() {
        // Wiping preferences keeps one test's saved preset from leaking into the next, and
        // brightness starts at a known 128.
        sp.clear();
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** Grants or withholds the overlay and write-settings permissions. */
    public static void permissions(boolean overlay, boolean settings) {
        // Settings.canDrawOverlays reads this flag, so false makes the app see the overlay
        // permission as missing.
        ShadowSettings.setCanDrawOverlays(overlay);
        Application app = RuntimeEnvironment.getApplication();
        // Write-settings permission is shown as the app-op mode for this process's uid and
        // package: MODE_ALLOWED when granted, MODE_ERRORED when not.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), settings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Starts HomeActivity as the launcher does. */
    public static ActivityController<HomeActivity> launch() {
        // Uses a MAIN/LAUNCHER intent so the activity receives the same intent the home screen
        // would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // setup() drives the activity through create, start and resume to a visible state, so
        // dialogs shown at start already exist.
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup();
    }

    public static void tap(Activity activity, int id) {
        // Idling the main looper after the click runs any posted work, so tests can assert right
        // after a tap.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A toast with this text, shown as a plain toast or, as ToastUtils may, as a window. */
    public static boolean toastShown(String text) {
        // Idle first so toasts posted to the main looper have been shown. The message view is then
        // looked up in every toast view and in every window added through the WindowManager; only
        // if none matches does it fall back to the text of the latest toast.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            views.add(toast.getView());
        }
        views.addAll(((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews());
        for (View view : views) {
            TextView message = view == null ? null : view.findViewById(android.R.id.message);
            if (message != null && text.contentEquals(message.getText())) {
                return true;
            }
        }
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static EyeBean lastBean(Activity activity) {
        // Fails the test if no service was started; otherwise it checks that the newest start
        // targets WindowService and returns its "bean" extra.
        List<Intent> started = shadowOf(activity).getAllStartedServices();
        assertFalse(started.isEmpty());
        Intent last = started.get(started.size() - 1);
        assertEquals(WindowService.class.getName(), last.getComponent().getClassName());
        return (EyeBean) last.getSerializableExtra("bean");
    }

    private static void assertBean(EyeBean bean, int alpha, int color) {
        assertEquals(alpha, bean.getAlpha());
        assertEquals(color, bean.getColor());
    }

    @Test
    public void startShowsRepairDialogWhenPermissionMissing() {
        // Overlay withheld, write-settings granted: the repair dialog should appear at launch.
        permissions(false, true);
        HomeActivity activity = launch().get();
        // A non-null sb_filter shows the views were bound, and the status spacer's height is
        // expected to equal the status bar height.
        assertNotNull(activity.sb_filter);
        assertEquals(ImmersionBar.getStatusBarHeight(activity), activity.status_view.getLayoutParams().height);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Positive button: the "all permissions needed" toast appears, then PermissionsActivity is
        // started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("必须获得全部权限", ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repairDialogNegativeButtonLeavesToast() {
        // Only write-settings is withheld, which is still enough to show the dialog; the negative
        // button closes it and shows the same toast.
        permissions(true, false);
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("必须获得全部权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTapStartsSavedPresetThenStops() {
        permissions(true, true);
        // With preset 2 saved, one tap applies the game preset (30, yellow) and copies 2 into
        // "recolor". A second tap hides imgV, restores the label and stops WindowService.
        sp.put("colors", 2);
        HomeActivity activity = launch().get();
        tap(activity, R.id.img_v2);
        assertEquals(View.VISIBLE, activity.imgV.getVisibility());
        assertEquals("关闭护眼", activity.texV.getText().toString());
        assertBean(lastBean(activity), 30, YELLOW);
        assertEquals(2, sp.getInt("recolor"));

        tap(activity, R.id.img_v2);
        assertEquals(View.GONE, activity.imgV.getVisibility());
        assertEquals("一键护眼", activity.texV.getText().toString());
        assertEquals(WindowService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceDrawsTheTintOverTheScreenAndRemovesIt() {
        permissions(true, true);
        HomeActivity activity = launch().get();
        tap(activity, R.id.ll_game);
        List<Intent> started = shadowOf(activity).getAllStartedServices();
        // Starts the real service with the intent the game row sent, then finds the overlay among
        // the views added to the WindowManager.
        ServiceController<WindowService> service = Robolectric.buildService(WindowService.class,
                started.get(started.size() - 1)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplicationContext().getSystemService(WindowManager.class));
        FullScreenImageView overlay = null;
        for (View view : windows.getViews()) {
            if (view instanceof FullScreenImageView) overlay = (FullScreenImageView) view;
        }
        assertNotNull(overlay);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Strength 30 maps to window alpha 30 / 150 = 0.2.
        assertEquals(30 / 150f, params.alpha, 0.0001f);
        assertEquals(YELLOW, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, params.height);

        // Moving the strength bar sends a new intent, and a second startCommand on the same
        // controller changes the same view's alpha to 90 / 150 = 0.6. Destroying the service is
        // expected to remove the view.
        activity.sb_filter.setProgress(90);
        started = shadowOf(activity).getAllStartedServices();
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 2);
        assertEquals(90 / 150f, ((WindowManager.LayoutParams) overlay.getLayoutParams()).alpha, 0.0001f);

        service.destroy();
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void oneTapWithNoPresetSavedStartsInvisibleGreen() {
        // With no preset saved, one tap still starts the service, with alpha 0 and green, so
        // nothing is visible yet, and "recolor" stays unwritten.
        permissions(true, true);
        HomeActivity activity = launch().get();
        tap(activity, R.id.img_v2);
        EyeBean bean = lastBean(activity);
        assertBean(bean, 0, GREEN);
        assertTrue(bean.getWidth() > 0 && bean.getHeight() > 0);
        assertFalse(sp.contains("recolor"));
    }

    @Test
    public void oneTapWithPermissionWithdrawnShowsRepairDialog() {
        permissions(true, true);
        HomeActivity activity = launch().get();
        // The permission is revoked after launch, so the check has to run again on each tap. The
        // tap then shows the dialog, starts no service and leaves the label unchanged.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity).clearStartedServices();
        tap(activity, R.id.img_v2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(activity).getAllStartedServices().isEmpty());
        assertEquals("一键护眼", activity.texV.getText().toString());
    }

    @Test
    public void strengthBarRestartsServiceWithNewAlpha() {
        permissions(true, true);
        HomeActivity activity = launch().get();
        // The bean carries the bar's raw progress, so 75 gives alpha 75, not a fraction.
        activity.sb_filter.setProgress(75);
        assertEquals(75, lastBean(activity).getAlpha());
    }

    @Test
    public void presetsSwitchOnInTheirColourAndSave() {
        permissions(true, true);
        HomeActivity activity = launch().get();
        // Each row holds a view id, the expected alpha, the expected colour, and the preset number
        // stored under both "colors" and "recolor"; the bar is also expected to jump to that
        // alpha.
        int[][] presets = {{R.id.ll_read, 20, GREEN, 1}, {R.id.ll_game, 30, YELLOW, 2}, {R.id.ll_sleep, 50, GREY, 3}};
        for (int[] preset : presets) {
            tap(activity, preset[0]);
            assertBean(lastBean(activity), preset[1], preset[2]);
            assertEquals(preset[1], activity.sb_filter.getProgress());
            assertEquals(preset[3], sp.getInt("colors"));
            assertEquals(preset[3], sp.getInt("recolor"));
            assertEquals("关闭护眼", activity.texV.getText().toString());
        }
    }

    /**
     * Depth-first and pre-order, with root included, so the results follow layout order; the tests
     * rely on that order to pick the first SeekBar and TextView.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Returns the first Button whose text matches; the thrown AssertionError names the missing
     * title.
     */
    private static View pickerButton(View popup, String title) {
        for (Button button : find(popup, Button.class, new ArrayList<Button>())) {
            if (title.contentEquals(button.getText())) return button;
        }
        throw new AssertionError(title);
    }

    @Test
    public void customColourSwitchesOnInPickedColourOrCancels() {
        permissions(true, true);
        HomeActivity activity = launch().get();
        tap(activity, R.id.ll_color);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<SeekBar> bars = find(popup.getContentView(), SeekBar.class, new ArrayList<SeekBar>());
        // With the first bar at 240 and the second at 100, the picker's first TextView is expected
        // to show #0000FF. Confirming then applies blue at strength 45 and saves preset 4 along
        // with the colour under "check".
        bars.get(0).setProgress(240);
        bars.get(1).setProgress(100);
        assertTrue(find(popup.getContentView(), TextView.class, new ArrayList<TextView>()).get(0).getText().toString().contains("#0000FF"));
        pickerButton(popup.getContentView(), "确定").performClick();
        assertFalse(popup.isShowing());
        assertBean(lastBean(activity), 45, 0xFF0000FF);
        assertEquals(45, activity.sb_filter.getProgress());
        assertEquals("关闭护眼", activity.texV.getText().toString());
        assertEquals(4, sp.getInt("colors"));
        assertEquals(4, sp.getInt("recolor"));
        assertEquals(0xFF0000FF, sp.getInt("check"));

        // Started services are cleared first so the cancel path can be checked: moving a bar and
        // then cancelling must start nothing and leave "check" as it was.
        shadowOf(activity).clearStartedServices();
        tap(activity, R.id.ll_color);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(popup.getContentView(), SeekBar.class, new ArrayList<SeekBar>()).get(0).setProgress(0);
        pickerButton(popup.getContentView(), "取消").performClick();
        assertFalse(popup.isShowing());
        assertTrue(shadowOf(activity).getAllStartedServices().isEmpty());
        assertEquals(0xFF0000FF, sp.getInt("check"));
    }

    @Test
    public void resumeWithFilterOnReappliesSavedPreset() {
        permissions(true, true);
        ActivityController<HomeActivity> controller = launch();
        HomeActivity activity = controller.get();
        tap(activity, R.id.ll_sleep);
        // Clearing started services means lastBean only sees the start caused by the
        // pause-to-resume cycle, which is expected to reapply the sleep preset (50, grey).
        shadowOf(activity).clearStartedServices();
        controller.pause().stop().restart().start().resume();
        assertBean(lastBean(activity), 50, GREY);
    }

    @Test
    public void brightnessBarWritesSystemSettingAndFollowsOutsideChanges() throws Exception {
        permissions(true, true);
        HomeActivity activity = launch().get();
        assertEquals(255, activity.sb_bright.getMax());
        // With a 255 maximum, progress 102 is written as-is, brightness mode is forced to manual,
        // and the window brightness becomes 102 / 255 = 0.4.
        activity.sb_bright.setProgress(102);
        assertEquals(102, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // The value is changed outside the app and observers are notified; after idling, the bar
        // is expected to follow it to 200.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, activity.sb_bright.getProgress());
    }

    @Test
    public void returningFromSettingsPagesReportsTheResult() {
        // Write-settings is withheld, so the repair dialog from launch is dismissed before results
        // are simulated.
        permissions(true, false);
        HomeActivity activity = launch().get();
        ShadowDialog.getLatestDialog().dismiss();
        Intent writePage = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

        // Still not granted: failure toast and the dialog whose button reopens the page.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(toastShown("系统设置权限，授权失败！"));
        assertTrue(toastShown("授权失败!!!"));
        Button again = ShadowDialog.getLatestDialog().findViewById(R.id.btn_add);
        again.performClick();
        ShadowActivity.IntentForResult reopened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(writePage.getAction(), reopened.intent.getAction());
        assertEquals(10001, reopened.requestCode);

        // Granted: the brightness bar is wired up.
        permissions(true, true);
        // Once granted, the same request code shows the success toast and wires up the brightness
        // bar; the -1 default makes the test fail if the setting was never written.
        activity.onActivityResult(10001, Activity.RESULT_OK, null);
        assertTrue(toastShown("系统设置权限，授权成功！"));
        activity.sb_bright.setProgress(30);
        assertEquals(30, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void returningFromOverlayPageReportsTheResult() {
        permissions(false, true);
        HomeActivity activity = launch().get();
        ShadowDialog.getLatestDialog().dismiss();

        // Request 10002 is the overlay page. A failure offers to reopen it with the same code;
        // success enables the strength bar, which then starts the service.
        activity.onActivityResult(10002, Activity.RESULT_CANCELED, null);
        assertTrue(toastShown("悬浮窗权限，授权失败！"));
        Button again = ShadowDialog.getLatestDialog().findViewById(R.id.btn_add);
        again.performClick();
        ShadowActivity.IntentForResult reopened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, reopened.intent.getAction());
        assertEquals(10002, reopened.requestCode);

        permissions(true, true);
        activity.onActivityResult(10002, Activity.RESULT_OK, null);
        assertTrue(toastShown("悬浮窗权限，授权成功！"));
        activity.sb_filter.setProgress(40);
        assertEquals(40, lastBean(activity).getAlpha());
    }

    @Test
    public void runtimePermissionResultOtherThanAllGrantedShowsDialog() {
        permissions(false, true);
        HomeActivity activity = launch().get();
        shadowOf(activity).clearNextStartedActivities();
        // A denied result (-1) for request 1024 is expected to show a dialog holding btn_diss and
        // btn_add.
        activity.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_diss));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        // btn_add opens this package's overlay page, and the null check afterwards shows that
        // exactly one activity was started.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:com.example.eyeprotector", page.getDataString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
