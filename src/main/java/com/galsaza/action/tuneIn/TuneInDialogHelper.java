/*
 * Builds a one-button dialog whose title, message and button label come from the prompt info; a
 * tap dismisses it first and then passes the tapped view to the caller's listener.
 */
package com.galsaza.action.tuneIn;

import android.app.Activity;
import android.view.View;

import com.galsaza.action.tuneIn.bean.TuneInDlgMsgInfo;
import com.galsaza.view.dialog.AlertDialog2;

/** Shows a TuneIn prompt with one button; the listener (may be null) hears its tap. */
public class TuneInDialogHelper {

    public static void show(Activity activity, TuneInDlgMsgInfo info, final View.OnClickListener listener) {
        // Returns quietly for a missing or finishing activity or missing info.
        if (activity == null || activity.isFinishing() || info == null) return;
        final AlertDialog2 dialog = new AlertDialog2(activity);
        dialog.setTitleText(info.getTitle());
        dialog.setMessage(info.getMsg());
        dialog.setConfirmText(info.getOption());
        dialog.setCancelVisible(false);
        dialog.setConfirmListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
        dialog.show();
    }
}
