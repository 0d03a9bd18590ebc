package com.zalsabex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.galsaza.app.WAApplication;

/**
 * The app's look, looked up by name: texts by key (the string resource of that name, else the
 * key itself), drawables by name, and tinted drawables and colour state lists built from the
 * theme's colours.
 */
public class SkinResources {

    private static Context context() {
        return WAApplication.appInstance;
    }

    private static int identifier(String name, String type) {
        Context ctx = context();
        if (ctx == null || name == null || name.isEmpty()) return 0;
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    // ---- texts ----

    /** The string resource named key, or the key itself where the app has none. */
    public static String getString(String key) {
        if (key == null) return "";
        int id = identifier(key, "string");
        return id == 0 ? key : context().getString(id);
    }

    public static String getString(Context context, int unused, String key) {
        return getString(key);
    }

    public static String getText(String key) {
        return getString(key);
    }

    public static String getText(Context context, int unused, String key) {
        return getString(key);
    }

    // ---- drawables ----

    /** The drawable resource of that name, or null where the app has none. */
    public static Drawable getDrawable(String name) {
        int id = identifier(name, "drawable");
        if (id == 0) id = identifier(name, "mipmap");
        return id == 0 ? null : context().getResources().getDrawable(id, null);
    }

    public static Drawable getDrawable(Context context, int unused, String name) {
        return getDrawable(name);
    }

    /** The named drawable tinted with color. */
    public static Drawable getDrawable(String name, int color) {
        return tintDrawable(getDrawable(name), color);
    }

    /** A mutable copy of the drawable that tint calls may change without touching the shared one. */
    public static Drawable wrapDrawable(Drawable drawable) {
        if (drawable == null) return null;
        return DrawableCompat.wrap(drawable.mutate());
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable d = wrapDrawable(drawable);
        if (d != null) DrawableCompat.setTint(d, color);
        return d;
    }

    public static Drawable tintDrawable(String name, int color) {
        return tintDrawable(getDrawable(name), color);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable d = wrapDrawable(drawable);
        if (d != null) DrawableCompat.setTintList(d, colors);
        return d;
    }

    // ---- colours ----

    /** normalColor, and activeColor while pressed, selected or checked. */
    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                {}
        }, new int[]{activeColor, activeColor, activeColor, normalColor});
    }
}
