/*
 * Connects HomeActivity's widget fields to views found in a layout tree and sends clicks on six
 * LinearLayouts to the activity's single onClick, which tells them apart by the clicked view. The
 * constructor does all lookups and listener setup in one pass. unbind reverses it by clearing the
 * activity's fields and detaching every listener, so those views no longer reach the activity.
 * Every lookup is required, so a layout lacking any of these ids makes binding fail.
 */
package com.example.eyeprotector.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.eyeprotector.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private HomeActivity target;

  /**
   * This and the following View fields hold the clickable rows, so unbind can remove their
   * listeners after the activity's own fields are nulled.
   */
  private View view2131230877;

  private View view2131230876;

  private View view2131230872;

  private View view2131230871;

  private View view2131230874;

  private View view2131230873;

  /**
   * Searches the activity's window decor view, so the content view must already be set when this
   * runs.
   */
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // status_view is kept as a plain View; the other lookups also check the view's type.
    target.status_view = Utils.findRequiredView(source, R.id.status_view, "field 'status_view'");
    target.imgV = Utils.findRequiredViewAsType(source, R.id.img_v1, "field 'imgV'", ImageView.class);
    target.img_v2 = Utils.findRequiredViewAsType(source, R.id.img_v2, "field 'img_v2'", ImageView.class);
    target.texV = Utils.findRequiredViewAsType(source, R.id.tex_v1, "field 'texV'", TextView.class);
    target.home_background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'home_background'", ImageView.class);
    target.sb_filter = Utils.findRequiredViewAsType(source, R.id.sb_filter, "field 'sb_filter'", SeekBar.class);
    target.sb_bright = Utils.findRequiredViewAsType(source, R.id.sb_bright, "field 'sb_bright'", SeekBar.class);
    // The same local is reused for each clickable row: found, cast into the activity field,
    // remembered for unbind, then given a listener.
    view = Utils.findRequiredView(source, R.id.ll_read, "field 'll_read' and method 'onClick'");
    target.ll_read = Utils.castView(view, R.id.ll_read, "field 'll_read'", LinearLayout.class);
    view2131230877 = view;
    // The debouncing listener ignores a click that comes too soon after another, then passes the
    // clicked view on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_game, "field 'll_game' and method 'onClick'");
    target.ll_game = Utils.castView(view, R.id.ll_game, "field 'll_game'", LinearLayout.class);
    view2131230876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sleep, "field 'll_sleep' and method 'onClick'");
    target.ll_sleep = Utils.castView(view, R.id.ll_sleep, "field 'll_sleep'", LinearLayout.class);
    view2131230872 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_color, "field 'll_color' and method 'onClick'");
    target.ll_color = Utils.castView(view, R.id.ll_color, "field 'll_color'", LinearLayout.class);
    view2131230871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_light, "field 'll_light' and method 'onClick'");
    target.ll_light = Utils.castView(view, R.id.ll_light, "field 'll_light'", LinearLayout.class);
    view2131230874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_screen, "field 'll_screen' and method 'onClick'");
    target.ll_screen = Utils.castView(view, R.id.ll_screen, "field 'll_screen'", LinearLayout.class);
    view2131230873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to the bound views.
    target.status_view = null;
    target.imgV = null;
    target.img_v2 = null;
    target.texV = null;
    target.home_background = null;
    target.sb_filter = null;
    target.sb_bright = null;
    target.ll_read = null;
    target.ll_game = null;
    target.ll_sleep = null;
    target.ll_color = null;
    target.ll_light = null;
    target.ll_screen = null;

    // Listeners are removed through the remembered views, not through the activity's fields, which
    // are already null at this point.
    view2131230877.setOnClickListener(null);
    view2131230877 = null;
    view2131230876.setOnClickListener(null);
    view2131230876 = null;
    view2131230872.setOnClickListener(null);
    view2131230872 = null;
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131230874.setOnClickListener(null);
    view2131230874 = null;
    view2131230873.setOnClickListener(null);
    view2131230873 = null;
  }
}
