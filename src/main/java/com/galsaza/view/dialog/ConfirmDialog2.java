/*
 * Adapts AlertDialog2 for callers that name the cancel text first and want the dialog itself in
 * their callbacks. setButtonTexts swaps its two arguments before passing them up. setCallback
 * wraps a ConfirmDialogCallback in the parent's ConfirmDialogListener, so each button reaches the
 * callback with this dialog.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;

/** The confirm dialog (AlertDialog2) as the play views call it: cancel named first, a callback handed the dialog. */
public class ConfirmDialog2 extends AlertDialog2 {

    public interface ConfirmDialogCallback {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }

    public ConfirmDialog2(Context context) {
        super(context);
    }

    @Override
    public void setButtonTexts(String cancel, String confirm) {
        super.setButtonTexts(confirm, cancel);
    }

    public void setCallback(final ConfirmDialogCallback callback) {
        // Replaces any listener set before, so only the latest callback hears the buttons.
        setOnButtonClickListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                callback.onConfirm(ConfirmDialog2.this);
            }

            @Override
            public void onCancel() {
                callback.onCancel(ConfirmDialog2.this);
            }
        });
    }
}
