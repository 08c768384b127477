/*
 * Base class for screens: onCreate sets the layout that getLayoutId returns, binds views, keeps
 * the activity as context, then calls initView.
 */
package com.example.eyeprotector.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the subclass's layout, binds its views with ButterKnife, then lets it set itself up.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding has to come after setContentView so the views exist, and initView runs last so
        // the bound fields and context are ready; onDestroy releases this binding.
        unbinder = ButterKnife.bind(this);
        context = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
