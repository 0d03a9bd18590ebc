/*
 * Shows up to three tabs of track grids for one item, with each tab keeping its own cached list,
 * paging counters and a path or id taken from the tab items given to setData. setData must run
 * before the view is built. onCreateView then finds the views, wires the listeners and highlights
 * the first tab, and onActivityCreated asks for the first page. loadTracks shows a progress
 * indicator, blocks overlapping requests with the loading flag and asks TidalApi for 50 tracks
 * from an offset. tracksCallback stores or appends the page for the tab that asked and hands it to
 * the grid adapter through the handler. Pulling up loads the next page, switching tabs shows a
 * cached list or loads that tab's first page, and tapping a track opens a detail page in place of
 * this fragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.adapter.tidal.TidalGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Uses rootView, gridView, refreshLayout, progressItem and the progress and empty-view helpers
 * from FragTidalBase, and is an Observer so that messages reach update.
 */
public class FragTabMyMusicGridViewTracks extends FragTidalBase implements Observer {
    private LinearLayout tabHostLayout;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Adapter updates, hiding the tab host, progress dismissal and the load timeout
     * all go through it, and finishLoading clears every pending callback on it.
     */
    private Handler handler = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Set by setData to the number of tab items. Only the first three get a radio button, and a
     * value of 0 or 1 hides the tab host.
     */
    public int tabCount = 0;
    /**
     * Index 0 to 2 into tabItems; it picks which tab list and counters each load, callback and
     * click works on.
     */
    private int currentTab = 0;
    private TidalGridAdapter adapter = null;
    private String title = "";
    private String dataId = "";
    /**
     * Copy built by setData; it stays null when setData gets null or empty data, and then
     * onActivityCreated shows the empty view and onLoadMore does nothing.
     */
    private List<TiDalMainBaseItem> tabItems = null;
    /**
     * Per-tab caches. Each is null until that tab's first non-empty page arrives, which becomes
     * the cache itself; later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;
    /**
     * Set by loadTracks and cleared by the callback or by finishLoading; while it is true every
     * further loadTracks call returns at once, including ones from tab switches.
     */
    private boolean loading = false;
    /**
     * The tab that was current when the pending request went out; onSuccess compares it with
     * currentTab to decide whether to keep the page.
     */
    private int loadingTab = 0;
    /**
     * Only the latest timeout is kept, so the next load can cancel it before posting its own.
     */
    private Runnable loadTimeout = null;
    /**
     * Total is the item count reported with the last non-empty page; Loaded is the sum of received
     * page sizes and is used as the next offset.
     */
    private int tab0Total = 0;
    private int tab0Loaded = 0;
    private int tab1Total = 0;
    private int tab1Loaded = 0;
    private int tab2Total = 0;
    private int tab2Loaded = 0;

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Back leaves this page; more opens the search page and then removes this grid, so the
            // grid does not stay underneath it.
            if (v == backButton)
                FragmentNavigator.goBack(getActivity());
            else if (v == moreButton) {
                FragTiDalSearchMain f = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.removeFragment(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        }
    };

    /**
     * Runs on every refreshSkin, so after a skin change the highlight moves back to the first tab
     * whatever currentTab holds.
     */
    private void applyTheme() {
        tabHostLayout.setBackgroundColor(ThemeColors.contentBgColor);
        radioGroup.setBackgroundColor(ThemeColors.contentBgColor);
        applyRadioTextColor();
        selectTab(0);
    }

