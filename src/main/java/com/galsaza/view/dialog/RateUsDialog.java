package com.galsaza.view.dialog;

import android.app.Activity;

import com.zalsabex.SkinResources;

/** Asks the user to rate the app; the listener is told when they agree. */
public class RateUsDialog extends ConfirmDialog3 {

    public RateUsDialog(Activity activity) {
        super(activity);
        setMessage(SkinResources.getString("setting_Rate_us"));
        setButtonTexts(SkinResources.getString("setting_Later"), SkinResources.getString("setting_Rate"));
    }
}
