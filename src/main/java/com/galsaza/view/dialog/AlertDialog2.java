/*
 * Builds the whole layout in code: a white vertical box with a title that stays hidden until one
 * is set, a message, and a row of two equal-width buttons. Setters then change texts, colours and
 * visibility. The confirm button checks three things in order: confirmClickListener, then
 * listener.onConfirm, and only when neither is set does it dismiss. The cancel button always
 * dismisses before calling onCancel.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: a title, a message and a cancel and a confirm button. Cancel closes the
 * dialog and tells the listener; confirm tells the listener, which closes the dialog itself (with
 * no listener set, confirm just closes it).
 */
public class AlertDialog2 extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView;
    /**
     * Public, unlike the other views, so outside code can reach the message view directly.
     */
    public final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;
    private ConfirmDialogListener listener;
    /**
     * When set, this takes precedence over listener.onConfirm.
     */
    private View.OnClickListener confirmClickListener;

    public AlertDialog2(Context context) {
        // Theme 0 lets Dialog resolve the context's default dialog theme.
        this(context, 0);
    }

    public AlertDialog2(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels: at density 2 this is 32 px. The bottom padding is half of
        // that.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 2);
        box.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        // Width 0 with weight 1 makes the two buttons share the row equally. If one is set GONE,
        // the other takes the full width.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        box.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Content is set here, so every setter below works on views that are already attached.
        setContentView(box);
        if (getWindow() != null) {
            // A transparent window background leaves only the white box showing.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The platform's cancel and ok labels stay until a setter replaces them.
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setText(android.R.string.ok);
        cancelButton.setOnClickListener(v -> {
            // Dismisses first, so onCancel runs with the dialog already closing.
            dismiss();
            if (listener != null) listener.onCancel();
        });
        // Neither listener path dismisses the dialog. Whoever handles confirm must close it, or it
        // stays open.
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(v);
            } else if (listener != null) {
                listener.onConfirm();
            } else {
                dismiss();
            }
        });
    }

    /** An empty or null title hides the title line. */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmText(String text, int color) {
        confirmButton.setText(text);
        confirmButton.setTextColor(color);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelText(String text, int color) {
        cancelButton.setText(text);
        cancelButton.setTextColor(color);
    }

    /**
     * Takes confirm first, although cancel sits on the left of the row.
     */
    public void setButtonTexts(String confirm, String cancel) {
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmVisible(boolean visible) {
        confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonsVisible(boolean visible) {
        setCancelVisible(visible);
        setConfirmVisible(visible);
    }

    /**
     * onConfirm runs only while no confirmClickListener is set. onCancel always runs on cancel.
     */
    public void setOnButtonClickListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /** Taken instead of the listener's onConfirm when the confirm button is tapped. */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmClickListener = listener;
    }
}
