/*
 * Builds in code a full-width pop-up with an hours wheel (0 to 23), a minutes wheel (0 to 59) and
 * a Done button, coloured from ThemeColors. Done dismisses the pop-up and then, if a listener was
 * set, reports the chosen duration in seconds. Closing the pop-up any other way reports nothing.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zalsabex.SkinResources;

import config.ThemeColors;

/** A pop-up with an hour and a minute wheel and Done: hands the picked duration on, in seconds. */
public class DurationPickerDialog extends PopupWindow {

    public interface PickerListener {
        void onDurationPicked(int seconds);
    }

    private final NumberPicker hours;
    private final NumberPicker minutes;
    private PickerListener listener;

    public DurationPickerDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(activity);
        hours = new NumberPicker(activity);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        minutes = new NumberPicker(activity);
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        hours.setTextColor(ThemeColors.textColorPrimary);
        minutes.setTextColor(ThemeColors.textColorPrimary);
        wheels.addView(hours);
        wheels.addView(minutes);
        Button done = new Button(activity);
        done.setText(SkinResources.getString("alarm_Done"));
        done.setOnClickListener(v -> {
            dismiss();
            // Seconds from the two wheels: 1 h 30 min gives 3600 + 1800 = 5400, and the largest,
            // 23 h 59 min, gives 82800 + 3540 = 86340.
            if (listener != null) listener.onDurationPicked(hours.getValue() * 3600 + minutes.getValue() * 60);
        });
        root.addView(wheels);
        root.addView(done);
        root.setBackgroundColor(ThemeColors.contentBgColor);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the pop-up takes key input and the back key closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ThemeColors.contentBgColor));
    }

    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }
}
