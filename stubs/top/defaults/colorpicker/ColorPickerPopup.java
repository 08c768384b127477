/*
 * Stand-in for the colour picker popup library, which no registry here serves: a popup with hue,
 * saturation and (when enabled) brightness bars, a swatch and the hex value of the colour, and
 * OK and cancel buttons. Only the members this app calls.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {
    private final Builder builder;

    public interface ColorPickerObserver {
        void onColorPicked(int color);
    }

    private ColorPickerPopup(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.WHITE;
        private boolean enableBrightness = true;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    /**
     * Picks through hue, saturation and brightness bars and not the library's colour wheel; with
     * brightness disabled its bar is hidden, so the initial colour's brightness is kept.
     */
    public void show(View parent, final ColorPickerObserver observer) {
        final Context context = builder.context;
        final float[] hsv = new float[3];
        Color.colorToHSV(builder.initialColor, hsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final View indicator = new View(context);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * padding));
        final TextView value = new TextView(context);
        value.setTextColor(Color.BLACK);
        final SeekBar hue = bar(context, 360, Math.round(hsv[0]));
        final SeekBar saturation = bar(context, 100, Math.round(hsv[1] * 100));
        final SeekBar brightness = bar(context, 100, Math.round(hsv[2] * 100));

        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                hsv[0] = hue.getProgress();
                hsv[1] = saturation.getProgress() / 100f;
                hsv[2] = brightness.getProgress() / 100f;
                int color = Color.HSVToColor(hsv);
                indicator.setBackgroundColor(color);
                value.setText(String.format("#%06X", color & 0xFFFFFF));
            }
        };
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refresh.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        hue.setOnSeekBarChangeListener(listener);
        saturation.setOnSeekBarChangeListener(listener);
        brightness.setOnSeekBarChangeListener(listener);
        refresh.run();

        if (builder.showIndicator) layout.addView(indicator);
        if (builder.showValue) layout.addView(value);
        layout.addView(hue);
        layout.addView(saturation);
        if (builder.enableBrightness) layout.addView(brightness);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(builder.cancelTitle);
        Button ok = new Button(context);
        ok.setText(builder.okTitle);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                observer.onColorPicked(Color.HSVToColor(hsv));
            }
        });
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private static SeekBar bar(Context context, int max, int progress) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(progress);
        return bar;
    }
}
