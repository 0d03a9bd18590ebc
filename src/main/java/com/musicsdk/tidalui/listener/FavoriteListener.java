package com.musicsdk.tidalui.listener;

/** Told when a playlist page changed the account's playlists (one deleted). */
public interface FavoriteListener {
    void onChanged();
}
