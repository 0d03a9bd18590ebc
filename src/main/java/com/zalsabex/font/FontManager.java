package com.zalsabex.font;

import android.graphics.Typeface;

/** The typefaces the app's pages use when the custom font is on: body text and buttons. */
public class FontManager {

    private static final FontManager INSTANCE = new FontManager();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public Typeface getTextTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getButtonFont() {
        return Typeface.DEFAULT_BOLD;
    }
}
