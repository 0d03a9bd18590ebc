package com.zalsabex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.galsaza.app.WAApplication;

import java.util.Locale;

import config.ThemeColors;


/**
 * The app's look, looked up by name: texts by key (the string resource of that name, else the
 * key itself), drawables, arrays and dimensions by resource name, and tinted drawables, state
 * drawables and colour state lists built from the theme's colours.
 * The (Context, int, name) forms look the name up in the app's own resources, like the plain ones.
 */
public class SkinResources {

    private static final int[] STATE_ACTIVE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_ACTIVE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_ACTIVE_CHECKED = {android.R.attr.state_checked};
    private static final int[] STATE_NORMAL = {};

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

    /** Whether the app has a string resource named key. */
    public static boolean hasString(String key) {
        return identifier(key, "string") != 0;
    }

    /** The string array resource of that name; empty where the app has none. */
    public static String[] getStringArray(String name) {
        int id = getArrayId(name);
        return id == 0 ? new String[0] : context().getResources().getStringArray(id);
    }

    /** The id of the array resource of that name, 0 where the app has none. */
    public static int getArrayId(String name) {
        return identifier(name, "array");
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String upperCase(String text) {
        return text == null ? null : text.toUpperCase(Locale.getDefault());
    }

    /** Each word with its first letter in upper case. */
    public static String titleCase(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /** Gives a title text view the theme's title colour. */
    public static void applyTitleStyle(TextView view) {
        if (view != null) view.setTextColor(ThemeColors.titleColor);
    }

    // ---- drawables and resources by name ----

    /** The drawable resource of that name, or null where the app has none. */
    public static Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : context().getResources().getDrawable(id, null);
    }

    public static Drawable getDrawable(Context context, int unused, String name) {
        return getDrawable(name);
    }

    /** The id of the drawable (or mipmap) resource of that name, 0 where the app has none. */
    public static int getDrawableId(String name) {
        int id = identifier(name, "drawable");
        return id != 0 ? id : identifier(name, "mipmap");
    }

    /** Whether the app has a drawable of that name. */
    public static boolean hasResource(String name) {
        return getDrawableId(name) != 0;
    }

    /** The dimension resource of that name in pixels, 0 where the app has none. */
    public static float getDimension(Context context, int unused, String name) {
        int id = identifier(name, "dimen");
        return id == 0 ? 0f : context().getResources().getDimension(id);
    }

    /** The package whose resources the names are looked up in. */
    public static String getSkinName() {
        return context().getPackageName();
    }

    /** The src an html img tag names the icon by; the app's image getter resolves it by name. */
    public static String getIconPath(String name) {
        return name;
    }

    // ---- tinting ----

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

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable d = wrapDrawable(drawable);
        if (d != null && colors != null) DrawableCompat.setTintList(d, colors);
        return d;
    }

    public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    /** The named drawable tinted with color. */
    public static Drawable tintDrawable(String name, int color) {
        return tintDrawable(getDrawable(name), color);
    }

    public static Drawable tintDrawable(String name, ColorStateList colors) {
        return tintDrawable(getDrawable(name), colors);
    }

    /** The named drawable in normalColor, and in activeColor while pressed, selected or checked. */
    public static Drawable tintDrawable(String name, int normalColor, int activeColor) {
        return tintDrawable(getDrawable(name), createColorStateList(normalColor, activeColor));
    }

    /** A back button's icon in the theme's title colour. */
    public static void tintBackButton(View button) {
        if (button == null) return;
        if (button.getBackground() != null) {
            button.setBackground(tintDrawable(button.getBackground(), ThemeColors.titleColor));
        }
        if (button instanceof TextView) {
            Drawable[] ds = ((TextView) button).getCompoundDrawables();
            for (int i = 0; i < ds.length; i++) ds[i] = tintDrawable(ds[i], ThemeColors.titleColor);
            ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3]);
        }
    }

    /**
     * A drawable that shows normalName tinted normalColor, and pressedName tinted pressedColor
     * while pressed or selected.
     */
    public static Drawable getGradientDrawable(String normalName, int normalColor, String pressedName, int pressedColor) {
        Drawable normal = tintDrawable(normalName, normalColor);
        Drawable pressed = tintDrawable(pressedName, pressedColor);
        if (normal == null || pressed == null) return normal != null ? normal : pressed;
        StateListDrawable list = new StateListDrawable();
        list.addState(STATE_ACTIVE_PRESSED, pressed);
        list.addState(STATE_ACTIVE_SELECTED, pressed);
        list.addState(STATE_NORMAL, normal);
        return list;
    }

    public static Drawable getGradientDrawable(Context context, String normalName, int normalColor, String pressedName, int pressedColor) {
        return getGradientDrawable(normalName, normalColor, pressedName, pressedColor);
    }

    /** A rounded background running from startColor to endColor. */
    public static Drawable createGradientDrawable(int startColor, int endColor) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        d.setCornerRadius(context().getResources().getDisplayMetrics().density * 24);
        return d;
    }

    /** The drawable drawn over the background. */
    public static Drawable mergeDrawables(Drawable drawable, Drawable background) {
        if (drawable == null) return background;
        if (background == null) return drawable;
        return new LayerDrawable(new Drawable[]{background, drawable});
    }

    // ---- colours ----

    /** normalColor, and activeColor while pressed, selected or checked. */
    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        return new ColorStateList(new int[][]{
                STATE_ACTIVE_PRESSED, STATE_ACTIVE_SELECTED, STATE_ACTIVE_CHECKED, STATE_NORMAL
        }, new int[]{activeColor, activeColor, activeColor, normalColor});
    }

    /** As createColorStateList, with the colours named the other way round: active first. */
    public static ColorStateList getColor(int activeColor, int normalColor) {
        return createColorStateList(normalColor, activeColor);
    }

    /** color with its opacity set to alpha (0..1). */
    public static int withAlpha(float alpha, int color) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
