/*
 * Holds two helpers for list pages. filterList matches a typed keyword against a loaded list,
 * ignoring case. showMessage puts up a simple dialog with an OK button over a page.
 */
package com.musicsdk.tidalui.data;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A loaded list filtered by the words typed, and a page's message. */
public class TidalUtils {

    /** The entries whose name or artist holds the keyword (any case), under the list's header. */
    public static LPPlayMusicList filterList(String keyword, LPPlayMusicList list) {
        // Always returns a new list, never null; a null input gives an empty list with no header.
        LPPlayMusicList result = new LPPlayMusicList();
        List<LPPlayItem> items = new ArrayList<>();
        if (list != null) {
            result.setHeader(list.getHeader());
            result.setAccount(list.getAccount());
            // The keyword must not be null. Locale.ROOT lowercases both sides alike on every
            // device, so "BEAT" matches "Beatles". An empty keyword matches every entry with a
            // non-null name or artist.
            String k = keyword.toLowerCase(Locale.ROOT);
            if (list.getList() != null) {
                for (LPPlayItem item : list.getList()) {
                    if (contains(item.getTrackName(), k) || contains(item.getTrackArtist(), k)) items.add(item);
                }
            }
        }
        result.setList(items);
        return result;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    public static void showMessage(Fragment host, String title, String message, boolean navigationEnabled) {
        // Does nothing when the page is not attached to an activity.
        if (host == null || host.getActivity() == null) return;
        new AlertDialog.Builder(host.getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
