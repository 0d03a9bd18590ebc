package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking for one line of text: a title, the input field and Cancel/OK. OK hands the
 * typed text to the listener and closes the dialog; Cancel only closes it. Its views are built in
 * code.
 */
public class InputDialog extends Dialog {

    public interface InputDialogListener {
        void onConfirm(String text);

        void onCancel();
    }

    /** Told of each change of the typed text, with the confirm button (a page enables it or not). */
    public interface InputDialogTextListener {
        void onTextChanged(CharSequence text, Button positiveButton);
    }

    private final TextView titleView;
    private final EditText input;
    /** The text field (pages hide the keyboard from it). */
    public final EditText editText;
    private final Button cancelButton;
    private final Button okButton;
    private final TextView messageView;
    private InputDialogListener listener;

    public InputDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        input = new EditText(context);
        editText = input;
        input.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(input);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
        okButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm(input.getText().toString().trim());
        });
    }

    /** With its title and its confirm and cancel buttons' texts. */
    public InputDialog(Context context, int theme, String title, String confirm, String cancel) {
        this(context, theme);
        titleView.setText(title);
        okButton.setText(confirm);
        cancelButton.setText(cancel);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setShowCancel(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    public void setCancelButton(String text, int color) {
        cancelButton.setText(text);
        cancelButton.setTextColor(color);
    }

    public void setConfirmButton(String text, int color) {
        okButton.setText(text);
        okButton.setTextColor(color);
    }

    /** Shows or hides the line of explanation under the title. */
    public void setInputVisible(boolean visible) {
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setInputText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
    }

    public void setInputHint(String hint) {
        input.setHint(hint);
    }

    /** The line of explanation under the title. */
    /** Whether the confirm button can be tapped. */
    public void setConfirmEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setTextListener(final InputDialogTextListener textListener) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textListener.onTextChanged(s, okButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
