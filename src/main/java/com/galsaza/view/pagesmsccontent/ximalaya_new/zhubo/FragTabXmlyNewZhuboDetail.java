/*
 * Shows one category's announcers in three tabs (hot, latest, most fans), each with its own item
 * list, page counter and has-more flag. Every request goes through loadData, which lets only one
 * request run at a time and records its tab in loadingTab. The shared callback uses that tab to
 * append the page to the matching list. It refreshes the adapter only if that tab is still shown.
 * If the user switched tabs while waiting and the shown tab is still empty, it then requests that
 * tab. setZhuboInfo must be called before the views are built, because initViews and loadData read
 * its fields.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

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

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ximalaya.ContentQueueHelper;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ximalaya.ZhuboAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播分类详情：按热门、最新、粉丝最多分页显示主播列表
 **/
public class FragTabXmlyNewZhuboDetail extends FragTabXmlyNewBase {

    /*views in the tab*/
    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    private LinearLayout tabLayout;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; updateList posts every adapter change through it.
     */
    Handler handler = new Handler();

    /*adapter of the announcer list*/
    ZhuboAdapter adapter;

    /**
     * Set to true by loadData and cleared only in the callback's onSuccess or onError. While it is
     * true, loadData returns at once and load-more is refused, so at most one request is in
     * flight.
     */
    private boolean loading = false;

    /*tab of the request in flight*/
    private int loadingTab = 1;

    /*tabs: hot, latest, most fans*/
    private RadioGroup radioGroup = null;
    private RadioButton radioHot = null;
    private RadioButton radioLatest = null;
    private RadioButton radioFans = null;

    /*current content type: 1->hot, 2->latest, 3->fans*/
    private int tabType  = 1;

    /*three kinds of items*/
    private List<XmlyNewBaseItem> hotItems = new ArrayList<>();
    /**
     * Each list starts empty and only grows as pages arrive. An empty list is what the tab
     * listener and loadSwitchedTab read as "this tab still needs its first page".
     */
    private List<XmlyNewBaseItem> latestItems = new ArrayList<>();
    private List<XmlyNewBaseItem> fansItems = new ArrayList<>();

    /*has more items to download?*/
    private boolean hasMoreHot = false;
    /**
     * These stay false until a page comes back with at least one item, and load-more on a tab
     * needs its flag to be true. A pull-up before any non-empty page arrives only closes the
     * footer.
     */
    private boolean hasMoreLatest = false;
    private boolean hasMoreFans = false;

    /*pages of three kind of contents*/
    private int hotPage = 1;
    /**
     * Counters are 1-based. Load-more raises the counter before requesting, and onError lowers it
     * again, never below 1, so the failed page is asked for next time. Example: hotPage goes 2 to
     * 3, page 3 fails, hotPage drops to 2, and the next pull-up asks for 3 again.
     */
    private int latestPage = 1;
    private int fansPage = 1;

    /**
     * Gives the category id that is passed to every announcer request and the name shown as the
     * title. It must be non-null before initViews runs.
     */
    private XmlyNewZhuboItemInfo zhuboInfo = null;

