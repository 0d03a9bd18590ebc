package com.media.spotify.callback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

/** The lists a Spotify request loaded (empty when it failed). */
public interface ListCallback {
    void onSuccess(List<LPPlayMusicList> list);
}
