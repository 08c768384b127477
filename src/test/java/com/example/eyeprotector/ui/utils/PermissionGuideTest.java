/*
 * Checks under Robolectric that PermissionsUtil.showPermissionGuide adds a guide view to the
 * activity's window manager, colours one phrase of its title with colorLeadHigh, and takes the
 * view away when the confirm text is clicked. The same activity is used twice: first with the
 * stock manufacturer, where the coloured phrase is the app name, then with the manufacturer set to
 * "OPPO", where the title phrase and the content text change and the icon is hidden.
 */
package com.example.eyeprotector.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.eyeprotector.R;
import com.example.eyeprotector.ui.HomeActivity;
import com.example.eyeprotector.ui.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    /**
     * Looks through every view the shadow window manager holds for one that contains lead_root. It
     * gives null when none does, which is how the test sees that confirm removed the guide.
     */
    private static View guide(HomeActivity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.lead_root) != null) return view;
        }
        return null;
    }

    private static String highlighted(TextView title) {
        Spanned text = (Spanned) title.getText();
        // Only the first ForegroundColorSpan is used. A title with no such span makes the index
        // throw, which fails the test.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(title.getContext().getColor(R.color.colorLeadHigh), span.getForegroundColor());
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void guideShowsOverSettingsAndConfirmHidesIt() {
        // Marks both permissions as granted before HomeActivity starts.
        HomeActivityTest.permissions(true, true);
        HomeActivity activity = HomeActivityTest.launch().get();

        PermissionsUtil.showPermissionGuide(activity);
        View guide = guide(activity);
        assertNotNull(guide);
        assertEquals(activity.getString(R.string.app_name),
                highlighted((TextView) guide.findViewById(R.id.lead_title_textView)));
        guide.findViewById(R.id.confirm_textView).performClick();
        assertNull(guide(activity));

        // Robolectric resets ShadowBuild between tests, so this manufacturer holds only for the
        // rest of this test.
        ShadowBuild.setManufacturer("OPPO");
        PermissionsUtil.showPermissionGuide(activity);
        guide = guide(activity);
        assertEquals("允许自动启动", highlighted((TextView) guide.findViewById(R.id.lead_title_textView)));
        assertEquals("允许自动启动", ((TextView) guide.findViewById(R.id.lead_content_textView)).getText().toString());
        // INVISIBLE rather than GONE, so the hidden icon still keeps its space in the layout.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.lead_icon_imageView).getVisibility());
        guide.findViewById(R.id.confirm_textView).performClick();
        assertNull(guide(activity));
    }
}
