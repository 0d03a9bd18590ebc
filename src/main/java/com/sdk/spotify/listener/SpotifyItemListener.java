package com.sdk.spotify.listener;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

/** What the search page does with its rows: refresh, keep or drop a history entry, play a track. */
public interface SpotifyItemListener {
    void onRefresh();

    void onAddHistory(SpotifyPlayItem item);

    void onPlay(LPPlayMusicList musicList, SpotifyPlayItem item);

    void onDeleteHistory(SpotifyPlayItem item);
}
