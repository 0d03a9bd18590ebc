/*
 * Shows a list of rising Tidal tracks split into up to three tabs, and each tab has its own cached
 * list, offset and total. setTabs must run before the view is created. For the category "tracks"
 * it keeps only the items that have tracks, and for any other category it keeps none; the count of
 * kept items sets the tab labels and which tabs are visible. Pages of 50 are requested through
 * TidalApi under one shared loading flag, and the tab that asked is recorded. The shared callback
 * appends the items that are not already held to that tab's list and posts the list to the adapter
 * through the handler. Switching tabs shows a cached list or fetches the first page, pulling up
 * fetches the next page, and tapping or adding a track turns the shown list into AlbumInfo for
 * playback or for the menu.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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

public class FragTabRisingListViewTracks extends FragTidalBase implements Observer {
    private Button backButton=null;
    private Button moreButton=null;
    private TextView titleView = null;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * so every posted step below runs there, in posting order.
     */
    private Handler handler = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * The number of tabs kept by setTabs. It stays 0 when setTabs got no items, and then no label
     * is set and the tab strip is hidden.
     */
    public int tabCount = 0;
    /**
     * The index of the shown tab, from 0 to 2. It starts at 0, so the first load in
     * onActivityCreated fills the first tab.
     */
    private int currentTab = 0;
    private TidalTracksAdapter trackAdapter =null;
    private String title = "";
    private String category = "";
    private List<TiDalMainBaseItem> mainItems=null;
    private List<TiDalTracksBaseItem> firstTabTracks =null;
    private List<TiDalTracksBaseItem> secondTabTracks =null;
    private List<TiDalTracksBaseItem> thirdTabTracks =null;
    /**
     * One flag covers all tabs. While a request is out, every further loadTracks call returns at
     * once, whichever tab asks.
     */
    private boolean loading = false;
    /**
     * The tab that was current when the pending request was sent. The callback compares it with
     * currentTab to decide whether the page still applies.
     */
    private int requestTab = 0;
    /**
     * Posted 20 seconds after each request starts. It only hides the progress indicator and leaves
     * the loading flag as it is.
     */
    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            if(AppConfig.useCustomDialog)dismissProgress(); else WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * For each tab, the total is the count reported with the last non-empty page, and the offset
     * is how many items have been received so far. The offset is the start index of the next page,
     * and equal non-zero values mark the tab as exhausted.
     */
    private int firstTabTotal=0;
    private int firstTabOffset=0;
    private int secondTabTotal=0;
    private int secondTabOffset=0;
    private int thirdTabTotal=0;
    private int thirdTabOffset=0;

    private   LinearLayout tabHostLayout = null;
    /**
     * Back dismisses the custom progress dialog before navigating back. More opens the search page
     * in the vfrag container and then hides this fragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton){
                if(AppConfig.useCustomDialog)dismissProgress();
                FragmentNavigator.goBack(getActivity());
            }else if(v == moreButton){
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(),FragTabRisingListViewTracks.this);
            }
        }
    };

    /**
     * The step is posted rather than run at once, so the strip is hidden on the handler's thread
     * after the current work. initViews calls this when there is at most one tab.
     */
    private void hideTabLayout(){
        if(handler==null)return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a load without sending a request. It removes every pending handler post, including the
     * 20-second timeout and any queued list update, then hides the indicator and clears the flag
     * in a posted step.
     */
    private void stopLoading(){
        if(handler==null)
        {
            if(AppConfig.useCustomDialog)dismissProgress(); else WAApplication.appInstance.showLoading(getActivity(), false, null);
            completeRefresh();
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(AppConfig.useCustomDialog)dismissProgress(); else WAApplication.appInstance.showLoading(getActivity(), false, null);
                loading = false;
                completeRefresh();
            }
        });
    }

    /**
     * Colours the strip from ThemeColors and gives each radio a colour state list that switches
     * between the normal and the checked text colour. It then marks the first tab, which matches
     * the starting value of currentTab.
     */
    private void applySkin(){
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        updateTabSelection(0);
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        tabHostLayout = (LinearLayout)rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);
        radioOne= (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo= (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree= (RadioButton) rootView.findViewById(R.id.radio_three);

        // Labels come from mainItems in order. With more than three items, only the first three
        // get labels. This loop needs setTabs to have run, since a tabCount above zero implies
        // mainItems is set.
        for(int i=0; i<tabCount; i++){
            String sTab = mainItems.get(i).name;
            if(i==0){
                radioOne.setText(sTab);
            }else if(i==1){
                radioTwo.setText(sTab);
            }else if(i==2){
                radioThree.setText(sTab);
            }
        }
        // The second radio is never hidden here. With one tab or none, the whole strip is hidden
        // further down instead.
        radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);

        setupPullLayout(rootView);
        titleView.setText(title);
      if(tabCount<=1) hideTabLayout();
      initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
      setEmptyVisible(false);

      // A new adapter is made on every call, so a reused view starts with an empty list until
      // showTracks posts one.
      trackAdapter = new TidalTracksAdapter(getActivity(), -1);
      trackAdapter.setShowMore(true);
      listView.setAdapter(trackAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Pull-up fetches the next page of the current tab. Pull-down only closes its indicator.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The pull-up indicator is closed before the fetch. Progress is shown instead by
                // the dialog or loading overlay that loadTracks opens.
                pullToRefreshLayout.loadmoreCompleted();
                // Guards against setTabs never having supplied items, and against a tab index past
                // the kept items.
                if(mainItems==null || currentTab>=mainItems.size())return;
                //load more------------------------
                if(currentTab==0){
                    // Each tab resumes at its own offset. For example, after two pages of 50 the
                    // first tab asks for items starting at 100.
                    loadTracks(mainItems.get(0).path, category, firstTabOffset);
                }else if(currentTab==1){
                    loadTracks(mainItems.get(1).path, category,secondTabOffset);
                }else if(currentTab==2){
                    loadTracks(mainItems.get(2).path, category, thirdTabOffset);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // No request is sent on pull-down. The indicator is closed and the adapter's
                // refreshing state is cleared, so the shown list stays as it is.
                resetState();
                pullToRefreshLayout.refreshCompleted();
                if(trackAdapter==null)return;
                trackAdapter.setRefreshing(false);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A tab with cached rows is shown from memory, and an empty or never-filled tab
                // asks for its first page at offset 0. If another request is still pending,
                // loadTracks returns at once and the callback catches up later.
                if(i==radioOne.getId())
                {
                    currentTab = 0;
                    if(firstTabTracks != null && firstTabTracks.size()>0)
                    {
                        showTracks(firstTabTracks);
                    }else
                    {
                        loadTracks(mainItems.get(0).path,category,0);
                    }
                }
                else if(i==radioTwo.getId())
                {
                    currentTab = 1;
                    if(secondTabTracks != null && secondTabTracks.size()>0)
                    {
                        showTracks(secondTabTracks);
                    }else
                    {
                        loadTracks(mainItems.get(1).path,category,0);
                    }
                }
                else if(i==radioThree.getId())
                {
                    currentTab = 2;
                    if(thirdTabTracks != null && thirdTabTracks.size()>0)
                    {
                        showTracks(thirdTabTracks);
                    }else
                    {
                        loadTracks(mainItems.get(2).path,category,0);
                    }
                }
                // The highlight follows currentTab, which keeps its old value if the checked id
                // matches none of the three radios.
                updateTabSelection(currentTab);
            }
        });

        trackAdapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Plays the whole list currently in the adapter, not only the tapped row. Tracks
                // that convert to null are left out of the queue.
                List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
                if(tracks!=null && tracks.size()>0)
                {
                    int tmpCount = tracks.size();
                    List<AlbumInfo> allAlbums = new ArrayList<>();
                    for(int i=0; i< tmpCount; i++)
                    {
                        TiDalTracksBaseItem bItem = tracks.get(i);
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(bItem);
                        if(album!=null)allAlbums.add(album);
                    }
                    // The search url records the current tab's path and its next offset, with a
                    // page size of 50. For example, the first tab after one page gives offset 50.
                    String sUrl = TidalUrlBuilder.buildTracksUrl("rising", mainItems.get(currentTab).path, category, currentTab==0 ? firstTabOffset : currentTab==1 ? secondTabOffset : thirdTabOffset, 50);
                    SourceItemBase itemBase = new SourceItemBase();
                    itemBase.Name = title;
                    itemBase.Source = "Tidal";
                    itemBase.SearchUrl = sUrl;
                    itemBase.isRadio = false;
                    TiDalGetUserInfoItem userItem = TidalUserManager.getInstance().getUserInfo();
                    // isLogin is 1, with the user id, only when stored user info exists and its
                    // msg is exactly Auto_Define. Every other case, including no user info, gives
                    // 0.
                    if(userItem != null && userItem.msg!=null && userItem.msg.equals("Auto_Define"))
                    {
                        itemBase.isLogin = 1;
                        itemBase.userID = userItem.userId;
                    }else
                    {
                        itemBase.isLogin = 0;
                    }
                    // position is the tapped index in the adapter list and is passed on unchanged.
                    PlayService.play(itemBase, allAlbums, position);
                    onPlayStarted();
                }
            }
        });

        trackAdapter.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {
            @Override
            public void onItemAdd(int position, List<TiDalTracksBaseItem> tracks) {
                // Builds the same AlbumInfo list as a tap and then sets up the shared menu. Remove
                // is hidden, the options are reset, and add-to-playlist, album and artist are
                // turned on before the menu is shown anchored on the list.
                if(tracks!=null && tracks.size()>0) {
                    int tmpCount = tracks.size();
                    List<AlbumInfo> allAlbums = new ArrayList<>();
                    for(int i=0; i< tmpCount; i++)
                    {
                        TiDalTracksBaseItem bItem = tracks.get(i);
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(bItem);
                        if(album!=null)allAlbums.add(album);
                    }
                    setMenuTracks(allAlbums, position);
                    setRemoveOptionVisible(false);
                    resetMenuOptions();
                    setAddToPlaylistVisible(true);
                    setAlbumVisible(true);
                    setArtistVisible(true);
                    showMenu(listView);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Only the skin is applied here; the first fetch starts later, in onActivityCreated.
        applySkin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches the first tab from its stored offset, which is 0 on first creation. If the view
        // is built again after pages have arrived, the next page is asked for instead. With no
        // kept tabs, only the empty view is shown.
        if(mainItems!=null && mainItems.size()>0)
        {
            loadTracks(mainItems.get(0).path,category,firstTabOffset);
        }else
        {
            this.setEmptyVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls. A reused view is detached from its old parent
        // first, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // The order matters: initViews creates the widgets and the adapter that bindListeners
        // attaches to, and the skin step in loadData needs the radios.
        initViews();
        bindListeners();
        loadData();

        return rootView;
    }

    private void resetState(){
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first. When a fragment-hide message arrives, the
        // adapter's current list is posted again so the rows are redrawn, and nothing is fetched.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgTmp = (MessageMenuObject) data;
            if (msgTmp.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(trackAdapter==null)return;
                List<TiDalTracksBaseItem> lstUnRadio = trackAdapter.getTracks();
                if (null != lstUnRadio && lstUnRadio.size() > 0) {
                    showTracks(lstUnRadio);
                }
            }
        }
    }

    Drawable tabBackground = null;
    /**
     * The tinted drawable is built once and then reused. All three backgrounds are cleared first
     * and only the chosen tab gets the drawable; an index outside 0 to 2 leaves every tab plain.
     */
    private void updateTabSelection(int index) {
        if (tabBackground == null) {
            Resources resources = WAApplication.appInstance.getResources();
            Drawable tabBackgroundTemp = resources.getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResources.tintDrawable(SkinResources.wrapDrawable(tabBackgroundTemp), ThemeColors.textColorPrimary);
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {

            if (0 == index) {
                radioOne.setBackground(tabBackground);
            } else if (1 == index) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == index) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    /**
     * Must be called before the view is created, since initViews and onActivityCreated read
     * mainItems and tabCount. A null or empty list leaves both unchanged.
     */
    public  void setTabs(List<TiDalMainBaseItem> items, String title, String category) {
        this.title = title;
        this.category = category;
        if(items!=null && items.size()>0)
        {
            int tmpCount = items.size();
            this.mainItems = new ArrayList<>();
            for(int i=0; i< tmpCount; i++)
            {
                TiDalMainBaseItem item = items.get(i);
                if(this.category.equals("tracks"))
                {
                    if(item.hasTracks)
                    {
                        this.mainItems.add(item);
                    }
                }
            }
            tabCount = this.mainItems.size();
        }
    }

    /**
     * Starts one page request for the current tab. The path and offset come from the caller, while
     * the exhaustion check uses the tab's own fields.
     */
    private void loadTracks(final String path,final String category, final int offset) {
        // Calls dropped here leave no trace, so a tab switch during a load relies on the
        // callback's catch-up step.
        if(loading)return;
        resetState();
        loading = true;
        // Recorded before the request, so that a tab switch while the request is pending can be
        // detected when the page arrives.
        requestTab = currentTab;
        if(AppConfig.useCustomDialog)
        {
            progressItem.cxt = getActivity();
            CusDialogProgItem item = progressItem;
            item.message = "";
            item.visible = true;
            item.bNavigationBackClick = true;
            item.bAutoDefineDialog = true;
            showProgressDialog(item);
        }else WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));
        // The old timeout is removed before the new one is posted, so only one is pending, 20000
        // ms after this request.
        handler.removeCallbacks(loadingTimeout);
        handler.postDelayed(loadingTimeout,20000);
        setEmptyVisible(false);
        if(currentTab == 0){
            // For example, a total of 120 with pages of 50 gives offsets 50, 100 and 120. At 120
            // the tab is done and no request is sent. A total of 0 means nothing has arrived yet,
            // so the check is skipped.
            if(firstTabTotal==firstTabOffset && firstTabTotal!=0)
            {
                stopLoading();
                return;
            }
            // Requests 50 items starting at offset, with 320x320 images. The reply goes to
            // requestCallback.
            TidalApi.getTracks("rising", path, category,"320x320", offset, 50, requestCallback);
        }else if(currentTab ==1){
            if(secondTabTotal==secondTabOffset && secondTabTotal!=0)
            {
                stopLoading();
                return;
            }
            TidalApi.getTracks("rising", path, category,"320x320", offset, 50, requestCallback);
        }else if(currentTab ==2){
            if(thirdTabTotal==thirdTabOffset && thirdTabTotal!=0)
            {
                stopLoading();
                return;
            }
            TidalApi.getTracks("rising", path, category,"320x320", offset, 50, requestCallback);
        }
    }


    /**
     * One callback serves all tabs. Which tab a page belongs to is read from requestTab and
     * currentTab, not from the reply.
     */
    TidalApi.TracksCallback requestCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String category, int total,List<TiDalTracksBaseItem> tracks) {
            // The indicator and the flag are cleared before the tab check, so the catch-up load
            // below can pass the loading guard.
            if(AppConfig.useCustomDialog)dismissProgress(); else WAApplication.appInstance.showLoading(getActivity(), false, null);
            loading = false;
            completeRefresh();
            if(handler==null)return;
            // A page for a tab that is no longer current is dropped. That tab's offset is left as
            // it was, so the page is fetched again later. The current tab's own request was
            // dropped while this one was pending, so its first page is fetched if it holds nothing.
            if(requestTab != currentTab)
            {
                // A nested choice: 0 gives the first list, 1 the second, and any other index the
                // third.
                List<TiDalTracksBaseItem> shown = currentTab==0 ? firstTabTracks : currentTab==1 ? secondTabTracks : thirdTabTracks;
                if(shown==null || shown.size()<=0) loadTracks(mainItems.get(currentTab).path, FragTabRisingListViewTracks.this.category, 0);
                return;
            }
            if(currentTab == 0)
            {
                // A non-empty page updates the total and appends its items. An empty page keeps
                // what is shown, and the empty view appears only when the tab holds nothing.
                if(tracks!=null && tracks.size()>0)
                {
                    setEmptyVisible(false);
                    firstTabTotal = total;
                    // The list object of the first page itself becomes the tab's list, and later
                    // pages are appended to it.
                    if(firstTabTracks ==null)
                    {
                        firstTabTracks = tracks;
                        // The offset counts every item the server returned for this tab. On later
                        // pages only the non-duplicate items are kept, but a page of 50 with 3
                        // repeats still advances it by 50.
                        firstTabOffset += tracks.size();
                    }else
                    {
                        // The category passed to the callback, not the field, decides how
                        // duplicates are matched.
                        List<TiDalTracksBaseItem> newItems = excludeExisting(category,tracks);
                        firstTabOffset += tracks.size();
                        if(newItems!=null)
                        {
                            firstTabTracks.addAll(newItems);
                        }
                    }
                    showTracks(firstTabTracks);
                }else
                {
                    if(firstTabTracks ==null || firstTabTracks.size()<=0)
                    {
                        setEmptyVisible(true);
                    }
                }
            }else if(currentTab == 1)
            {
                // Same steps as the first tab, on the second tab's list, total and offset.
                if(tracks!=null && tracks.size()>0)
                {
                    setEmptyVisible(false);
                    secondTabTotal = total;
                    if(secondTabTracks ==null)
                    {
                        secondTabTracks = tracks;
                        secondTabOffset += tracks.size();
                    }else
                    {
                        List<TiDalTracksBaseItem> newItems = excludeExisting(category,tracks);
                        secondTabOffset += tracks.size();
                        if(newItems!=null)
                        {
                            secondTabTracks.addAll(newItems);
                        }
                    }
                    showTracks(secondTabTracks);
                }else
                {
                    if(secondTabTracks ==null || secondTabTracks.size()<=0)
                    {
                        setEmptyVisible(true);
                    }
                }
            }else if(currentTab == 2)
            {
                // Same steps again, for the third tab's list, total and offset.
                if(tracks!=null && tracks.size()>0)
                {
                    setEmptyVisible(false);
                    thirdTabTotal = total;
                    if(thirdTabTracks ==null)
                    {
                        thirdTabTracks = tracks;
                        thirdTabOffset += tracks.size();
                    }else
                    {
                        List<TiDalTracksBaseItem> newItems = excludeExisting(category,tracks);
                        thirdTabOffset += tracks.size();
                        if(newItems!=null)
                        {
                            thirdTabTracks.addAll(newItems);
                        }
                    }
                    showTracks(thirdTabTracks);
                }else
                {
                    if(thirdTabTracks ==null || thirdTabTracks.size()<=0)
                    {
                        setEmptyVisible(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The flag is cleared at once so a new request can start, while the indicator is
            // hidden on the handler. The empty view then depends on whether the adapter still
            // holds rows, so a failed load-more keeps the current list on screen.
            loading = false;
            completeRefresh();
            if(handler==null)
            {
                if(AppConfig.useCustomDialog)dismissProgress(); else WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(AppConfig.useCustomDialog)dismissProgress(); else WAApplication.appInstance.showLoading(getActivity(), false, null);
                    if(trackAdapter==null)return;
                    if(trackAdapter.getTracks()!=null && trackAdapter.getTracks().size()>0)
                    {
                        setEmptyVisible(false);
                    }else
                    {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Returns, in their order, the items of newItems that are not already in the current tab's
     * list. For playlists two items match by uuid; otherwise they match when their song_id values
     * are equal under ==. For example, held ids 1, 2, 3 and a page of 3, 4 give 4. Repeats inside
     * one page are kept, because only the held list is scanned. A null or empty held list, or a
     * tab index above 2, returns newItems itself.
     */
    private List<TiDalTracksBaseItem> excludeExisting(String category, List<TiDalTracksBaseItem> newItems)
    {
        if(currentTab == 0)
        {
            if(firstTabTracks ==null || firstTabTracks.size()==0)
            {
                return newItems;
            }
            final List<TiDalTracksBaseItem> tmp = new ArrayList<>();
            int newItemCnt = newItems.size();
            // Each new item is checked against the whole held list, so the cost grows with the
            // held count times the page size.
            for(int i=0; i< newItemCnt; i++)
            {
                TiDalTracksBaseItem newItem = newItems.get(i);
                int existCnt = firstTabTracks.size();
                boolean exist = false;
                for(int j=0; j< existCnt; j++)
                {
                    TiDalTracksBaseItem existItem = firstTabTracks.get(j);

                    // In this branch the existing item must be a playlist item, and other kinds
                    // never match. newItem is cast only after that test passes.
                    if(category.equals("playlists"))
                    {
                        if(existItem instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) existItem).uuid.equals(((TiDalPlaylistsTracksItem) newItem).uuid))
                        {
                            exist = true;
                            break;
                        }
                    }else
                    {
                        if(existItem.song_id == newItem.song_id)
                        {
                            exist = true;
                            break;
                        }
                    }
                }
                if(!exist)
                {
                    tmp.add(newItem);
                }
            }
            return tmp;
        }else if(currentTab == 1)
        {
            if(secondTabTracks ==null || secondTabTracks.size()==0)
            {
                return newItems;
            }
            final List<TiDalTracksBaseItem> tmp = new ArrayList<>();
            int newItemCnt = newItems.size();
            for(int i=0; i< newItemCnt; i++)
            {
                TiDalTracksBaseItem newItem = newItems.get(i);
                int existCnt = secondTabTracks.size();
                boolean exist = false;
                for(int j=0; j< existCnt; j++)
                {
                    TiDalTracksBaseItem existItem = secondTabTracks.get(j);

                    if(category.equals("playlists"))
                    {
                        if(existItem instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) existItem).uuid.equals(((TiDalPlaylistsTracksItem) newItem).uuid))
                        {
                            exist = true;
                            break;
                        }
                    }else
                    {
                        if(existItem.song_id == newItem.song_id)
                        {
                            exist = true;
                            break;
                        }
                    }
                }
                if(!exist)
                {
                    tmp.add(newItem);
                }
            }
            return tmp;
        }else if(currentTab == 2)
        {
            if(thirdTabTracks ==null || thirdTabTracks.size()==0)
            {
                return newItems;
            }
            final List<TiDalTracksBaseItem> tmp = new ArrayList<>();
            int newItemCnt = newItems.size();
            for(int i=0; i< newItemCnt; i++)
            {
                TiDalTracksBaseItem newItem = newItems.get(i);
                int existCnt = thirdTabTracks.size();
                boolean exist = false;
                for(int j=0; j< existCnt; j++)
                {
                    TiDalTracksBaseItem existItem = thirdTabTracks.get(j);

                    if(category.equals("playlists"))
                    {
                        if(existItem instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) existItem).uuid.equals(((TiDalPlaylistsTracksItem) newItem).uuid))
                        {
                            exist = true;
                            break;
                        }
                    }else
                    {
                        if(existItem.song_id == newItem.song_id)
                        {
                            exist = true;
                            break;
                        }
                    }
                }
                if(!exist)
                {
                    tmp.add(newItem);
                }
            }
            return tmp;
        }
        return newItems;
    }

    /**
     * The adapter is updated on the handler's thread, after any earlier posts, so list changes
     * reach it in the order they were queued.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items)
    {
        if(handler==null)return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                trackAdapter.setTracks(items);
                trackAdapter.notifyDataSetChanged();
            }
        });
    }
}
