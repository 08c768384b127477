/*
 * Robolectric tests for the settings screen, which is reached the way a user reaches it: from a
 * launched HomeActivity by tapping ll_screen. They check that each row opens the privacy policy,
 * the user agreement, a feedback mail or a market page, and that rating falls back to a toast when
 * no app can handle it.
 */
package com.example.eyeprotector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.eyeprotector.R;
import com.example.eyeprotector.ShowPrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity settings;

    @Before
    public void setUp() {
        HomeActivityTest.permissions(true, true);
        HomeActivity home = HomeActivityTest.launch().get();
        HomeActivityTest.tap(home, R.id.ll_screen);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        // The settings screen is built from the exact intent HomeActivity started, so any extras
        // it carried are kept.
        settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
    }

    private String shownText(int row) {
        // Taps a row, checks that it opened ShowPrivacyActivity, builds that activity from the
        // same intent and returns its text, so the "flag" extra the row sets picks which text is
        // shown.
        HomeActivityTest.tap(settings, row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ShowPrivacyActivity.class, intent).setup().get();
        return ((TextView) page.findViewById(R.id.tv_privacy)).getText().toString();
    }

    @Test
    public void rowsOpenPrivacyAgreementFeedbackAndRating() {
        assertEquals(settings.getString(R.string.privacy_policy_text), shownText(R.id.view_yinsi));
        assertEquals(settings.getString(R.string.user_agreement_text), shownText(R.id.view_yonghu));

        HomeActivityTest.tap(settings, R.id.view_fankui);
        // Feedback is expected as an ACTION_SENDTO mailto intent carrying a subject extra.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("邮件标题", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        HomeActivityTest.tap(settings, R.id.view_pinfen);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.example.eyeprotector", market.getDataString());
        // A null latest toast shows that the market intent started without any fallback.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingWithoutMarketAppShowsToast() {
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // rating tap is expected to catch that and show the "try later" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeActivityTest.tap(settings, R.id.view_pinfen);
        assertEquals("暂时无法评价，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