    /**
     * Shared by all three tabs. It reads loadingTab, not tabType, to decide which list a response
     * belongs to, because the user may have changed tabs while the request was running.
     */
    ContentQueueHelper dataCallback = new ContentQueueHelper(){

        @Override
        public void onSuccess(XmlyNewAlbumListItem item, List<XmlyNewBaseItem> resultItemList) {
            // The loading flag is cleared before loadSwitchedTab runs at the end, so its loadData
            // call is not rejected by the in-flight guard.
            WAApplication.appInstance.showLoading(getActivity(),false, null);
            loading = false ;
             finishRefresh();
            int tab = loadingTab;
            // A non-empty page sets the tab's has-more flag and an empty page clears it. The tab
            // stops offering load-more after the first empty response.
            if(tab == 1){
                if(resultItemList != null && resultItemList.size() > 0){
                    hasMoreHot = true;
                }else{
                    hasMoreHot = false;
                }
                // The first page takes the place of the empty list; later pages are appended,
                // keeping adapter positions aligned with this list.
                if(hotItems != null && hotItems.size() > 0){
                    hotItems.addAll(resultItemList);
                }else{
                    hotItems = resultItemList;
                }
                // If the user has moved to another tab, the data is only stored; it is shown when
                // they switch back, since the tab listener finds the list non-empty.
                if(tab == tabType){
                    updateList(hotItems);
                }
            }else if(tab == 2){
                if(resultItemList != null && resultItemList.size() > 0){
                    hasMoreLatest = true;
                }else{
                    hasMoreLatest = false;
                }
                if(latestItems != null && latestItems.size() > 0){
                    latestItems.addAll(resultItemList);
                }else{
                    latestItems = resultItemList;
                }
                if(tab == tabType){
                    updateList(latestItems);
                }
            }else if(tab == 3){
                if(resultItemList != null && resultItemList.size() > 0){
                    hasMoreFans = true;
                }else{
                    hasMoreFans = false;
                }
                if(fansItems != null && fansItems.size() > 0){
                    fansItems.addAll(resultItemList);
                }else{
                    fansItems = resultItemList;
                }
                if(tab == tabType){
                    updateList(fansItems);
                }
            }
            // Runs after the list update so a tab switched to during this request gets its data.
            loadSwitchedTab(tab);
        }

        @Override
        public void onError(Throwable error) {
            loading = false ;
             finishRefresh();
            WAApplication.appInstance.showLoading(getActivity(),false, null);

            // The rollback uses the tab that failed, which may differ from the tab now on screen.
            int tab = loadingTab;
            if(tab == 1 && hotPage > 1){
                hotPage -= 1;
            }else if(tab == 2 && latestPage > 1){
                latestPage -= 1;
            }else if(tab == 3 && fansPage > 1){
                fansPage -= 1;
            }

            // Redraws the visible tab's list even if it is empty, so the empty label appears when
            // nothing has loaded yet.
            List<XmlyNewBaseItem> items = null;
            if(tabType == 1){
                items = hotItems;
            }else if(tabType == 2){
                items = latestItems;

            }else if(tabType == 3){
                items = fansItems;
            }
            updateList(items);
            loadSwitchedTab(tab);
        }
    };

    /**
     * Needed because a tab switch during a request calls loadData while loading is still true, and
     * that call is dropped. Example: hot is loading, the user picks latest and loadData(2,1)
     * returns at once. When hot finishes, finishedTab 1 differs from tabType 2 and latestItems is
     * empty, so loadData(2,1) is issued here.
     */
    private void loadSwitchedTab(int finishedTab){
        if(finishedTab == tabType){
            return;
        }
        if(tabType == 1 && (hotItems == null || hotItems.size() == 0)){
            loadData(1,hotPage);
        }else if(tabType == 2 && (latestItems == null || latestItems.size() == 0)){
            loadData(2,latestPage);
        }else if(tabType == 3 && (fansItems == null || fansItems.size() == 0)){
            loadData(3,fansPage);
        }
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_xmly_new_zhubo_detail;
    }

    @Override
    public void initViews()
    {
        WAApplication.appInstance.getResources();
        emptyLabel = (TextView) rootView.findViewById(R.id.id_emptylable);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);

        this.initPageView(rootView);
        radioGroup = (RadioGroup)  rootView.findViewById(R.id.radiogroup);
        radioHot = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioLatest = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioFans = (RadioButton) rootView.findViewById(R.id.radio_three);

