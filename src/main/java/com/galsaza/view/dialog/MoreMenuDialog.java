/*
 * Builds in code a white pop-up with two black text rows, Manage and Preset, and shows it at the
 * constructor's offsets from the top end corner of the activity's window. manageEnabled decides
 * whether the Manage row is shown at all. presetEnabled false disables the Preset row and greys
 * its text. The row texts come from setManageText and setPresetText. Taps go to the listener but
 * do not close the menu, which the caller closes with closeMenu.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The drop-down menu of a list page's more button, at (x, y) on the screen: Manage (when
 * manageEnabled) and Preset (greyed and inert unless presetEnabled).
 */
public class MoreMenuDialog extends PopupWindow {

    public interface MoreMenuListener {
        void onManageClick();

        void onPresetClick();
    }

    private final Activity activity;
    private final int x;
    private final int y;
    private final TextView manageRow;
    private final TextView presetRow;
    private MoreMenuListener listener;

    public MoreMenuDialog(Activity activity, int x, int y, boolean manageEnabled, boolean presetEnabled) {
        super(activity);
        this.activity = activity;
        this.x = x;
        this.y = y;
        // 14 dp in pixels, used as each row's padding on every side.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        manageRow = new TextView(activity);
        presetRow = new TextView(activity);
        for (TextView row : new TextView[]{manageRow, presetRow}) {
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(Color.BLACK);
            box.addView(row);
        }
        manageRow.setVisibility(manageEnabled ? View.VISIBLE : View.GONE);
        presetRow.setEnabled(presetEnabled);
        // The disabled row takes no clicks, so its listener below never fires.
        if (!presetEnabled) presetRow.setTextColor(Color.GRAY);
        manageRow.setOnClickListener(v -> {
            if (listener != null) listener.onManageClick();
        });
        presetRow.setOnClickListener(v -> {
            if (listener != null) listener.onPresetClick();
        });
        setContentView(box);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With focus and outside touches on, a tap outside the menu or the back key closes it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    public void setManageText(String text) {
        manageRow.setText(text);
    }

    public void setPresetText(String text) {
        presetRow.setText(text);
    }

    public void showMenu() {
        // With TOP | END, x is measured in from the end edge (the right in left-to-right layouts)
        // and y down from the top.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, x, y);
    }

    public void closeMenu() {
        dismiss();
    }
}
