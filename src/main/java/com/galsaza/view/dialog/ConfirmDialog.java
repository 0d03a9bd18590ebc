/*
 * Builds a vertical box in code with an icon, a message and a row holding cancel and confirm. Each
 * button passes the dialog itself to the listener, which decides whether to dismiss it. With no
 * listener set, either button just dismisses.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A question with an optional picture and two answers, cancel and confirm. */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }

    private final ImageView icon;
    private final TextView message;
    private final Button cancel;
    private final Button confirm;
    /**
     * While this is null, both buttons only dismiss.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        message = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        confirm = new Button(context);
        // A LinearLayout is horizontal by default, so cancel sits left of confirm, in the order
        // they are added.
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(icon);
        box.addView(message);
        box.addView(buttons);
        setContentView(box);
        cancel.setOnClickListener(v -> {
            // The dialog does not close itself when a listener is set, so the listener gets this
            // in order to dismiss it.
            if (listener != null) listener.onCancel(this);
            else dismiss();
        });
        confirm.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm(this);
            else dismiss();
        });
    }

    /**
     * Takes cancel first, matching the order of the buttons in the row.
     */
    public void setButtons(String cancelText, String confirmText) {
        cancel.setText(cancelText);
        confirm.setText(confirmText);
    }

    public void setCancelButton(String text, int color) {
        cancel.setText(text);
        cancel.setTextColor(color);
    }

    public void setConfirmButton(String text, int color) {
        confirm.setText(text);
        confirm.setTextColor(color);
    }

    public void setShowCancel(boolean show) {
        // GONE drops cancel from the row, leaving confirm alone.
        cancel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setIcon(int drawableId) {
        // An id of 0 leaves the current image as it is, rather than clearing it.
        if (drawableId != 0) icon.setImageResource(drawableId);
    }

    public void setIcon(Drawable drawable) {
        // Unlike the id overload, a null drawable here clears the icon.
        icon.setImageDrawable(drawable);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
