/*
 * Shows a single genre that was set through setItem. It does not fetch its sections: it gives the
 * base page that genre as its only section, so the tabs come from that one item.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalKindsPage;

import java.util.Collections;
import java.util.List;

/** One genre: its kinds of lists; albums and playlists open as a grid, tracks as a list. */
public class FragTidalGenresGroupViewTrack extends FragTidalKindsPage {

    /**
     * Starts as an empty item rather than null, so getTitle and loadSections can read it even if
     * setItem was never called.
     */
    private TiDalMainBaseItem genre = new TiDalMainBaseItem();

    public void setItem(TiDalMainBaseItem item) {
        genre = item;
    }

    @Override
    protected String getTitle() {
        return genre.name;
    }

    @Override
    protected void loadSections(TidalApi.LoadCallback callback) {
        // No request is made; the callback runs at once, inside this call, with a one-element
        // list.
        callback.onSuccess(Collections.singletonList(genre));
    }

    @Override
    protected void openKind(String kind, List<TiDalMainBaseItem> sections, String title) {
        // Only "tracks" opens the genre list page; any other kind opens the genre grid page.
        if (kind.equals("tracks")) {
            FragTabGenresListViewTracks page = new FragTabGenresListViewTracks();
            page.setGenreItems(sections, title, kind);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        } else {
            FragTabGenresGridViewTracks page = new FragTabGenresGridViewTracks();
            page.setMainItems(sections, title, kind);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        }
    }
}