    /**
     * Posted rather than done at once, so it runs after whatever the handler's thread is doing
     * now; initViews calls it for one tab or none.
     */
    private void hideTabHost() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used when a tab's loaded count has reached its total, so no request is sent and only the
     * progress state must be undone.
     */
    private void finishLoading() {
        if (handler == null) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            completeRefresh();

            return;
        }
        // Drops every pending runnable on the handler, including the load timeout and any queued
        // adapter update or tab-host hide, before posting the dismissal.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                // The flag is cleared inside the posted runnable, so loadTracks keeps refusing new
                // loads until that runnable has run.
                loading = false;
                completeRefresh();
            }
        });
    }

    /**
     * Each radio label uses the selected colour when checked and the primary colour otherwise.
     */
    private void applyRadioTextColor() {
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        // Tab items past the third get no button; with tabCount 4, three labels are set and the
        // fourth item cannot be selected.
        for (int i = 0; i < tabCount; i++) {
            TiDalMainBaseItem item = tabItems.get(i);
            String name = item.name;
            if (i == 0) {
                radioOne.setText(name);
            } else if (i == 1) {
                radioTwo.setText(name);
            } else if (i == 2) {
                radioThree.setText(name);
            }
        }

        // The third button is hidden for one or two tabs; the second stays visible even when there
        // is only one tab, but the whole host is then hidden below.
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        if (tabCount <= 1) {
            hideTabHost();
        }

        setupPullLayout(rootView);

        titleView.setText(title);

        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        // A new adapter is built on each onCreateView, while the tab caches and counters stay in
        // fields, so a kept rootView shows nothing until the next updateAdapter.
        adapter = new TidalGridAdapter(getActivity(), dataId, -1);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The pull indicator is closed at once; the progress dialog from loadTracks stands
                // in for it while the page loads.
                pullToRefreshLayout.loadmoreCompleted();
                if (tabItems == null) return;
                // The offset is the current tab's loaded count; with tab1Loaded at 100, tab 1 asks
                // for tracks starting at 100.
                if (currentTab == 0) {
                    String path = tabItems.get(0).path;
                    loadTracks(path, dataId, tab0Loaded);
                } else if (currentTab == 1) {
                    String path = tabItems.get(1).path;
                    loadTracks(path, dataId, tab1Loaded);
                } else if (currentTab == 2) {
                    String path = tabItems.get(2).path;
                    loadTracks(path, dataId, tab2Loaded);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh only calls resetPaging and closes the indicator; it sends no request.
                resetPaging();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) return;
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab with a non-empty cache is shown without a request; otherwise its first
                // page is requested, which is ignored if another load is still running.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (tab0Tracks != null && tab0Tracks.size() > 0)
                        updateAdapter(tab0Tracks);
                    else {
                        loadTracks(tabItems.get(0).path, dataId, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tab1Tracks != null && tab1Tracks.size() > 0) {
                        updateAdapter(tab1Tracks);
                    } else {
                        loadTracks(tabItems.get(1).path, dataId, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (tab2Tracks != null && tab2Tracks.size() > 0) {
                        updateAdapter(tab2Tracks);
                    } else {
                        loadTracks(tabItems.get(2).path, dataId, 0);
                    }
                }

                // Runs after every change so the background highlight follows the checked button.
                selectTab(currentTab);
            }
        });

        adapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                // The position indexes the list last given to the adapter for the current tab,
                // which is that tab's cache.
                if (currentTab == 0) {
                    FragTabMyMusicTracksDetail f = new FragTabMyMusicTracksDetail();
                    TiDalTracksBaseItem item = tab0Tracks.get(position);

                    f.setupData(item, dataId, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                } else if (currentTab == 1) {
                    FragTabMyMusicTracksDetail f = new FragTabMyMusicTracksDetail();
                    TiDalTracksBaseItem item = tab1Tracks.get(position);

                    f.setupData(item, dataId, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                } else if (currentTab == 2) {
                    FragTabMyMusicTracksDetail f = new FragTabMyMusicTracksDetail();
                    TiDalTracksBaseItem item = tab2Tracks.get(position);

                    f.setupData(item, dataId, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                }

                // The detail page is added first and this grid removed afterwards, so the detail
                // page takes its place.
                FragmentNavigator.removeFragment(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        });
    }

    @Override
    public void refreshSkin() {
        applyTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(0).path, dataId, tab0Loaded);
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls and detached from its old parent
        // first, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_mymusic_gridview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewgroup = (ViewGroup) rootView.getParent();
                viewgroup.removeView(rootView);
            }
        }

        // initViews must run first: bindListeners attaches to its buttons and adapter, and
        // refreshSkin themes the radio buttons it found.
        initViews();
        bindListeners();

        refreshSkin();

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; a fragment-hide menu message leads to no
        // further action here.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            MessageMenuType type = msg.getType();

            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }

    private Drawable tabBackground = null;

    /**
     * The tinted drawable is built once and cached, so later calls, including those from
     * refreshSkin, reuse the tint from the first call; all three backgrounds are cleared and only
     * the chosen tab gets it.
     */
    private void selectTab(int tabInd) {
        if (tabBackground == null) {
            tabBackground = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResources.wrapDrawable(tabBackground);
            tabBackground = SkinResources.tintDrawable(tabBackground, ThemeColors.textColorPrimary);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (tabBackground != null) {
            if (tabInd == 0) {
                radioOne.setBackground(tabBackground);
            } else if (1 == tabInd) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == tabInd) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    /**
     * Must be called before the view is created, because initViews reads tabCount and tabItems.
     * The items are copied into a new list; with null or empty data, tabItems and tabCount keep
     * their earlier values.
     */
    public void setData(List<TiDalMainBaseItem> data, String tle, String id) {
        title = tle;
        dataId = id;
        if (data != null && data.size() > 0) {
            int count = data.size();
            tabItems = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = data.get(i);
                tabItems.add(item);
            }

            tabCount = tabItems.size();
        }
    }

    /**
     * The offset is the index of the first track to fetch, and every request asks for 50 items.
     */
    private void loadTracks(String path, String catogorySearch, int offset) {
        // While a request is pending, this returns before touching progress, the timeout or
        // loadingTab.
        if (loading) return;
        resetPaging();
        loading = true;
        // Recorded so that a page arriving after a tab switch can be recognised and dropped.
        loadingTab = currentTab;
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));
        }
        // Cancels the previous timeout so that only one is pending at a time.
        if (loadTimeout != null) {
            handler.removeCallbacks(loadTimeout);
        }
        loadTimeout = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        };
        // After 20000 ms the progress indicator is dismissed even with no reply; the loading flag
        // is left as it is.
        handler.postDelayed(loadTimeout, 20000);

        setEmptyVisible(false);
        // A tab whose loaded count has reached its total needs no further request
        if (currentTab == 0) {
            // With a total of 120 and 120 loaded, no request is sent; a total of 0 means no page
            // has arrived yet, so the request still goes out.
            if (tab0Total == tab0Loaded && tab0Total != 0) {
                finishLoading();
                return;
            }

            // Tab 0 queries "artists" with the first tab item's id, while tabs 1 and 2 query
            // "genres" with their own path.
            TidalApi.getTracks("artists", "" + tabItems.get(0).id, "160x160", dataId, offset, 50, tracksCallback);
        } else if (currentTab == 1) {
            if (tab1Total == tab1Loaded && tab1Total != 0) {
                finishLoading();
                return;
            }

            TidalApi.getTracks("genres", path, catogorySearch, "160x160", offset, 50, tracksCallback);
        } else if (currentTab == 2) {
            if (tab2Total == tab2Loaded && tab2Total != 0) {
                finishLoading();
                return;
            }

            TidalApi.getTracks("genres", path, catogorySearch, "160x160", offset, 50, tracksCallback);
        }
    }

    TidalApi.TracksCallback tracksCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(final String catogorySearch, final int totalItems, final List<TiDalTracksBaseItem> tracks) {
            // Progress is dismissed and the flag cleared before the tab check, so the reload below
            // is not blocked by the loading guard.
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            loading = false;
            completeRefresh();

            if (handler == null) return;
            // A page for a tab that is no longer current is dropped; the current tab then loads
            // its own first page if it has none yet.
            if (loadingTab != currentTab) {
                // For example, a load starts on tab 0 and the user then picks tab 1; tab 1's own
                // request is refused because a load is running, so when tab 0's page arrives it is
                // dropped and tab 1 requests its first page here.
                List<TiDalTracksBaseItem> shown = currentTab == 0 ? tab0Tracks : (currentTab == 1 ? tab1Tracks : tab2Tracks);
                if (shown == null) loadTracks(tabItems.get(currentTab).path, dataId, 0);
                return;
            }
            if (currentTab == 0) {
                // An empty page leaves the total and loaded counts as they were, and shows the
                // empty view only when the tab has no tracks at all.
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tab0Total = totalItems;
                    if (tab0Tracks == null) {
                        // The first page's list becomes the cache, and the same list is later
                        // handed to the adapter.
                        tab0Tracks = tracks;
                        tab0Loaded += tracks.size();
                    } else {
                        // Only tracks not already in the tab are added, but the whole page is
                        // counted. For a page of 50 with 3 repeats, 47 are added and the next
                        // offset grows by 50.
                        List<TiDalTracksBaseItem> tempList = removeDuplicates(catogorySearch, tracks);
                        if (tempList != null) {
                            tab0Loaded += tracks.size();
                            tab0Tracks.addAll(tempList);
                        }
                    }
                    updateAdapter(tab0Tracks);
                } else {
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            } else if (currentTab == 1) {
                // Tab 1 follows the same store-or-append steps as tab 0, with its own list and
                // counters.
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tab1Total = totalItems;
                    if (tab1Tracks == null) {
                        tab1Tracks = tracks;
                        tab1Loaded += tracks.size();
                    } else {
                        List<TiDalTracksBaseItem> tempList = removeDuplicates(catogorySearch, tracks);
                        if (tempList != null) {
                            tab1Loaded += tracks.size();
                            tab1Tracks.addAll(tempList);
                        }
                    }
                    updateAdapter(tab1Tracks);
                } else {
                    if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            } else if (currentTab == 2) {
                // Tab 2 follows the same steps with its own list and counters.
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tab2Total = totalItems;
                    if (tab2Tracks == null) {
                        tab2Tracks = tracks;
                        tab2Loaded += tracks.size();
                    } else {
                        List<TiDalTracksBaseItem> tempList = removeDuplicates(catogorySearch, tracks);
                        if (tempList != null) {
                            tab2Loaded += tracks.size();
                            tab2Tracks.addAll(tempList);
                        }
                    }
                    updateAdapter(tab2Tracks);
                } else {
                    if (tab2Tracks == null || tab2Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            loading = false;
            completeRefresh();

            if (handler == null) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                return;
            }

            // The dismissal and empty-view check are posted; the empty view appears only when the
            // adapter holds no data.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }

                    if (adapter == null) return;
                    if (adapter.getData() != null && adapter.getData().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Filters a new page against the current tab's cache and returns the input unchanged when the
     * cache is null or empty. Each incoming track is checked against every cached track, so a
     * cache of 200 and a page of 50 can take up to 10000 comparisons.
     */
    private List<TiDalTracksBaseItem> removeDuplicates(String catogorySearch, List<TiDalTracksBaseItem> tracks) {
        if (currentTab == 0) {
            if (tab0Tracks == null || tab0Tracks.size() == 0) {
                return tracks;
            }

            List<TiDalTracksBaseItem> tempList = new ArrayList<TiDalTracksBaseItem>();
            int count = tracks.size();

            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem track = tracks.get(i);
                boolean bContains = false;
                int size = tab0Tracks.size();
                for (int j = 0; j < size; j++) {
                    TiDalTracksBaseItem tabTrack = tab0Tracks.get(j);
                    // In "playlists" mode tracks match by uuid and each incoming track is cast to
                    // TiDalPlaylistsTracksItem, so every track in such a page must be of that
                    // type; in any other mode song_id is compared with ==.
                    if (catogorySearch.equals("playlists")) {
                        if (tabTrack instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) tabTrack).uuid.equals(((TiDalPlaylistsTracksItem) track).uuid)) {
                            bContains = true;
                            break;
                        }
                    } else {
                        if (tabTrack.song_id == track.song_id) {
                            bContains = true;
                            break;
                        }
                    }
                }

                if (!bContains) {
                    tempList.add(track);
                }
            }

            return tempList;
        } else if (currentTab == 1) {
            if (tab1Tracks == null || tab1Tracks.size() == 0) {
                return tracks;
            }

            List<TiDalTracksBaseItem> tempList = new ArrayList<TiDalTracksBaseItem>();
            int count = tracks.size();

            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem track = tracks.get(i);
                boolean bContains = false;
                int size = tab1Tracks.size();
                for (int j = 0; j < size; j++) {
                    TiDalTracksBaseItem tabTrack = tab1Tracks.get(j);
                    if (catogorySearch.equals("playlists")) {
                        if (tabTrack instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) tabTrack).uuid.equals(((TiDalPlaylistsTracksItem) track).uuid)) {
                            bContains = true;
                            break;
                        }
                    } else {
                        if (tabTrack.song_id == track.song_id) {
                            bContains = true;
                            break;
                        }
                    }
                }

                if (!bContains) {
                    tempList.add(track);
                }
            }

            return tempList;
        } else if (currentTab == 2) {
            if (tab2Tracks == null || tab2Tracks.size() == 0) {
                return tracks;
            }

            List<TiDalTracksBaseItem> tempList = new ArrayList<TiDalTracksBaseItem>();
            int count = tracks.size();

            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem track = tracks.get(i);
                boolean bContains = false;
                int size = tab2Tracks.size();
                for (int j = 0; j < size; j++) {
                    TiDalTracksBaseItem tabTrack = tab2Tracks.get(j);
                    if (catogorySearch.equals("playlists")) {
                        if (tabTrack instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) tabTrack).uuid.equals(((TiDalPlaylistsTracksItem) track).uuid)) {
                            bContains = true;
                            break;
                        }
                    } else {
                        if (tabTrack.song_id == track.song_id) {
                            bContains = true;
                            break;
                        }
                    }
                }

                if (!bContains) {
                    tempList.add(track);
                }
            }

            return tempList;
        }

        // Any currentTab outside 0 to 2 gets the page back unfiltered.
        return tracks;
    }

    /**
     * Posts the change so that setData and notifyDataSetChanged run on the handler's thread, in
     * order with other posted work.
     */
    private void updateAdapter(final List<TiDalTracksBaseItem> items) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The body is empty, so the calls from loadTracks and onRefresh leave every tab list and
     * counter unchanged.
     */
    private void resetPaging() {

    }
}
