/*
 * Fills the hooks that FragTidalKindsPage asks for: a title from the skin strings, sections from
 * the "discovery" request, and the page that a chosen kind opens. The base page's callback is
 * passed to TidalApi unchanged.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalKindsPage;
import com.zalsabex.SkinResources;

import java.util.List;

/** TIDAL Discovery: its kinds of lists; albums and playlists open as a grid, tracks as a list, each section a tab. */
public class FragTidalDiscovery extends FragTidalKindsPage {

    @Override
    protected String getTitle() {
        return SkinResources.getString("tidal_TIDAL_Discovery");
    }

    @Override
    protected void loadSections(TidalApi.LoadCallback callback) {
        TidalApi.getSections("discovery", callback);
    }

    @Override
    protected void openKind(String kind, List<TiDalMainBaseItem> sections, String title) {
        // Only the exact kind "tracks" gets the list page; every other kind string falls to the
        // grid page.
        if (kind.equals("tracks")) {
            FragTabDiscoveryListViewTracks page = new FragTabDiscoveryListViewTracks();
            page.setTabData(sections, title, kind);
            // Both branches push the new page into R.id.vfrag the same way and differ only in the
            // page class and its setter.
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        } else {
            FragTabDiscoveryGridViewTracks page = new FragTabDiscoveryGridViewTracks();
            page.setDiscoveryItems(sections, title, kind);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        }
    }
}
