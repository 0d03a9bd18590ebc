/*
 * Subclasses InputDialog only to rename calls: setDialogCancelable forwards to setCancelable, and
 * setListener wraps the pages' own listener type.
 */
package com.zentalia.view;

import android.content.Context;

import com.galsaza.view.dialog.InputDialog;

/** The app's name dialog (InputDialog) as the Spotify pages call it: a listener told the name entered. */
public class ConfirmDialog extends InputDialog {

    public interface InputListener {
        void onNameEntered(String name);

        void onCancel();
    }

    public ConfirmDialog(Context context, int theme, String title, String confirm, String cancel) {
        super(context, theme, title, confirm, cancel);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setListener(final InputListener listener) {
        // This passes an InputDialogListener, so the call resolves to InputDialog's own
        // setListener overload, not back to this method. The confirmed text goes to onNameEntered
        // unchanged.
        setListener(new InputDialogListener() {
            @Override
            public void onConfirm(String text) {
                listener.onNameEntered(text);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
