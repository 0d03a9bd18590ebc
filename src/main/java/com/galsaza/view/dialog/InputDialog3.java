/*
 * Builds in code a dialog that stacks a title, a content line, a single-line text field and a row
 * with Cancel then Done. The constructor gives the buttons no text, so the caller sets it with
 * setCancelText and setDoneText. Both buttons dismiss the dialog before they call the listener set
 * by setInputListener. Cancel calls onCancel, and Done calls onConfirm with the field's text.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking for one line of text: a title, a content line, the input field and Cancel/Done.
 * Done hands the typed text to the listener and closes the dialog; Cancel only closes it. Its
 * views are built in code.
 */
public class InputDialog3 extends Dialog {

    public interface InputDialogListener {
        void onCancel();

        void onConfirm(String text);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final EditText input;
    private final Button cancelButton;
    private final Button doneButton;
    private InputDialogListener listener;

    public InputDialog3(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        contentView = new TextView(context);
        input = new EditText(context);
        // Single-line, so the field stays one row high and its text has no line breaks.
        input.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        doneButton = new Button(context);
        buttons.addView(cancelButton);
        buttons.addView(doneButton);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(input);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            // With no listener set, either button still closes the dialog.
            if (listener != null) listener.onCancel();
        });
        doneButton.setOnClickListener(v -> {
            dismiss();
            // Trimmed, so "  hi " arrives as "hi", and a field holding only spaces arrives as an
            // empty string that is still passed on.
            if (listener != null) listener.onConfirm(input.getText().toString().trim());
        });
    }

    /**
     * Overridden so the title goes into the built-in title view rather than the window's own
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelTextColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setDoneText(String text) {
        doneButton.setText(text);
    }

    public void setDoneTextColor(int color) {
        doneButton.setTextColor(color);
    }

    public void setInputListener(InputDialogListener listener) {
        this.listener = listener;
    }
}
