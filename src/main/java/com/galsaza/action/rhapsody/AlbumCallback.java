package com.galsaza.action.rhapsody;

/** The answer of a NapsterApi request for one album or post, with the id it was asked for. */
public interface AlbumCallback<T, K> {
    void onSuccess(T item, K id);

    void onFailure(Throwable error, K id);
}