        emptyLabel.setText(SkinResources.getString("ximalaya_No_Results"));
        radioHot.setText(SkinResources.getString("ximalaya_Hot"));
        radioLatest.setText(SkinResources.getString("zuixin"));
        radioFans.setText(SkinResources.getString("fans_zuiduo"));
        // Throws if setZhuboInfo was not called first.
        titleView.setText(zhuboInfo.vcategory_name);
        initContentView(rootView);
        // updateList returns without doing anything until this adapter exists.
        adapter = createAdapter();
        this.listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners()
    {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabXmlyNewSearchMain frag = new FragTabXmlyNewSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        // Pull-down refresh is closed straight away and fetches nothing; only pull-up load-more
        // requests data.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A request is made only when the shown tab reports more items and nothing is in
                // flight. Otherwise finishRefresh is called so the footer does not keep spinning.
                if(tabType == 1){
                    if(hasMoreHot && !loading){
                        hotPage += 1;
                        loadData(1,hotPage);
                    }else {
                        finishRefresh();
                    }
                }else if(tabType == 2){
                    if(hasMoreLatest && !loading){
                        latestPage += 1;
                        loadData(2,latestPage);
                    }else {
                        finishRefresh();
                    }
                }else if(tabType == 3){
                    if(hasMoreFans && !loading){
                        fansPage += 1;
                        loadData(3,fansPage);
                    }else {
                        finishRefresh();
                    }
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

        });

        // Loads avatars row by row as the list scrolls; onListScroll does nothing.
        listView.setOnScrollListener(new ListScrollListener() {

            @Override
            public void loadItemImage(AbsListView view, int index) {

                // Rows with no icon view found at this index are skipped.
                ImageView imgView = FragTabPTRBase.findImageView(view, Integer.valueOf(index), R.id.vicon);
                if(imgView == null){
                    return;
                }
                // The index is used against the current tab's list, and every item is cast to an
                // announcer item, so the list must hold only announcers.
                String iconUrl = "";
                if(tabType == 1){
                    iconUrl = ((XmlyNewZhuboAnnouncersItemInfo)hotItems.get(index)).avatar_url;
                }else if(tabType ==2){
                    iconUrl = ((XmlyNewZhuboAnnouncersItemInfo)latestItems.get(index)).avatar_url;
                }else if(tabType ==3){
                    iconUrl = ((XmlyNewZhuboAnnouncersItemInfo)fansItems.get(index)).avatar_url;
                }
                // Square override taken from the width_60 dimension; the adapter's placeholder
                // also serves as the error image, with the memory cache kept and source data
                // cached on disk.
                int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_60);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getPlaceholderResId())
                        .setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();
                GlideMgtUtil.loadStringRes(getContext(),imgView, iconUrl, config, null);

            }

