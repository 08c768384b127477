/*
 * Holds a two-row floating guide panel, inflated from R.layout.lead2 and pinned to the bottom of
 * the screen through WindowManagerUtil, whose first row uses the lead_click text and second row
 * the lead_check text. As in PermissionAuthFragment, getInstance keeps one shared instance built
 * with the first context, the constructor inflates the view and fills both rows with the app name,
 * and isShowing keeps show and hide from adding or removing the view twice. setContent updates
 * whichever texts are non-empty and then shows the panel; setLogo and setLogoVisibility adjust the
 * two icons. The confirm button hides the panel, and onDestroy hides it and clears
 * WindowManagerUtil.
 */
package com.example.eyeprotector.ui.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eyeprotector.R;
import com.example.eyeprotector.utils.AnimationUtil;
import com.example.eyeprotector.utils.WindowManagerUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class PermissionAuthListFragment {
    private Context context;
    private static PermissionAuthListFragment instance;
    private View root;
    private WindowManagerUtil windowManagerUtil;
    private TextView lead1TitleTextView;
    private TextView lead2TitleTextView;
    private ImageView leadIconImageView;
    private ImageView lead2IconImageView;
    private TextView lead1ContentTextView;
    private TextView lead2ContentTextView;
    private ImageView leadFingerImageView;
    private ImageView lead2FingerImageView;
    private SwitchButton lead1SwitchButton;
    private SwitchButton lead2SwitchButton;
    private TextView confirmTextView;
    private boolean isShowing;

    /**
     * Later calls ignore their context argument and return the instance made on the first call.
     */
    public static PermissionAuthListFragment getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionAuthListFragment(context);
        }
        return instance;
    }

    public PermissionAuthListFragment(Context context) {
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
            // Unlike the single-row guide, this one passes explicit layout parameters: full width,
            // content height, anchored to the bottom edge.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Not focusable and not touch-modal: the panel takes no key focus, and touches outside
            // its bounds go to the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.BOTTOM;
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so
            // TYPE_SYSTEM_ERROR is used only on older levels; both need the overlay permission to
            // be granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // A 32-bit format with alpha, so the transparent root background lets what lies
            // beneath show through.
            params.format = PixelFormat.RGBA_8888;
            windowManagerUtil.addView(root, params);
            // The second row's finger animation is bound again on every show, in addition to the
            // binding made in initData.
            AnimationUtil.bindFingerAnimation(context, lead2FingerImageView, 1000, -1);
        }
    }

    public void hide() {
        if (isShowing()) {
            windowManagerUtil.removeView(root);
            isShowing = false;
        }
    }

    /**
     * title goes into lead_click and title2 into lead_check, each with its first occurrence
     * coloured colorLeadHigh; empty strings keep the current text, and the panel is shown after
     * every call.
     */
    public void setContent(String title, String title2, String content, String content2) {
        if (!TextUtils.isEmpty(title)) {
            String r = context.getString(R.string.lead_click, title);
            SpannableString s = new SpannableString(r);
            int i = r.indexOf(title);
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)), i, i + title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            lead1TitleTextView.setText(s);
        }
        if (!TextUtils.isEmpty(title2)) {
            String r = context.getString(R.string.lead_check, title2);
            SpannableString s = new SpannableString(r);
            int i = r.indexOf(title2);
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)), i, i + title2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            lead2TitleTextView.setText(s);
        }
        if (!TextUtils.isEmpty(content)) {
            lead1ContentTextView.setText(content);
        }
        if (!TextUtils.isEmpty(content2)) {
            lead2ContentTextView.setText(content2);
        }
        show();
    }

    /**
     * An id of 0 or less leaves that icon unchanged, so either icon can be updated alone.
     */
    public void setLogo(int iconId, int iconId2) {
        if (iconId > 0) {
            leadIconImageView.setImageResource(iconId);
        }
        if (iconId2 > 0) {
            lead2IconImageView.setImageResource(iconId2);
        }
    }

    /**
     * Takes View visibility constants, one for each row's icon.
     */
    public void setLogoVisibility(int visibility, int visibility2) {
        leadIconImageView.setVisibility(visibility);
        lead2IconImageView.setVisibility(visibility2);
    }

    public void onDestroy() {
        hide();
        windowManagerUtil.removeAll();
    }

    private void initView() {
        root = LayoutInflater.from(context)
                .inflate(R.layout.lead2, null, false);
        root.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        lead1TitleTextView = root.findViewById(R.id.lead1_title_textView);
        lead2TitleTextView = root.findViewById(R.id.lead2_title_textView);
        leadIconImageView = root.findViewById(R.id.lead_icon_imageView);
        lead2IconImageView = root.findViewById(R.id.lead2_icon_imageView);
        lead1ContentTextView = root.findViewById(R.id.lead1_content_textView);
        lead2ContentTextView = root.findViewById(R.id.lead2_content_textView);
        leadFingerImageView = root.findViewById(R.id.lead_finger_imageView);
        lead2FingerImageView = root.findViewById(R.id.lead2_finger_imageView);
        lead1SwitchButton = root.findViewById(R.id.lead1_switchButton);
        lead2SwitchButton = root.findViewById(R.id.lead2_switchButton);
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
        // Only the second row's switch is set checked and animated, and only its finger animation
        // is bound; the first row's switch and finger keep their layout defaults.
        lead2SwitchButton.setAnimationDuration(1000);
        lead2SwitchButton.setChecked(true);
        AnimationUtil.bindFingerAnimation(context, lead2FingerImageView, 1000, -1);
        String app = context.getString(R.string.app_name);
        String r = context.getString(R.string.lead_click, app);
        String r2 = context.getString(R.string.lead_check, app);
        SpannableString s = new SpannableString(r);
        int i = r.indexOf(app);
        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)), i, i + app.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        lead1TitleTextView.setText(s);
        SpannableString s2 = new SpannableString(r2);
        int i2 = r2.indexOf(app);
        s2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)), i2, i2 + app.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        lead2TitleTextView.setText(s2);
        lead1ContentTextView.setText(app);
        lead2ContentTextView.setText(app);
    }
}
