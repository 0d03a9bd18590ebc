package com.galsaza.view.dlg;

import android.content.Context;
import android.text.TextUtils;

import com.galsaza.view.dialog.AlertDialog2;

/**
 * Offers a speaker's firmware upgrade: a title, a message naming the speaker's project, and
 * cancel/confirm. Either answer closes the dialog, then tells the listener.
 */
public class UpgradeDialog extends AlertDialog2 {

    public interface Listener extends AlertDialog2.ConfirmDialogListener {
    }

    public UpgradeDialog(Context context) {
        super(context);
    }

    public void setListener(final Listener listener) {
        setOnButtonClickListener(listener);
        setConfirmListener(v -> {
            dismiss();
            listener.onConfirm();
        });
    }

    public void setContent(String title, String message, String project) {
        setTitleText(title);
        setMessage(TextUtils.isEmpty(project) ? message : project + "\n" + message);
    }
}
