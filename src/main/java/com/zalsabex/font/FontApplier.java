package com.zalsabex.font;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/** Sets a typeface on a text view (buttons and edit fields are text views too). */
public class FontApplier {

    private static final FontApplier INSTANCE = new FontApplier();

    public static FontApplier getInstance() {
        return INSTANCE;
    }

    public void applyFont(View view, Typeface typeface) {
        if (view instanceof TextView && typeface != null) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
