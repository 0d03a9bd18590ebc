/*
 * Shows a grid of featured playlists or albums split into up to three radio tabs, one per group,
 * and fetches each tab's items page by page through TidalApi.getTracks. setItems must run before
 * the view is built: it keeps only the groups flagged for the requested type, and initViews labels
 * or hides tabs from that count. Only one request is in flight at a time, guarded by loading.
 * requestTabIndex records which tab sent it, so trackListCallback files the page into that tab's
 * list, count and last offset even if the user has switched tabs since. Switching tabs shows the
 * tab's cached list or fetches its first page, load-more asks for the next page starting at the
 * tab's held count, and clicking a cell opens a detail fragment in place of this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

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
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabWhatsNewGridViewTracks extends FragTidalBase implements Observer {
    private LinearLayout tabHostLayout;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Queue for UI work: tab hiding, adapter refreshes, dismissals and the 20-second loading
     * timeout are all posted here, and dismissLoading clears everything still queued on it.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null, radioTwo = null, radioThree = null;

    /**
     * Number of groups kept by setItems, which is the number of tabs initViews tries to label. It
     * stays 0 until setItems runs with a non-empty list.
     */
    public int itemCount = 0;
    /**
     * Index of the selected tab, 0 to 2. loadTracks, load-more and track clicks all read it to
     * pick the tab's group and list.
     */
    private int tabIndex = 0;
    private TidalGridAdapter adapter = null;

    private String title = "", itemType = "";
    /**
     * Groups kept by setItems, in their input order. Entry i feeds tab i, and its path is the
     * module passed to TidalApi.getTracks.
     */
    private List<TiDalMainBaseItem> mainItems = null;
    /**
     * Per-tab item lists. Each is null until the tab's first non-empty page arrives, and later
     * pages are appended to that same list.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null, tab1Tracks = null, tab2Tracks = null;

    /**
     * True while a request is pending. loadTracks ignores calls while it is set, and the callbacks
     * or dismissLoading clear it.
     */
    private boolean loading = false;
    /**
     * Tab that sent the pending request. loadTracks copies it from tabIndex so the callback files
     * results under it even after a tab switch.
     */
    private int requestTabIndex = 0;
    /**
     * For each tab, the offset reported with its last non-empty page and the number of items it
     * holds. The count is the offset for the next load-more, and equal non-zero values make
     * loadTracks skip the request.
     */
    private int tab0LastOffset = 0, tab0Count = 0, tab1LastOffset = 0, tab1Count = 0, tab2LastOffset = 0, tab2Count = 0;

    /**
     * The visibility change is queued on handler, so it happens on a later pass of its looper
     * rather than during the call.
     */
    private void hideTabLayout() {
        if (this.handler == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a load that sent no request. It clears the progress UI and refresh state and resets
     * loading, which no callback would otherwise reset.
     */
    private void dismissLoading() {
        if (this.handler == null) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            completeRefresh();
        } else {
            // Removing everything queued also cancels the 20-second timeout posted by loadTracks
            // and any showTracks or hideTabLayout work still pending on the handler.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    loading = false;
                    completeRefresh();
                }
            });
        }
    }

    /**
     * Back closes the custom progress dialog, if one is used, before leaving. More opens the
     * search page in the fragment container and then calls hideFragment on this one instead of
     * removing it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());

            } else if (v == moreButton) {
                FragTiDalSearchMain pageSearch = new FragTiDalSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, pageSearch, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabWhatsNewGridViewTracks.this);
            }
        }

    };


    /**
     * Builds a separate color state list for each radio from the primary and selected text colors.
     */
    private void applyRadioTextColors() {
        this.radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        this.radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        this.radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
    }

    /**
     * Applies the current theme colors to the tab strip and radios, and moves the highlight to the
     * first tab, which is the one selected when the view is first built.
     */
    private void applyColors() {
        this.tabHostLayout.setBackgroundColor(ThemeColors.contentBgColor);
        this.radioGroup.setBackgroundColor(ThemeColors.contentBgColor);
        applyRadioTextColors();
        setSelectedTab(0);
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        // 头部控件
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        // 分栏
        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        // Loops itemCount times, but only indexes 0 to 2 have a radio, so any further group gets
        // no tab. Example: with itemCount 2, radioOne is labelled by name and radioTwo by path.
        for (int i = 0; i < itemCount; i++) {
            String name = mainItems.get(i).name;
            name = SkinResources.getString(name);
            if (i == 0) {
                this.radioOne.setText(name);
            } else if (i == 1) {
                // The second tab is labelled with the item's path
                name = mainItems.get(i).path;
                name = SkinResources.getString(name);
                this.radioTwo.setText(name);
            } else if (i == 2) {
                this.radioThree.setText(name);
            }
        }

        // With two groups the third radio is removed from the layout, and with one or none the
        // whole strip is hidden, so a single group shows as a plain grid.
        this.radioThree.setVisibility(itemCount > 2 ? View.VISIBLE : View.GONE);
        if (itemCount <= 1) {
            hideTabLayout();
        }

        setupPullLayout(rootView);

        titleView.setText(title);
        // The empty view starts hidden. onActivityCreated or a callback shows it once a result is
        // known.
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);
        // The adapter must exist before bindListeners runs, because bindListeners registers the
        // track click listener on it.
        adapter = new TidalGridAdapter(getActivity(), itemType, -1);
        listView.setAdapter(adapter);

    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Load-more continues the selected tab. Pull-to-refresh only closes its indicator and
        // clears the adapter's refreshing flag; it fetches nothing.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The indicator is closed at once, and loadTracks shows its own progress UI
                // instead.
                pullToRefreshLayout.loadmoreCompleted();
                // Guards against a selected tab that has no group, for example when setItems kept
                // fewer groups than there are tabs.
                if (mainItems == null || mainItems.size() <= tabIndex) {
                    return;
                }
                // The offset is the number of items the tab already holds, so after a first page
                // of 50 the next request starts at 50.
                if (tabIndex == 0) {
                    loadTracks(mainItems.get(0).path, tab0Count, itemType);
                } else if (tabIndex == 1) {
                    loadTracks(mainItems.get(1).path, tab1Count, itemType);
                } else if (tabIndex == 2) {
                    loadTracks(mainItems.get(2).path, tab2Count, itemType);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (pullToRefreshLayout != null)
                    pullToRefreshLayout.refreshCompleted();
                if (adapter == null)
                    return;

                adapter.setRefreshing(false);
            }
        });

        // tabIndex is updated before loadTracks runs, because loadTracks copies it into
        // requestTabIndex and uses it to choose the end-of-data check. A tab that already has
        // items is shown again without a request.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;

                    // A tab that was never loaded, or holds nothing, fetches its first page from
                    // offset 0.
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        loadTracks(mainItems.get(0).path, 0, itemType);
                    } else {
                        showTracks(tab0Tracks);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;

                    if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                        loadTracks(mainItems.get(1).path, 0, itemType);
                    } else {
                        showTracks(tab1Tracks);
                    }
                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;
                    if (tab2Tracks == null || tab2Tracks.size() <= 0) {
                        loadTracks(mainItems.get(2).path, 0, itemType);
                    } else {
                        showTracks(tab2Tracks);
                    }
                }
                // Moves the tinted background to the newly checked radio.
                setSelectedTab(tabIndex);
            }
        });

        // position is looked up in the selected tab's list. The detail fragment replaces the
        // container, and this fragment is then hidden so it can be shown again on return.
        adapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                if (tabIndex == 0) {
                    FragTabGenresTracksDetail detailTab = new FragTabGenresTracksDetail();
                    detailTab.setSourceItem(tab0Tracks.get(position), itemType);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detailTab, true);
                } else if (tabIndex == 1) {
                    FragTabGenresTracksDetail detailTab = new FragTabGenresTracksDetail();
                    detailTab.setSourceItem(tab1Tracks.get(position), itemType);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detailTab, true);
                } else if (tabIndex == 2) {
                    FragTabGenresTracksDetail detailTab = new FragTabGenresTracksDetail();
                    detailTab.setSourceItem(tab2Tracks.get(position), itemType);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detailTab, true);
                }

                FragmentNavigator.hideFragment(getActivity(), FragTabWhatsNewGridViewTracks.this);
            }

        });

    }

    @Override
    public void refreshSkin() {
        applyColors();
    }

    /**
     * Tinted tab highlight, built on first use by setSelectedTab and reused after that. Only one
     * radio carries it at a time.
     */
    Drawable tabBackground = null;

    /**
     * Clears all three radios before setting one, so an idx outside 0 to 2 leaves none
     * highlighted.
     */
    private void setSelectedTab(int idx) {
        if (tabBackground == null) {
            tabBackground = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResources.wrapDrawable(tabBackground);
            tabBackground = SkinResources.tintDrawable(tabBackground, ThemeColors.accentColor);
        }
        this.radioOne.setBackground(null);
        this.radioTwo.setBackground(null);
        this.radioThree.setBackground(null);
        if (tabBackground != null) {
            if (idx == 0) {
                this.radioOne.setBackground(tabBackground);
            } else if (1 == idx) {
                this.radioTwo.setBackground(tabBackground);
            } else if (2 == idx) {
                this.radioThree.setBackground(tabBackground);
            }
        }

    }

    /**
     * Starts loading the first tab once the activity exists. The offset is tab0Count, which is 0
     * for a fresh fragment. With no groups, the empty view is shown and no request is made.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mainItems != null && mainItems.size() > 0) {
            loadTracks(mainItems.get(0).path, tab0Count, itemType);
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. A reused view is first detached
        // from its old parent, because a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Order matters: initViews creates the views and the adapter that bindListeners and
        // refreshSkin use.
        initViews();
        bindListeners();

        refreshSkin();

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuType type = ((MessageMenuObject) data).getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }

    /**
     * Must be called before the view is created, since initViews and onActivityCreated read
     * mainItems and itemCount. A null or empty list leaves both unchanged.
     */
    public void setItems(List<TiDalMainBaseItem> items, String titlestr, String type) {
        title = titlestr;
        itemType = type;
        if (items != null && items.size() > 0) {
            int size = items.size();
            mainItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem mainItem = items.get(i);
                // Only groups flagged for the requested type are kept, and any type other than
                // playlists or albums keeps none. Example: type albums with group A (hasAlbums)
                // and group B (without) keeps only A, giving itemCount 1 and a hidden tab strip.
                if (itemType.equals("playlists") && mainItem.hasPlaylists) {
                    mainItems.add(mainItem);
                } else if (itemType.equals("albums") && mainItem.hasAlbums) {
                    mainItems.add(mainItem);
                }
            }

            itemCount = mainItems.size();
        }

    }

    /**
     * Shared by every request. It uses requestTabIndex, not the current tab, to decide where a
     * page belongs.
     */
    TidalApi.TracksCallback trackListCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String modules, int offset, List<TiDalTracksBaseItem> items) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            loading = false;
            completeRefresh();
            if (handler == null) {
                return;
            }
            // Results are stored in the tab that made the request, and shown only if that tab is
            // still selected.
            if (requestTabIndex == 0) {
                // The last offset and the count change only when a page is non-empty.
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    tab0LastOffset = offset;
                    // The first non-empty page becomes the tab's list itself. Later pages go
                    // through filterNewTracks, so items the tab already holds are neither counted
                    // nor appended twice.
                    if (tab0Tracks == null) {
                        tab0Count += items.size();
                        tab0Tracks = items;
                    } else {
                        List<TiDalTracksBaseItem> newItems = filterNewTracks(modules, items);
                        if (newItems != null) {
                            tab0Count += newItems.size();
                            tab0Tracks.addAll(newItems);
                        }
                    }
                    // The page is shown only if the requesting tab is still selected. Otherwise it
                    // is kept until that tab is checked.
                    if (requestTabIndex == tabIndex) {
                        showTracks(tab0Tracks);
                    }
                } else {
                    // An empty page shows the empty view only if this tab is selected and still
                    // holds nothing, so an empty later page leaves existing items on screen.
                    if (requestTabIndex == tabIndex && (tab0Tracks == null || tab0Tracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            } else if (requestTabIndex == 1) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    tab1LastOffset = offset;
                    if (tab1Tracks == null) {
                        tab1Count += items.size();
                        tab1Tracks = items;
                    } else {
                        List<TiDalTracksBaseItem> newItems = filterNewTracks(modules, items);
                        if (newItems != null) {
                            tab1Count += newItems.size();
                            tab1Tracks.addAll(newItems);
                        }
                    }
                    if (requestTabIndex == tabIndex) {
                        showTracks(tab1Tracks);
                    }
                } else {
                    if (requestTabIndex == tabIndex && (tab1Tracks == null || tab1Tracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            } else if (requestTabIndex == 2) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    tab2LastOffset = offset;
                    if (tab2Tracks == null) {
                        tab2Count += items.size();
                        tab2Tracks = items;
                    } else {
                        List<TiDalTracksBaseItem> newItems = filterNewTracks(modules, items);
                        if (newItems != null) {
                            tab2Count += newItems.size();
                            tab2Tracks.addAll(newItems);
                        }
                    }
                    if (requestTabIndex == tabIndex) {
                        showTracks(tab2Tracks);
                    }
                } else {
                    if (requestTabIndex == tabIndex && (tab2Tracks == null || tab2Tracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }

            }

            // The selected tab's own request was dropped while this one was pending, so its first
            // page is fetched now if it holds nothing.
            if (requestTabIndex != tabIndex) {
                // Example: tab 0's request is pending, the user checks tab 1, and tab 1's
                // loadTracks call is dropped. When tab 0's page arrives, tab 1 is still empty, so
                // its first page is requested here.
                List<TiDalTracksBaseItem> shown = tabIndex == 0 ? tab0Tracks : tabIndex == 1 ? tab1Tracks : tab2Tracks;
                if (shown == null || shown.size() <= 0) {
                    loadTracks(mainItems.get(tabIndex).path, 0, itemType);
                }
            }
        }

        // Clears loading and the refresh state at once. It then closes the progress UI on the
        // handler and shows the empty view only if the adapter holds no data, so items already
        // shown stay visible after a failed load-more.
        @Override
        public void onFailure(Throwable throwable) {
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
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    if (adapter == null) {
                        return;
                    }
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
     * Fetches one page of up to 50 items for the selected tab's group. module is that group's
     * path, and offset is the index of the first item wanted.
     */
    private void loadTracks(String module, int offset, String type) {
        // A second call while a request is pending is dropped. onSuccess later fetches the
        // selected tab's first page if that tab is still empty.
        if (loading == true)
            return;
        loading = true;
        requestTabIndex = tabIndex;
        // Progress is shown before any request. The delayed dismissal below closes it if no
        // callback arrives within 20 seconds, but it does not clear loading.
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

        // Dismiss the progress dialog after 20 seconds in case no response arrives
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 20 * 1000);

        setEmptyVisible(false);
        int limit = 50;
        String imageSize = "";
        // The image size depends on the type, and any other type sends an empty size.
        if (type.equals("playlists")) {
            imageSize = "320x214";
        } else if (type.equals("albums")) {
            imageSize = "160x160";
        }

        if (tabIndex == 0) {
            // End of data: when the offset reported with the last non-empty page equals the held
            // count, no request is sent. Example: a load-more at 50 whose page is reported at
            // offset 50 but holds only repeats leaves the count at 50, so both values are 50 and
            // later load-more calls stop.
            if (tab0LastOffset == tab0Count && tab0LastOffset != 0) {
                dismissLoading();
            } else {
                TidalApi.getTracks("featured", module, type, imageSize, offset, limit, trackListCallback);
            }
        } else if (tabIndex == 1) {
            if (tab1LastOffset == tab1Count && tab1LastOffset != 0) {
                dismissLoading();
            } else {
                TidalApi.getTracks("featured", module, type, imageSize, offset, limit, trackListCallback);
            }
        } else if (tabIndex == 2) {
            if (tab2LastOffset == tab2Count && tab2LastOffset != 0) {
                dismissLoading();
            } else {
                TidalApi.getTracks("featured", module, type, imageSize, offset, limit, trackListCallback);
            }
        }
    }

    /**
     * Drops items already held by the requesting tab. Playlist modules match by uuid, and all others
     * match by song_id. An empty or missing tab list returns the input unchanged, and a tab index
     * outside 0..2 does too.
     */
    private List<TiDalTracksBaseItem> filterNewTracks(String module, List<TiDalTracksBaseItem> items) {
        if (requestTabIndex == 0) {
            if (tab0Tracks == null || tab0Tracks.size() == 0) {
                return items;
            }

            // Each incoming item is compared with every held item, so the cost grows with the
            // product of the two sizes. Repeats within the incoming page itself are all kept,
            // because they are checked only against held items.
            List<TiDalTracksBaseItem> newItems = new ArrayList<TiDalTracksBaseItem>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem item = items.get(i);
                boolean isNew = true;
                int heldCount = tab0Tracks.size();
                for (int j = 0; j < heldCount; j++) {
                    TiDalTracksBaseItem heldItem = tab0Tracks.get(j);
                    // The module string passed in decides the key. When it is playlists, a held
                    // item of another class never matches.
                    if (module.equals("playlists")) {
                        if (heldItem instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) heldItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                                isNew = false;
                                break;
                            }
                        }
                    } else {
                        // song_id is compared with ==, so a match needs equal values for a
                        // primitive id, or the very same object for a reference type.
                        if (heldItem.song_id == item.song_id) {
                            isNew = false;
                            break;
                        }
                    }
                }
                if (isNew) {
                    newItems.add(item);
                }
            }
            return newItems;
        } else if (requestTabIndex == 1) {
            if (tab1Tracks == null || tab1Tracks.size() == 0) {
                return items;
            }

            List<TiDalTracksBaseItem> newItems = new ArrayList<TiDalTracksBaseItem>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem item = items.get(i);
                boolean isNew = true;
                int heldCount = tab1Tracks.size();
                for (int j = 0; j < heldCount; j++) {
                    TiDalTracksBaseItem heldItem = tab1Tracks.get(j);
                    if (module.equals("playlists")) {
                        if (heldItem instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) heldItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                                isNew = false;
                                break;
                            }
                        }
                    } else {
                        if (heldItem.song_id == item.song_id) {
                            isNew = false;
                            break;
                        }
                    }
                }
                if (isNew) {
                    newItems.add(item);
                }
            }
            return newItems;
        } else if (requestTabIndex == 2) {
            if (tab2Tracks == null || tab2Tracks.size() == 0) {
                return items;
            }

            List<TiDalTracksBaseItem> newItems = new ArrayList<TiDalTracksBaseItem>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem item = items.get(i);
                boolean isNew = true;
                int heldCount = tab2Tracks.size();
                for (int j = 0; j < heldCount; j++) {
                    TiDalTracksBaseItem heldItem = tab2Tracks.get(j);
                    if (module.equals("playlists")) {
                        if (heldItem instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) heldItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                                isNew = false;
                                break;
                            }
                        }
                    } else {
                        if (heldItem.song_id == item.song_id) {
                            isNew = false;
                            break;
                        }
                    }
                }
                if (isNew) {
                    newItems.add(item);
                }
            }
            return newItems;
        }

        return items;
    }

    /**
     * Posts the adapter update to the handler, so it runs after any work already queued there and
     * redraws the grid with the given list.
     */
    private void showTracks(List<TiDalTracksBaseItem> items) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
        });

    }

}
