package com.zalsabex;

import android.graphics.Typeface;
import android.widget.TextView;

/** Puts texts on the skin's text views. */
public class SkinTextHelper {

    /**
     * Sets the text and, unless visibility is -1, the view's visibility (View.VISIBLE,
     * View.INVISIBLE or View.GONE).
     */
    public static void setText(TextView view, CharSequence text, int visibility) {
        if (view == null) return;
        view.setText(text);
        if (visibility != -1) view.setVisibility(visibility);
    }

    /** Sets the text in the font at fontPath under the app's assets (the view's own font where that is missing). */
    public static void setFontText(TextView view, CharSequence text, String fontPath) {
        if (view == null) return;
        view.setText(text);
        try {
            view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), fontPath));
        } catch (RuntimeException e) {
            // no such font in the assets: the view keeps its font
        }
    }
}
