/*
 * Lists which kinds (playlists, albums, tracks) at least one loaded section offers, one row per
 * kind in that fixed order. A tap hides this page and hands the kind, all sections and the title
 * to the subclass. Subclasses supply the title, the loader and the opening step. load runs once on
 * creation and again on each pull-down refresh. It refills kinds and the adapter together, so a
 * row's position is also its index in kinds.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tidal browse page that lists the kinds of lists (playlists, albums, tracks) its sections have:
 * a tap opens the page of that kind with every section as a tab. The sections come from
 * loadSections; openKind opens the kind's page.
 */
public abstract class FragTidalKindsPage extends FragTidalBase {

    /**
     * The key for each row, at the same index as its label in the adapter.
     */
    private final List<String> kinds = new ArrayList<>();
    private List<TiDalMainBaseItem> sections = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    protected abstract String getTitle();

    protected abstract void loadSections(TidalApi.LoadCallback callback);

    protected abstract void openKind(String kind, List<TiDalMainBaseItem> sections, String title);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_tidal_home, container, false);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(getTitle());
        rootView.findViewById(R.id.vback).setOnClickListener(v -> goBack());
        setupPullLayout(rootView);
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        // listView and refreshLayout come from setupPullLayout, so the layout must contain
        // content_view and refresh_view.
        listView.setAdapter(adapter);
        // Load-more is off; onLoadMore only closes the gesture.
        listView.setCanPullUp(false);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // This page is hidden, not removed, before the kind's page opens.
            FragmentNavigator.hideFragment(getActivity(), this);
            openKind(kinds.get(position), sections, getTitle());
        });
        refreshLayout.setOnRefreshListener(new com.pulltolist.pulltorefresh.PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.pulltolist.pulltorefresh.PullToRefreshLayout layout) {
                load();
            }

            @Override
            public void onLoadMore(com.pulltolist.pulltorefresh.PullToRefreshLayout layout) {
                layout.loadmoreCompleted();
            }
        });
        load();
        return rootView;
    }

    private void load() {
        loadSections(new TidalApi.LoadCallback() {
            @Override
            public void onFailure(Throwable error) {
                completeRefresh();
                // A failed load keeps the earlier rows; the empty view shows only if none were
                // loaded before.
                setEmptyVisible(kinds.isEmpty());
            }

            @Override
            public void onSuccess(List<TiDalMainBaseItem> list) {
                completeRefresh();
                sections = list;
                kinds.clear();
                adapter.clear();
                // Each pair is a kind key and its skin string key; the outer loop's order fixes
                // the row order.
                String[][] all = {{"playlists", "tidal_Playlists"}, {"albums", "tidal_Albums"}, {"tracks", "tidal_Tracks"}};
                for (String[] kind : all) {
                    for (TiDalMainBaseItem section : list) {
                        // The break stops at the first section that has the kind, so each kind
                        // gets at most one row. Example: section A has albums, and section B has
                        // playlists and tracks. The rows are then Playlists, Albums, Tracks.
                        boolean has = kind[0].equals("playlists") ? section.hasPlaylists
                                : kind[0].equals("albums") ? section.hasAlbums : section.hasTracks;
                        if (has) {
                            kinds.add(kind[0]);
                            adapter.add(SkinResources.getString(kind[1]));
                            break;
                        }
                    }
                }
                // An empty or kindless answer shows the empty view.
                setEmptyVisible(kinds.isEmpty());
            }
        });
    }
}
