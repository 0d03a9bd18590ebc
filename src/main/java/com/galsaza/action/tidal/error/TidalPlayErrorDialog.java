/*
 * Turns a play error's title and message into a one-button alert over the given activity; the
 * localized OK button only closes it.
 */
package com.galsaza.action.tidal.error;

import android.app.Activity;

import com.galsaza.action.lpmslib.newtidal.bean.NewTidalPlayErrorInfo;
import com.galsaza.view.dialog.AlertDialog2;
import com.zalsabex.SkinResources;

/** Shows a Tidal play error the speaker reported. */
public class TidalPlayErrorDialog {

    public static void show(Activity activity, NewTidalPlayErrorInfo info) {
        // Nothing is shown for a missing or finishing activity or a missing error, so callers need
        // no checks of their own.
        if (activity == null || activity.isFinishing() || info == null) return;
        AlertDialog2 dialog = new AlertDialog2(activity);
        dialog.setTitleText(info.title);
        dialog.setMessage(info.message);
        dialog.setConfirmText(SkinResources.getString("content_OK"));
        dialog.setCancelVisible(false);
        dialog.setConfirmListener(v -> dialog.dismiss());
        dialog.show();
    }
}
