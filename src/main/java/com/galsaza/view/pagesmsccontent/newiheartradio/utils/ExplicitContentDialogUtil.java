/*
 * Shows at most one explicit-content prompt at a time, holding it in a static field so a new
 * prompt first closes the old one.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.app.Activity;

import com.galsaza.view.dialog.AlertDialog2;

/** The iHeartRadio prompt shown when custom radio may play explicit content (one at a time). */
public class ExplicitContentDialogUtil {
    private static AlertDialog2 dialog;

    public static void show(Activity activity, String title, String message, String cancel, String confirm,
                            AlertDialog2.ConfirmDialogListener listener) {
        // No prompt is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) return;
        // Closes any earlier prompt before the new one replaces the reference.
        dismiss();
        dialog = new AlertDialog2(activity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setButtonTexts(confirm, cancel);
        dialog.setOnButtonClickListener(listener);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // The reference is cleared even when the prompt was already closed, so the activity is not
        // kept.
        dialog = null;
    }
}
