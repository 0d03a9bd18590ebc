package com.musicsdk.tidalui.data;

import android.view.View;

/** Which entries a list page's menu shows for its rows (View visibilities; hidden unless a page shows them). */
public class MoreMenuOptions {
    public int addToPlaylistVisibility = View.GONE;
    public int addToFavoriteVisibility = View.GONE;
    public int goToAlbumVisibility = View.GONE;
    public int deleteVisibility = View.GONE;
}
