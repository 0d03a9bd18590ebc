package com.media.spotifyui.options;

import android.view.View;

/** Which entries an item's more menu shows (View.VISIBLE shows one; all hidden by default). */
public class ItemMenuOptions {
    public int showShare = View.GONE;
    public int showRemove = View.GONE;
    public int showLike = View.GONE;
    public int showAddToPlaylist = View.GONE;
}
