/*
 * Lists the account's favourite Qobuz albums, narrowed to the checked genres. load fetches the
 * favourites and, on the UI handler, stores them and calls show. show rebuilds `shown` through the
 * genre filter and hands it to AlbumAdapter. The click listener indexes that same `shown` list.
 * update reloads from the service when albums are added to or removed from favourites. A genre
 * filter change only re-runs show, because the checks live in the shared
 * FragQobuzFavorites.favoriteItems.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.AlbumAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The favourites' albums tab: the account's favourite albums, those of the checked genres
 * (FragQobuzFavorites.favoriteItems) when a filter is set; a tap opens the album. Reloads when an
 * album is added to or removed from the favourites.
 */
public class FragFavoriteAlbums extends FragQobuzBase {
    private AlbumAdapter adapter;
    private View infoLayout;
    private TextView emptyHintView;
    /**
     * The last fetched favourites, unfiltered; show filters from here without a new request.
     */
    private List<QobuzBaseItem> favorites = new ArrayList<>();
    /**
     * Cleared and refilled in place rather than replaced, and the click handler reads it by index.
     */
    private final List<QobuzBaseItem> shown = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_favorite_artists, null);
            infoLayout = rootView.findViewById(R.id.vinfolayout);
            emptyHintView = rootView.findViewById(R.id.vemptyHint);
            listView = (PTRListView) rootView.findViewById(R.id.vlist);
            // Pulling at the bottom calls load, which fetches the whole favourites list again, not
            // a next page.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            adapter = new AlbumAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(refreshView -> load());
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // Header rows shift positions; for example, with one header, a tap at position 1
                // gives index 0.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                // Taps on a header or past the filtered albums are ignored.
                if (index < 0 || index >= shown.size()) return;
                FragNewReleaseDetail detail = new FragNewReleaseDetail();
                // Each favourite is assumed to be a QobuzNewReleasesItem.
                detail.setAlbum((QobuzNewReleasesItem) shown.get(index));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, detail, true);
            });
            load();
        }
        return rootView;
    }

    private void load() {
        QobuzApi.getUserFavorites("albums", new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                uiHandler.post(() -> {
                    // The previous favourites are replaced wholesale by the new answer.
                    favorites = results;
                    show();
                });
            }

            @Override
            public void onError(Throwable e, int httpCode) {
                // A failed load only ends the pull indicator and keeps the list as it was.
                uiHandler.post(() -> listView.onRefreshComplete());
            }
        });
    }

    private void show() {
        // Ends the indicator even when show runs for a filter change with no pull in progress.
        listView.onRefreshComplete();
        shown.clear();
        for (QobuzBaseItem item : favorites) if (inCheckedGenre((QobuzNewReleasesItem) item)) shown.add(item);
        // The hint shows whenever nothing passes, whether there are no favourites or the filter
        // excludes them all.
        infoLayout.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        emptyHintView.setText(SkinResources.getString("qobuz_No_albums_added_to_favorites"));
        adapter.setItems(shown);
        adapter.notifyDataSetChanged();
    }

    private static boolean inCheckedGenre(QobuzNewReleasesItem album) {
        // An empty genre list means no filter, so every album passes. A filled list with nothing
        // checked lets no album pass.
        if (FragQobuzFavorites.favoriteItems.isEmpty()) return true;
        for (QobuzBaseItem item : FragQobuzFavorites.favoriteItems) {
            GenresItem genre = (GenresItem) item;
            // An album passes when its genre_id equals the id of a checked genre.
            if (genre.bChecked && genre.id.equals(album.genre_id)) return true;
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class still gets every message before this page acts on it.
        super.update(observable, data);
        if (!(data instanceof QobuzMessage)) return;
        MessageType type = ((QobuzMessage) data).getType();
        // Work is posted to uiHandler so the reload or re-filter runs through the page's UI
        // handler.
        if (type == MessageType.Type_Add_Albums || type == MessageType.Type_Delete_Albums) uiHandler.post(this::load);
        else if (type == MessageType.Type_Favorites_Filter_Genres) uiHandler.post(this::show);
    }
}
