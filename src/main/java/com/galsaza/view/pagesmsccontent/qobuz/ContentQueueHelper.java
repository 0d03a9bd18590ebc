/*
 * Keeps at most one Qobuz dialog open in the process through a static field. Each show call first
 * dismisses whatever dialog is open, then builds an AlertDialog2 on the given activity.
 * clearOnDestroy registers a one-shot lifecycle callback, so the static reference is dropped when
 * that activity is destroyed, unless a newer dialog has replaced it.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.galsaza.view.dialog.AlertDialog2;

/** The Qobuz pages' message and confirm dialogs (one open at a time). */
public class ContentQueueHelper {
    /**
     * The dialog holds its activity, so this static reference is cleared by dismissDialog or when
     * that activity is destroyed.
     */
    private static AlertDialog2 dialog;

    public static void showDialog(Activity activity, String title, String message, String button, View.OnClickListener listener) {
        // A missing or finishing activity gets no dialog, and any dialog already open is left as
        // it is.
        if (activity == null || activity.isFinishing()) return;
        dismissDialog();
        dialog = new AlertDialog2(activity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmText(button);
        // A single-button message: only the confirm button is shown, and it goes to the listener.
        dialog.setCancelVisible(false);
        dialog.setConfirmListener(listener);
        dialog.show();
        clearOnDestroy(activity, dialog);
    }

    /** A two-button dialog (cancel, confirm) whose buttons go to the listener. */
    public static void showConfirmDialog(Activity activity, String title, String message, String cancel, String confirm, AlertDialog2.ConfirmDialogListener listener) {
        if (activity == null || activity.isFinishing()) return;
        dismissDialog();
        dialog = new AlertDialog2(activity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(confirm);
        dialog.setOnButtonClickListener(listener);
        dialog.show();
        clearOnDestroy(activity, dialog);
    }

    /**
     * Registers a callback for each dialog shown; every callback removes itself on its own
     * activity's destruction.
     */
    private static void clearOnDestroy(final Activity activity, final AlertDialog2 shown) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityDestroyed(Activity a) {
                // The callback sees every activity in the app, and only the one the dialog was
                // shown on counts.
                if (a != activity) return;
                app.unregisterActivityLifecycleCallbacks(this);
                // The identity check keeps a newer dialog, shown later on another activity, from
                // being dropped.
                if (dialog == shown) dialog = null;
            }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
    }

    public static void dismissDialog() {
        // Dismisses only a dialog still on screen, but the field is cleared either way.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
