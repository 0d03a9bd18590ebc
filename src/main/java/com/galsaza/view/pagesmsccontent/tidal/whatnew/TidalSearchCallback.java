/*
 * Receives one page request's outcome from TidalSearchApi. It closes the loading dialog and, for a
 * non-empty page, posts a ResultUpdater to the fragment's main-thread handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.util.Log;

import com.galsaza.action.tidal.TidalApi;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.AppConfig;

import java.util.List;

class TidalSearchCallback implements TidalApi.TracksCallback {
    final FragTiDalWhatsNewDetail fragment;
    /**
     * Page slot fixed when the request was made, so late replies still land in their own slot.
     */
    final int page;

    TidalSearchCallback(FragTiDalWhatsNewDetail fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onFailure(Throwable e) {
        if(AppConfig.useCustomDialog)
            fragment.dismissProgress();
        e.printStackTrace();
    }

    @Override
    synchronized public void onSuccess(String trackType, int count, List<TiDalTracksBaseItem> items) {
        Log.e("FragTiDalWhatsNewDetail", "search success trackType = " + trackType + " total = " + count);
        if(AppConfig.useCustomDialog)
            fragment.dismissProgress();
        // An empty or missing page posts nothing, so the lists and the adapter stay unchanged.
        if (items == null || items.isEmpty()) {
            return;
        }
        Log.e("FragTiDalWhatsNewDetail", "list size = " + items.size() + "\n" + items);
        fragment.handler.post(new ResultUpdater(TidalSearchCallback.this, trackType, items));
    }
}
