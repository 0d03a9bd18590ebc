package com.musicsdk.tidal.callback;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

/** The sections of a page, or what went wrong. */
public interface ListCallback {
    void onSuccess(List<LPPlayMusicList> result);

    void onError(Exception e);
}
