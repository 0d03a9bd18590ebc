/*
 * Shows a list of Tidal tracks in up to three radio-button tabs. Each tab is fetched in requests
 * of 50 from an offset as the user pulls at the end of the list, and each tab's rows are kept so
 * switching back needs no reload. setTabData must run before the view is built, because initViews
 * reads the tab items and count to label and hide the tabs. Every fetch goes through loadTracks,
 * which sets a shared loading flag and records the requesting tab; the shared tracksCallback
 * clears the flag, stores or merges the page for that tab and hands it to the adapter through the
 * handler. Tapping a row plays the adapter's rows (or passes them to selection mode), and a row's
 * add action opens a menu of queue and playlist options.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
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

public class FragTabMyMusicListViewTracks extends FragTidalBase implements Observer {

    private Button backButton =  null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Every list, tab-bar and loading update is posted to this handler, and stopLoading clears its
     * whole queue.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Set by setTabData from the number of tab items; initViews labels at most three buttons from
     * it and hides the tab bar when it is one or less.
     */
    public int tabCount = 0;
    /**
     * Tab whose rows are shown, 0, 1 or 2; only the radio group listener changes it.
     */
    private int currentTab = 0;
    /**
     * Tab that issued the outstanding request; a response is applied only while this still equals
     * currentTab.
     */
    private int loadTab = 0;

    private TidalTracksAdapter adapter = null;

    private String title = "";
    /**
     * Passed as the name argument of the genre requests made for tabs 1 and 2.
     */
    private String filterValue = "";
    private List<TiDalMainBaseItem> tabItems = null;
    private Resources resources = null;
    private LinearLayout tabhostLayout;

    /**
     * Cached rows per tab. Each stays null until that tab's first non-empty page arrives, and
     * later pages are appended to that same list.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;

    private boolean loading  = false;
    /**
     * Pending task that hides the progress indicator 20 seconds after a load starts; each new load
     * replaces it.
     */
    private Runnable loadTimeout = null;
    /**
     * Server total and received-item count per tab. The loaded count is the offset of the next
     * page, and a tab stops requesting once it equals a non-zero total, for example 120 after
     * pages of 50, 50 and 20.
     */
    private int tab0Total = 0;
    private int tab0Loaded = 0;
    private int tab1Total = 0;
    private int tab1Loaded = 0;
    private int tab2Total = 0;
    private int tab2Loaded = 0;

    /**
     * Looks up the views and builds a new, empty adapter on every call. onCreateView calls it even
     * when the root view is reused, so the rows must be pushed to the adapter again afterwards.
     */
    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();

        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        this.initPageView(rootView);

        tabhostLayout = (LinearLayout)rootView.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton)rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton)rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton)rootView.findViewById(R.id.radio_three);

        // Only indices 0 to 2 have a button, so any tab item past the third gets no label.
        for(int i = 0; i < tabCount; i++) {
            String name = tabItems.get(i).name;
            if (i == 0){
                radioOne.setText(name);
            }else if (i == 1){
                radioTwo.setText(name);
            }else if (i == 2){
                radioThree.setText(name);
            }
        }

        // The third button appears only with three or more tabs, and with a single tab the whole
        // tab bar is hidden.
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        if (tabCount <= 1){
            hideTabHost();
        }

        ptrListView = (PTRListView)rootView.findViewById(R.id.vlist);
        // Only the pull from the end is enabled, so the refresh gesture serves as load-more.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
        ptrListView.getRefreshableView().setScrollingCacheEnabled(false);
        titleView.setText(title);

        this.initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);
        // Rows reach this adapter only through refreshList.
        adapter = new TidalTracksAdapter(getActivity(), -1);
        adapter.setSelectMode(isSelectMode);
        adapter.setShowMore(true);
        ptrListView.setAdapter(adapter);
    }

    /**
     * The hide is posted to the handler, so the bar disappears after the current call returns;
     * nothing happens without a handler.
     */
    private void hideTabHost(){
        if (handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabhostLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // A pull asks for the next page of the current tab, passing that tab's loaded count as the
        // offset.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if (currentTab == 0){
                    loadTracks(tabItems.get(0).path, filterValue, tab0Loaded);
                }else if (currentTab == 1){
                    loadTracks(tabItems.get(1).path, filterValue, tab1Loaded);
                }else if (currentTab == 2){
                    loadTracks(tabItems.get(2).path, filterValue, tab2Loaded);
                }
            }
        });

        // A tab with cached rows shows them at once, and a tab without rows loads its first page
        // from offset 0. If another tab's load is still running, loadTracks returns, and
        // resumeSwitchedTab shows this tab when that load ends.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioOne.getId()){
                    currentTab = 0;
                    if (tab0Tracks != null && tab0Tracks.size() > 0){
                        refreshList(tab0Tracks);
                    }else{
                        loadTracks(tabItems.get(0).path, filterValue, 0);
                    }
                }else if (checkedId == radioTwo.getId()){
                    currentTab = 1;
                    if (tab1Tracks != null && tab1Tracks.size() > 0){
                        refreshList(tab1Tracks);
                    }else{
                        loadTracks(tabItems.get(1).path, filterValue, 0);
                    }
                }else if (checkedId == radioThree.getId()){
                    currentTab = 2;
                    if (tab2Tracks != null && tab2Tracks.size() > 0){
                        refreshList(tab2Tracks);
                    }else{
                        loadTracks(tabItems.get(2).path, filterValue, 0);
                    }
                }
                // The highlight moves to the new tab even when its rows arrive later.
                updateTabSelection(currentTab);
            }
        });

        // Converts every row in the adapter to AlbumInfo and skips rows that convert to null. The
        // list then goes either to selectSource or to PlayService starting at the tapped position.
        adapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                List<TiDalTracksBaseItem> list = adapter.getTracks();
                if (list == null || list.size() <= 0)
                    return;
                int len = list.size();
                List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem item = list.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if (info != null) {
                        albumList.add(info);
                    }
                }

                // The search URL is built from tab 0's id and tab0Loaded with a size of 50, for
                // any current tab.
                String urlString = TidalUrlBuilder.buildSearchUrl("artists", tabItems.get(0).id + "", tab0Loaded, 50);
                SourceItemBase source = new SourceItemBase();
                source.Name = title;
                source.Source = "Tidal";
                source.SearchUrl = urlString;
                source.isRadio = false;
                if (isSelectMode) {
                    selectSource(source, albumList, pos);
                } else {
                    TiDalGetUserInfoItem userInfoItem = TidalUserManager.getInstance().getUserInfo();
                    // The login flag and user id are set only when the stored user info has msg
                    // exactly "Auto_Define"; in every other case isLogin is 0.
                    if (userInfoItem != null && userInfoItem.msg != null && userInfoItem.msg.equals("Auto_Define")) {
                        source.isLogin = 1;
                        source.userID = userInfoItem.userId;
                    } else {
                        source.isLogin = 0;
                    }

                    PlayService.play(source, albumList, pos);
                    // Called only after PlayService.play has been handed the source, so it runs on
                    // the play path and not in selection mode.
                    onPlayStarted();
                }
            }
        });

        // The add action on a row converts the list it passes, skips null conversions and anchors
        // the shared menu to the list. Remove is hidden, and queue, play-next and add-to-playlist
        // are shown.
        adapter.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {

            @Override
            public void onItemAdd(int position, List<TiDalTracksBaseItem> tracksList) {
                if (tracksList == null || tracksList.size() <= 0)
                    return;
                int len = tracksList.size();
                List<AlbumInfo> all = new ArrayList<AlbumInfo>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem item = tracksList.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if (info != null) {
                        all.add(info);
                    }
                }
                setMenuTracks(all, position);
                setRemoveOptionVisible(false);
                resetMenuOptions();

                setAddToQueueOptionVisible(true);
                setPlayNextOptionVisible(true);
                setAddToPlaylistVisible(true);
                showMenu(ptrListView);
            }
        });
    }

    /**
     * Posts the update so that the adapter's rows change and the pull-to-refresh spinner stops on
     * the handler's thread; nothing is shown without a handler.
     */
    private void refreshList(final List<TiDalTracksBaseItem> list){
        if (handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ptrListView.onRefreshComplete();
                adapter.setTracks(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refreshSkin() {
        applySkin();
    }

    /**
     * Recolors the tab bar and radio group background and the button text colors from ThemeColors.
     */
    private void applySkin(){
        tabhostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        applyTabTextColors();
        // The highlight follows the current tab on every skin refresh.
        updateTabSelection(currentTab);
    }

    /**
     * Ends a load without sending a request, which loadTracks does when the current tab already
     * holds its whole total. Without a handler the progress is hidden and the refresh completed
     * directly.
     */
    private void stopLoading(){
        if (handler == null){
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            completeRefresh();
            return;
        }
        // Clearing every pending callback also cancels the load timeout, since the posted runnable
        // hides the progress itself before it clears the loading flag.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no tab items the empty view is shown and nothing loads.
        super.onActivityCreated(savedInstanceState);
        // On the first creation the current tab's first page loads. When the activity is created
        // again the current tab's rows are shown again, or its first page loads if it has none.
        if (tabItems != null && tabItems.size() > 0)
            showCurrentTab();
        else
            setEmptyVisible(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated root is kept for later calls. Before reuse it is detached from its old parent,
     * because a view can have only one parent. Views, listeners and skin are applied again on
     * every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_mymusic_listview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        refreshSkin();
        return rootView;
    }

    /**
     * Each resume applies the pull mode and loading-text color again and clears the just-scrolling
     * state of the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ptrListView != null) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ptrListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
            ptrListView.setJustScrolling(false);
        }
    }

    /**
     * Back hides any custom progress dialog before going back. More puts the search page into
     * R.id.vfrag and hides this fragment.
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
                FragTiDalSearchMain fragSearchMain = new FragTiDalSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragSearchMain,
                        true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicListViewTracks.this);
            }

        }
    };

    /**
     * The superclass handles the message first. A fragment-hide message then posts the adapter's
     * current rows again, and nothing happens when the adapter is missing or empty.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject)data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (adapter == null)
                    return;
                List<TiDalTracksBaseItem> list = adapter.getTracks();
                if (list == null || list.size() <= 0)
                    return;
                refreshList(list);
            }
        }
    }

    /**
     * Highlight drawable, tinted with the accent color on first use and then reused for whichever
     * button is selected.
     */
    Drawable tabDrawable = null;
    /**
     * Clears all three backgrounds and then puts the highlight on the button for tab; a value
     * other than 0, 1 or 2 leaves no button highlighted.
     */
    private void updateTabSelection(int tab){

        if (tabDrawable == null)
            tabDrawable = SkinResources.tintDrawable(SkinResources.wrapDrawable(WAApplication.appInstance.getResources()
                    .getDrawable(R.drawable.select_tabs_radiobtn_color)), ThemeColors.accentColor);

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (tabDrawable != null){
            if (tab == 0){
                radioOne.setBackground(tabDrawable);
            }else if (1 == tab){
                radioTwo.setBackground(tabDrawable);
            }else if (2 == tab){
                radioThree.setBackground(tabDrawable);
            }
        }
    }

    /**
     * Each button gets a color state list built from the primary and selected text colors.
     */
    private void applyTabTextColors(){
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
    }

    /**
     * Must be called before the view is created, since initViews reads tabItems and tabCount.
     * Title and filter are always replaced. The items are copied into a new list only when
     * non-empty; a null or empty list keeps the previous tab data.
     */
    public void setTabData(List<TiDalMainBaseItem> items, String titleName, String valName){
        this.title = titleName;
        this.filterValue = valName;
        if (items != null && items.size() > 0){
            int len = items.size();
            tabItems = new ArrayList<>();
            for(int i = 0; i < len; i++){
                TiDalMainBaseItem item = items.get(i);
                tabItems.add(item);
            }
            tabCount = tabItems.size();
        }
    }

    /**
     * Single entry point for paging. The loading flag makes any call made while a request is
     * outstanding return at once, so a pull during a load is dropped rather than queued, and a
     * tab switch is taken up when the load ends. The flag is cleared only by onSuccess, onFailure
     * or the runnable posted by stopLoading.
     */
    private void loadTracks(final String key, final String name, final int offset){
        if (loading)
            return;

        prepareLoad();
        loading = true;
        // Records which tab this request belongs to, so the callback can tell whether the user
        // switched tabs meanwhile.
        loadTab = currentTab;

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
        // Keeps one timeout pending at a time. It only hides the progress indicator, and clearing
        // the loading flag is left to the callback and stopLoading.
        if (loadTimeout != null){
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
        handler.postDelayed(loadTimeout, 20000);
        setEmptyVisible(false);

        // A tab whose loaded count equals a non-zero total has nothing left. For example, with a
        // total of 73, pages of 50 and 23 give 73 == 73 and no request is made. A total of 0 means
        // no non-empty page has arrived, so the request is sent.
        if (currentTab == 0){
            if (tab0Total == tab0Loaded && tab0Total != 0){
                stopLoading();
            }else{
                TidalApi.TracksCallback callback = tracksCallback;
                // Tab 0 asks for artists by the first tab item's id with the offset and a size of
                // 50.
                TidalApi.getTracks("artists", tabItems.get(0).id + "", "320x320", "Tracks", offset, 50, callback);
            }
        }else if (currentTab == 1){
            if (tab1Total == tab1Loaded && tab1Total != 0){
                stopLoading();
            }else{
                // Tabs 1 and 2 ask for genres using the tab item's path as key and the filter
                // value as name.
                TidalApi.getTracks("genres", key, name, "320x320", offset, 50, tracksCallback);
            }
        }else if (currentTab == 2){
            if (tab2Total == tab2Loaded && tab2Total != 0){
                stopLoading();
            }else{
                TidalApi.getTracks("genres", key, name, "320x320", offset, 50, tracksCallback);
            }
        }
    }

    private void prepareLoad(){

    }

    /**
     * Shows the current tab's cached rows, or loads its first page when it has none; any
     * currentTab other than 0 or 1 reads tab 2's cache.
     */
    private void showCurrentTab(){
        List<TiDalTracksBaseItem> rows = currentTab == 0 ? tab0Tracks : (currentTab == 1 ? tab1Tracks : tab2Tracks);
        if (rows != null && rows.size() > 0){
            refreshList(rows);
        }else{
            loadTracks(tabItems.get(currentTab).path, filterValue, 0);
        }
    }

    /**
     * Runs after a load ends. If the user has moved to another tab, showCurrentTab is posted; by
     * then loading is false, so a first-page load it starts is not refused.
     */
    private void resumeSwitchedTab(){
        if (handler == null || loadTab == currentTab){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showCurrentTab();
            }
        });
    }

    /**
     * Shared by all three tabs; loadTab, not the request, tells which tab a response is for.
     */
    private TidalApi.TracksCallback tracksCallback =  new TidalApi.TracksCallback(){

        @Override
        public void onSuccess(String url, int totalCount, List<TiDalTracksBaseItem> track_art_list) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            // Cleared before the tab check, so a load started through resumeSwitchedTab goes
            // ahead.
            loading = false;
            completeRefresh();
            if (handler == null){
                return;
            }

            // A page for a tab that is no longer current is dropped; the current tab then shows
            // its rows or loads its first page.
            if (loadTab != currentTab){
                resumeSwitchedTab();
                return;
            }
            if (currentTab == 0){
                if (track_art_list != null && track_art_list.size() > 0){
                    setEmptyVisible(false);
                    tab0Total = totalCount;
                    // The first page is kept as the returned list itself. Later pages are appended
                    // after removing songs already present, and the loaded count grows by the whole
                    // page. For example, a page of 50 with 3 repeats adds 47 rows, and the next
                    // offset becomes 100.
                    if (tab0Tracks == null){
                        tab0Tracks = track_art_list;
                        tab0Loaded = tab0Loaded + track_art_list.size();
                    }else {
                        mergeTracks(track_art_list);
                    }
                    refreshList(tab0Tracks);
                }else{
                    if (tab0Tracks == null || tab0Tracks.size() <= 0){
                        setEmptyVisible(true);
                    }
                }
            }else if (currentTab == 1){
                if (track_art_list != null && track_art_list.size() > 0){
                    setEmptyVisible(false);
                    tab1Total = totalCount;
                    if (tab1Tracks == null){
                        tab1Tracks = track_art_list;
                        tab1Loaded = tab1Loaded + track_art_list.size();
                    }else{
                        // Tabs 1 and 2 drop rows already in the tab through filterNewTracks, with
                        // the response url as its key, but the loaded count still grows by the
                        // whole page. For example, a page of 50 with 4 repeats adds 46 rows and
                        // moves the offset from 50 to 100.
                        List<TiDalTracksBaseItem> all = filterNewTracks(url, track_art_list);
                        if (all != null){
                            tab1Loaded = tab1Loaded + track_art_list.size();
                            tab1Tracks.addAll(all);
                        }
                    }
                    refreshList(tab1Tracks);
                }else{
                    if (tab1Tracks == null || tab1Tracks.size() <= 0){
                        setEmptyVisible(true);
                    }
                }
            }else if (currentTab == 2){
                if (track_art_list != null && track_art_list.size() > 0){
                    setEmptyVisible(false);
                    tab2Total = totalCount;
                    if (tab2Tracks == null){
                        tab2Tracks = track_art_list;
                        tab2Loaded = tab2Loaded + track_art_list.size();
                    }else{
                        List<TiDalTracksBaseItem> all = filterNewTracks(url, track_art_list);
                        if (all != null){
                            tab2Loaded = tab2Loaded + track_art_list.size();
                            tab2Tracks.addAll(all);
                        }
                    }
                    refreshList(tab2Tracks);
                }else{
                    if (tab2Tracks == null || tab2Tracks.size() <= 0){
                        setEmptyVisible(true);
                    }
                }
            }
        }

        // The flag is cleared at once so that a later pull can retry. The progress and empty-view
        // updates are posted, and the empty view shows only when the adapter holds no rows.
        @Override
        public void onFailure(Throwable error) {
            loading = false;
            completeRefresh();
            if (handler == null){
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
                    if (adapter == null)
                        return;
                    if (adapter.getTracks() != null && adapter.getTracks().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
            // After a failed load for a tab the user has left, the current tab is shown or its
            // first page loaded.
            resumeSwitchedTab();

        }

    };

    // Returns the items of raw not yet in the current tab's list (by uuid for playlists, else by song id).
    private List<TiDalTracksBaseItem> filterNewTracks(final String key, List<TiDalTracksBaseItem> raw){
        // Starts as raw itself, which is returned unchanged when the tab has no rows yet.
        List<TiDalTracksBaseItem> filter = raw;
        if (currentTab == 0){
            if (tab0Tracks == null || tab0Tracks.size() == 0){
                filter = raw;
            }else{
                // Each raw item is compared only with the tab's existing rows, not with items kept
                // earlier from the same page, so equal items within one page all pass. For
                // example, rows {1, 2} and raw {2, 3, 3} give {3, 3}.
                filter = new ArrayList<>();
                int len = raw.size();
                for(int i = 0; i < len; i++){
                    TiDalTracksBaseItem item = raw.get(i);
                    boolean isSame = false;
                    int len1 = tab0Tracks.size();
                    for(int j = 0; j < len1; j++){
                        TiDalTracksBaseItem item1 = tab0Tracks.get(j);
                        // uuid is compared only when key is exactly "playlists" and the stored row
                        // is a playlist item; in every other case song ids are compared.
                        if (key.equals("playlists")){
                            if (item1 instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) item1).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)){
                                isSame = true;
                                break;
                            }
                        }else{
                            if (item1.song_id == item.song_id){
                                isSame = true;
                                break;
                            }
                        }
                    }
                    if (!isSame){
                        filter.add(item);
                    }
                }
            }

        }else if (currentTab == 1){
            if (tab1Tracks == null || tab1Tracks.size() == 0){
                filter = raw;
            }else{
                filter = new ArrayList<>();
                int len = raw.size();
                for(int i = 0; i < len; i++){
                    TiDalTracksBaseItem item = raw.get(i);
                    boolean isSame = false;
                    int len1 = tab1Tracks.size();
                    for(int j = 0; j < len1; j++){
                        TiDalTracksBaseItem item1 = tab1Tracks.get(j);
                        if (key.equals("playlists")){
                            if (item1 instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) item1).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)){
                                isSame = true;
                                break;
                            }
                        }else{
                            if (item1.song_id == item.song_id){
                                isSame = true;
                                break;
                            }
                        }
                    }
                    if (!isSame){
                        filter.add(item);
                    }
                }
            }

        }else if (currentTab == 2){
            if (tab2Tracks == null || tab2Tracks.size() == 0){
                filter = raw;
            }else{
                filter = new ArrayList<>();
                int len = raw.size();
                for(int i = 0; i < len; i++){
                    TiDalTracksBaseItem item = raw.get(i);
                    boolean isSame = false;
                    int len1 = tab2Tracks.size();
                    for(int j = 0; j < len1; j++){
                        TiDalTracksBaseItem item1 = tab2Tracks.get(j);
                        if (key.equals("playlists")){
                            if (item1 instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) item1).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)){
                                isSame = true;
                                break;
                            }
                        }else{
                            if (item1.song_id == item.song_id){
                                isSame = true;
                                break;
                            }
                        }
                    }
                    if (!isSame){
                        filter.add(item);
                    }
                }
            }

        }
        return filter;
    }

    /**
     * Tab 0 counterpart of filterNewTracks, always matching by song_id. It appends in place and
     * counts each received item into tab0Loaded, which is the next request offset. Each incoming item
     * is checked against the whole list.
     */
    private void mergeTracks(List<TiDalTracksBaseItem> track_art_list) {
        int len = track_art_list.size();
        for(int i = 0; i < len; i++){
            TiDalTracksBaseItem item = track_art_list.get(i);
            boolean isSame = false;
            // The size is read again for each incoming item, so items appended earlier from this
            // same page are compared too. Rows {1, 2} with a page {2, 3, 3} gain a single 3, while
            // tab0Loaded grows by 3.
            int len1 = tab0Tracks.size();
            for(int j = 0; j < len1; j++){
                TiDalTracksBaseItem item1 = tab0Tracks.get(j);
                if (item1.song_id == item.song_id){
                    isSame = true;
                    break;
                }
            }
            // Counted before the duplicate check, so a repeated item still moves the next offset
            // forward.
            tab0Loaded++;
            if (!isSame){
                tab0Tracks.add(item);
            }
        }
    }
}
