package com.galsaza.view.dialog;

import android.app.Activity;
import android.content.Context;

import com.galsaza.app.WAApplication;

/** The loading indicator while a page is busy, over the app's shared one; it closes when the page hides the loading indicator. */
public class LoadingDialog4 {
    private final Context context;

    public LoadingDialog4(Context context) {
        this.context = context;
    }

    public void show() {
        if (context instanceof Activity) WAApplication.appInstance.showLoading((Activity) context, true, null);
    }

    public void dismiss() {
        if (context instanceof Activity) WAApplication.appInstance.showLoading((Activity) context, false, null);
    }
}
