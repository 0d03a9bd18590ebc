/*
 * Shows the tracks of one playlist, fetched in pages of 50 and appended as the user pulls to load
 * more. setPlaylist must be called before the page is shown: it supplies the path, title and
 * source id, and without it onActivityCreated shows the empty view instead of loading. loadTracks
 * is the single entry point for requests; the loading flag blocks overlapping ones. The
 * loadedCount and totalCount values that tracksCallback updates decide the next offset and when
 * paging stops. Results accumulate in tracks, with later pages minus entries already present, and
 * showTracks hands that list to the adapter through the handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import com.zalsabex.SkinResources;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabPlaylistsListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();

    private TidalTracksAdapter tracksAdapter = null;

    private String title = "";
    private String sourceId = "";
    /**
     * Set only by setPlaylist; its path is the request path for every page.
     */
    private TiDalMainBaseItem playlistItem = null;

    /**
     * Tracks accumulated across pages; null until the first non-empty page arrives, which decides
     * which branch of onSuccess runs.
     */
    private List<TiDalTracksBaseItem> tracks = null;

    /**
     * True from the start of loadTracks until a result, a failure or resetLoadState clears it;
     * while it is set, further loadTracks calls return without doing anything.
     */
    private boolean loading = false;
    /**
     * totalCount is the count reported by the last successful page, and loadedCount is the summed
     * size of the pages received; when they are equal and non-zero, nothing is left to fetch.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    /**
     * The single pending indicator timeout, replaced on every request.
     */
    private Runnable loadTimeout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_tidal_playlists_listview_tracks, null);
        else if (rootView.getParent() != null) {
            ((ViewGroup) (rootView.getParent())).removeView(rootView);
        }
        initViews();
        bindListeners();
        loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches the first page at offset loadedCount, which is 0 for a fresh page.
        if (playlistItem != null)
            loadTracks(playlistItem.path,sourceId,loadedCount);
        else
            setEmptyVisible(true);
    }

    private void onInitDone() {

    }

    @Override
    public void initViews() {
        WAApplication mWaApp = WAApplication.appInstance;
        mWaApp.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        super.initPageView(rootView);
        this.setupPullLayout(rootView);


        // title comes from setPlaylist, so that call has to happen before the view is built for
        // the header to show the playlist name.
        titleView.setText(title);

        super.initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        super.setEmptyVisible(false);

        tracksAdapter = new TidalTracksAdapter(getActivity(), -1);
        listView.setAdapter(tracksAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh only ends the gesture; no reload is made.
                if (pullToRefreshLayout != null)
                    pullToRefreshLayout.refreshCompleted();
                if (tracksAdapter == null)
                    return;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The gesture is closed at once and the next page requested from offset
                // loadedCount; loadTracks ignores the call while a request runs, and resets state
                // if everything is already loaded.
                pullToRefreshLayout.loadmoreCompleted();

                if (playlistItem == null)
                    return;
                loadTracks(playlistItem.path, sourceId, loadedCount);
            }
        });

        tracksAdapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                TiDalTracksBaseItem m = tracksAdapter.getTracks().get(pos);
                if (tracksAdapter == null)
                    return;

                // The tapped track opens a detail page with this playlist's source id; it is added
                // on top while this page is hidden, so going back returns here.
                FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                frag.setSourceItem(m, sourceId);

                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabPlaylistsListViewTracks.this);
            }
        });
    }

    @Override
    public void loadData() {
        onInitDone();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Any custom progress dialog is dismissed before navigating back.
                if (AppConfig.useCustomDialog) dismissProgress();
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag,true);
                FragmentNavigator.hideFragment(getActivity(), FragTabPlaylistsListViewTracks.this);
            }
        }
    };

    /**
     * Ends a request that will not be sent. With a handler, it first clears every pending
     * callback, including loadTimeout, then posts the indicator hide and clears loading. Without
     * that reset, each later loadTracks call would return early.
     */
    private void resetLoadState() {
        if (handler == null) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            completeRefresh();
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);

                loading = false;
                completeRefresh();
            }
        });
    }

    TidalApi.TracksCallback tracksCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(final String key, final int count, final List<TiDalTracksBaseItem> list) {
            // The indicator is hidden and loading cleared on any result, before the handler check,
            // so the next load-more can proceed.
            if (AppConfig.useCustomDialog) dismissProgress();
            else
                WAApplication.appInstance.showLoading(getActivity(), false, null);

            loading = false;
            completeRefresh();

            if (handler == null)
                return;

            if (list != null && list.size() > 0) {
                setEmptyVisible(false);

                // count is taken from each page, so the latest reported total decides when paging
                // stops.
                totalCount = count;
                if (tracks == null) {
                    tracks = list;
                    // The first page is taken as is. Later pages are filtered against the loaded
                    // tracks, while the offset advances by the full page size returned.
                    // Example: 50 loaded, the next page returns 50 with 2 already present, so
                    // loadedCount goes from 50 to 100 and the next request uses offset 100.
                    loadedCount += list.size();
                } else {
                    // Each later page is filtered using the key the API returned; see
                    // filterNewTracks.
                    List<TiDalTracksBaseItem> filteredList = filterNewTracks(key, list);
                    loadedCount += list.size();
                    if (filteredList != null) {
                        tracks.addAll(filteredList);
                    }
                }
                showTracks(tracks);
            } else {
                // An empty page shows the empty view only when nothing has been loaded yet;
                // loadedCount does not advance, so the next load-more asks for the same offset.
                if (tracks == null || tracks.size() <= 0)
                    setEmptyVisible(true);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // A failure also clears loading and ends the pull gesture, so load-more can retry.
            loading = false;
            completeRefresh();

            if (handler == null) {
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    if (tracksAdapter == null)
                        return;
                    // Tracks already on screen stay; the empty view appears only when the adapter
                    // has none.
                    List<TiDalTracksBaseItem> featuredSections = tracksAdapter.getTracks();
                    if (featuredSections != null && featuredSections.size() > 0)
                        setEmptyVisible(false);
                    else
                        setEmptyVisible(true);
                }
            });
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // On a TYPE_FRAGMENT_HIDE message, the adapter's current tracks, if there are any, are
        // posted again through showTracks, refreshing the list.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (tracksAdapter == null)
                    return;
                List<TiDalTracksBaseItem> featuredSections = tracksAdapter.getTracks();
                if (featuredSections != null && featuredSections.size() > 0)
                    showTracks(featuredSections);
            }
        }
    }

    /**
     * A null item leaves the page unset, so it will show the empty view instead of loading.
     */
    public void setPlaylist(TiDalMainBaseItem m, String source) {
        if (m == null)
            return;

        playlistItem = m;
        title = m.name;
        sourceId = source;
    }
    /**
     * Shows the indicator and arms a 20000 ms timeout on every call that gets past the loading
     * check, even when no request follows.
     */
    private void loadTracks(final String path,final String source,final int offset) {
        if (loading)
            return;
        loading = true;
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));

        // Hide the loading indicator after 20 seconds at the latest
        final int defaultMaxWaitTime = 20000;

        // Only one timeout is kept pending: the earlier one is removed before the new one replaces
        // it.
        if (loadTimeout != null)
            handler.removeCallbacks(loadTimeout);
        loadTimeout = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(loadTimeout, defaultMaxWaitTime);
        setEmptyVisible(false);
        // Paging is finished: with totalCount 120 and loadedCount 120, resetLoadState runs instead
        // of a request. A totalCount of 0, either before any total is known or when the API
        // reported 0, always sends the request.
        if (totalCount == loadedCount && totalCount != 0) {
            resetLoadState();
        } else {
            // Requests up to 50 tracks starting at offset.
            TidalApi.getTracks("moods", path, source, "320x214", offset, 50, tracksCallback);
        }
    }

    /**
     * Returns the entries of list that are not already in tracks, or list itself when nothing is
     * loaded. With key "playlists", entries are matched by uuid and both sides are cast to
     * TiDalPlaylistsTracksItem, so the new entries must be of that type; any other key matches on
     * song_id with ==. Example: with loaded uuids A and B and a new page of A and C, the result is
     * just C.
     */
    private List<TiDalTracksBaseItem> filterNewTracks(String key, List<TiDalTracksBaseItem> list) {
        if (tracks == null || tracks.size() == 0)
            return list;

        List<TiDalTracksBaseItem> filteredTracks = new ArrayList<>();
        for (int i = 0, count1 = list.size(); i < count1; ++i) {
            TiDalTracksBaseItem m = list.get(i);

            boolean equalAlbum = false;
            for (int j = 0, count2 = tracks.size(); j < count2; ++j) {
                TiDalTracksBaseItem n = tracks.get(j);
                if (key.equals("playlists")) {
                    if (n instanceof TiDalPlaylistsTracksItem) {
                        if (((TiDalPlaylistsTracksItem) n).uuid.equals(((TiDalPlaylistsTracksItem) m).uuid)) {
                            equalAlbum = true;
                            break;
                        }
                    }
                } else if (n.song_id == m.song_id) {
                    equalAlbum = true;
                    break;
                }
            }
            if (!equalAlbum)
                filteredTracks.add(m);
        }

        return filteredTracks;
    }

    /**
     * Posts setTracks and notifyDataSetChanged to the handler, so the adapter changes in order
     * with the other posted work.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                tracksAdapter.setTracks(items);
                tracksAdapter.notifyDataSetChanged();
            }
        });
    }

}
