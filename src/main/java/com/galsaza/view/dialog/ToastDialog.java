package com.galsaza.view.dialog;

import android.widget.Toast;

import com.galsaza.app.WAApplication;

/** A short message at the bottom of the screen. */
public class ToastDialog {
    public static void show(String message) {
        Toast.makeText(WAApplication.appInstance, message, Toast.LENGTH_SHORT).show();
    }
}
