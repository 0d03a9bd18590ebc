/*
 * Shows a paged two-column grid of Deezer artist entries and opens an artist's detail page when
 * one is tapped. The caller passes the entry through setEntry, and can set a title, empty text and
 * the header flag before the view is first created; onCreateView builds the grid once and keeps
 * rootView. When the grid is empty, resuming fetches entry.url, and pulling up from the end
 * fetches content.next.url. Both requests report to ArtistLoadCallback, which retries failures and
 * sends results to applyResult. applyResult stores the newest page as entry, so each pull-up
 * continues from the last page loaded.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.ArtistGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerArtists extends FragDeezerBase {

    /**
     * Newest page loaded; applyResult replaces it with each non-null result, and pull-up reads its
     * content.next.
     */
    private DeezerEntry entry = null;
    private ArtistGridAdapter adapter = null;
    private boolean showHeader = false;

    View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    String title = "";
    String emptyText = "";
    ArtistHeaderClickListener headerClickListener = null;

    /**
     * URL of the latest request, written by pull-up and onResume and read again by
     * ArtistLoadCallback.onFailure to retry it.
     */
    String nextUrl = "";
    ArtistLoadCallback loadCallback = null;

    /**
     * Uses the base class handler to post onRefreshComplete, so the call runs on that handler's
     * looper instead of in the caller's thread.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            public void run() {
                gridView.onRefreshComplete();
            }
        });
    }

    /**
     * Null keeps the previous text; unlike the album grid, no default is filled in here, so
     * applyResult shows exactly this text when a first load is empty.
     */
    public void setEmptyText(String text) {
        if (text == null)
            return;

        emptyText = text;
    }

    public void setTitle(String text) {
        if (text == null)
            return;

        title = text;
    }

    /**
     * Takes effect only if set before the first onCreateView, because initViews runs once per root
     * view.
     */
    public void setShowHeader(boolean show) {
        showHeader = show;
    }

    private Parcelable scrollState;

    @Override
    public void initViews() {
        // Without the flag, the header lookups are skipped and the buttons stay null, which
        // bindListeners checks before attaching listeners.
        if (showHeader) {
            headerView = rootView.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);
            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            titleView.setText(title);
            backButton = (Button) rootView.findViewById(R.id.vback);
            moreButton = (Button) rootView.findViewById(R.id.vmore);
            moreButton.setVisibility(View.VISIBLE);
        }

        initPageView(rootView);

        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setHorizontalSpacing(GridDimens.horizontalSpacing);
        gridView.getRefreshableView().setVerticalSpacing(0);
        // Two columns, no vertical spacing, and side padding and horizontal spacing taken from
        // GridDimens.
        gridView.getRefreshableView().setNumColumns(2);
        gridView.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);
        adapter = new ArtistGridAdapter(this);
        gridView.setAdapter(adapter);

        // Items already present on the entry are shown immediately. Otherwise nothing else happens
        // here: no empty view is shown until applyResult handles an empty first load.
        if (entry != null && entry.content != null && entry.content.items != null && entry.content.items.size() > 0) {
            adapter.setItems(entry.content.items);
        }
    }

    @Override
    public void bindListeners() {
        // Only onPullUpToRefresh does any work. It loads the page named by paging.next and appends it. With no
        // next page it just ends the refresh, so the grid is not left spinning.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (entry == null || entry.content == null || entry.content.next == null || StringUtils
                        .isEmpty(entry.content.next.url)) {
                    completeRefresh();
                } else {
                    if (loadCallback == null)
                        loadCallback = new ArtistLoadCallback();

                    nextUrl = entry.content.next.url;
                    DeezerApi.fetchEntry(nextUrl, true, loadCallback);
                }
            }
        });

        if (showHeader) {
            if (headerClickListener == null)
                headerClickListener = new ArtistHeaderClickListener();

            if (backButton != null) {
                backButton.setOnClickListener(headerClickListener);
            }

            if (moreButton != null) {
                moreButton.setOnClickListener(headerClickListener);
            }
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos is looked up in the adapter's list, which holds the artists in load order.
                DeezerEntry artist = adapter.getItems().get(pos);

                FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                frag.setArtist(artist);

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView.setJustScrolling(false);
        // Only the pull-from-end gesture is enabled, so the empty onPullDownToRefresh is never
        // reached through a pull.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen once; later calls return the cached rootView with its
        // existing adapter and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved so onResume can put the grid back at the same scroll position.
        scrollState = gridView.getRefreshableView().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (entry == null)
            return;

        // A fetch starts only while the grid is empty; returning from an artist page keeps the
        // loaded items without refetching.
        if ((adapter.getItems() == null || adapter.getItems().size() == 0)) {
            if (loadCallback == null)
                loadCallback = new ArtistLoadCallback();

            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);

            nextUrl = entry.url;
            // A direct non-null return is applied at once. With inOnResume set, a null return
            // leaves the loading indicator for ArtistLoadCallback to clear.
            applyResult(DeezerApi.fetchEntry(nextUrl, false, loadCallback), false, true);
        }

        if (scrollState != null)
            gridView.getRefreshableView().onRestoreInstanceState(scrollState);
    }

    @Override
    public void initData() {
    }

    public void setEntry(DeezerEntry newEntry) {
        if (newEntry == null)
            return;

        // A new entry with the same url is ignored, so the current entry and its next link are
        // kept.
        if (entry != null && entry.url.equals(newEntry.url))
            return;

        entry = newEntry;
    }

    /**
     * Handles both the direct result from onResume and results from ArtistLoadCallback. With
     * appendList the page is added to the grid; without it the page replaces the grid. Except for
     * a null entry during onResume, every path ends with the loading indicator hidden.
     */
    private void applyResult(DeezerEntry entry, boolean appendList, boolean inOnResume) {
        if (entry == null) {
            if (!inOnResume) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }

        this.entry = entry;

        boolean hasArtists = entry.content != null && entry.content.items != null && entry
                .content.items.size() > 0;

        if (appendList) {
            if (!hasArtists) {
                // An empty appended page only shows the no-more toast; entry is still the new
                // page, so its next link is used for any later pull-up.
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
            } else {
                // Example: 30 artists shown and a page of 20 gives 50 in the list returned by the
                // adapter, which is then set back. With a null list, the page is not shown.
                List<DeezerEntry> artists = adapter.getItems();
                if (artists != null) {
                    artists.addAll(entry.content.items);
                    adapter.setItems(artists);
                }
            }
        } else {
            if (!hasArtists) {
                // An empty first load clears the grid and shows emptyText.
                adapter.setItems(null);
                showEmptyView(rootView, true, emptyText);
            } else {
                adapter.setItems(entry.content.items);
                showEmptyView(rootView, false, null);
            }
        }

        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    /**
     * One instance is created on first use and shared by first loads and pull-ups, so failureCount
     * continues across requests until a success or a give-up resets it.
     */
    class ArtistLoadCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {

        /**
         * Reset by a non-null success or on giving up. The first attempt plus 3 retries means the 4th failure
         * gives up.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry result, boolean append) {
            // A null result does not count toward failureCount and is not retried; it stops the
            // spinner and hides the loading indicator through applyResult.
            if (result == null) {
                completeRefresh();
                applyResult(null, append, false);
                return;
            }

            failureCount = 0;

            completeRefresh();

            applyResult(result, append, false);
        }

        @Override
        public void onFailure(Throwable e, boolean append) {
            // retry up to 3 times before giving up
            failureCount++;
            if (failureCount <= 3) {
                // The retry uses nextUrl and keeps the append flag, so a pull-up that failed is
                // retried as an append.
                DeezerApi.fetchEntry(nextUrl, append, this);
                return;
            }

            failureCount = 0;

            // Called directly here, not through completeRefresh's handler post.
            gridView.onRefreshComplete();
            WAApplication.appInstance.showLoading(getActivity(), false, null);

            AppLogger.log("MUZO-UI", "Deezer FragDeezerArtists" + "中获取ArtistEntry失败超过3次");

            // Once retries are exhausted, loginAndRun is called with no action to run afterwards.
            loginAndRun(null);
        }
    }

    class ArtistHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity against the ones found in initViews.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    }
}
