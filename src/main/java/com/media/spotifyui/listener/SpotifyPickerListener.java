package com.media.spotifyui.listener;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

/** What a Spotify picker reports: closed, a playlist made or removed, an entry chosen. */
public interface SpotifyPickerListener {
    void onDismissed();

    void onCreated(SpotifyPlayItem item);

    void onRemoved(SpotifyPlayItem item);

    void onSelected(LPPlayMusicList musicList, SpotifyPlayItem item);
}
