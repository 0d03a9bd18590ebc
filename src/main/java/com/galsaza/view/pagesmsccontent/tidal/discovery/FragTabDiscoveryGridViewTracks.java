/*
 * Shows up to three tabs of discovery lists, each backed by one filtered TiDalMainBaseItem, and
 * fills a grid with pages of 50 entries fetched through TidalApi.getTracks. setDiscoveryItems must
 * run before the view is created, because initViews reads the filtered items, title and list type
 * it stores. Each tab keeps its own cached list, a count of stored items that serves as the next
 * request offset, and the last offset reported back. The shared loading flag and requestTab let
 * only one request run at a time and tie its result to the tab that asked for it. Switching tabs
 * reuses a cached list or fetches offset 0, pulling up fetches the next page, and tapping an entry
 * opens a detail fragment while hiding this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.content.res.Resources;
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

public class FragTabDiscoveryGridViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    /**
     * Created when the fragment object is constructed, so posts run on that thread's looper. Tab
     * host hiding, grid updates, failure handling and the loading timeout all go through this one
     * handler, and cancelLoading clears them all at once.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabHostLayout;

    /**
     * Number of items kept by setDiscoveryItems. Only indexes 0 to 2 get tabs, so values above 3
     * add nothing. Stays 0 when no items were set.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2. Loads, clicks and results use it to choose the cached list, counters
     * and request path.
     */
    private int tabIndex = 0;
    private TidalGridAdapter adapter = null;
    private String title = "";
    private String listType = "";

    /**
     * Index i supplies the label and request path of tab i. Null until setDiscoveryItems receives
     * a non-empty list.
     */
    private List<TiDalMainBaseItem> mainItems = null;
    /**
     * Per-tab caches, null until the tab's first non-empty result. That first result is stored as
     * received, and later pages are appended after removeDuplicates.
     */
    private List<TiDalTracksBaseItem> firstTabTracks = null;
    private List<TiDalTracksBaseItem> secondTabTracks = null;
    private List<TiDalTracksBaseItem> thirdTabTracks = null;

    /**
     * Set by loadTracks and reset by onSuccess, onFailure or cancelLoading. While it is true,
     * further loadTracks calls return without doing anything.
     */
    private boolean loading = false;
    /**
     * Tab index captured when a request starts, and compared with tabIndex when the result
     * arrives.
     */
    private int requestTab = 0;
    /**
     * Page fields hold the offset the callback last reported for the tab. Count fields hold how
     * many items were stored, and that number is passed as the next offset. Example: after a first
     * page of 50, firstTabCount is 50, so the next pull-up asks for offset 50.
     */
    private int firstTabPage = 0, firstTabCount = 0;
    private int secondTabPage = 0, secondTabCount = 0;
    private int thirdTabPage = 0, thirdTabCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept across view recreation. A kept view still
        // attached to its old parent is detached first, because Android will not add a view that
        // already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_discovery_gridview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup vg = (ViewGroup) rootView.getParent();
                vg.removeView(rootView);
            }
        }
        // Order matters: views must be found before listeners are attached and colors applied.
        // bindListeners also needs the adapter created at the end of initViews.
        initViews();
        bindListeners();
        refreshSkin();
        return rootView;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        // Labels up to three tabs from the first items. With itemCount 0 the loop does nothing and
        // the buttons keep their layout text.
        for (int i = 0; i < itemCount; i++) {
            String titleItem = mainItems.get(i).name;
            if (i == 0) {
                radioOne.setText(titleItem);
            } else if (i == 1) {
                radioTwo.setText(titleItem);
            } else if (i == 2) {
                radioThree.setText(titleItem);
            }
        }
        // With two items only the third button is hidden. With one or none, the whole tab host is
        // hidden below.
        radioThree.setVisibility(itemCount > 2 ? View.VISIBLE : View.GONE);

        if (itemCount <= 1) {
            hideTabHost();
        }

        setupPullLayout(rootView);
        titleView.setText(title);
        initPageView(rootView);
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);
        // The adapter takes the list type, so setDiscoveryItems must already have set it.
        adapter = new TidalGridAdapter(getActivity(), listType, -1);
        gridView.setAdapter(adapter);
    }

    /**
     * Hidden through a post rather than directly, so the change runs on the handler's looper after
     * the current work finishes.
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

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more indicator is closed at once, and the new page appears later
                // through trackCallback. The tab's stored count is the offset, so paging continues
                // where the cache ends.
                pullToRefreshLayout.loadmoreCompleted();
                if (tabIndex == 0) {
                    loadTracks(mainItems.get(0).path, listType, firstTabCount);
                } else if (tabIndex == 1) {
                    loadTracks(mainItems.get(1).path, listType, secondTabCount);
                } else if (tabIndex == 2) {
                    loadTracks(mainItems.get(2).path, listType, thirdTabCount);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down does not refetch. It only ends the refresh animation and clears the
                // adapter's refreshing state, since clearLoadState has an empty body.
                clearLoadState();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) return;
                adapter.setRefreshing(false);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab with cached items shows them without a request, while an empty tab fetches
                // from offset 0. If another request is still running, loadTracks returns early;
                // onSuccess then loads this tab when it drops the other result.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if (firstTabTracks != null && firstTabTracks.size() > 0) {
                        showTracks(firstTabTracks);
                    } else {
                        loadTracks(mainItems.get(0).path, listType, 0);
                    }

                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if (secondTabTracks != null && secondTabTracks.size() > 0) {
                        showTracks(secondTabTracks);
                    } else {
                        loadTracks(mainItems.get(1).path, listType, 0);
                    }

                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;
                    if (thirdTabTracks != null && thirdTabTracks.size() > 0) {
                        showTracks(thirdTabTracks);
                    } else {
                        loadTracks(mainItems.get(2).path, listType, 0);
                    }
                }

                // Moves the tinted background to the newly selected button.
                selectTab(tabIndex);
            }
        });

        adapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {

            @Override
            public void onTrackClick(int position) {
                // position indexes the selected tab's cache. The new TiDalTracksBaseItem is
                // replaced at once, so the cached object itself gets album_id set to its song_id
                // before it is passed to the detail page.
                if (tabIndex == 0) {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem current = new TiDalTracksBaseItem();
                    current = firstTabTracks.get(position);
                    current.album_id = current.song_id;
                    detail.setSourceItem(current, listType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                } else if (tabIndex == 1) {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem current = new TiDalTracksBaseItem();
                    current = secondTabTracks.get(position);
                    current.album_id = current.song_id;
                    detail.setSourceItem(current, listType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                } else if (tabIndex == 2) {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem current = new TiDalTracksBaseItem();
                    current = thirdTabTracks.get(position);
                    current.album_id = current.song_id;
                    detail.setSourceItem(current, listType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                }

                // The detail fragment is added in R.id.vfrag and this fragment is only hidden, so
                // its caches and counters remain when the user comes back.
                FragmentNavigator.hideFragment(getActivity(), FragTabDiscoveryGridViewTracks.this);
            }
        });
    }

    @Override
    public void refreshSkin() {
        applyColors();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObject = (MessageMenuObject) data;
            MessageMenuType type = msgObject.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load targets tab 0 at offset firstTabCount. That is 0 on first creation, or
        // the stored count if this instance's fields survived an earlier run. With no usable
        // items, the empty view shows and no request is made.
        if (mainItems != null && mainItems.size() > 0) {
            loadTracks(mainItems.get(0).path, listType, firstTabCount);
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shared by the back and more buttons, which are told apart by view identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v2) {
            if (v2 == backButton) {
                // Closes any progress dialog still open before leaving, since a request may be
                // pending.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }

                FragmentNavigator.goBack(getActivity());
            } else if (v2 == moreButton) {
                // Opens the search page in the same container and hides this fragment rather than
                // removing it.
                FragTiDalSearchMain searchMain = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchMain, true);
                FragmentNavigator.hideFragment(getActivity(),
                        FragTabDiscoveryGridViewTracks.this);
            }

        }
    };

    private void applyColors() {
        // Applies theme colors to the tab bar and button text. selectTab(0) then always highlights
        // the first tab, whatever tabIndex holds.
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);

        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
        selectTab(0);
    }

    /**
     * Must run before the view is created. Keeps only items with content for the given type:
     * "playlists" keeps items with hasPlaylists, "albums" keeps items with hasAlbums, and any
     * other type keeps nothing. Example: three items where only the last two have albums, with
     * "albums", give two kept items and itemCount 2, so two tabs show. Null or empty input leaves
     * mainItems and itemCount unchanged.
     */
    public void setDiscoveryItems(List<TiDalMainBaseItem> mItems, String title, String listType) {
        this.title = title;
        this.listType = listType;
        if (mItems != null && mItems.size() > 0) {
            int size = mItems.size();
            mainItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem item = mItems.get(i);

                if (listType.equals("playlists") && item.hasPlaylists) {
                    mainItems.add(item);
                } else if (listType.equals("albums") && item.hasAlbums) {
                    mainItems.add(item);
                }
            }
            itemCount = mainItems.size();
        }
    }

    /**
     * Built on the first selectTab call and reused afterwards. The same Drawable instance moves
     * between buttons.
     */
    private Drawable tabBackground = null;

    private void selectTab(int index) {
        if (tabBackground == null) {
            Resources resource = WAApplication.appInstance.getResources();
            tabBackground = resource.getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResources.wrapDrawable(tabBackground);
            tabBackground = SkinResources.tintDrawable(tabBackground, ThemeColors.accentColor);
        }

        // All three backgrounds are cleared first so at most one button carries the highlight. An
        // index outside 0 to 2 leaves none highlighted.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (tabBackground == null) return;
        if (index == 0) {
            radioOne.setBackground(tabBackground);
        } else if (1 == index) {
            radioTwo.setBackground(tabBackground);
        } else if (2 == index) {
            radioThree.setBackground(tabBackground);
        }
    }

    TidalApi.TracksCallback trackCallback = new TidalApi.TracksCallback() {

        @Override
        public void onSuccess(String listType, int offset, List<TiDalTracksBaseItem> items) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            loading = false;
            completeRefresh();

            if (handler == null) return;

            // Results are stored only while the tab that made the request is still selected;
            // otherwise they are dropped, and the selected tab's first page is fetched if it holds
            // nothing (its own request was dropped while this one was pending).
            if (requestTab != tabIndex) {
                List<TiDalTracksBaseItem> shown = tabIndex == 0 ? firstTabTracks : tabIndex == 1 ? secondTabTracks : thirdTabTracks;
                if (shown == null || shown.size() == 0) {
                    // Uses the fragment's listType field, because the callback parameter of the
                    // same name shadows it.
                    loadTracks(mainItems.get(tabIndex).path, FragTabDiscoveryGridViewTracks.this.listType, 0);
                }
                return;
            }
            // Each tab follows the same steps. A non-empty result hides the empty view, records
            // the reported offset, and either becomes the cache or is appended after duplicates
            // are removed, and the count grows only by what was added. Example: with 50 cached and
            // a page of 50 of which 10 are already cached, 40 are added and the count becomes 90.
            // An empty result shows the empty view only when the tab has nothing cached.
            if (tabIndex == 0) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    firstTabPage = offset;
                    if (firstTabTracks == null) {
                        firstTabTracks = items;
                        firstTabCount += items.size();
                    } else {
                        List<TiDalTracksBaseItem> tracks = removeDuplicates(listType, items);
                        if (tracks != null) {
                            firstTabCount += tracks.size();
                            firstTabTracks.addAll(tracks);
                        }
                    }

                    showTracks(firstTabTracks);
                } else if (firstTabTracks == null || firstTabTracks.size() <= 0) {
                    setEmptyVisible(true);
                }
            } else if (tabIndex == 1) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    secondTabPage = offset;
                    if (secondTabTracks == null) {
                        secondTabTracks = items;
                        secondTabCount += items.size();
                    } else {
                        List<TiDalTracksBaseItem> tracks = removeDuplicates(listType, items);
                        if (tracks != null) {
                            secondTabCount += tracks.size();
                            secondTabTracks.addAll(tracks);
                        }
                    }

                    showTracks(secondTabTracks);
                } else if (secondTabTracks == null || secondTabTracks.size() <= 0) {
                    setEmptyVisible(true);
                }
            } else if (tabIndex == 2) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    thirdTabPage = offset;
                    if (thirdTabTracks == null) {
                        thirdTabTracks = items;
                        thirdTabCount += items.size();
                    } else {
                        List<TiDalTracksBaseItem> tracks = removeDuplicates(listType, items);
                        if (tracks != null) {
                            thirdTabCount += tracks.size();
                            thirdTabTracks.addAll(tracks);
                        }
                    }

                    showTracks(thirdTabTracks);
                } else if (thirdTabTracks == null || thirdTabTracks.size() <= 0) {
                    setEmptyVisible(true);
                }
            }
        }

        @Override
        public void onFailure(final Throwable error) {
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

    private void loadTracks(String path, String type, int offset) {
        // A call made while a request is running returns with no side effects.
        if (loading) return;
        clearLoadState();

        loading = true;
        // Recorded before the request so onSuccess can tell whether the user switched tabs
        // meanwhile.
        requestTab = tabIndex;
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
        // Timeout: after 20 seconds the loading indicator is hidden whether or not the request has
        // returned. It does not change loading, and cancelLoading removes this pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 20000);
        setEmptyVisible(false);

        // Chosen by type and passed to getTracks as the list size. Any other type sends an empty
        // string.
        String listSize = "";
        if (type.equals("playlists")) {
            listSize = "320x214";
        } else if (type.equals("albums")) {
            listSize = "160x160";
        }

        // Stop when the reported total has already been loaded
        if (tabIndex == 0) {
            // Trace: if the callback last reported offset 50 and 50 items are stored, the
            // condition holds and no request is sent. While the tab's reported page is still 0,
            // this check never blocks a request. The indicator and loading flag were already set
            // above, so cancelLoading undoes them.
            if (firstTabPage == firstTabCount && firstTabPage != 0) {
                cancelLoading();
                return;
            }

            // Asks for 50 entries from the given offset. The answer arrives in trackCallback.
            TidalApi.getTracks("discovery", path, type, listSize, offset, 50, trackCallback);
        } else if (tabIndex == 1) {
            if (secondTabPage == secondTabCount && secondTabPage != 0) {
                cancelLoading();
                return;
            }
            TidalApi.getTracks("discovery", path, type, listSize, offset, 50, trackCallback);
        } else if (tabIndex == 2) {
            if (thirdTabPage == thirdTabCount && thirdTabPage != 0) {
                cancelLoading();
                return;
            }
            TidalApi.getTracks("discovery", path, type, listSize, offset, 50, trackCallback);
        }
    }

    /**
     * Drops every pending runnable on the handler, including the 20-second timeout and any queued
     * grid update. It then posts a reset of the loading UI, the loading flag and the pull
     * animations.
     */
    private void cancelLoading() {
        if (handler == null) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            completeRefresh();
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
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

    private void clearLoadState() {
    }

    /**
     * Returns the entries of remainder that are not already in the selected tab's cache, in their
     * original order. Playlists compare uuid values, casting the incoming entry to
     * TiDalPlaylistsTracksItem as well; other types compare song_id with ==. Example: cached
     * song_ids 1, 2, 3 and incoming 3, 4 give just 4. An empty cache, or a tabIndex outside 0 to
     * 2, returns remainder itself. The cost grows with cache size times page size.
     */
    private List<TiDalTracksBaseItem> removeDuplicates(String listType, List<TiDalTracksBaseItem> remainder) {
        if (tabIndex == 0) {
            if (firstTabTracks == null || firstTabTracks.size() == 0)
                return remainder;

            List<TiDalTracksBaseItem> result = new ArrayList<>();
            int remGroupSize = remainder.size();
            boolean equal = false;
            for (int i = 0; i < remGroupSize; i++) {
                equal = false;
                TiDalTracksBaseItem remGroup = remainder.get(i);
                int currentGroupSize = firstTabTracks.size();
                for (int j = 0; j < currentGroupSize; j++) {
                    TiDalTracksBaseItem currentGroup = firstTabTracks.get(j);
                    if (listType.equals("playlists")) {
                        if (currentGroup instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) currentGroup).uuid.equals(((TiDalPlaylistsTracksItem) remGroup).uuid)) {
                                equal = true;
                                break;
                            }
                        }
                    } else {
                        if (currentGroup.song_id == remGroup.song_id) {
                            equal = true;
                            break;
                        }
                    }
                }

                if (!equal) {
                    result.add(remGroup);
                }
            }

            return result;

        } else if (tabIndex == 1) {
            if (secondTabTracks == null || secondTabTracks.size() == 0)
                return remainder;

            List<TiDalTracksBaseItem> result = new ArrayList<>();
            int remGroupSize = remainder.size();
            boolean equal = false;
            for (int i = 0; i < remGroupSize; i++) {
                equal = false;
                TiDalTracksBaseItem remGroup = remainder.get(i);
                int currentGroupSize = secondTabTracks.size();
                for (int j = 0; j < currentGroupSize; j++) {
                    TiDalTracksBaseItem currentGroup = secondTabTracks.get(j);
                    if (listType.equals("playlists")) {
                        if (currentGroup instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) currentGroup).uuid.equals(((TiDalPlaylistsTracksItem) remGroup).uuid)) {
                                equal = true;
                                break;
                            }
                        }
                    } else {
                        if (currentGroup.song_id == remGroup.song_id) {
                            equal = true;
                            break;
                        }
                    }
                }

                if (!equal) {
                    result.add(remGroup);
                }
            }

            return result;

        } else if (tabIndex == 2) {
            if (thirdTabTracks == null || thirdTabTracks.size() == 0)
                return remainder;

            List<TiDalTracksBaseItem> result = new ArrayList<>();
            int remGroupSize = remainder.size();
            boolean equal = false;
            for (int i = 0; i < remGroupSize; i++) {
                equal = false;
                TiDalTracksBaseItem remGroup = remainder.get(i);
                int currentGroupSize = thirdTabTracks.size();
                for (int j = 0; j < currentGroupSize; j++) {
                    TiDalTracksBaseItem currentGroup = thirdTabTracks.get(j);
                    if (listType.equals("playlists")) {
                        if (currentGroup instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) currentGroup).uuid.equals(((TiDalPlaylistsTracksItem) remGroup).uuid)) {
                                equal = true;
                                break;
                            }
                        }
                    } else {
                        if (currentGroup.song_id == remGroup.song_id) {
                            equal = true;
                            break;
                        }
                    }
                }

                if (!equal) {
                    result.add(remGroup);
                }
            }

            return result;
        }

        return remainder;
    }

    /**
     * Updates the adapter through a post, so setData and notifyDataSetChanged run on the handler's
     * looper even when the callback arrives on another thread.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
        });
    }


}
