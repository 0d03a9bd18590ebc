package com.zentalia.tuneIn.view.page.favorite;

/** Told, on the main thread, how adding or removing a TuneIn favourite went. */
public interface FavoriteListener {
    void onAddFavoriteSuccess();

    void onAddFavoriteError();

    void onDeleteFavoriteSuccess();

    void onDeleteFavoriteError();
}
