/*
 * Shows a grid of artists, either popular artists or the artists of the first genre in a given
 * genre page, and opens an artist detail page on a tap. The view is built once with an empty
 * adapter attached at once. onActivityCreated then fills the adapter, either from a list already
 * held or through a remote request with a loading indicator. The two callback classes store each
 * result in the shared artists field and push it to the adapter, and the click listener reads that
 * same field.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.adapter.rhapsody.ArtistGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.GenreItem;
import com.galsaza.model.rhapsody.RhapsodyArtist;

import java.util.List;

public class FragRhapsodyArtists extends FragRhapsodyBase {
    private ArtistGridAdapter adapter;
    private List<RhapsodyArtist> artists;
    private Genre artistsPage = null;

    /**
     * Both callbacks are created lazily on the first request and reused afterwards, so each one
     * keeps its error count across requests.
     */
    ArtistListRawCallback rawCallback = null;

    ArtistListCallback listCallback = null;

    @Override
    public void initViews() {
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        initPageView(rootView);

        adapter = new ArtistGridAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyArtistDetail fragmentArtistDetail = new FragRhapsodyArtistDetail();
                // Grid positions index directly into artists, the same list the adapter shows.
                fragmentArtistDetail.setArtist(artists.get(position));
                addFragment(getActivity(), R.id.vfrag, fragmentArtistDetail, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no genre page set, the popular-artists request is used. A list kept from an earlier
        // view is reused without making a new request.
        if (artistsPage == null) {
            if(artists == null || artists.size() == 0) {
                showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5 * 1000);
                if (rawCallback == null)
                    rawCallback = new ArtistListRawCallback();
                NapsterApi.getPopularArtists(100, 0, rawCallback);
            } else {
                adapter.setData(artists);
            }
        } else {
            // A genre page with no genre items loads nothing and leaves the grid empty.
            if (artistsPage.genreItems != null && artistsPage.genreItems.size() > 0) {
                if (artists == null || artists.size() == 0) { // Get artists of the first genre
                    showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5 * 1000);
                    if (listCallback == null)
                        listCallback = new ArtistListCallback();
                    // Only the first genre is requested.
                    GenreItem genre = artistsPage.genreItems.get(0);
                    NapsterApi.getGenreArtists(genre.id, 100, listCallback);
                } else {
                    adapter.setData(artists);
                }
            }
        }
    }

    public void setArtistsPage(Genre artistsPage) {
        this.artistsPage = artistsPage;
    }

    /**
     * Handles the popular-artists reply, which arrives as a raw List and is cast to RhapsodyArtist
     * elements without any check.
     */
    class ArtistListRawCallback implements ListCallback {
        private int errorCount = 0;

        @Override
        public void onFailure(Throwable e) {
            // Every outcome hides the loading indicator. A failure only increments errorCount and
            // leaves the adapter's data unchanged, while a success resets the count to 0.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            errorCount++;
            if (errorCount <= 3) {
            }
        }

        @Override
        public void onSuccess(List list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            errorCount = 0;

            // Replacing the field also changes what the click listener reads, so taps stay matched
            // to the new cells.
            artists = (List<RhapsodyArtist>) list;
            adapter.setData(artists);
        }
    }

    /**
     * The typed counterpart used for the genre request, handled the same way as the raw callback.
     */
    class ArtistListCallback implements ListCallback<RhapsodyArtist> {
        private int errorCount = 0;

        @Override
        public void onFailure(Throwable e) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            errorCount++;
            if (errorCount <= 3) {
            }
        }

        @Override
        public void onSuccess(List<RhapsodyArtist> list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            errorCount = 0;

            artists = list;
            adapter.setData(artists);
        }
    }
}
