/*
 * Applies one fetched page to FragTiDalWhatsNewDetail on the main thread. It puts the page into
 * the matching per-type page list at the slot the callback was created for, then rebuilds that
 * type's flat list and tells its adapter to redraw.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.util.Log;

import java.util.List;

class ResultUpdater implements Runnable {
    final TidalSearchCallback callback;
    final String trackType;
    /**
     * Raw list of the items in the page, added as-is to the matching page list.
     */
    final List items;

    ResultUpdater(TidalSearchCallback callback, String trackType, List items) {
        this.callback = callback;
        this.trackType = trackType;
        this.items = items;
    }

    @Override
    public void run() {
        // All updaters lock the same class object, so two results never rebuild the lists at the
        // same time.
        synchronized (FragTiDalWhatsNewDetail.class) {
            // store the received page at its index, then rebuild the flat list from all pages
            switch (trackType) {
                case "playlists":
                    Log.e("FragTiDalWhatsNewDetail", "mPlaylists size0 = " + callback.fragment.playlists.size() + " page = " + callback.page);

                    // An existing slot is replaced, for example a refetch of page 1 when two pages
                    // are held. Otherwise missing slots before its index are filled with null and
                    // the page is appended, so it lands at its index even when pages arrive out of order.
                    if(callback.fragment.playlistPages.size() > callback.page)
                        callback.fragment.playlistPages.set(callback.page, items);
                    else {
                        while (callback.fragment.playlistPages.size() < callback.page)
                            callback.fragment.playlistPages.add(null);
                        callback.fragment.playlistPages.add(items);
                    }

                    // Rebuilding from every page keeps the flat list in page order; null pages are
                    // skipped.
                    callback.fragment.playlists.clear();
                    for (List l : callback.fragment.playlistPages) {
                        if (l != null) {
                            callback.fragment.playlists.addAll(l);
                        }
                    }
                    Log.e("FragTiDalWhatsNewDetail", "mPlaylists size1 = " + callback.fragment.playlists.size());
                    // The adapter holds this same list object, which was given to it in
                    // createAdapter, so a notify is enough to show the change.
                    callback.fragment.playlistAdapter.notifyDataSetChanged();
                    break;
                case "artists":
                    if(callback.fragment.artistPages.size() > callback.page)
                        callback.fragment.artistPages.set(callback.page, items);
                    else {
                        while (callback.fragment.artistPages.size() < callback.page)
                            callback.fragment.artistPages.add(null);
                        callback.fragment.artistPages.add(items);
                    }

                    callback.fragment.artists.clear();
                    for (List l : callback.fragment.artistPages) {
                        if (l != null) {
                            callback.fragment.artists.addAll(l);
                        }
                    }
                    callback.fragment.artistAdapter.notifyDataSetChanged();
                    break;
                case "albums":
                    Log.e("FragTiDalWhatsNewDetail", "mAlbums size0 = " + callback.fragment.albums.size() + " page = " + callback.page);

                    if(callback.fragment.albumPages.size() > callback.page)
                        callback.fragment.albumPages.set(callback.page, items);
                    else {
                        while (callback.fragment.albumPages.size() < callback.page)
                            callback.fragment.albumPages.add(null);
                        callback.fragment.albumPages.add(items);
                    }

                    callback.fragment.albums.clear();
                    for (List l : callback.fragment.albumPages) {
                        if (l != null) {
                            callback.fragment.albums.addAll(l);
                        }
                    }
                    Log.e("FragTiDalWhatsNewDetail", "mAlbums size1 = " + callback.fragment.albums.size());
                    callback.fragment.albumAdapter.notifyDataSetChanged();
                    break;
                case "tracks":
                    Log.e("FragTiDalWhatsNewDetail", "mTracks size0 = " + callback.fragment.tracks.size() + " page = " + callback.page);

                    if(callback.fragment.trackPages.size() > callback.page)
                        callback.fragment.trackPages.set(callback.page, items);
                    else {
                        while (callback.fragment.trackPages.size() < callback.page)
                            callback.fragment.trackPages.add(null);
                        callback.fragment.trackPages.add(items);
                    }

                    callback.fragment.tracks.clear();
                    for (List l : callback.fragment.trackPages) {
                        if (l != null) {
                            callback.fragment.tracks.addAll(l);
                        }
                    }
                    Log.e("FragTiDalWhatsNewDetail", "mTracks size1 = " + callback.fragment.tracks.size());
                    callback.fragment.trackAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }
}
