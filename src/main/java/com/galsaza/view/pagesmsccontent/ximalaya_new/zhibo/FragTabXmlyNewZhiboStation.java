/*
 * Shows the live radio stations of one province in three tabs, each with its own cached list,
 * more-pages flag and page counter. The province must be passed in through setProvinceInfo before
 * the views are built, because the title and every request read its name and code. Pages of ten
 * are fetched through XimalayaRadioApi with one shared callback. Only one request runs at a time,
 * and loadingTab tags it so the result lands in the right tab, while tabType says which tab is on
 * screen. Tapping a station either starts playback through PlayService or, in alarm mode, hands
 * the station to the alarm picker activity.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.StationListCallback;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ximalaya_new.StationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewZhiboStation extends FragTabXmlyNewBase {

    /**
     * One adapter serves all three tabs; showStations swaps its data and tab type whenever the
     * visible tab changes or a page arrives.
     */
    StationAdapter adapter;
    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    private LinearLayout tabHostLayout;
    /**
     * Created with the fragment, so posted runnables run on that thread's looper; showStations and
     * update post their adapter changes here rather than touching the list directly.
     */
    Handler handler = new Handler();

    /**
     * Set by loadPage and cleared by both callbacks; while true, further loadPage calls are
     * dropped and load-more just ends the pull gesture.
     */
    private boolean loading = false;
    // Tab of the request in flight.
    private int loadingTab = 1;

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    // 1 = country, 2 = city, 3 = network
    private int tabType = 1;
    /**
     * A list stays empty or null until its tab's first page arrives, and the tab-switch and
     * loadCurrentTabIfEmpty checks use that to decide whether a request is still needed.
     */
    private List<XmlyNewBaseItem> stationsCountry = new ArrayList<>();
    private List<XmlyNewBaseItem> stationsCity = new ArrayList<>();
    private List<XmlyNewBaseItem> stationsNetwork = new ArrayList<>();
    /**
     * Set to true after any non-empty page, so paging for a tab stops only once a page comes back
     * empty.
     */
    private boolean hasMoreCountry = false;
    private boolean hasMoreCity = false;
    private boolean hasMoreNetwork = false;
    /**
     * The page each tab last asked for. Load-more bumps it before requesting, and onError undoes
     * the bump when that tab already had items.
     */
    private int pageCountry = 1, pageCity = 1, pageNetwork = 1;


    /**
     * Supplies the title text and the province code sent with each list request and playback URL;
     * it is read without a null check.
     */
    private XmlyNewZhiboItemInfo provinceInfo = null;

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    /**
     * The click handler ignores the list the adapter passes in and indexes the cached list of the
     * tab currently shown, which is the same list showStations gave the adapter.
     */
    private StationAdapter createAdapter(){
        StationAdapter adapter = new StationAdapter(getActivity());
        adapter.setOnStationClickListener(new StationAdapter.OnStationClickListener() {
            @Override
            public void onStationClick(int position, List<XmlyNewBaseItem> lists) {
                if (tabType ==1){
                    playStation((XmlyNewZhiboStationItemInfo) stationsCountry.get(position),position);
                }else if (tabType ==2){
                    playStation((XmlyNewZhiboStationItemInfo) stationsCity.get(position),position);
                }else if (tabType ==3){
                    playStation((XmlyNewZhiboStationItemInfo) stationsNetwork.get(position),position);
                }
            }
        });
        return  adapter;
    }

    /**
     * Called only from onSkinChanged: selected and unselected radio text use the accent and
     * primary colours, and each radio gets the shared tab background tinted with the accent
     * colour.
     */
    private void applySkinColors(){
        tabHostLayout.setBackgroundColor(ThemeColors.contentBgColor);
        radioGroup.setBackgroundColor(ThemeColors.contentBgColor);
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary,ThemeColors.accentColor));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary,ThemeColors.accentColor));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary,ThemeColors.accentColor));
        Drawable drawable_radio = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        Drawable drawable1 = SkinResources.tintDrawable(drawable_radio,ThemeColors.accentColor);
        Drawable drawable2 = SkinResources.tintDrawable(drawable_radio,ThemeColors.accentColor);
        Drawable drawable3 = SkinResources.tintDrawable(drawable_radio,ThemeColors.accentColor);
        radioOne.setBackground(drawable1);
        radioTwo.setBackground(drawable2);
        radioThree.setBackground(drawable3);

    }

    /**
     * provinceInfo must already be set here, or reading province_name fails. The adapter is
     * created last, after initContentView, because it is attached to listView.
     */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        emptyLabel = rootView.findViewById(R.id.id_emptylable);

        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        tabHostLayout = rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        radioGroup = rootView.findViewById(R.id.radiogroup);
        radioOne = rootView.findViewById(R.id.radio_one);
        radioTwo = rootView.findViewById(R.id.radio_two);
        radioThree = rootView.findViewById(R.id.radio_three);

        emptyLabel.setText(SkinResources.getString("ximalaya_No_Results"));
        radioOne.setText(SkinResources.getString("ximalaya_Country"));
        radioTwo.setText(SkinResources.getString("ximalaya_City"));
        radioThree.setText(SkinResources.getString("ximalaya_Network"));
        titleView.setText(provinceInfo.province_name);
        initContentView(rootView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain frag= new FragTabXmlyNewSearchMain(); FragmentNavigator.addFragment(getActivity(),R.id.vfrag,frag,true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        FragmentNavigator.goBack(getActivity());
            }
        });

        // Pull-down refresh completes at once without reloading, so only load-more at the bottom
        // fetches data.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page counter is bumped only when a request will actually start. For example,
                // with hasMoreCountry true and no load running, page 1 becomes 2 and loadPage(1,
                // 2) runs; otherwise the pull gesture is closed right away.
                if (tabType == 1) {
                    if (hasMoreCountry && !loading) {
                        pageCountry ++;
                        loadPage(1,pageCountry);
                    } else {
                        finishRefresh();
                    }
                }else if (tabType == 2) {
                    if (hasMoreCity && !loading) {
                        pageCity ++;
                        loadPage(2,pageCity);
                    } else {
                        finishRefresh();
                    }
                }else if (tabType == 3) {
                    if (hasMoreNetwork && !loading) {
                        pageNetwork ++;
                        loadPage(3,pageNetwork);
                    } else {
                        finishRefresh();
                    }
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
        }) ;

        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void loadItemImage(AbsListView view, int position) {
                // The cell is found by the position passed in, and nothing is loaded when that
                // row's image view is not found.
                ImageView iv = FragTabPTRBase.findImageView(view, Integer.valueOf(position), R.id.vicon);
                if(iv==null) {
                    return;
                }

                String url = "";
                if (tabType == 1){
                    // Each branch checks the position against the visible tab's list size first,
                    // since the list may have been swapped while scrolling. The URL stays empty if
                    // tabType has none of the three values.
                    if(position>=stationsCountry.size()){
                        return;
                    }
                    XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) stationsCountry.get(position);
                    url = item.cover_url_large;
                }else if (tabType == 2){
                    if(position>=stationsCity.size()){
                        return;
                    }
                    XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) stationsCity.get(position);
                    url = item.cover_url_large;
                }else if (tabType == 3){
                    if(position>=stationsNetwork.size()){
                        return;
                    }
                    XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) stationsNetwork.get(position);
                    url = item.cover_url_large;
                }

                // Covers are requested at a fixed square size, taken from the width_60 dimension.
                // The adapter's placeholder is used both while loading and on error.
                int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_60);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size,size);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getPlaceholderResId())
                        .setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize).build();
                GlideMgtUtil.loadStringRes(getContext(), iv, url, config, null);
            }

            @Override
            public void onScrollIdle(AbsListView view, int scrollState) {
                adapter.setScrolled(true);
                if (scrollState == SCROLL_STATE_IDLE)
                    stopLoading();
            }


            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Switching tabs shows the cached list when there is one, and otherwise requests that tab
        // at its current page counter. If a request is still running, that call is dropped, and
        // the running request's callback later calls loadCurrentTabIfEmpty to fill the new tab.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                stopLoading();
                adapter.setScrolled(false);
                if (checkedId == radioOne.getId()){
                    tabType = 1;
                    if (stationsCountry != null && stationsCountry.size() > 0){
                        showStations(stationsCountry);
                    }else{
                        loadPage(1,pageCountry);
                    }
                }else if (checkedId == radioTwo.getId()){
                    tabType = 2;
                    if (stationsCity != null && stationsCity.size() > 0){
                        showStations(stationsCity);
                    }else{
                        loadPage(2,pageCity);
                    }
                }else if (checkedId == radioThree.getId()){
                    tabType = 3;
                    if (stationsNetwork != null && stationsNetwork.size() > 0){
                        showStations(stationsNetwork);
                    }else{
                        loadPage(3,pageNetwork);
                    }
                }
            }
        });
    }

    @Override
    public void onSkinChanged(){
        applySkinColors();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhibo_detail;
    }

    /**
     * Only the country tab is fetched at start, at page 1; the other tabs load when first
     * selected.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTabVisible(true);
        loadPage(1,pageCountry);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoading();
    }

    /**
     * Both methods read loadingTab to learn which tab the reply belongs to. They clear the loading
     * flag and close the pull gesture before updating any lists.
     */
    StationListCallback dataCallback = new StationListCallback() {

        @Override
        public void onSuccess(XmlyNewAlbumListItem parent,List<XmlyNewBaseItem> items) {
            int tab = loadingTab;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            loading = false;
            finishRefresh();
            // With the page size of ten: page 1 returns ten items, so the list holds 10 and
            // hasMoreCountry is true. Page 2 returns three, so the list holds 13 and
            // hasMoreCountry is still true. Page 3 returns none, so the list stays at 13 and
            // hasMoreCountry becomes false.
            if (tab == 1) {
                if (items != null && items.size() > 0) {
                    hasMoreCountry = true;
                }else{
                    hasMoreCountry = false;
                }

                // A non-empty list gets the new page appended. An empty or null list is replaced
                // by the callback's list object itself, which may also be empty or null.
                if (stationsCountry != null && stationsCountry.size() > 0) {
                    if (items != null) {
                        stationsCountry.addAll(items);
                    }
                } else {
                    stationsCountry = items;
                }

                // The fetched tab is shown only if it is still the visible one; results for a tab
                // the user has left are just cached.
                if (tabType == 1) {
                    showStations(stationsCountry);
                }
            }else if (tab == 2) {
                if (items != null && items.size() > 0) {
                    hasMoreCity = true;
                }else{
                    hasMoreCity = false;
                }

                if (stationsCity != null && stationsCity.size() > 0) {
                    if (items != null) {
                        stationsCity.addAll(items);
                    }
                } else {
                    stationsCity = items;
                }

                if (tabType == 2) {
                    showStations(stationsCity);
                }
            }else if (tab == 3) {
                if (items != null && items.size() > 0) {
                    hasMoreNetwork = true;
                }else{
                    hasMoreNetwork = false;
                }

                if (stationsNetwork != null && stationsNetwork.size() > 0) {
                    if (items != null) {
                        stationsNetwork.addAll(items);
                    }
                } else {
                    stationsNetwork = items;
                }

                if (tabType == 3) {
                    showStations(stationsNetwork);
                }
            }
            // A tab selected while this request was running had its own loadPage dropped, so the
            // load is started here once the flag is clear.
            if (tabType != tab) {
                loadCurrentTabIfEmpty();
            }
        }

        // Whatever the failed tab, the list of the visible tab is shown again so the empty view
        // matches what the adapter holds.
        @Override
        public void onError(Throwable e) {
            int tab = loadingTab;
            loading = false;
            finishRefresh();
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            List<XmlyNewBaseItem> tmpStations = null;
            if (tabType == 1){
                tmpStations  = stationsCountry;
            }else if (tabType == 2){
                tmpStations  = stationsCity;
            }else if (tabType == 3){
                tmpStations  = stationsNetwork;
            }
            // A page is given back only when the failed tab already had items, because only
            // load-more bumps the counter. For example, if loading page 2 fails, pageCountry
            // returns to 1 and the next pull asks for page 2 again. A failed first load leaves the
            // counter as it was.
            if (tab == 1 && stationsCountry != null && stationsCountry.size() > 0) {
                pageCountry--;
            } else if (tab == 2 && stationsCity != null && stationsCity.size() > 0) {
                pageCity--;
            } else if (tab == 3 && stationsNetwork != null && stationsNetwork.size() > 0) {
                pageNetwork--;
            }
            showStations(tmpStations);
            if (tabType != tab) {
                loadCurrentTabIfEmpty();
            }
        }
    };

    /**
     * Album-info updates only redraw the existing rows; the redraw is posted to the handler
     * because the notification may arrive on another thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof AlbumInfoMessage
                && ((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(adapter !=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Only one request runs at a time. A call made while loading is dropped, and both callbacks
     * clear the flag, then load the current tab if it is still empty.
     */
    private void loadPage(int tabtype, int page) {
        if (loading)
            return;
        loading = true;
        loadingTab = tabtype;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        // The request is tagged with the tab it was made for, and its count argument of 10 matches
        // the page size used in the playback URLs.
        XimalayaRadioApi.requestStationList(tabtype, provinceInfo.province_code, page, 10, dataCallback);

    }

    /**
     * Requests only the visible tab, and only when it has no items; a tab that already holds pages
     * is left untouched.
     */
    private void loadCurrentTabIfEmpty() {
        if (tabType == 1 && (stationsCountry == null || stationsCountry.size() == 0)) {
            loadPage(1, pageCountry);
        } else if (tabType == 2 && (stationsCity == null || stationsCity.size() == 0)) {
            loadPage(2, pageCity);
        } else if (tabType == 3 && (stationsNetwork == null || stationsNetwork.size() == 0)) {
            loadPage(3, pageNetwork);
        }
    }

    /**
     * Must be called before the fragment's views are built and before any request, since
     * initViews, loadPage and playStation all read this value.
     */
    public void setProvinceInfo(XmlyNewZhiboItemInfo item) {
        provinceInfo = item;
    }
    /**
     * Each station is queued as a one-item playlist built from its album info. The stations are
     * not queued as a whole list.
     */
    private void playStation(XmlyNewZhiboStationItemInfo item, int position) {
        if (item == null)
            return;
        AlbumInfo info = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(item);
        if (info == null)
            return;
        List<AlbumInfo> songs = new ArrayList<>();
        songs.add(info);

        // SearchUrl points at the station-list page currently loaded for the visible tab, built
        // with the same tab number, province code and page size as the request.
        SourceItemBase source = new SourceItemBase();
        source.Name = item.radio_name;
        source.Source = "Ximalaya";
        source.SearchUrl = "";
        source.isRadio = true;
        if (tabType == 1) {
            source.SearchUrl = XimalayaRadioApi.getStationListUrl(1, provinceInfo.province_code, pageCountry, 10);
        } else if (tabType == 2) {
            source.SearchUrl = XimalayaRadioApi.getStationListUrl(2, provinceInfo.province_code,  pageCity, 10);
        } else if (tabType == 3) {
            source.SearchUrl = XimalayaRadioApi.getStationListUrl(3, provinceInfo.province_code,  pageNetwork, 10);
        }

        // In alarm mode, LastPlayIndex stores the 1-based position as text (row 0 gives "1"), and
        // the name combines the album title with the station name. Nothing is played.
        if (alarmMode) {  // 闹钟模式
            source.LastPlayIndex = ""+(position+1);
            source.Name = info.title+" - " + item.radio_name;
            addToAlarm(source, songs);
            return;
        }
        // Playback starts at index 0, the only entry, and the player view opens afterwards.
        PlayService.play(source, songs, 0, new Object[0]);
        showPlayView();
    }

    /**
     * Relies on the hosting activity being AlarmMusicSelectActivity, which holds whenever alarm
     * mode reaches this call; the item is tagged with the same source label as the playlist.
     */
    private void addToAlarm(SourceItemBase source, List<AlbumInfo> songs) {
        AlarmSourceData data = new AlarmSourceData(source, songs);
        AlarmContextItem alarmItem = new AlarmContextItem("Ximalaya", data);
        alarmItem.setName(source.Name);
        ((AlarmMusicSelectActivity)this.getActivity()).selectAlarmItem(alarmItem);
    }

    /**
     * Nothing is shown before the handler and adapter exist. The empty label is shown when the
     * list is null or empty, and the adapter still gets that list.
     */
    private void showStations(final List<XmlyNewBaseItem> items) {
        if (handler == null)
            return;

        if (adapter == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0){
                    showEmptyView(rootView, false);
                }else{
                    showEmptyView(rootView, true);
                }
                // The tab type is read when the runnable runs, not when it was posted, so the
                // adapter always gets the tab visible at that moment.
                adapter.setData(items);
                adapter.setTabType(tabType);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void stopLoading() {

    }
}
