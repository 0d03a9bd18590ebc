package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with a title and two buttons (negative, positive), or the positive one alone in
 * single-button mode. Its views are built in code.
 */
public class ConfirmDialog3 extends Dialog {

    public interface DialogButtonListener {
        void onNegativeClick(Dialog dialog);

        void onPositiveClick(Dialog dialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private DialogButtonListener listener;

    public ConfirmDialog3(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
        negativeButton.setOnClickListener(v -> {
            if (listener != null) listener.onNegativeClick(this);
        });
        positiveButton.setOnClickListener(v -> {
            if (listener != null) listener.onPositiveClick(this);
        });
    }

    /** Sets up the dialog's window: it closes on back but not on a touch outside. */
    public void init() {
        setCanceledOnTouchOutside(false);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setSingleButtonMode() {
        negativeButton.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtonTexts(String negative, String positive) {
        negativeButton.setText(negative);
        positiveButton.setText(positive);
    }

    public void setButtonListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /** A confirm-only dialog: its one button shows this text. */
    public void setConfirmText(String text) {
        setSingleButtonMode();
        positiveButton.setText(text);
    }

    /** Either button closes the dialog; the positive one then calls the listener. */
    public void setOnConfirmListener(OnConfirmListener confirm) {
        setButtonListener(new DialogButtonListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                confirm.onConfirm();
            }
        });
    }
}
