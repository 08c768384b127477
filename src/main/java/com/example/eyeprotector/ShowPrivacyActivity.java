package com.example.eyeprotector;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy when the "flag" extra is "p" and the user agreement when it is "u".
 */
public class ShowPrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView text = findViewById(R.id.tv_privacy);
        // Any flag other than "u", a missing extra included, shows the privacy policy; calling
        // equals on the literal keeps a null extra from throwing.
        if ("u".equals(getIntent().getStringExtra("flag"))) {
            text.setText(R.string.user_agreement_text);
        } else {
            text.setText(R.string.privacy_policy_text);
        }
    }
}
