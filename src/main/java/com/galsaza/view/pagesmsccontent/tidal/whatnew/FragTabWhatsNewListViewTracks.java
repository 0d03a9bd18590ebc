/*
 * Shows up to three tabs of featured Tidal tracks in a pull-to-refresh list, where each tab keeps
 * its own cached tracks, next-page offset and server total. setTabItems must run before the view
 * is built; initViews labels the radio buttons from the tab items it keeps. Loading starts with
 * the first tab in onActivityCreated. Switching tabs shows that tab's cache or requests its first
 * page, and pulling up requests the next page from the tab's offset. loadTracks lets one request
 * run at a time through isLoading and records the requesting tab in loadingTab. tracksCallback
 * files each response under that tab, de-duplicates later pages and, if the user moved to an empty
 * tab meanwhile, starts that tab's load.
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
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Implements Observer so update receives menu messages; the base class's update runs first.
 */
public class FragTabWhatsNewListViewTracks extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private LinearLayout tabHostLayout;
    /**
     * Created with the fragment and not reassigned here; adapter updates, tab row hiding and
     * loading timeouts are all posted through it, and cancelLoading clears everything pending on
     * it.
     */
    private Handler handler = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    /**
     * Number of tab items kept by setTabItems. It decides which radio buttons get labels and
     * whether the tab row is shown, and stays 0 until setTabItems keeps at least one item.
     */
    public int tabCount = 0;
    private int currentTab = 0; // 当前所在tab
    private TidalTracksAdapter trackAdapter = null; // tracks列表适配器
    private String pageTitle = "";
    private String contentType = "";
    private List<TiDalMainBaseItem> tabItems = null; // tab items
    /**
     * Set by loadTracks before a request and cleared by the callback or by cancelLoading. While it
     * is set, every other loadTracks call returns at once, including the ones made by tab switches
     * and load-more.
     */
    private boolean isLoading = false;
    private int loadingTab = 0; // tab of the request in flight

    /**
     * The offset counts the tracks the server has returned for the tab and is the start index of
     * the next page request. The total is the server count taken from the last non-empty response.
     */
    private int tab0Total = 0, tab0Offset = 0; // 第0个tab负载参数
    private int tab1Total = 0, tab1Offset = 0; // 第1个tab负载参数
    private int tab2Total = 0, tab2Offset = 0; // 第2个tab负载参数

    /**
     * Each list stays null until its tab's first non-empty response, which is stored as this list
     * object itself. Later pages are appended to it in place, so the cache can hold fewer items
     * than the offset counts.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null; // 第0个tab的tracks
    private List<TiDalTracksBaseItem> tab1Tracks = null; // 第1个tab的tracks
    private List<TiDalTracksBaseItem> tab2Tracks = null; // 第2个tab的tracks

    public FragTabWhatsNewListViewTracks() {
    }

    /** 单页模式时隐藏第一排标签 */
    private void hideTabHost() {
        if (null == handler) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a load that needs no request. It drops every pending runnable on the handler, including
     * the 20-second dismiss timer and any queued adapter update, then posts a runnable that hides
     * the indicator and clears isLoading. Because that clear is posted, isLoading stays true until
     * the handler runs it.
     */
    private void cancelLoading() {
        if (null == handler) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else
                WAApplication.appInstance.showLoading(this.getActivity(), false, null);

            dismissProgress();
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else
                    WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), false, null);
                isLoading = false;
                dismissProgress();
            }
        });
    }

    /**
     * Back hides the custom dialog before navigating away. More adds the search fragment into the
     * same container and then removes this fragment.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain search = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, search, true);
                FragmentNavigator.removeFragment(getActivity(), FragTabWhatsNewListViewTracks.this);
            }
        }
    };

    /**
     * Tinted tab indicator, built once by highlightTab and then reused. The same drawable object
     * moves between the three radio buttons, so only one of them shows it at a time.
     */
    Drawable radioBackground = null;

    /**
     * Reapplies the theme colors to the tab row and radio text, and always highlights the first
     * tab, whatever currentTab holds.
     */
    private void applySkinColors() {
        applyRadioTextColors();
        highlightTab(0);

        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
    }

    private void applyRadioTextColors() {
        // Each radio gets a color state list built from the normal and checked tab text colors, so
        // the checked tab's text color follows the RadioGroup selection.
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
    }

    /**
     * Finds and prepares the views. It reads tabItems and tabCount, so setTabItems must have run
     * first. It runs on every onCreateView, including when the cached rootView is reused.
     */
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

        // Only the first three tab items get a label. With tabCount 0 the loop does nothing, and
        // the radios keep their layout text.
        for (int i = 0; i < tabCount; i++) {
            String display_name = SkinResources.getString(tabItems.get(i).name);
            if (i == 0) {
                radioOne.setText(display_name);
            } else if (i == 1) {
                // The second tab's label is looked up from the item's path, while the first and
                // third labels come from the item's name.
                display_name = SkinResources.getString(tabItems.get(i).path);
                radioTwo.setText(display_name);
            } else if (i == 2) {
                radioThree.setText(display_name);
            }
        }

        // Visibility follows tabCount. With 2 tabs the third radio is hidden, and with 1 or 0 tabs
        // the whole tab row is hidden as well. The second radio's visibility is not changed here.
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        if (tabCount <= 1) {
            hideTabHost();
        }

        // 设置ListView
        setupPullLayout(rootView);
        titleView.setText(pageTitle);
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        // 设置适配器
        trackAdapter = new TidalTracksAdapter(getActivity(), -1);
        // A new adapter replaces any earlier one each time the view is built. onCreateView calls
        // bindListeners right after initViews, so the item listeners land on this instance.
        trackAdapter.setSelectMode(isSelectMode);
        trackAdapter.setShowMore(true);
        listView.setAdapter(trackAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(tabClickListener);
        backButton.setOnClickListener(tabClickListener);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh does not reload data. It only ends the refresh animation and
                // clears the adapter's refreshing flag.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshCompleted();
                }
                if (null == trackAdapter) {
                    return;
                }
                trackAdapter.setRefreshing(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more animation ends before the request is made, so it never waits for
                // the response. The request starts at the current tab's offset, which is the
                // number of tracks the server has already returned for that tab. loadTracks itself
                // stops once that offset reaches the tab's total.
                pullToRefreshLayout.loadmoreCompleted();
                if (null == tabItems || tabItems.size() <= 0) {
                    return;
                }

                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).path, contentType, tab0Offset);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).path, contentType, tab1Offset);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).path, contentType, tab2Offset);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab with cached tracks is shown without a request, while an empty or
                // never-loaded tab requests its first page at offset 0. If a load is already
                // running, loadTracks drops this request, and the running request's successful
                // response starts it instead. The highlight moves in every case.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (null != tab0Tracks && tab0Tracks.size() > 0) {
                        updateAdapter(tab0Tracks);
                    } else {
                        loadTracks(tabItems.get(0).path, contentType, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (null != tab1Tracks && tab1Tracks.size() > 0) {
                        updateAdapter(tab1Tracks);
                    } else {
                        loadTracks(tabItems.get(1).path, contentType, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (null != tab2Tracks && tab2Tracks.size() > 0) {
                        updateAdapter(tab2Tracks);
                    } else {
                        loadTracks(tabItems.get(2).path, contentType, 0);
                    }
                }
                highlightTab(currentTab);
            }
        });

        trackAdapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // 播放队列:tracks
                List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
                // The adapter's own list is used, so that position refers to the row the user
                // tapped.
                if (null == tracks || tracks.size() <= 0) {
                    return;
                }

                // Outside select mode, tapping the track the current device already has (same
                // title, album and artist) only brings up the play view. It builds no queue and
                // shows no loading dialog.
                if (!isSelectMode && isCurrentAlbumTrack(tracks.get(position))) {
                    showLoading(false);
                    return;
                }

                // Every shown track is converted to an AlbumInfo for the queue, and tracks that
                // convert to null are left out.
                int count = tracks.size();
                List<AlbumInfo> items = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; i++) {
                    AlbumInfo aInfo = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
                    if (null != aInfo) {
                        items.add(aInfo);
                    }
                }

                // The queue URL is built from the showing tab's path and offset, with a page size
                // of 50.
                String SearchUrl_t = TidalUrlBuilder.buildTracksUrl("featured", tabItems.get(currentTab).path, contentType,
                        currentTab == 1 ? tab1Offset : (currentTab == 2 ? tab2Offset : tab0Offset), 50);

                // The source names where the queue came from: the page title as its name, the
                // fixed source string, and the page URL built above.
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = pageTitle;
                sourceItemBase.Source = "Tidal";
                sourceItemBase.SearchUrl = SearchUrl_t;
                sourceItemBase.isRadio = false;
                // In select mode the name becomes the tapped track's title followed by the
                // localized What's New text, and the queue goes to selectSource instead of being
                // played.
                if (isSelectMode) {
                    sourceItemBase.Name = tracks.get(position).title + " - "
                            + SkinResources.getString("tidal_What_s_New");
                    selectSource(sourceItemBase, items, position);
                } else {
                    TiDalGetUserInfoItem userInfoItem = TidalUserManager.getInstance().getUserInfo();
                    // The login flag is 1, with the user's id, only when a user is stored and its
                    // msg equals "Auto_Define". Any other case, including no stored user, sends 0
                    // and no id.
                    if (userInfoItem != null && userInfoItem.msg != null && userInfoItem.msg.equals("Auto_Define")) {
                        sourceItemBase.isLogin = 1;
                        sourceItemBase.userID = userInfoItem.userId;
                    } else {
                        sourceItemBase.isLogin = 0;
                    }
                    PlayService.play(sourceItemBase, items, position);

                    // After playback starts, this shows the play view plus a loading indicator
                    // that a posted runnable hides after 3 seconds.
                    showLoading(true);
                }
            }
        });

        trackAdapter.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {

            @Override
            public void onItemAdd(int index, List<TiDalTracksBaseItem> list) {
                // Receives the index and tracks chosen in the adapter. A null or empty list opens
                // no menu.
                if (null == list || list.size() <= 0) {
                    return;
                }

                int count = list.size();
                List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();

                for (int i = 0; i < count; i++) {
                    AlbumInfo aInfo = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                    if (null != aInfo) {
                        albumInfoList.add(aInfo);
                    }
                }

                // The converted tracks and index are stored for the menu before its options are
                // set. showMenu then anchors the menu to the list view.
                setMenuTracks(albumInfoList, index); // 添加到播放队列通用方法

                // Option visibility is set in this order: remove is hidden, then resetMenuOptions
                // runs, then play next, add to queue and add to playlist are made visible.
                setRemoveOptionVisible(false);
                resetMenuOptions();
                setPlayNextOptionVisible(true);
                setAddToQueueOptionVisible(true);
                setAddToPlaylistVisible(true);
                showMenu(listView);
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
        // tab0Offset is passed, so a fresh fragment starts at 0, while one whose fields already
        // hold tracks asks for the page after them. With no kept tab items, only the empty view is
        // shown and no request is made.
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(0).path, contentType, tab0Offset);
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
        // The inflated view is kept across view recreations. When reused, it is first detached
        // from its old parent, because Android does not allow a view that has a parent to be added
        // to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Order matters: initViews creates the views and the adapter, bindListeners attaches to
        // them, and refreshSkin colors them.
        initViews();
        bindListeners();
        refreshSkin();

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide menu message, the adapter's current list is posted back to it so the
        // list redraws. An empty adapter is left alone.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject m = (MessageMenuObject) data;
            if (m.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && null != trackAdapter) {
                List<TiDalTracksBaseItem> list = trackAdapter.getTracks();
                if (list != null && list.size() > 0) {
                    updateAdapter(list);
                }
            }
        }
    }

    /**
     * show the loading
     *
     * @param isLoadingMoreBtn if false, no loading indicator is shown
     */
    private void showLoading(boolean isLoadingMoreBtn) {
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
        // With false, only the play view is shown. With true, a loading indicator also appears,
        // either the custom dialog or the application loading view depending on AppConfig. A
        // posted runnable hides it after 3 seconds, whatever the playback state.
        if (isLoadingMoreBtn) {
            if (AppConfig.useCustomDialog) {
                progressItem.cxt = this.getActivity();
                progressItem.message = "";
                progressItem.visible = true;
                progressItem.bNavigationBackClick = true;
                progressItem.bAutoDefineDialog = true;
                showProgressDialog(progressItem);
            } else {
                WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("tidal_Loading____"));
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), false, null);
                    }
                }
            }, 3 * 1000);
        }
    }

    /**
     * Highlights one tab by index 0 to 2. Any other index leaves all three unhighlighted.
     */
    private void highlightTab(int index) {
        // The drawable is built and tinted with the accent color of that moment only on first use,
        // then reused as is.
        if (radioBackground == null) {
            radioBackground = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            radioBackground = SkinResources.tintDrawable(radioBackground, ThemeColors.accentColor);
        }

        // All three backgrounds are cleared first, so afterwards only the chosen tab, or none,
        // carries the drawable.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (null == radioBackground) {
            return;
        }

        if (index == 0) {
            radioOne.setBackground(radioBackground);
        } else if (1 == index) {
            radioTwo.setBackground(radioBackground);
        } else if (2 == index) {
            radioThree.setBackground(radioBackground);
        }

    }

    /**
     * Must be called before the view is created. Title and content type are always stored. Tab
     * items are copied only from a non-empty list, keeping just the items with tracks when the
     * content type is "tracks"; for any other type the copy is empty and tabCount becomes 0.
     * Example: four items, three with tracks, and type "tracks" give tabCount 3.
     */
    public void setTabItems(List<TiDalMainBaseItem> tabItems, String pageTitle, String contentType) {
        this.pageTitle = pageTitle;
        this.contentType = contentType;

        // A null or empty list leaves tabItems and tabCount as they were, so a fresh fragment
        // keeps null and 0.
        if (null == tabItems || tabItems.size() <= 0) {
            return;
        }

        int count = tabItems.size();
        this.tabItems = new ArrayList<TiDalMainBaseItem>();
        for (int i = 0; i < count; i++) {
            TiDalMainBaseItem tabItem = tabItems.get(i);
            if (this.contentType.equals("tracks") && tabItem.hasTracks) {
                this.tabItems.add(tabItem);
            }
        }

        this.tabCount = this.tabItems.size();
    }

    /*
     * 加载Tidal tracks数据
     */
    private void loadTracks(String type, String contentType, int offset) {

        // The type argument is the tab's path, and offset is the index of the first track to
        // fetch. Callers pass offset 0 for a tab's first page and the tab's stored offset for
        // later pages.
        if (isLoading) {
            return; // 正在加载数据时不能再次请求数据
        }

        isLoading = true;
        // loadingTab is fixed here, so the response is stored under the requesting tab even if the
        // user switches tabs before it arrives.
        loadingTab = currentTab;
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = this.getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else
            WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), true, SkinResources.getString("tidal_Loading____"));

        // This timer only hides the indicator. It does not clear isLoading, which waits for the
        // callback or for cancelLoading.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else
                    WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), false, null);
            }
        }, 20 * 1000);
        setEmptyVisible(false);

        if (currentTab == 0) {
            // A tab whose offset has reached a non-zero total is complete: no request is sent, and
            // cancelLoading undoes the indicator and the isLoading set above. Example: pages of
            // 50, 50 and 20 with total 120 bring the offset to 120, so the fourth load stops here.
            // A total of 0 never stops loading this way.
            if (tab0Total == tab0Offset && tab0Total != 0) {
                cancelLoading();
                return;
            }

            // Each request asks for 50 tracks starting at offset. The three branches differ only
            // in which tab's total and offset they check.
            TidalApi.getTracks("featured", type, contentType, "320x320", offset, 50, tracksCallback);
        } else if (currentTab == 1) {
            if (tab1Total == tab1Offset && tab1Total != 0) {
                cancelLoading();
                return;
            }

            TidalApi.getTracks("featured", type, contentType, "320x320", offset, 50, tracksCallback);
        } else if (currentTab == 2) {
            if (tab2Total == tab2Offset && tab2Total != 0) {
                cancelLoading();
                return;
            }

            TidalApi.getTracks("featured", type, contentType, "320x320", offset, 50, tracksCallback);
        }
    }

    /*
     * 获取Tidal tracks接口回调
     */
    TidalApi.TracksCallback tracksCallback = new TidalApi.TracksCallback() {

        @Override
        public void onSuccess(String requestUrl, int totalCount, List<TiDalTracksBaseItem> list) {
            // Hides the indicator and clears isLoading before storing data, so the follow-up load
            // at the end of this method is accepted.
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else
                WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), false, null);
            isLoading = false;
            dismissProgress();

            if (null == handler) {
                return;
            }

            // The response is stored under the tab that made the request.
            if (loadingTab == 0) {
                // Only a non-empty page updates the tab's total, offset and cache. An empty or
                // null page leaves them unchanged, and shows the empty view when this tab is the
                // one shown and has nothing cached.
                if (null != list && list.size() > 0) {
                    setEmptyVisible(false);
                    tab0Total = totalCount;
                    // The first page is stored as is. Later pages are de-duplicated first, and
                    // only the new items are added. The offset advances by the full page size.
                    if (null == tab0Tracks) {
                        tab0Tracks = list;
                        tab0Offset += list.size();
                    } else {
                        // Example: a cache of 50 and a second page of 50 with 3 already present
                        // adds 47 tracks, yet tab0Offset goes from 50 to 100, so the next request
                        // starts after the server's 100th track.
                        List<TiDalTracksBaseItem> newTracks = filterNewTracks(requestUrl, list);
                        tab0Offset += list.size();
                        if (null != newTracks) {
                            tab0Tracks.addAll(newTracks);
                        }
                    }

                    // The adapter is updated only when the requesting tab is still the one shown.
                    // Otherwise the tracks wait in the cache until that tab is selected.
                    if (loadingTab == currentTab) {
                        updateAdapter(tab0Tracks); // 更新适配器
                    }
                } else {
                    if (loadingTab == currentTab && (null == tab0Tracks || tab0Tracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            } else if (loadingTab == 1) {
                // Same handling as tab 0, using tab 1's total, offset and cache.
                if (null != list && list.size() > 0) {
                    setEmptyVisible(false);
                    tab1Total = totalCount;
                    if (null == tab1Tracks) {
                        tab1Tracks = list;
                        tab1Offset += list.size();
                    } else {
                        List<TiDalTracksBaseItem> newTracks = filterNewTracks(requestUrl, list);
                        tab1Offset += list.size();
                        if (null != newTracks) {
                            tab1Tracks.addAll(newTracks);
                        }
                    }

                    if (loadingTab == currentTab) {
                        updateAdapter(tab1Tracks); // 更新适配器
                    }
                } else {
                    if (loadingTab == currentTab && (null == tab1Tracks || tab1Tracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            } else if (loadingTab == 2) {
                // Same handling as tab 0, using tab 2's total, offset and cache.
                if (null != list && list.size() > 0) {
                    setEmptyVisible(false);
                    tab2Total = totalCount;
                    if (null == tab2Tracks) {
                        tab2Tracks = list;
                        tab2Offset += list.size();
                    } else {
                        List<TiDalTracksBaseItem> newTracks = filterNewTracks(requestUrl, list);
                        tab2Offset += list.size();
                        if (null != newTracks) {
                            tab2Tracks.addAll(newTracks);
                        }
                    }

                    if (loadingTab == currentTab) {
                        updateAdapter(tab2Tracks); // 更新适配器
                    }
                } else {
                    if (loadingTab == currentTab && (null == tab2Tracks || tab2Tracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            }

            // A tab switched to while this request was in flight is loaded now.
            if (loadingTab != currentTab) {
                // The shown tab's cache is chosen by currentTab, falling back to tab 0's for any
                // value other than 1 or 2. If that cache is empty, its first page is requested,
                // which loadTracks accepts because isLoading is already false.
                List<TiDalTracksBaseItem> shown = currentTab == 1 ? tab1Tracks : (currentTab == 2 ? tab2Tracks : tab0Tracks);
                if (null == shown || shown.size() <= 0) {
                    loadTracks(tabItems.get(currentTab).path, contentType, 0);
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failure leaves totals, offsets and caches unchanged. It also starts no load for a
            // tab switched to during the request.
            isLoading = false;
            dismissProgress();

            if (null == handler) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else
                    WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), false, null);
                return;
            }

            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else
                        WAApplication.appInstance.showLoading(FragTabWhatsNewListViewTracks.this.getActivity(), false, null);

                    if (null == trackAdapter) {
                        return;
                    }

                    // The empty view follows what the adapter already shows: it stays hidden while
                    // earlier tracks are listed and appears only when the list is empty.
                    if (null != trackAdapter.getTracks() && trackAdapter.getTracks().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /** 筛选新的Tracks(相同uid的不添加到列表) */
    private List<TiDalTracksBaseItem> filterNewTracks(String requestUrl, List<TiDalTracksBaseItem> list) {
        // Returns the tracks of list that the requesting tab's cache lacks. When the request URL
        // is "playlists", items are matched by uuid on playlist track items; all others are
        // matched by song_id. Duplicates within the incoming page are not removed. Each item is
        // checked against the whole cache, so the work grows with page size times cache size.
        if (loadingTab == 0) {
            if (null == tab0Tracks || tab0Tracks.size() == 0) {
                // With no cached tracks yet, the page is returned unchanged.
                return list;
            }

            List<TiDalTracksBaseItem> newTracks = new ArrayList<TiDalTracksBaseItem>();
            for (int i = 0, size1 = list.size(); i < size1; i++) {
                TiDalTracksBaseItem tracksItem = list.get(i);

                boolean exits = false;
                int size2 = tab0Tracks.size();
                for (int j = 0; j < size2; j++) {
                    TiDalTracksBaseItem tmpTrack = tab0Tracks.get(j);
                    if (requestUrl.equals("playlists")) {
                        if (tmpTrack instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) tmpTrack).uuid.equals(((TiDalPlaylistsTracksItem) tracksItem).uuid)) {
                            exits = true;
                            break;
                        }
                    } else {
                        if (tmpTrack.song_id == tracksItem.song_id) {
                            exits = true;
                            break;
                        }
                    }
                }
                if (!exits) {
                    newTracks.add(tracksItem);
                }
            }
            return newTracks;
        } else if (loadingTab == 1) {
            if (null == tab1Tracks || tab1Tracks.size() == 0) {
                return list;
            }

            List<TiDalTracksBaseItem> newTracks = new ArrayList<TiDalTracksBaseItem>();
            for (int i = 0, size1 = list.size(); i < size1; i++) {
                TiDalTracksBaseItem tracksItem = list.get(i);

                boolean exits = false;
                int size2 = tab1Tracks.size();
                for (int j = 0; j < size2; j++) {
                    TiDalTracksBaseItem tmpTrack = tab1Tracks.get(j);
                    if (requestUrl.equals("playlists")) {
                        if (tmpTrack instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) tmpTrack).uuid.equals(((TiDalPlaylistsTracksItem) tracksItem).uuid)) {
                            exits = true;
                            break;
                        }
                    } else {
                        if (tmpTrack.song_id == tracksItem.song_id) {
                            exits = true;
                            break;
                        }
                    }
                }
                if (!exits) {
                    newTracks.add(tracksItem);
                }
            }
            return newTracks;
        } else if (loadingTab == 2) {
            if (null == tab2Tracks || tab2Tracks.size() == 0) {
                return list;
            }

            List<TiDalTracksBaseItem> newTracks = new ArrayList<TiDalTracksBaseItem>();
            for (int i = 0, size1 = list.size(); i < size1; i++) {
                TiDalTracksBaseItem tracksItem = list.get(i);

                boolean exits = false;
                int size2 = tab2Tracks.size();
                for (int j = 0; j < size2; j++) {
                    TiDalTracksBaseItem tmpTrack = tab2Tracks.get(j);
                    if (requestUrl.equals("playlists")) {
                        if (tmpTrack instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) tmpTrack).uuid.equals(((TiDalPlaylistsTracksItem) tracksItem).uuid)) {
                            exits = true;
                            break;
                        }
                    } else {
                        if (tmpTrack.song_id == tracksItem.song_id) {
                            exits = true;
                            break;
                        }
                    }
                }
                if (!exits) {
                    newTracks.add(tracksItem);
                }
            }
            return newTracks;
        }

        // Any loadingTab other than 0 to 2 returns the page unchanged.
        return list;
    }

    /*
     * 刷新适配器事件列表
     */
    private void updateAdapter(final List<TiDalTracksBaseItem> list) {
        if (null == handler) {
            return;
        }

        // The adapter change is posted to the handler, so it runs after earlier posted work. A
        // cancelLoading call made before it runs discards it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                trackAdapter.setTracks(list);
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    private boolean isCurrentAlbumTrack(TiDalTracksBaseItem trackBaseItem) {
        // Compares the tapped track with the album info of the application's current device by
        // title, album and artist. With no current device it returns false, so the tap builds a
        // queue and plays as usual.
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        return deviceInfoExt.albumInfo.title.equals(trackBaseItem.title) && deviceInfoExt.albumInfo.album.equals(trackBaseItem.album)
                && deviceInfoExt.albumInfo.artist.equals(trackBaseItem.artist);
    }
}
