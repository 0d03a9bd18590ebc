/*
 * Shows one genre's tracks in up to three tabs, each backed by one entry of the list given to
 * setGenreItems, which must be called before the view is built because initViews reads tabItems
 * and tabCount. loadTracks asks TidalApi.getTracks for pages of 50, and requestCallback files each
 * reply under whichever tab is current when it arrives, removing duplicates against that tab's
 * cached list and advancing its loaded count, which becomes the next offset. The loading flag
 * allows one request at a time, and a 20-second timeout hides the progress indicator if no reply
 * comes. List updates and hiding the tab strip are posted to handler, and tapping a track builds a
 * SourceItemBase that goes to PlayService or to selection.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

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
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabGenresListViewTracks extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Built with the no-arg constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; all posted UI changes and the loading timeout run there. It is
     * assigned only here, and resetLoading clears every pending post on it.
     */
    private Handler handler = new Handler();

    /**
     * Posted by loadTracks to fire after 20 seconds, it only hides the progress indicator and
     * leaves loading set, so loadTracks keeps returning early until requestCallback or
     * resetLoading clears the flag.
     */
    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            if (AppConfig.useCustomDialog)
                dismissProgress();
            else
                WAApplication.appInstance.showLoading(getActivity(), false, null);

        }
    };

    private LinearLayout tabHostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of tabs kept by setGenreItems. It is 0 until that method gets a non-empty list, and
     * initViews labels at most the first three radios from it.
     */
    public int tabCount = 0;

    private TidalTracksAdapter adapter = null;

    private String genreName = "";
    private String category = "";

    /**
     * Genre entries kept by setGenreItems, in order: index i is tab i and supplies the path for
     * that tab's requests. Stays null when setGenreItems got a null or empty list.
     */
    private List<TiDalMainBaseItem> tabItems = null;
    /**
     * Per-tab caches of received tracks. The first non-empty reply becomes the list itself, later
     * replies are appended after duplicates are removed, and a non-empty cache lets a tab switch
     * skip the network.
     */
    private List<TiDalTracksBaseItem> firstTabTracks = null;
    private List<TiDalTracksBaseItem> secondTabTracks = null;
    private List<TiDalTracksBaseItem> thirdTabTracks = null;
    /**
     * Set by loadTracks when it starts, cleared by the reply, the failure callback or
     * resetLoading. While it is set, loadTracks returns at once, so a tab switch or load-more
     * during a request sends nothing.
     */
    private boolean loading = false;
    /**
     * Each xTabPage holds the total from the last successful reply for that tab, and each
     * xTabLoaded the sum of the sizes of its non-empty replies, which is the next request offset.
     * Equal and non-zero means the tab is complete: a total of 120 after replies of 50, 50 and 20
     * gives loaded 120, so no further request is made.
     */
    private int firstTabPage = 0;
    private int firstTabLoaded = 0;
    private int secondTabPage = 0;
    private int secondTabLoaded = 0;
    private int thirdTabPage = 0;
    private int thirdTabLoaded = 0;
    /**
     * Index 0 to 2 of the tab on show. The radio listener sets it before loading so
     * requestCallback and removeDuplicateTracks pick the matching tab's state.
     */
    private int currentTab = 0;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back dismisses the custom progress dialog, when that mode is on, before leaving.
            // More adds the search fragment into the vfrag container and then hides this fragment
            // instead of removing it, so its fields and loaded tracks stay in memory.
            if (v == backButton) {
                if (AppConfig.useCustomDialog)
                    dismissProgress();
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragTab = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTab, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresListViewTracks.this);
            }
        }
    };

    /**
     * Looks up header, tab and list views in rootView, labels one radio per tab item in order, and
     * hides the tab strip when there are fewer than two tabs. tabItems is read only up to
     * tabCount, so with tabCount 0 it is not touched even when null. A new adapter is made on
     * every call, including when onCreateView reuses rootView.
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

        // Indices past 2 have no case, so only the first three items get a label even if tabCount
        // is larger.
        for (int i = 0; i < tabCount; i++) {
            String name = tabItems.get(i).name;
            switch (i) {
                case 0:
                    radioOne.setText(name);
                    break;
                case 1:
                    radioTwo.setText(name);
                    break;
                case 2:
                    radioThree.setText(name);
                    break;
            }
        }

        // With two tabs the third button is hidden, as no item backs it.
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        // Tabs are shown only when there are at least two.
        if (tabCount <= 1)
            hideTabHost();

        setupPullLayout(rootView);

        titleView.setText(genreName);

        // initialize tracks listview
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        adapter = new TidalTracksAdapter(getActivity(), -1);
        // Select mode is copied to the adapter once here, while the item click handler reads
        // isSelectMode again at click time.
        adapter.setSelectMode(this.isSelectMode);
        adapter.setShowMore(true);
        listView.setAdapter(adapter);
    }

    /**
     * Wires header buttons, pull-to-refresh, tab switching and the adapter's play and add
     * callbacks. It needs initViews to have run first, as it uses the views and adapter created
     * there.
     */
    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more spinner is closed at once and loadTracks shows its own progress.
                // The offset passed is the tab's loaded count: with 100 tracks loaded, the request
                // starts at item 100.
                pullToRefreshLayout.loadmoreCompleted();
                // Stops a load-more when setGenreItems kept no items, or when currentTab has no
                // matching item.
                if (tabItems == null || currentTab >= tabItems.size())
                    return;

                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).path, category, firstTabLoaded);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).path, category, secondTabLoaded);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).path, category, thirdTabLoaded);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Calls resetState and closes the spinner without requesting tracks again, so the
                // cached tab lists stay as they are.
                resetState();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null)
                    return;
                adapter.setRefreshing(false);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // currentTab is set before any load because requestCallback and the counters are
                // chosen by it. A tab with cached tracks is shown again without a request; an
                // empty one is fetched from offset 0. If a request is already running, loadTracks
                // returns and the list keeps showing what it had.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (firstTabTracks != null && firstTabTracks.size() > 0) {
                        showTracks(firstTabTracks);
                    } else {
                        loadTracks(tabItems.get(0).path, category, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (secondTabTracks != null && secondTabTracks.size() > 0) {
                        showTracks(secondTabTracks);
                    } else {
                        loadTracks(tabItems.get(1).path, category, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (thirdTabTracks != null && thirdTabTracks.size() > 0) {
                        showTracks(thirdTabTracks);
                    } else {
                        loadTracks(tabItems.get(2).path, category, 0);
                    }
                }

                // The highlight follows currentTab even when no load was made.
                updateTabHighlight(currentTab);
            }
        });

        adapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // list play
                List<TiDalTracksBaseItem> lists = adapter.getTracks();
                // Playback takes the whole list on show, not only the tapped item; tracks whose
                // conversion gives null are left out of the queue.
                if (lists == null || lists.size() <= 0)
                    return;

                int count = lists.size();
                List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; i++) {
                    TiDalTracksBaseItem info = lists.get(i);
                    AlbumInfo sinfo = TiDalTracksBaseItem.covert2AlbumInfo(info);
                    if (sinfo != null)
                        albumInfoList.add(sinfo);
                }

                // The queue's SearchUrl is built from the showing tab's path and loaded count,
                // with the same page size of 50 used by requestTracks.
                String searchUrl = TidalUrlBuilder.buildTracksUrl("genres", tabItems.get(currentTab).path, category,
                        currentTab == 0 ? firstTabLoaded : (currentTab == 1 ? secondTabLoaded : thirdTabLoaded), 50);
                SourceItemBase sourceBase = new SourceItemBase();
                sourceBase.Name = genreName;
                sourceBase.Source = "Tidal";
                sourceBase.SearchUrl = searchUrl;
                sourceBase.isRadio = false;

                // In select mode the source and list go to selectSource; otherwise login fields
                // are filled in and playback starts at the tapped position.
                if (FragTabGenresListViewTracks.this.isSelectMode) {
                    selectSource(sourceBase, albumInfoList, position);
                } else {
                    TiDalGetUserInfoItem userInfoItem = TidalUserManager.getInstance().getUserInfo();
                    // isLogin is 1 with userID set only when stored user info exists and its msg
                    // equals "Auto_Define"; no user info or any other msg gives isLogin 0.
                    if (userInfoItem != null && null != userInfoItem.msg && userInfoItem.msg.equals("Auto_Define")) {
                        sourceBase.isLogin = 1;
                        sourceBase.userID = userInfoItem.userId;
                    } else {
                        sourceBase.isLogin = 0;
                    }

                    PlayService.play(sourceBase, albumInfoList, position);
                    onPlayStarted();
                }
            }
        });
        // add
        adapter.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {
            @Override
            public void onItemAdd(int position, List<TiDalTracksBaseItem> lists) {
                // Converts the list the adapter passes in, dropping null conversions, then opens
                // the menu over listView with add-to-queue, play-next and add-to-playlist shown
                // and the remove option hidden.
                if (lists == null || lists.size() <= 0)
                    return;
                int count = lists.size();
                List<AlbumInfo> addList = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; i++) {
                    TiDalTracksBaseItem info = lists.get(i);
                    AlbumInfo info1 = TiDalTracksBaseItem.covert2AlbumInfo(info);
                    if (info1 != null)
                        addList.add(info1);
                }

                setMenuTracks(addList, position);
                setRemoveOptionVisible(false);
                resetMenuOptions();

                setAddToQueueOptionVisible(true);
                setPlayNextOptionVisible(true);
                setAddToPlaylistVisible(true);
                showMenu(listView);
            }
        });
    }

    @Override
    public void refreshSkin() {
        applySkinColors();
    }

    /**
     * Starts the tab 0 load from firstTabLoaded, which is 0 the first time; if the fragment
     * instance is kept and this runs again, the request continues from the count already loaded.
     * With no tab items it only shows the empty view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(0).path, category, firstTabLoaded);
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout once and keeps rootView across calls. On reuse it is first detached from
     * its old parent, as Android does not let a view that has a parent be added to another
     * container. initViews must come before bindListeners and refreshSkin, which use the views it
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_tidal_genres_listview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();

        bindListeners();

        refreshSkin();

        return rootView;
    }

    /**
     * After the base class handles the message, a fragment-hide message re-posts the adapter's
     * current list so its rows are redrawn; other messages go only to the base.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if ((data instanceof MessageMenuObject) && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (adapter == null)
                return;
            List<TiDalTracksBaseItem> items = adapter.getTracks();
            if (items != null && items.size() > 0)
                showTracks(items);
        }
    }

    /**
     * The hide is posted, not done directly, so it runs after the current message; a resetLoading
     * before then would remove the pending hide with every other post.
     */
    private void hideTabHost() {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Built on first use and shared; only one radio holds it at a time.
     */
    private Drawable tabBackground = null;

    /**
     * Clears all three backgrounds before setting one, so an idx outside 0 to 2 leaves no tab
     * highlighted. The drawable is tinted with textColorSelected at first use, and later calls
     * reuse that tint because tabBackground is not rebuilt.
     */
    private void updateTabHighlight(int idx) {
        if (tabBackground == null) {
            Drawable d = WAApplication.appInstance
                    .getResources()
                    .getDrawable(R.drawable.select_tabs_radiobtn_color);
            Drawable colorD = SkinResources.wrapDrawable(d);
            tabBackground = SkinResources.tintDrawable(colorD,
                    ThemeColors.textColorSelected);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        Drawable highlightDrawable = tabBackground;

        if (highlightDrawable != null) {
            if (0 == idx) {
                radioOne.setBackground(highlightDrawable);
            } else if (1 == idx) {
                radioTwo.setBackground(highlightDrawable);
            } else if (2 == idx) {
                radioThree.setBackground(highlightDrawable);
            }
        }
    }

    /**
     * Ends a load that gets no reply: hides the progress indicator, clears loading and closes the
     * refresh spinner. removeCallbacksAndMessages(null) first drops every pending post on handler,
     * including the 20-second timeout and any queued showTracks or hideTabHost.
     */
    private void resetLoading() {
        if (handler == null) {
            if (AppConfig.useCustomDialog)
                dismissProgress();
            else
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            completeRefresh();
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog)
                    dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                loading = false;
                completeRefresh();
            }
        });
    }

    /**
     * One callback serves all three tabs. On success it hides progress, clears loading and closes
     * the spinner before filing the reply. A non-empty reply sets the tab's total and either
     * becomes the tab's list or is appended after duplicate removal. removeDuplicateTracks gets
     * ids as its type argument, so its playlist comparison applies only when ids equals
     * "playlists".
     */
    TidalApi.TracksCallback requestCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String ids, int total, List<TiDalTracksBaseItem> lists) {
            if (AppConfig.useCustomDialog)
                dismissProgress();
            else
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            loading = false;
            completeRefresh();
            if (handler == null)
                return;

            // The reply goes to the tab current now, which may differ from the tab current when
            // the request was sent.
            if (currentTab == 0) {
                if (lists != null && lists.size() > 0) {
                    setEmptyVisible(false);
                    firstTabPage = total;
                    if (firstTabTracks == null) {
                        firstTabTracks = lists;
                        firstTabLoaded += lists.size();
                    } else {
                        // The loaded count grows by the returned size. Example: 50 returned with 3
                        // already present adds 50, so the next request starts at offset 100.
                        List<TiDalTracksBaseItem> list = removeDuplicateTracks(ids, lists);
                        if (list != null) {
                            firstTabLoaded += lists.size();
                            firstTabTracks.addAll(list);
                        }
                    }
                    showTracks(firstTabTracks);
                } else {
                    // An empty reply leaves a non-empty cache on show and reveals the empty view
                    // only when the tab has no tracks.
                    if (firstTabTracks == null || firstTabTracks.size() <= 0)
                        setEmptyVisible(true);
                }
            } else if (currentTab == 1) {
                if (lists != null && lists.size() > 0) {
                    setEmptyVisible(false);
                    secondTabPage = total;
                    if (secondTabTracks == null) {
                        secondTabTracks = lists;
                        secondTabLoaded += lists.size();
                    } else {
                        List<TiDalTracksBaseItem> list = removeDuplicateTracks(ids, lists);
                        if (list != null) {
                            secondTabLoaded += lists.size();
                            secondTabTracks.addAll(list);
                        }
                    }
                    showTracks(secondTabTracks);
                } else {
                    if (secondTabTracks == null || secondTabTracks.size() <= 0)
                        setEmptyVisible(true);
                }
            } else if (currentTab == 2) {
                if (lists != null && lists.size() > 0) {
                    setEmptyVisible(false);
                    thirdTabPage = total;
                    if (thirdTabTracks == null) {
                        thirdTabTracks = lists;
                        thirdTabLoaded += lists.size();
                    } else {
                        List<TiDalTracksBaseItem> list = removeDuplicateTracks(ids, lists);
                        if (list != null) {
                            thirdTabLoaded += lists.size();
                            thirdTabTracks.addAll(list);
                        }
                    }
                    showTracks(thirdTabTracks);
                } else {
                    if (thirdTabTracks == null || thirdTabTracks.size() <= 0)
                        setEmptyVisible(true);
                }
            }
        }

        // Clears loading and closes the spinner at once, then hides progress and sets the empty
        // view from what the adapter already shows, so a failed load-more keeps earlier rows and
        // only an empty list reveals the empty view.
        @Override
        public void onFailure(Throwable error) {
            loading = false;
            completeRefresh();
            if (handler == null) {
                if (AppConfig.useCustomDialog)
                    dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog)
                        dismissProgress();
                    else
                        WAApplication.appInstance.showLoading(getActivity(), false, null);

                    if (adapter == null)
                        return;

                    List<TiDalTracksBaseItem> lists = adapter.getTracks();
                    if (lists != null && lists.size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Keeps the items that have tracks when the type is "tracks".
     */
    public void setGenreItems(List<TiDalMainBaseItem> items, String genre, String type) {
        // Must run before onCreateView, as initViews and onActivityCreated read tabItems and
        // tabCount.
        genreName = genre;
        category = type;

        // With a null or empty list, tabItems and tabCount keep their previous values. Otherwise
        // type must not be null, as equals is called on it. Four items with two having hasTracks
        // and type "tracks" give tabCount 2, so the third radio is hidden; any other type keeps no
        // items and tabCount becomes 0.
        if (items != null && items.size() > 0) {
            int count = items.size();
            tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (category.equals("tracks") && item.hasTracks) {
                    tabItems.add(item);
                }
            }

            tabCount = tabItems.size();
        }
    }

    /**
     * currentPage is an item offset used as the start of a 50-item page, not a page number. The
     * steps are: return if loading, show progress, restart the timeout, hide the empty view, then
     * either request or finish at once.
     */
    private void loadTracks(String path, String type, int currentPage) {
        if (loading)
            return;
        resetState();
        loading = true;

        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true,
                    SkinResources.getString("tidal_Loading____"));
        }
        // Removed before posting so only one timeout is pending; each call restarts the 20-second
        // window.
        handler.removeCallbacks(loadingTimeout);
        handler.postDelayed(loadingTimeout, 20000);

        setEmptyVisible(false);

        if (currentTab == 0) {
            // A tab whose loaded count equals its non-zero total needs no request, and
            // resetLoading undoes the progress and loading flag set above. A total of 0 means no
            // successful reply yet, so the request still goes out.
            if (firstTabPage == firstTabLoaded && 0 != firstTabPage) {
                resetLoading();
            } else {
                // Image size "320x320" and page size 50 are fixed; only the path, type and offset
                // vary.
                TidalApi.getTracks("genres", path, type, "320x320", currentPage, 50, requestCallback);
            }
        } else if (currentTab == 1) {
            if (secondTabPage == secondTabLoaded && 0 != secondTabPage) {
                resetLoading();
            } else {
                TidalApi.getTracks("genres", path, type, "320x320", currentPage, 50, requestCallback);
            }
        } else if (currentTab == 2) {
            if (thirdTabPage == thirdTabLoaded && 0 != thirdTabPage) {
                resetLoading();
            } else {
                TidalApi.getTracks("genres", path, type, "320x320", currentPage, 50, requestCallback);
            }
        }
    }

    /**
     * 去除重复的歌曲
     *
     * @param lists 待检查的歌曲list
     * @return 去重过的新歌曲list
     */
    private List<TiDalTracksBaseItem> removeDuplicateTracks(String type, List<TiDalTracksBaseItem> lists) {
        // Works on currentTab's cache, and with an empty cache returns the incoming list itself.
        // Otherwise an incoming item is kept only if no cached item matches: by uuid among cached
        // playlist items when type is "playlists", else by equal song_id. Cached song_ids 1, 2, 3
        // with incoming 3, 4 return a new list holding only 4. Each call compares every incoming
        // item with every cached one.
        if (currentTab == 0) {
            if (firstTabTracks == null || firstTabTracks.size() == 0)
                return lists;

            List<TiDalTracksBaseItem> newLists = new ArrayList<TiDalTracksBaseItem>();
            int count = lists.size();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = lists.get(i);
                boolean bAdd = false;
                int countItem = firstTabTracks.size();
                for (int j = 0; j < countItem; j++) {
                    TiDalTracksBaseItem addedItem = firstTabTracks.get(j);

                    if (type.equals("playlists")) {
                        // Only cached TiDalPlaylistsTracksItem entries are compared, and the
                        // incoming item is cast to that type whenever such an entry is met.
                        if (addedItem instanceof TiDalPlaylistsTracksItem) {
                            TiDalPlaylistsTracksItem info = (TiDalPlaylistsTracksItem) addedItem;
                            TiDalPlaylistsTracksItem itemNew = (TiDalPlaylistsTracksItem) item;
                            if (info.uuid.equals(itemNew.uuid)) {
                                bAdd = true;
                                break;
                            }
                        }
                    } else {
                        if (addedItem.song_id == item.song_id) {
                            bAdd = true;
                            break;
                        }
                    }
                }
                if (bAdd == false) {
                    newLists.add(item);
                }
            }

            return newLists;
        } else if (currentTab == 1) {
            if (secondTabTracks == null || secondTabTracks.size() == 0)
                return lists;

            List<TiDalTracksBaseItem> newLists = new ArrayList<TiDalTracksBaseItem>();
            int count = lists.size();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = lists.get(i);
                boolean bAdd = false;
                int countItem = secondTabTracks.size();
                for (int j = 0; j < countItem; j++) {
                    TiDalTracksBaseItem addedItem = secondTabTracks.get(j);

                    if (type.equals("playlists")) {
                        if (addedItem instanceof TiDalPlaylistsTracksItem) {
                            TiDalPlaylistsTracksItem info = (TiDalPlaylistsTracksItem) addedItem;
                            TiDalPlaylistsTracksItem itemNew = (TiDalPlaylistsTracksItem) item;
                            if (info.uuid.equals(itemNew.uuid)) {
                                bAdd = true;
                                break;
                            }
                        }
                    } else {
                        if (addedItem.song_id == item.song_id) {
                            bAdd = true;
                            break;
                        }
                    }
                }
                if (bAdd == false) {
                    newLists.add(item);
                }
            }

            return newLists;
        } else if (currentTab == 2) {
            if (thirdTabTracks == null || thirdTabTracks.size() == 0)
                return lists;

            List<TiDalTracksBaseItem> newLists = new ArrayList<TiDalTracksBaseItem>();
            int count = lists.size();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = lists.get(i);
                boolean bAdd = false;
                int countItem = thirdTabTracks.size();
                for (int j = 0; j < countItem; j++) {
                    TiDalTracksBaseItem addedItem = thirdTabTracks.get(j);

                    if (type.equals("playlists")) {
                        if (addedItem instanceof TiDalPlaylistsTracksItem) {
                            TiDalPlaylistsTracksItem info = (TiDalPlaylistsTracksItem) addedItem;
                            TiDalPlaylistsTracksItem itemNew = (TiDalPlaylistsTracksItem) item;
                            if (info.uuid.equals(itemNew.uuid)) {
                                bAdd = true;
                                break;
                            }
                        }
                    } else {
                        if (addedItem.song_id == item.song_id) {
                            bAdd = true;
                            break;
                        }
                    }
                }
                if (bAdd == false) {
                    newLists.add(item);
                }
            }

            return newLists;
        }

        // Reached only when currentTab is outside 0 to 2, returning the input unchanged.
        return lists;
    }

    /**
     * Posts setTracks and notifyDataSetChanged together, so the adapter is updated and redrawn on
     * the handler's thread after the current message.
     */
    private void showTracks(final List<TiDalTracksBaseItem> lists) {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setTracks(lists);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void resetState() {
    }

    /**
     * Paints the strip and group with the tab background color, sets text colors and moves the
     * highlight to tab 0. onCreateView calls it through refreshSkin, so each view creation
     * highlights the first tab whatever currentTab holds.
     */
    private void applySkinColors() {
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        applyTextColors();
        updateTabHighlight(0);
    }

    /**
     * Each radio gets a color state list built from the primary and selected theme colors, so its
     * text color follows its state without listener code.
     */
    private void applyTextColors() {
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
    }
}
