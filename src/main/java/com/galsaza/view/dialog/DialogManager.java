/*
 * Keeps one static AlertDialog2, so pages show at most one of these dialogs at a time. Each show
 * method goes through open. open first dismisses and forgets any earlier dialog, then returns
 * null, building nothing, if the activity is null or finishing. Otherwise the caller fills the
 * returned titled dialog with button texts, colours and a listener, then shows it.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.view.View;

import com.galsaza.view.dlg.msgdlg.MessageDlgItem;

/** The one dialog pages show at a time: a confirm dialog or a one-button message. */
public class DialogManager {

    /**
     * The dialog open built last, or null after dismissDialog; shared by every page that calls
     * this class.
     */
    private static AlertDialog2 dialog;

    /** A two-button dialog from the item's texts and colours. */
    public static void show(MessageDlgItem item, AlertDialog2.ConfirmDialogListener listener) {
        AlertDialog2 dlg = open(item.activity, item.title, item.message);
        if (dlg == null) return;
        dlg.setCancelText(item.btnCancelText, item.btnCancelColor);
        dlg.setConfirmText(item.btnConfimText, item.btnConfimColor);
        dlg.setOnButtonClickListener(listener);
        dlg.show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String cancel, String confirm,
                                         AlertDialog2.ConfirmDialogListener listener) {
        AlertDialog2 dlg = open(activity, title, message);
        if (dlg == null) return;
        // setButtonTexts gets confirm before cancel here, the reverse of this method's parameters.
        dlg.setButtonTexts(confirm, cancel);
        dlg.setOnButtonClickListener(listener);
        dlg.show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String cancel, int cancelColor,
                                         String confirm, AlertDialog2.ConfirmDialogListener listener) {
        AlertDialog2 dlg = open(activity, title, message);
        if (dlg == null) return;
        dlg.setCancelText(cancel, cancelColor);
        dlg.setConfirmText(confirm);
        dlg.setOnButtonClickListener(listener);
        dlg.show();
    }

    /** A one-button message; the button runs the given listener. */
    public static void showMessageDialog(MessageDlgItem item, View.OnClickListener onConfirm) {
        AlertDialog2 dlg = open(item.activity, item.title, item.message);
        if (dlg == null) return;
        dlg.setCancelVisible(false);
        dlg.setConfirmText(item.btnConfimText, item.btnConfimColor);
        dlg.setConfirmListener(onConfirm);
        dlg.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Cleared even when the dialog was already closed, so a second dismissDialog does nothing.
        dialog = null;
    }

    private static AlertDialog2 open(Activity activity, String title, String message) {
        dismissDialog();
        // The static field is already null from dismissDialog, so an early return leaves no dialog
        // behind, and every caller stops on null.
        if (activity == null || activity.isFinishing()) return null;
        dialog = new AlertDialog2(activity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        return dialog;
    }
}
