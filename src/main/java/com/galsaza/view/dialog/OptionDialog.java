/*
 * Builds a bottom-style choice dialog in code and reports which row was tapped. initView creates
 * the Dialog and its three parts (title, option rows, cancel row), so it must run before any
 * setter, addOption or showDialog, since they all use the views it makes. Each option row captures
 * its index when added. Tapping a row closes the dialog before its listener runs. Cancelling the
 * dialog, or tapping the cancel row, reaches the shared cancelListener.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices: an optional title, one row per option and an optional cancel row. A tap on
 * an option or on cancel closes the sheet and tells its listener.
 */
public class OptionDialog {

    /**
     * callerID receives the index of the tapped row, counted from 0 in the order addOption was
     * called.
     */
    public interface OptionDialogListener {
        void onOptionClick(int callerID);
    }

    public interface OptionDialogCancelListener {
        void onCancel();
    }

    private final Context context;
    /**
     * Null until initView runs.
     */
    private Dialog dialog;
    private LinearLayout options;
    private TextView title;
    private TextView cancel;
    private OptionDialogCancelListener cancelListener;

    public OptionDialog(Context context) {
        this.context = context;
    }

    /** Builds the sheet; call it first. */
    public void initView() {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Title and cancel rows start hidden, so a plain list shows only options until
        // setShowTitle or setShowCancel turns them on.
        title = row(Color.DKGRAY);
        title.setVisibility(TextView.GONE);
        root.addView(title);
        options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        root.addView(options);
        cancel = row(Color.DKGRAY);
        cancel.setVisibility(TextView.GONE);
        // dismiss() does not fire the Dialog's OnCancelListener, so this tap reports onCancel
        // once, through this line only.
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (cancelListener != null) cancelListener.onCancel();
        });
        root.addView(cancel);
        dialog.setContentView(root);
        // Fires when the Dialog itself is cancelled, for example by the back key, so the listener
        // hears of that as well as of the cancel row.
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) cancelListener.onCancel();
        });
    }

    public void setShowTitle(boolean show) {
        title.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setShowCancel(boolean show) {
        cancel.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setCancelTextColor(int color) {
        cancel.setTextColor(color);
    }

    public void setCancelListener(OptionDialogCancelListener listener) {
        cancelListener = listener;
    }

    /** Adds a row; its listener gets the row's index. */
    public void addOption(String text, int color, final OptionDialogListener listener) {
        // Read before the row is added, so the first option gets 0 and the third gets 2.
        final int index = options.getChildCount();
        TextView option = row(color);
        option.setText(text);
        option.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onOptionClick(index);
        });
        options.addView(option);
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Every row is full width, centred, 17 sp text, with 36 px of padding above and below.
     */
    private TextView row(int color) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setTextSize(17);
        row.setPadding(0, 36, 0, 36);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
