/*
 * Wraps an AlertDialog.Builder around a single-line EditText prefilled with the given text; ok
 * reports the typed text to the listener, and cancel only closes the dialog.
 */
package com.zentalia.wiimu.common.widget.dialog.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/** A dialog with a title and one line of text to type; its confirm button hands the text over. */
public class EditTextDialog {

    public interface OnConfirmListener {
        void onConfirm(String str);
    }

    private final AlertDialog.Builder builder;
    private final EditText input;
    private OnConfirmListener listener;

    public EditTextDialog(Context context, String title, String text) {
        input = new EditText(context);
        input.setSingleLine(true);
        input.setText(text);
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The listener is read on click, so one set after show is still called; the
                    // text is passed on untrimmed.
                    if (listener != null) listener.onConfirm(input.getText().toString());
                });
    }

    public EditTextDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        // AlertDialog.Builder.show creates a dialog, shows it and returns it.
        return builder.show();
    }
}
