/*
 * Fills the base page's hooks for the rising section: the title from the skin strings, sections
 * from the "rising" request, and the page for the chosen kind.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalKindsPage;
import com.zalsabex.SkinResources;

import java.util.List;

/** TIDAL Rising: its kinds of lists; albums and playlists open as a grid, tracks as a list, each section a tab. */
public class FragTidalRising extends FragTidalKindsPage {

    @Override
    protected String getTitle() {
        return SkinResources.getString("tidal_TIDAL_Rising");
    }

    @Override
    protected void loadSections(TidalApi.LoadCallback callback) {
        // The callback is passed straight through, so the base page gets TidalApi's answer as it
        // is.
        TidalApi.getSections("rising", callback);
    }

    @Override
    protected void openKind(String kind, List<TiDalMainBaseItem> sections, String title) {
        // Only "tracks" gets the list page; any other kind opens the grid page.
        if (kind.equals("tracks")) {
            FragTabRisingListViewTracks page = new FragTabRisingListViewTracks();
            page.setTabs(sections, title, kind);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        } else {
            FragTabRisingGridViewTracks page = new FragTabRisingGridViewTracks();
            page.setData(sections, title, kind);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        }
    }
}
