package com.galsaza.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;

import config.ThemeColors;

/** Inline icons for HTML texts: an &lt;img src='name'/&gt; names a drawable of the app, drawn in one colour. */
public class ColorUtils {

    /** The icon that leads the password rules hint. */
    public static String getHintHtml() {
        return "<img src='icon_iot_hint'/> ";
    }

    /** The add button's icon, for the hint of an empty list that the button fills. */
    public static String getHtml() {
        return "<img src='select_icon_mymusic_edit_add'/>";
    }

    /** As getImageGetter(context, color), in the theme's text colour. */
    public static Html.ImageGetter getImageGetter(Context context) {
        return getImageGetter(context, ThemeColors.textColorPrimary);
    }

    /** Loads each &lt;img&gt; source as the app's drawable of that name, tinted with the colour, at text size. */
    public static Html.ImageGetter getImageGetter(Context context, int color) {
        return source -> {
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            int size = (int) (16 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        };
    }
}
