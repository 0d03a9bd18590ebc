package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.Genre;

import java.util.ArrayList;
import java.util.List;

/**
 * The Napster genres the pages share while the main page lives (its genre grid hands them here);
 * pages that find none load them. NapsterApi reads every genre as a GenreItem, so the list serves
 * as genres and as genre-tree nodes alike.
 */
public class RhapsodyDataManager {
    private static final RhapsodyDataManager INSTANCE = new RhapsodyDataManager();
    private List genres = new ArrayList();

    public static RhapsodyDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized List getGenres() {
        return genres;
    }

    public synchronized void setItems(List<? extends Genre> items) {
        genres = items == null ? new ArrayList() : new ArrayList(items);
    }

    public synchronized void clear() {
        genres = new ArrayList();
    }

    /** Loads the genres, keeps them, and hands them on. */
    public void loadGenres(final ListCallback callback) {
        NapsterApi.getGenres(new ListCallback<Genre>() {
            @Override
            public void onSuccess(List<Genre> list) {
                setItems(list);
                if (callback != null) callback.onSuccess(list);
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }
}
