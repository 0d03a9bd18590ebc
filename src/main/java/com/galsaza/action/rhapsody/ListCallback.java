package com.galsaza.action.rhapsody;

import java.util.List;

/** The answer of a NapsterApi list request (tracks, albums, artists, posts, genres, stations, playlists). */
public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onFailure(Throwable error);
}
