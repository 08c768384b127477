/*
 * Holds one floating guide panel, inflated from R.layout.lead and put on screen through
 * WindowManagerUtil, that highlights a name inside the lead_check text beside a checked switch and
 * an animated finger. getInstance keeps a single shared instance; the constructor inflates the
 * view and fills it with the app name as default text. setContent replaces the title, content and
 * icon and then shows the panel, while the isShowing flag keeps show and hide from adding or
 * removing the view twice. The confirm button hides the panel, and onDestroy hides it and clears
 * WindowManagerUtil.
 */
package com.example.eyeprotector.ui.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eyeprotector.R;
import com.example.eyeprotector.utils.AnimationUtil;
import com.example.eyeprotector.utils.WindowManagerUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class PermissionAuthFragment {
    private Context context;
    private static PermissionAuthFragment instance;
    private View root;
    private WindowManagerUtil windowManagerUtil;
    private TextView leadTitleTextView;
    private ImageView leadIconImageView;
    private TextView leadContentTextView;
    private ImageView leadFingerImageView;
    private SwitchButton leadSwitchButton;
    private TextView confirmTextView;
    private boolean isShowing;

    /**
     * The first caller's context is kept for the life of the instance; later calls return the same
     * object whatever context they pass. The public constructor builds separate instances that
     * getInstance does not return.
     */
    public static PermissionAuthFragment getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionAuthFragment(context);
        }
        return instance;
    }

    public PermissionAuthFragment(Context context) {
        this.context = context;
        windowManagerUtil = WindowManagerUtil.init(context);
        initView();
        initData();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        if (!isShowing) {
            isShowing = true;
            windowManagerUtil.addView(root);
        }
    }

    public void hide() {
        if (isShowing()) {
            windowManagerUtil.removeView(root);
            isShowing = false;
        }
    }

    /**
     * An empty title or content and an iconId of 0 or less keep the current values. The title is
     * formatted into R.string.lead_check and its first occurrence in the result is coloured
     * colorLeadHigh; the panel is shown even when nothing changed.
     */
    public void setContent(String title, String content, int iconId) {
        if (!TextUtils.isEmpty(title)) {
            String r = context.getString(R.string.lead_check, title);
            SpannableString s = new SpannableString(r);
            int i = r.indexOf(title);
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)), i, i + title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            leadTitleTextView.setText(s);
        }
        if (!TextUtils.isEmpty(content)) {
            leadContentTextView.setText(content);
        }
        if (iconId > 0) {
            leadIconImageView.setImageResource(iconId);
        }
        show();
    }

    public void setLogoVisibility(int visibility) {
        leadIconImageView.setVisibility(visibility);
    }

    public void onDestroy() {
        hide();
        windowManagerUtil.removeAll();
    }

    private void initView() {
        root = LayoutInflater.from(context)
                .inflate(R.layout.lead, null, false);
        // Clears the root's background so only the child views draw over what lies behind.
        root.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        leadTitleTextView = root.findViewById(R.id.lead_title_textView);
        leadIconImageView = root.findViewById(R.id.lead_icon_imageView);
        leadContentTextView = root.findViewById(R.id.lead_content_textView);
        leadFingerImageView = root.findViewById(R.id.lead_finger_imageView);
        leadSwitchButton = root.findViewById(R.id.lead_switchButton);
        confirmTextView = root.findViewById(R.id.confirm_textView);
    }

    private void initData() {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //intercept event
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The switch is set checked with a 1000 ms animation, next to the finger animation bound
        // below.
        leadSwitchButton.setAnimationDuration(1000);
        leadSwitchButton.setChecked(true);
        AnimationUtil.bindFingerAnimation(context, leadFingerImageView, 1000, -1);
        String app = context.getString(R.string.app_name);
        String r = context.getString(R.string.lead_check, app);
        SpannableString s = new SpannableString(r);
        int i = r.indexOf(app);
        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)), i, i + app.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        leadTitleTextView.setText(s);
        leadContentTextView.setText(app);
    }
}