            @Override
            public void onListScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onStateChanged(AbsListView arg0, int scrollState) {
                // Any scroll state change marks the adapter as scrolled; a tab switch resets this
                // to false.
                adapter.setScrolled(true);
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        stopLoading();
                        break;
                    default:
                        break;

                }
            }
        });

        // Shows a tab's stored list when it has items, else requests its current page. If another
        // request is running, that request is dropped here and loadSwitchedTab issues it when the
        // running one finishes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                stopLoading();
                adapter.setScrolled(false);
                if(checkedId == radioHot.getId()){
                    tabType = 1;
                    if(hotItems != null && hotItems.size() > 0){
                        updateList(hotItems);
                    }else {
                        loadData(1,hotPage);
                    }
                }else if(checkedId == radioLatest.getId()){
                    tabType = 2;
                    if(latestItems != null && latestItems.size() > 0){
                        updateList(latestItems);
                    }else {
                        loadData(2,latestPage);
                    }
                }else if(checkedId == radioFans.getId()){
                    tabType = 3;
                    if(fansItems != null && fansItems.size() > 0){
                        updateList(fansItems);
                    }else {
                        loadData(3,fansPage);
                    }
                }
            }
        });
    }

    @Override
    public void onSkinChanged()
    {
        applyTabColors();
    }

    /**
     * Each radio button gets its own tinted drawable made from the one source drawable, plus a
     * color state list of primary text and accent colors.
     */
    private void applyTabColors(){
        tabLayout.setBackgroundColor(ThemeColors.contentBgColor);
        radioGroup.setBackgroundColor(ThemeColors.contentBgColor);
        radioHot.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.accentColor));
        radioLatest.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.accentColor));
        radioFans.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.accentColor));
        Drawable radioBtnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);

        Drawable radioBtnDrawable1 = SkinResources.tintDrawable(radioBtnDrawable, ThemeColors.accentColor);
        Drawable radioBtnDrawable2 = SkinResources.tintDrawable(radioBtnDrawable, ThemeColors.accentColor);
        Drawable radioBtnDrawable3 = SkinResources.tintDrawable(radioBtnDrawable, ThemeColors.accentColor);

        radioHot.setBackground(radioBtnDrawable1);
        radioLatest.setBackground(radioBtnDrawable2);
        radioFans.setBackground(radioBtnDrawable3);
    }

    /*
    * 分页加载主播列表
    * */
    private void loadData(int tab ,int page){
        // Second calls during a request are ignored rather than queued; callers that need the data
        // later rely on loadSwitchedTab.
        if(loading){
            return;
        }
        loading = true;
        // Read by both callback methods to route the result, so it must be set before the request
        // starts.
        loadingTab = tab;
        WAApplication.appInstance.showLoading(getActivity(),true, SkinResources.getString("ximalaya_Loading____"));
        // Pages of 10. The tab number 1, 2 or 3 is passed on as the list kind: hot, latest or most
        // fans.
        XimalayaRadioApi.getAnnouncerList(zhuboInfo.id, page, 10, tab, dataCallback);

    }

    private void stopLoading(){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Load-more is enabled before the first request. The first page loaded is the hot tab,
        // which matches the default tabType of 1.
        setLoadMoreEnabled(true);
        loadData(1,hotPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopLoading();
    }

    /**
     * A click opens the detail fragment for the item at that position in the current tab's list.
     * It reads this fragment's own lists, not the list passed to the listener.
     */
    private ZhuboAdapter createAdapter(){
        ZhuboAdapter tmpAdapter = new ZhuboAdapter(getActivity());
        tmpAdapter.setOnItemClickListener(new ZhuboAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> items) {

                if(tabType == 1){
                    FragTabXmlyNewZhuboDetailInfo fragment = new FragTabXmlyNewZhuboDetailInfo();
                    fragment.setAnnouncerInfo((XmlyNewZhuboAnnouncersItemInfo)hotItems.get(position));
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }else if(tabType == 2){
                    FragTabXmlyNewZhuboDetailInfo fragment = new FragTabXmlyNewZhuboDetailInfo();
                    fragment.setAnnouncerInfo((XmlyNewZhuboAnnouncersItemInfo)latestItems.get(position));
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }else if(tabType == 3){
                    FragTabXmlyNewZhuboDetailInfo fragment = new FragTabXmlyNewZhuboDetailInfo();
                    fragment.setAnnouncerInfo((XmlyNewZhuboAnnouncersItemInfo)fansItems.get(position));
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });
        return tmpAdapter;
    }

    public void setZhuboInfo(XmlyNewZhuboItemInfo zhuboInfo) {
        this.zhuboInfo = zhuboInfo;
    }

    /**
     * Both guards drop the update silently. The UI work is posted to the handler, so callback
     * results reach the views through its looper.
     */
    private void updateList(final List<XmlyNewBaseItem> items){
        if(handler == null){
            return;
        }
        if(adapter == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(items != null && items.size() > 0){
                    showEmptyView(rootView, false);
                }else{
                    showEmptyView(rootView, true);
                }
                adapter.setItems(items);
                // tabType is read when the runnable runs, not when it is posted, so a tab switch
                // in between tags the items with the newer tab.
                adapter.setTabType(tabType);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

}
