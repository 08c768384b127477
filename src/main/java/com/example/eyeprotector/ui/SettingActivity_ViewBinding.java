/*
 * Binds SettingActivity's four RelativeLayout rows from a layout tree and sends each row's clicks
 * to the activity's onClick, which tells them apart by view id. The constructor finds, casts and
 * wires the rows one after another. unbind clears the activity's fields and every listener. Every
 * lookup is required, so a layout missing any of these ids makes binding fail.
 */
package com.example.eyeprotector.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.eyeprotector.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this.
   */
  private SettingActivity target;

  /**
   * These four View fields keep the wired rows, so unbind can detach their listeners after the
   * activity fields are nulled.
   */
  private View view2131230846;

  private View view2131230848;

  private View view2131230849;

  private View view2131230847;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.view_pinfen, "field 'pinfen' and method 'onClick'");
    target.pinfen = Utils.castView(view, R.id.view_pinfen, "field 'pinfen'", RelativeLayout.class);
    view2131230846 = view;
    // The debouncing listener drops a click that comes too soon after another, then forwards the
    // view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_yinsi, "field 'yinsi' and method 'onClick'");
    target.yinsi = Utils.castView(view, R.id.view_yinsi, "field 'yinsi'", RelativeLayout.class);
    view2131230849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_yonghu, "field 'yonghu' and method 'onClick'");
    target.yonghu = Utils.castView(view, R.id.view_yonghu, "field 'yonghu'", RelativeLayout.class);
    view2131230848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_fankui, "field 'fankui' and method 'onClick'");
    target.fankui = Utils.castView(view, R.id.view_fankui, "field 'fankui'", RelativeLayout.class);
    view2131230847 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Calling unbind twice throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinfen = null;
    target.yinsi = null;
    target.yonghu = null;
    target.fankui = null;

    // Listeners are removed through the remembered views because the activity fields were just set
    // to null.
    view2131230846.setOnClickListener(null);
    view2131230846 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
    view2131230848.setOnClickListener(null);
    view2131230848 = null;
    view2131230847.setOnClickListener(null);
    view2131230847 = null;
  }
}
