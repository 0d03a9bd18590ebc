package com.galsaza.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zalsabex.SkinResources;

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

    /** As getImageGetter(context, color), in the theme's accent colour when tinted, else in the icon's own. */
    public static Html.ImageGetter getImageGetter(Context context, boolean tinted) {
        if (tinted) return getImageGetter(context, config.ThemeColors.accentColor);
        return source -> {
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            int size = (int) (16 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        };
    }

    /** The favourites page's empty-state tip: the heart in the play view adds the song playing. */
    public static String getTipTwoHtml() {
        return "<img src='sourcemanage_favourite_001_an'/> " + SkinResources.getString("favorite_Tap_the_heart_in_the_play_view_to_add_a_song");
    }

    /** The favourites page's empty-state tip: a list row's more button adds that song. */
    public static String getTipThreeHtml() {
        return "<img src='icon_local_more_n'/> " + SkinResources.getString("favorite_Tap_more_in_a_list_to_add_a_song");
    }

    /** As getImageGetter(Context, int), in the theme's icon colour. */
    public static Html.ImageGetter getImageGetter(Context context) {
        return getImageGetter(context, ThemeColors.iconColor);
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

    /** A colour as HTML writes it: #RRGGBB. */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /** My Playlists' empty-state tip in playlist mode: the add button makes a playlist. */
    public static String getPlaylistsText() {
        return getHtml();
    }

    /** My Playlists' empty-state tip: Edit, then the add button, makes a playlist. */
    public static String getSongsText() {
        return SkinResources.getString("mymusic_Edit") + " " + getHtml();
    }
}
