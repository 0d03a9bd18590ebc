/*
 * Shows up to three genre tabs in one grid, each holding playlist or album entries that are loaded
 * in pages of 50 through TidalApi.getTracks. setMainItems filters the incoming items by dataType
 * and sets tabCount, and initViews reads both to title and show the radio buttons, so tabs appear
 * only if setMainItems runs before the view is created. The first load, tab switches and pull-up
 * load-more all go through loadTracks, which allows one request at a time through a single loading
 * flag and remembers which tab asked. requestCallback adds the results to that tab's own list,
 * page and count fields, and posts the list to the one shared grid adapter through the handler.
 * Tapping a grid entry or the more button opens a detail or search fragment and hides this one.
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
import com.galsaza.adapter.tidal.TidalGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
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

public class FragTabGenresGridViewTracks extends FragTidalBase implements Observer {
    private LinearLayout tabhostLayout;
    /**
     * Built once by updateTabBackground and then reused; it is set on at most one radio button at
     * a time, because the other two are cleared first.
     */
    private Drawable tabBackground;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment; adapter updates,
     * progress dismissal and the progress timeout are all posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Holds the timeout that loadTracks queued last; each loadTracks removes the previous one
     * before posting a new one, so only the newest request's timeout waits in the queue.
     */
    private Runnable progressTimeout = null;
    /**
     * Tab index that was current when the last request went out; onSuccess compares it with
     * currentTab to spot a response that arrives after the user switched tabs.
     */
    private int requestTab = 0;

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of entries setMainItems kept; it stays 0 when setMainItems gets a null or empty list,
     * and only indices 0 to 2 ever get a radio button.
     */
    public int tabCount = 0;
    /**
     * Selects which of the three list, page and count groups below each handler reads and writes;
     * the code handles only the values 0, 1 and 2.
     */
    private int currentTab = 0;


    private TidalGridAdapter adapter = null;
    private String title = "";
    private String dataType = "";
    /**
     * Index i supplies the title and request path of tab i.
     */
    private List<TiDalMainBaseItem> mainItems = null;
    /**
     * Results gathered for each tab; the first nonempty response becomes the list itself, and
     * later pages are appended after duplicates are removed.
     */
    private List<TiDalTracksBaseItem> tracksOne = null;
    private List<TiDalTracksBaseItem> tracksTwo = null;
    private List<TiDalTracksBaseItem> tracksThree = null;

    /**
     * Shared by all three tabs: while one request is in flight, every loadTracks call returns at
     * once, whichever tab it is for.
     */
    private boolean loading = false;
    /**
     * pageN keeps the pageSize of that tab's last nonempty response, and countN counts the items
     * added so far and serves as the offset of the next page; for example, a first response of 50
     * items makes countOne 50, so the next load-more asks for offset 50.
     */
    private int pageOne = 0;
    private int countOne = 0;
    private int pageTwo = 0;
    private int countTwo = 0;
    private int pageThree = 0;
    private int countThree = 0;

    /**
     * The current tab is highlighted here; later highlights follow tab changes.
     */
    private void applyColors() {
        tabhostLayout.setBackgroundColor(ThemeColors.contentBgColor);
        radioGroup.setBackgroundColor(ThemeColors.contentBgColor);
        applyTextColors();

        // Done after the colors so a skin change re-tints nothing stale; tabBackground is kept, so
        // its tint is the one from its first creation.
        updateTabBackground(currentTab);
    }

    private void hideTabLayout() {
        if (handler == null) {
            return;
        }
        // Posting defers the change to the handler's thread, so it runs after the current layout
        // setup ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabhostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a load that makes no request: it dismisses whichever progress UI
     * AppConfig.useCustomDialog selects and finishes the pull-to-refresh gesture.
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
        // Clears everything queued on this handler, including the pending progressTimeout and any
        // updateAdapter posts that have not run yet.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                // loadTracks set loading before it reached its end-of-data check, so it must be
                // cleared here or every later load would return at once.
                loading = false;
                completeRefresh();

            }
        });
    }

    private void cancelPending() {
    }

    private void applyTextColors() {
        // Each button gets the same two-color state list, built from the theme's selected and
        // primary text colors, so the checked tab's text differs from the others.
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        tabhostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        // Button i gets the name of mainItems entry i; entries past the third have no button, and
        // a tabCount of 0 skips the loop.
        for (int i = 0; i < tabCount; i++) {
            String title = mainItems.get(i).name;
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }
        // radioThree is hidden below three tabs, and with one tab or none the whole strip goes
        // away through hideTabLayout.
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        if (tabCount <= 1) {
            hideTabLayout();
        }
        setupPullLayout(rootView);
        titleText.setText(title);
        initPageView(rootView);
        String msg = SkinResources.getString("tidal_NO_Result");
        initEmptyView(rootView, msg);

        setEmptyVisible(false);
        // A new adapter is built on each onCreateView call, so the grid stays empty until
        // updateAdapter posts a list.
        adapter = new TidalGridAdapter(getActivity(), dataType, -1);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // Runs after initViews in onCreateView, since the buttons, refreshLayout, radioGroup and
        // adapter it wires are all set there.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The pull gesture is ended right away; the request goes out at the current tab's
                // count offset, and loadTracks decides whether it is actually sent.
                pullToRefreshLayout.loadmoreCompleted();
                if (currentTab == 0) {
                    loadTracks(mainItems.get(0).path, dataType, countOne);
                } else if (currentTab == 1) {
                    loadTracks(mainItems.get(1).path, dataType, countTwo);
                } else if (currentTab == 2) {
                    loadTracks(mainItems.get(2).path, dataType, countThree);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down only ends the gesture and clears the adapter's refreshing state; it
                // does not reload any tab.
                cancelPending();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) {
                    return;
                }
                adapter.setRefreshing(false);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already holds items is shown from memory with no request; a null or
                // empty list triggers a first-page load at offset 0.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (tracksOne != null && tracksOne.size() > 0) {
                        updateAdapter(tracksOne);
                    } else {
                        loadTracks(mainItems.get(0).path, dataType, 0);
                    }

                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tracksTwo != null && tracksTwo.size() > 0) {
                        updateAdapter(tracksTwo);
                    } else {
                        loadTracks(mainItems.get(1).path, dataType, 0);
                    }

                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (tracksThree != null && tracksThree.size() > 0) {
                        updateAdapter(tracksThree);
                    } else {
                        loadTracks(mainItems.get(2).path, dataType, 0);
                    }
                }
                // Runs for every checked change, so the highlight moves even when the tab's data
                // is still loading.
                updateTabBackground(currentTab);
            }
        });
        adapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                // position indexes the current tab's list, which is the same list object that
                // updateAdapter last gave the adapter.
                if (currentTab == 0) {
                    FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                    frag.setSourceItem(tracksOne.get(position), dataType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (currentTab == 1) {
                    FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                    frag.setSourceItem(tracksTwo.get(position), dataType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (currentTab == 2) {
                    FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                    frag.setSourceItem(tracksThree.get(position), dataType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                }
                // The detail fragment is added first and this one is then hidden, so this
                // fragment's view and per-tab lists stay in memory.
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresGridViewTracks.this);
            }
        });
    }

    @Override
    public void refreshSkin() {
        applyColors();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts tab 0 at offset countOne, which is 0 on the first load and past the loaded items
        // if tab 0 already holds data; with no tabs, only the empty view is shown.
        super.onActivityCreated(savedInstanceState);
        if (mainItems != null && mainItems.size() > 0) {
            loadTracks(mainItems.get(0).path, dataType, countOne);
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView is reused when the view is recreated; it is detached from its old parent first,
     * because a View can have only one parent and adding it again would throw
     * IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // The order matters: bindListeners needs the views and adapter that initViews creates, and
        // refreshSkin needs the radio buttons.
        initViews();
        bindListeners();
        refreshSkin();

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            MessageMenuType type = msg.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The custom progress dialog is dismissed before navigating back so it does not stay
            // over the previous screen.
            if (view == backButton) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresGridViewTracks.this);
            }
        }
    };

    /**
     * Builds the tinted tab drawable once, clears all three button backgrounds, then gives the
     * drawable to the button at index; any index outside 0 to 2 leaves no button highlighted.
     */
    private void updateTabBackground(int index) {
        if (tabBackground == null) {
            Drawable temp = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            temp = SkinResources.wrapDrawable(temp);
            temp = SkinResources.tintDrawable(temp, ThemeColors.textColorPrimary);
            tabBackground = temp;
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        // If building the drawable produced null, all three buttons stay without a background.
        if (tabBackground == null) {
            return;
        }
        if (index == 0) {
            radioOne.setBackground(tabBackground);
        } else if (1 == index) {
            radioTwo.setBackground(tabBackground);
        } else if (2 == index) {
            radioThree.setBackground(tabBackground);
        }
    }

    /**
     * Keeps an entry only if its flag matches dataType: "playlists" keeps hasPlaylists entries and
     * "albums" keeps hasAlbums entries, while any other type keeps none and sets tabCount to 0;
     * for example, four entries of which three have hasAlbums, with "albums", give tabCount 3. A
     * null or empty items list leaves mainItems and tabCount as they were.
     */
    public void setMainItems(List<TiDalMainBaseItem> items, String title, String dataType) {
        this.title = title;
        this.dataType = dataType;
        if (items != null && items.size() > 0) {
            int size = items.size();
            mainItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (this.dataType.equals("playlists") && item.hasPlaylists) {
                    mainItems.add(item);
                } else if (this.dataType.equals("albums") && item.hasAlbums) {
                    mainItems.add(item);
                }
            }
            tabCount = mainItems.size();
        }
    }

    /**
     * The steps run in this order: in-flight guard, set loading, record requestTab, show progress,
     * replace the timeout, pick the image size, check for end of data, then send the request.
     */
    private void loadTracks(String path, String dataType, int offset) {
        if (loading) {
            return;
        }
        cancelPending();
        loading = true;
        requestTab = currentTab;
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            CusDialogProgItem item = progressItem;
            item.message = "";
            item.visible = true;
            item.bNavigationBackClick = true;
            item.bAutoDefineDialog = true;
            showProgressDialog(item);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));
        }
        handler.removeCallbacks(progressTimeout);
        progressTimeout = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        };
        // After 20000 ms the progress UI is dismissed even if no callback has come; this runnable
        // touches only the progress UI.
        handler.postDelayed(progressTimeout, 20000);
        setEmptyVisible(false);
        String size = "";
        // The size string depends on dataType; any other type sends an empty string.
        if (dataType.equals("playlists")) {
            size = "320x214";
        } else if (dataType.equals("albums")) {
            size = "160x160";
        }
        // stop requesting once the loaded count has reached the total reported by the server
        if (currentTab == 0) {
            // pageOne is 0 until tab 0 gets its first nonempty response, so the first load always
            // goes out; after that, for example, a pageSize of 120 with 120 items gathered ends
            // loading through cancelLoading.
            if (pageOne == countOne && pageOne != 0) {
                cancelLoading();
                return;
            }
            // All three tabs send the same request shape and differ only in path and offset; every
            // response goes to the shared requestCallback.
            TidalApi.getTracks("genres", path, dataType, size, offset, 50, requestCallback);
        } else if (currentTab == 1) {
            if (pageTwo == countTwo && pageTwo != 0) {
                cancelLoading();
                return;
            }
            TidalApi.getTracks("genres", path, dataType, size, offset, 50, requestCallback);
        } else if (currentTab == 2) {
            if (pageThree == countThree && pageThree != 0) {
                cancelLoading();
                return;
            }
            TidalApi.getTracks("genres", path, dataType, size, offset, 50, requestCallback);
        }
    }


    TidalApi.TracksCallback requestCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String dataType, int pageSize, List<TiDalTracksBaseItem> items) {
            // Progress, loading and refresh are reset first, so they end even when the response is
            // thrown away below.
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
            if (requestTab != currentTab) {
                // The response belongs to a tab no longer shown; the shown tab is loaded if empty.
                List<TiDalTracksBaseItem> shown = currentTab == 0 ? tracksOne : currentTab == 1 ? tracksTwo : tracksThree;
                if (shown == null || shown.size() == 0) {
                    // Worked case: tab 0 is loading, and the user switches to tab 1, whose own
                    // loadTracks returned early because loading was true; when tab 0's response
                    // arrives, loading is already false, so tab 1 is loaded here from offset 0,
                    // and the tab 0 items are dropped.
                    loadTracks(mainItems.get(currentTab).path, dataType, 0);
                }
                return;
            }
            if (currentTab == 0) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    // Saved before the end-of-data check in loadTracks, which compares it with
                    // countOne.
                    pageOne = pageSize;
                    if (tracksOne == null) {
                        // The response list itself is kept and handed to the adapter, so later
                        // addAll calls change the list the adapter holds.
                        tracksOne = items;
                        countOne += items.size();
                    } else {
                        // Only items that are new are counted, so the offset tracks distinct items
                        // held; for example, 50 held plus a response of 50 with 3 already present
                        // gives 47 appended and countOne 97.
                        List<TiDalTracksBaseItem> temp = removeDuplicates(dataType, items);
                        if (temp != null) {
                            countOne += temp.size();
                            tracksOne.addAll(temp);
                        }
                    }
                    updateAdapter(tracksOne);
                } else {
                    // An empty response shows the empty view only if the tab holds nothing;
                    // otherwise the items already loaded stay on screen.
                    if (tracksOne == null || tracksOne.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            } else if (currentTab == 1) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    pageTwo = pageSize;
                    if (tracksTwo == null) {
                        tracksTwo = items;
                        countTwo += items.size();
                    } else {
                        List<TiDalTracksBaseItem> temp = removeDuplicates(dataType, items);
                        if (temp != null) {
                            countTwo += temp.size();
                            tracksTwo.addAll(temp);
                        }
                    }
                    updateAdapter(tracksTwo);
                } else {
                    if (tracksTwo == null || tracksTwo.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            } else if (currentTab == 2) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    pageThree = pageSize;
                    if (tracksThree == null) {
                        tracksThree = items;
                        countThree += items.size();
                    } else {
                        List<TiDalTracksBaseItem> temp = removeDuplicates(dataType, items);
                        if (temp != null) {
                            countThree += temp.size();
                            tracksThree.addAll(temp);
                        }
                    }
                    updateAdapter(tracksThree);
                } else {
                    if (tracksThree == null || tracksThree.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // loading is cleared at once, so the next tab switch or load-more can retry.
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
                    // The empty view depends on what the adapter shows now, not on the per-tab
                    // lists, and requestTab is not checked on failure.
                    if (adapter.getData() != null && adapter.getData().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }

                }
            });
        }
    };

    // Returns the items of src that the current tab's list does not already contain.
    private List<TiDalTracksBaseItem> removeDuplicates(String dataType, List<TiDalTracksBaseItem> src) {
        if (currentTab == 0) {
            if (tracksOne == null || tracksOne.size() == 0) {
                return src;
            }
            List<TiDalTracksBaseItem> dst = new ArrayList<>();
            int size = src.size();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem sitem = src.get(i);
                int size1 = tracksOne.size();
                boolean isExist = false;
                for (int j = 0; j < size1; j++) {
                    TiDalTracksBaseItem ditem = tracksOne.get(j);
                    if (dataType.equals("playlists")) {
                        // In playlists mode only held items of type TiDalPlaylistsTracksItem are
                        // compared, and the incoming item is cast to that type.
                        if (ditem instanceof TiDalPlaylistsTracksItem) {
                            String sid = ((TiDalPlaylistsTracksItem) sitem).uuid;
                            String did = ((TiDalPlaylistsTracksItem) ditem).uuid;
                            if (did.equals(sid)) {
                                isExist = true;
                                break;
                            }
                        }
                    } else {
                        long sid = sitem.song_id;
                        long did = ditem.song_id;
                        if (sid == did) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    dst.add(sitem);
                }
            }
            return dst;
        } else if (currentTab == 1) {
            if (tracksTwo == null || tracksTwo.size() == 0) {
                return src;
            }
            List<TiDalTracksBaseItem> dst = new ArrayList<>();
            int size = src.size();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem sitem = src.get(i);
                int size1 = tracksTwo.size();
                boolean isExist = false;
                for (int j = 0; j < size1; j++) {
                    TiDalTracksBaseItem ditem = tracksTwo.get(j);
                    if (dataType.equals("playlists")) {
                        if (ditem instanceof TiDalPlaylistsTracksItem) {
                            String sid = ((TiDalPlaylistsTracksItem) sitem).uuid;
                            String did = ((TiDalPlaylistsTracksItem) ditem).uuid;
                            if (did.equals(sid)) {
                                isExist = true;
                                break;
                            }
                        }
                    } else {
                        long sid = sitem.song_id;
                        long did = ditem.song_id;
                        if (sid == did) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    dst.add(sitem);
                }
            }
            return dst;
        } else if (currentTab == 2) {
            if (tracksThree == null || tracksThree.size() == 0) {
                return src;
            }
            List<TiDalTracksBaseItem> dst = new ArrayList<>();
            int size = src.size();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem sitem = src.get(i);
                int size1 = tracksThree.size();
                boolean isExist = false;
                for (int j = 0; j < size1; j++) {
                    TiDalTracksBaseItem ditem = tracksThree.get(j);
                    if (dataType.equals("playlists")) {
                        if (ditem instanceof TiDalPlaylistsTracksItem) {
                            String sid = ((TiDalPlaylistsTracksItem) sitem).uuid;
                            String did = ((TiDalPlaylistsTracksItem) ditem).uuid;
                            if (did.equals(sid)) {
                                isExist = true;
                                break;
                            }
                        }
                    } else {
                        long sid = sitem.song_id;
                        long did = ditem.song_id;
                        if (sid == did) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    dst.add(sitem);
                }
            }
            return dst;
        }
        return src;
    }

    /**
     * Sets the data and notifies inside one posted runnable, so both run together on the handler's
     * thread; the adapter field is read when the runnable runs, not when it is posted.
     */
    private void updateAdapter(final List<TiDalTracksBaseItem> items) {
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
