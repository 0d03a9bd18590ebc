/*
 * Shows "rising" items from the Tidal API in a grid, split into up to three tabs, one for each
 * category that setData keeps for the media type. setData must run before the view is built,
 * because it fills tabItems, title, mediaType and tabCount, which initViews and the loaders read.
 * onCreateView builds the view, binds the listeners and applies the skin, and then
 * onActivityCreated requests the current tab's page through loadTracks. Each tab has its own
 * cached list, total and count. trackCallback appends each deduplicated page to the current tab's
 * cache and posts that cache to the shared adapter through the Handler. A pull-up loads the next
 * page at the tab's count, and a tab switch either reuses a non-empty cache or fetches from offset
 * 0.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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

public class FragTabRisingGridViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it. Display
     * updates, tab hiding, the dialog timeout and the failure handling are all posted here.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Set by setData to the number of kept categories. The tab bar shows only when this is above
     * 1, and the third radio only when it is above 2. Tabs past index 2 get no radio.
     */
    public  int tabCount = 0;
    /**
     * Index from 0 to 2 into tabItems and the tabN fields. It decides which cache every loader,
     * callback and click handler uses.
     */
    private int currentTab = 0;
    private LinearLayout tabHostLayout;

    private TidalGridAdapter adapter = null;
    private String title = "";
    private String mediaType = "";
    /**
     * Null until setData receives a non-empty list. After that it holds the filtered categories,
     * and each category's path is sent as the algorithm of its tab's request.
     */
    private List<TiDalMainBaseItem> tabItems = null;
    /**
     * Set by loadTracks and cleared by the callbacks or finishLoading. While it is true,
     * loadTracks ignores new calls, so only one request runs at a time.
     */
    private boolean loading = false;
    /**
     * Tab that issued the request now running. onSuccess compares it with currentTab to spot a
     * page that arrives after the user switched tabs.
     */
    private int requestTab = 0;

    /**
     * For each tab, Total is the total from the last non-empty page and Count is the number of
     * items appended, which is the offset for the next page. Example: a total of 120 with pages of
     * 50 gives counts of 50, 100 and 120; the next pull-up then calls finishLoading instead of the
     * API.
     */
    private int tab0Total = 0;
    private int tab0Count = 0;
    private int tab1Total = 0;
    private int tab1Count = 0;
    private int tab2Total = 0;
    private int tab2Count = 0;

    /**
     * Per-tab caches, null until the first non-empty page arrives. That first list is kept as the
     * cache, and later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;


    /**
     * Back closes the custom dialog when that mode is on and then navigates back. More opens the
     * search fragment in R.id.vfrag and hides this fragment instead of removing it, so this
     * fragment keeps its state for the way back.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if(AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());

            } else if(v == moreButton){
                FragTiDalSearchMain search = new FragTiDalSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, search, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabRisingGridViewTracks.this);
            }
        }
    };

    /**
     * Selection background built on the first updateTabSelection call and reused. One instance is
     * moved between the radios.
     */
    Drawable radioDrawable = null;

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        // The tab bar shows only when there are at least two tabs.
        tabHostLayout.setVisibility(tabCount > 1 ? View.VISIBLE : View.GONE);
        radioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        // tabCount equals tabItems.size(), so tabItems is not null whenever this loop runs.
        for (int i=0; i < tabCount; i++){
            String tabName = tabItems.get(i).name;
            if (i == 0) {
                radioOne.setText(tabName);
            } else if (i == 1) {
                radioTwo.setText(tabName);
            } else if (i == 2) {
                radioThree.setText(tabName);
            }
        }
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        // With one tab or none, the bar is also hidden through a posted runnable, so the hiding
        // runs again after the current message.
        if (tabCount <= 1){
            hideTabLayout();
        }

        initEmptyView(rootView);
        titleView.setText(title);
        // The empty view gets the skinned no-result text and stays hidden until a load finds
        // nothing.
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        // The new adapter starts with the current tab's cached items, so a rebuilt view shows them.
        adapter = new TidalGridAdapter(getActivity(), mediaType, -1);
        adapter.setData(currentTab == 0 ? tab0Tracks : currentTab == 1 ? tab1Tracks : tab2Tracks);
        gridView.setAdapter(adapter);
    }

    /**
     * The visibility change goes to the handler, so it runs after the messages already queued.
     */
    private void hideTabLayout() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable(){
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called by loadTracks when the current tab already holds its whole total, so the loading
     * state ends without a request.
     */
    private void finishLoading() {
        if (handler == null) {
            if(AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            completeRefresh();
            return;
        }

        // This clears every pending runnable on the handler, including the 15-second dismissal
        // from loadTracks and any queued displayTracks or hideTabLayout post, before the dismissal
        // and loading reset are posted.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                loading = false;
                completeRefresh();
            }
        });
    }

    /**
     * Gives the tab bar and the radio group the tab background. The radio text uses a state list
     * that switches to the checked colour.
     */
    private void applySkinColors() {
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        // The current tab is marked on every skin refresh.
        updateTabSelection(currentTab);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                if (tabItems == null || currentTab >= tabItems.size()) {
                    return;
                }

                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).path, mediaType, tab0Count);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).path, mediaType, tab1Count);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).path, mediaType, tab2Count);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearPending();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) {
                    return;
                }
                adapter.setRefreshing(false);
            }
        });

        // currentTab changes before loadTracks, so the request and its callback use the new tab. A
        // non-empty cache is shown without a request, and an empty one is fetched from offset 0.
        // If another load is running the call is ignored, and onSuccess fetches for the new tab
        // later.
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == radioOne.getId()){
                    currentTab = 0;
                    if (tab0Tracks != null && tab0Tracks.size() >0 ){
                        displayTracks(tab0Tracks);
                    } else {
                        loadTracks(tabItems.get(0).path, mediaType, 0);
                    }
                } else if (checkedId == radioTwo.getId()){
                    currentTab = 1;
                    if (tab1Tracks != null && tab1Tracks.size() >0 ){
                        displayTracks(tab1Tracks);
                    } else {
                        loadTracks(tabItems.get(1).path, mediaType, 0);
                    }
                } else if (checkedId == radioThree.getId()){
                    currentTab = 2;
                    if (tab2Tracks != null && tab2Tracks.size() >0 ){
                        displayTracks(tab2Tracks);
                    } else {
                        loadTracks(tabItems.get(2).path, mediaType, 0);
                    }
                }
                // The selection background follows currentTab, which stays as it was if checkedId
                // matched no radio.
                updateTabSelection(currentTab);
            }
        });

        // The position indexes the current tab's cache, which is the list displayTracks gave the
        // adapter. aDetail ends up as the cached object itself, so the cached item keeps album_id
        // set to its song_id.
        adapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                if (currentTab == 0) {
                    FragTabGenresTracksDetail temp = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem aDetail = new TiDalTracksBaseItem();
                    aDetail = tab0Tracks.get(position);
                    aDetail.album_id = aDetail.song_id;
                    temp.setSourceItem(aDetail, mediaType);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, temp, true);
                } else if (currentTab == 1) {
                    FragTabGenresTracksDetail temp = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem aDetail = new TiDalTracksBaseItem();
                    aDetail = tab1Tracks.get(position);
                    aDetail.album_id = aDetail.song_id;
                    temp.setSourceItem(aDetail, mediaType);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, temp, true);
                } else if (currentTab == 2) {
                    FragTabGenresTracksDetail temp = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem aDetail = new TiDalTracksBaseItem();
                    aDetail = tab2Tracks.get(position);
                    aDetail.album_id = aDetail.song_id;
                    temp.setSourceItem(aDetail, mediaType);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, temp, true);
                }

                // This fragment is hidden, not removed, so its caches and tab remain when the user
                // comes back.
                FragmentNavigator.hideFragment(getActivity(), FragTabRisingGridViewTracks.this);
            }
        });
    }

    @Override
    public void refreshSkin() {
        applySkinColors();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current tab loads at its current count, which is 0 on a first load. With no tabs, the
        // empty view is shown instead.
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(currentTab).path, mediaType, currentTab == 0 ? tab0Count : currentTab == 1 ? tab1Count : tab2Count);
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
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_rising_gridview_tracks, null);
        else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initViews();
        bindListeners();
        refreshSkin();
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {

        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            ((MessageMenuObject) data).getType();
        }
    }

    /**
     * Clears the background of all three radios, then gives the shared drawable to the radio for
     * newTab. A value outside 0 to 2 leaves no radio marked.
     */
    private void updateTabSelection(int newTab) {
        if (radioDrawable == null) {
            // The drawable is built once from select_tabs_radiobtn_color, then wrapped and tinted.
            // It keeps the accent colour read at that time.
            Drawable tmpDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            radioDrawable = SkinResources.wrapDrawable(tmpDrawable);
            radioDrawable = SkinResources.tintDrawable(radioDrawable, ThemeColors.accentColor);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (radioDrawable != null) {
            if (newTab == 0) {
                radioOne.setBackground(radioDrawable);
            } else if (1 == newTab) {
                radioTwo.setBackground(radioDrawable);
            } else if (2 == newTab) {
                radioThree.setBackground(radioDrawable);
            }
        }
    }

    /**
     * Keeps only the categories flagged for the media type: hasPlaylists for "playlists" and
     * hasAlbums for "albums". Any other media type keeps none, which makes tabCount 0. Null or
     * empty categories leave tabItems and tabCount as they were. Example: with "albums" and three
     * categories where only the first and third have hasAlbums, tabCount becomes 2 and the third
     * category becomes tab 1.
     */
    public void setData(List<TiDalMainBaseItem> categories, String title, String mediaType) {
        this.title = title;
        this.mediaType = mediaType;

        if (categories != null && categories.size() > 0) {
            int count = categories.size();
            tabItems = new ArrayList<>();

            for(int i = 0; i < count; i++) {
                TiDalMainBaseItem aItem = categories.get(i);
                if(this.mediaType.equals("playlists") && aItem.hasPlaylists) {
                    tabItems.add(aItem);
                } else if(this.mediaType.equals("albums") && aItem.hasAlbums) {
                    tabItems.add(aItem);
                }
            }
            tabCount = tabItems.size();
        }
    }

    /**
     * Shared by every loadTracks request. Only one request runs at a time, so requestTab names the
     * tab each response belongs to.
     */
    TidalApi.TracksCallback trackCallback = new TidalApi.TracksCallback() {

        @Override
        public void onSuccess(String algorithm, int total, List<TiDalTracksBaseItem> tracks) {
            if(AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            loading = false;
            completeRefresh();

            if (handler == null) {
                return;
            }

            // A page for a tab that is no longer current is dropped, and the current tab's first
            // page is fetched if it holds nothing (its own request was dropped while this one was
            // pending).
            if (requestTab != currentTab) {
                List<TiDalTracksBaseItem> shown = currentTab == 0 ? tab0Tracks : currentTab == 1 ? tab1Tracks : tab2Tracks;
                if (shown == null || shown.size() == 0) {
                    loadTracks(tabItems.get(currentTab).path, mediaType, 0);
                }
                return;
            }

            if (currentTab == 0) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    // The total is stored only from non-empty pages. An empty page keeps the
                    // earlier total.
                    tab0Total = total;
                    if(tab0Tracks == null) {
                        tab0Tracks = tracks;
                        tab0Count += tracks.size();
                    } else {
                        // Later pages add only unseen items, and the count grows by that number.
                        // Example: 50 cached items and a page of 50 with 5 already cached gives 45
                        // appended and a count of 95.
                        List<TiDalTracksBaseItem> aTracks = removeDuplicates(algorithm, tracks);
                        if (aTracks != null) {
                            tab0Count += aTracks.size();
                            tab0Tracks.addAll(aTracks);
                        }
                    }
                    displayTracks(tab0Tracks);
                } else {
                    // An empty page turns on the empty view only if the tab has nothing cached.
                    // Otherwise the items shown stay in place.
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }

            } else if (currentTab == 1) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tab1Total = total;
                    if(tab1Tracks == null) {
                        tab1Tracks = tracks;
                        tab1Count += tracks.size();
                    } else {
                        List<TiDalTracksBaseItem> aTracks = removeDuplicates(algorithm, tracks);
                        if (aTracks != null) {
                            tab1Count += aTracks.size();
                            tab1Tracks.addAll(aTracks);
                        }
                    }
                    displayTracks(tab1Tracks);
                } else {
                    if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }

            } else if (currentTab == 2) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tab2Total = total;
                    if(tab2Tracks == null) {
                        tab2Tracks = tracks;
                        tab2Count += tracks.size();
                    } else {
                        List<TiDalTracksBaseItem> aTracks = removeDuplicates(algorithm, tracks);
                        if (aTracks != null) {
                            tab2Count += aTracks.size();
                            tab2Tracks.addAll(aTracks);
                        }
                    }
                    displayTracks(tab2Tracks);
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

                    // The empty view depends on what the adapter holds now. It shows only when the
                    // adapter has no items.
                    if (adapter.getData() != null && adapter.getData().size() > 0){
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Returns at once while another load runs, so such calls are dropped, not queued. Otherwise it
     * records requestTab, shows the custom dialog or the app loading indicator with skinned text,
     * and starts a request for up to 50 "rising" items at the given offset.
     */
    private void loadTracks(String algorithm, String type, int offset) {
        if (loading) {
            return;
        }

        clearPending();
        loading = true;
        // requestTab must be set before the request starts so onSuccess can tell whether the tab
        // changed in the meantime.
        requestTab = currentTab;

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

        // Hide the progress dialog again if no response arrives in time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15 * 1000);

        setEmptyVisible(false);
        // The requestType sent to the API depends on the media type: playlists and albums each
        // have their own value.
        String requestType = "";

        if (type.equals("playlists")) {
            requestType = "320x214";
        } else if (type.equals("albums")) {
            requestType = "160x160";
        }

        if (currentTab == 0) {
            // A tab whose count has reached a non-zero total is complete, so finishLoading runs
            // instead of a request. It also removes the timeout that was just posted. A total of 0
            // means no page has arrived yet, so the request is always sent. Example: a total and
            // count of 120 each sends no request.
            if (tab0Total == tab0Count && tab0Total != 0) {
                finishLoading();
            } else {
                TidalApi.getTracks("rising", algorithm, type, requestType, offset, 50, trackCallback);
            }

        } else if (currentTab == 1) {
            if (tab1Total == tab1Count && tab1Total != 0) {
                finishLoading();
            } else {
                TidalApi.getTracks("rising", algorithm, type, requestType, offset, 50, trackCallback);
            }

        } else if (currentTab == 2) {
            if (tab2Total == tab2Count && tab2Total != 0) {
                finishLoading();
            } else {
                TidalApi.getTracks("rising", algorithm, type, requestType, offset, 50, trackCallback);
            }
        }
    }

    private void clearPending() {

    }

    /**
     * The type argument is the media type that onSuccess receives. Playlist items match on uuid,
     * and only when the cached entry is a TiDalPlaylistsTracksItem; everything else matches on
     * song_id. Each new item is checked against the whole cache, so the cost is the new count
     * times the cached count. An empty or null cache returns the input unchanged.
     */
    private List<TiDalTracksBaseItem> removeDuplicates(String type, List<TiDalTracksBaseItem> orignal) {
        // The branch on currentTab picks which cache the page is compared with. New items keep the
        // order they had in the page.
        if (currentTab == 0) {
            if (tab0Tracks == null || tab0Tracks.size() == 0) {
                return orignal;
            }

            List<TiDalTracksBaseItem> results = new ArrayList<>();
            for (int i=0, totalCount = orignal.size(); i<totalCount; i++) {
                TiDalTracksBaseItem item = orignal.get(i);
                boolean isExist = false;
                for (int j=0, count=tab0Tracks.size(); j<count; j++) {
                    TiDalTracksBaseItem cached = tab0Tracks.get(j);
                    if (type.equals("playlists")) {
                        if (cached instanceof TiDalPlaylistsTracksItem) {
                            isExist = ((TiDalPlaylistsTracksItem)cached).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid);
                        }
                    } else {
                        isExist = (cached.song_id == item.song_id);
                    }
                    if (isExist) {
                        break;
                    }
                }
                if (!isExist) {
                    results.add(item);
                }
            }
            return results;
        } else if (currentTab == 1) {
            if (tab1Tracks == null || tab1Tracks.size() == 0) {
                return orignal;
            }

            List<TiDalTracksBaseItem> results = new ArrayList<>();
            for (int i=0, totalCount = orignal.size(); i<totalCount; i++) {
                TiDalTracksBaseItem item = orignal.get(i);
                boolean isExist = false;
                for (int j=0, count=tab1Tracks.size(); j<count; j++) {
                    TiDalTracksBaseItem cached = tab1Tracks.get(j);
                    if (type.equals("playlists")) {
                        if (cached instanceof TiDalPlaylistsTracksItem) {
                            isExist = ((TiDalPlaylistsTracksItem)cached).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid);
                        }
                    } else {
                        isExist = (cached.song_id == item.song_id);
                    }
                    if (isExist) {
                        break;
                    }
                }
                if (!isExist) {
                    results.add(item);
                }
            }
            return results;
        } else if (currentTab == 2) {
            if (tab2Tracks == null || tab2Tracks.size() == 0) {
                return orignal;
            }

            List<TiDalTracksBaseItem> results = new ArrayList<>();
            for (int i=0, totalCount = orignal.size(); i<totalCount; i++) {
                TiDalTracksBaseItem item = orignal.get(i);
                boolean isExist = false;
                for (int j=0, count=tab2Tracks.size(); j<count; j++) {
                    TiDalTracksBaseItem cached = tab2Tracks.get(j);
                    if (type.equals("playlists")) {
                        if (cached instanceof TiDalPlaylistsTracksItem) {
                            isExist = ((TiDalPlaylistsTracksItem)cached).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid);
                        }
                    } else {
                        isExist = (cached.song_id == item.song_id);
                    }
                    if (isExist) {
                        break;
                    }
                }
                if (!isExist) {
                    results.add(item);
                }
            }
            return results;
        }

        // A currentTab outside 0 to 2 returns the page unchanged.
        return orignal;
    }

    /**
     * The adapter change is posted to the handler. The adapter receives the cache list itself, so
     * items appended to the cache later show after the next notify.
     */
    private void displayTracks(final List<TiDalTracksBaseItem> tracks) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(tracks);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
