/*
 * Shows one category's albums in three tabs (hot, recently updated, classic), each with its own
 * cached list, page number and has-more flag, all served by one shared adapter. initViews builds
 * the views and adapter, and bindListeners wires tab switching, pull-up paging, cover loading on
 * scroll and navigation. loadData starts at most one fetch at a time through XimalayaRadioApi. The
 * shared dataCallback fills the list of the tab recorded in loadingType on the handler, and
 * showResult either displays it or serves whichever tab the user switched to meanwhile.
 * setCategory must be called before the views are created, because initViews reads the title.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.content.res.Resources;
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
import com.galsaza.action.ximalaya.XimalayaAlbumCallback;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ximalaya.XmlyAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewAlbumList extends FragTabXmlyNewBase {


    private TextView titleView = null;
    private LinearLayout tabHostLayout;

    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    /**
     * One adapter serves all three tabs; updateList swaps in the current tab's list and tells it
     * which tab that is.
     */
    XmlyAlbumAdapter adapter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted list updates run there.
     */
    Handler handler = new Handler();

    /**
     * Guard that allows only one fetch at a time; both callback paths clear it.
     */
    private boolean loading = false;
    /**
     * Tab of the request in flight. Because loadData refuses to start while loading, this always
     * matches the single pending request that the callbacks are answering.
     */
    private int loadingType = 1;

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    /**
     * The same numbers are passed as the type to fetchAlbums, to loadData and to the adapter's
     * setCurrentTab.
     */
    private int currentTab = 1; // 1=热门 2=最近更新 3=经典必听

    /**
     * Per-tab caches kept across tab switches so returning to a tab needs no new fetch; onSuccess
     * may replace them with the list it received.
     */
    private List<XmlyNewBaseItem> hotItems = new ArrayList<>();
    private List<XmlyNewBaseItem> recentItems = new ArrayList<>();
    private List<XmlyNewBaseItem> classicItems = new ArrayList<>();

    /**
     * Set true whenever the last page held at least one album, so paging stops only after a
     * request returns an empty page.
     */
    private boolean hasMoreHot = false;
    private boolean hasMoreRecent = false;
    private boolean hasMoreClassic = false;

    /**
     * One-based page numbers, advanced before a load-more request and rolled back by onError if it
     * fails.
     */
    private int hotPage = 1;
    private int recentPage = 1;
    private int classicPage = 1;

    private Resources resources = null;

    /**
     * Set through setCategory and sent with every fetch.
     */
    private int categoryId = 0;
    private String categoryTitle = "";

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_albumlist;
    }

    @Override
    public void initViews() {
        // Kept for applySkinColors, which reads colours from it.
        resources = WAApplication.appInstance.getResources();

        emptyLabel = rootView.findViewById(R.id.id_emptylable);

        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);

        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        radioGroup = rootView.findViewById(R.id.radiogroup);
        radioOne = rootView.findViewById(R.id.radio_one);
        radioTwo = rootView.findViewById(R.id.radio_two);
        radioThree = rootView.findViewById(R.id.radio_three);

        radioOne.setText(SkinResources.getString("ximalaya_Hot"));
        radioTwo.setText(SkinResources.getString("ximalaya_Recent_update"));
        radioThree.setText(SkinResources.getString("ximalaya_Classic"));
        titleView.setText(categoryTitle);

        emptyLabel.setText(SkinResources.getString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);

        initContentView(rootView);

        // The adapter starts empty; rows appear only after the first loadData result reaches
        // updateList.
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    private XmlyAlbumAdapter createAdapter(){
        XmlyAlbumAdapter adapter = new XmlyAlbumAdapter(getActivity());
        adapter.setOnItemClickListener(new XmlyAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int idx, List<XmlyNewBaseItem> list) {
                // The list argument is not used; the row is looked up in the current tab's cache,
                // which is the list updateList last gave the adapter, so idx matches the row the
                // user tapped.
                if( currentTab == 1 ) {
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) hotItems.get(idx);
                    FragTabXmlyNewAlbumListDetails newFrag = new FragTabXmlyNewAlbumListDetails();
                    newFrag.setItem(item);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, newFrag, true);
                }else if( currentTab == 2 ) {
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) recentItems.get(idx);
                    FragTabXmlyNewAlbumListDetails newFrag = new FragTabXmlyNewAlbumListDetails();
                    newFrag.setItem(item);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, newFrag, true);
                }else if( currentTab == 3 ) {
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) classicItems.get(idx);
                    FragTabXmlyNewAlbumListDetails newFrag = new FragTabXmlyNewAlbumListDetails();
                    newFrag.setItem(item);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, newFrag, true);
                }
            }
        });
        return adapter;
    }

    private XmlyAlbumAdapter getAdapter(){
        return adapter;
    }

    /**
     * Runs on skin change: the tab strip takes the content background colour, and each radio
     * button gets selected and unselected text colours plus a tinted copy of the tab background.
     */
    private void applySkinColors() {
        tabHostLayout.setBackgroundColor(resources.getColor(R.color.content_bg));
        radioGroup.setBackgroundColor(resources.getColor(R.color.content_bg));
        radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        Drawable btnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        Drawable oneDraDraw = SkinResources.tintDrawable(btnDrawable,ThemeColors.textColorSelected);
        Drawable twoDraDraw = SkinResources.tintDrawable(btnDrawable,ThemeColors.textColorSelected);
        Drawable threeDraDraw = SkinResources.tintDrawable(btnDrawable,ThemeColors.textColorSelected);
        radioOne.setBackground(oneDraDraw);
        radioTwo.setBackground(twoDraDraw);
        radioThree.setBackground(threeDraDraw);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain newFrag = new FragTabXmlyNewSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, newFrag, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());

            }

        });

        // A pull-down refresh does not reload anything; it only ends the indicator, so the cached
        // lists stay as they are.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the request so the fetch asks for the next page; for
                // example hotPage goes from 1 to 2 and page 2 is fetched, and onError puts it back
                // to 1. When there is nothing more or a fetch is already running, finishRefresh
                // ends the indicator so it does not keep spinning.
                if( currentTab == 1 ) {
                    if (hasMoreHot && !loading) {
                        hotPage++;
                        loadData(1, hotPage);
                    } else {
                        finishRefresh();
                    }
                }else if( currentTab == 2 ) {
                    if (hasMoreRecent && !loading) {
                        recentPage++;
                        loadData(2, recentPage);
                    } else {
                        finishRefresh();
                    }
                }else if( currentTab == 3 ) {
                    if (hasMoreClassic && !loading) {
                        classicPage++;
                        loadData(3, classicPage);
                    } else {
                        finishRefresh();
                    }
                }
            }
        });

        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void loadItemImage(AbsListView view, int firstVisibleItem) {
                // Only the cover of the first visible row is loaded here; the index is checked
                // against the current tab's list so a scroll event that arrives before or during a
                // list swap does nothing.
                ImageView iconImageView = FragTabPTRBase.findImageView(view,firstVisibleItem, R.id.vicon);
                if( iconImageView == null ) return;
                String imageUrl = "";
                if (currentTab == 1) {
                    if(hotItems == null || hotItems.size() == 0) return;
                    if(firstVisibleItem >= hotItems.size()) return;
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem)hotItems.get(firstVisibleItem);
                    imageUrl = item.cover_url_large;

                }else if (currentTab == 2) {
                    if(recentItems == null || recentItems.size() == 0) return;
                    if(firstVisibleItem >= recentItems.size()) return;
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem)recentItems.get(firstVisibleItem);
                    imageUrl = item.cover_url_large;

                }else if (currentTab == 3) {
                    if(classicItems == null || classicItems.size() == 0) return;
                    if(firstVisibleItem >= classicItems.size()) return;
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem)classicItems.get(firstVisibleItem);
                    imageUrl = item.cover_url_large;
                }

                // The cover is requested as a square sized to the width_80 dimension, and the
                // adapter's placeholder is used both while it loads and if it fails.
                int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                ImageLoadConfig imgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getPlaceholderResId())
                        .setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();

                GlideMgtUtil.loadStringRes(getContext(),iconImageView,imageUrl,imgConfig, null);
            }

            @Override
            public void onStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change marks the adapter as scrolled; a tab switch sets it back
                // to false.
                adapter.setScrollState(true);
                if(scrollState == SCROLL_STATE_IDLE){
                    cancelPending();
                }
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs fetches only when that tab's cache is empty or null, using its
                // stored page. If a fetch for another tab is still running, this loadData call is
                // dropped, and showResult starts it when that fetch finishes.
                cancelPending();
                adapter.setScrollState(false);
                if( checkedId == radioOne.getId() ){
                    currentTab = 1;
                    if(hotItems == null || hotItems.size() == 0){
                        loadData(1, hotPage);
                    }else{
                        // A cached tab is redrawn in a posted runnable, so the adapter swap
                        // happens after this listener has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateList(hotItems);
                            }
                        });
                    }
                }else if( checkedId == radioTwo.getId() ){
                    currentTab = 2;
                    if(recentItems == null || recentItems.size() == 0){
                        loadData(2, recentPage);
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateList(recentItems);
                            }
                        });
                    }
                }else if( checkedId == radioThree.getId() ){
                    currentTab = 3;
                    if(classicItems == null || classicItems.size() == 0){
                        loadData(3, classicPage);
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateList(classicItems);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onSkinChanged() {
        applySkinColors();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Marks the fragment initialised, then loads the first page of the hot tab, the tab shown
        // at start; isLazyLoad returning false means this load is not deferred.
        markInitialized(true);
        loadData(1, hotPage);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelPending();
    }

    /**
     * Only one request can run at a time. A call made while another is loading is dropped; a
     * tab switched to meanwhile is fetched when that request finishes (showResult).
     */
    private void loadData( int type, int page){
        if( loading ) return;
        loading = true;
        // Records the tab so dataCallback knows which cache to fill, then requests 20 albums per
        // page for this category.
        loadingType = type;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        XimalayaRadioApi.fetchAlbums(categoryId, categoryTitle, type, page, 20, dataCallback);
    }

    // 专辑列表
    XimalayaAlbumCallback dataCallback = new XimalayaAlbumCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem currentUrl, List<XmlyNewBaseItem> albums) {
            // The tab is read before loading is cleared, because once loading is false a new
            // loadData call could overwrite loadingType before the posted runnable runs.
            final int type = loadingType;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            loading = false;
            if( handler == null) return;
            if( type == 1 ) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albums != null && albums.size() > 0) {
                            hasMoreHot = true;
                        } else {
                            hasMoreHot = false;
                        }
                        // An empty or null cache is replaced by the received list, which may
                        // itself be null; otherwise the page is appended, so with 20 cached and 20
                        // received the tab now shows 40.
                        if(hotItems != null && hotItems.size() > 0){
                            if (albums != null) hotItems.addAll(albums);
                        }else{
                            hotItems = albums;
                        }
                        showResult(type, hotItems);
                    }
                });
            }else if( type == 2 ){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albums != null && albums.size() > 0) {
                            hasMoreRecent = true;
                        } else {
                            hasMoreRecent = false;
                        }
                        if(recentItems != null && recentItems.size() > 0){
                            if (albums != null) recentItems.addAll(albums);
                        }else{
                            recentItems = albums;
                        }
                        showResult(type, recentItems);
                    }
                });
            }else if( type == 3 ){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albums != null && albums.size() > 0) {
                            hasMoreClassic = true;
                        } else {
                            hasMoreClassic = false;
                        }
                        if(classicItems != null && classicItems.size() > 0){
                            if (albums != null) classicItems.addAll(albums);
                        }else{
                            classicItems = albums;
                        }
                        showResult(type, classicItems);
                    }
                });
            }
        }

        @Override
        public void onError(final Throwable e) {
            final int type = loadingType;
            // Only pages above 1 are rolled back, so a failed first load keeps page 1 and a later
            // attempt asks for it again; for example, if recentPage 3 fails it drops to 2, and the
            // next pull-up requests 3 again.
            if (loadingType == 1 && hotPage > 1) {
                hotPage--;
            } else if (loadingType == 2 && recentPage > 1) {
                recentPage--;
            } else if (loadingType == 3 && classicPage > 1) {
                classicPage--;
            }
            loading = false;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The current tab's list is shown, while the failed request's type is passed
                    // on. If the user has switched tabs, showResult shows that tab or fetches it
                    // when its cache is empty.
                    List<XmlyNewBaseItem> list = null;
                    if (currentTab == 1) {
                        list = hotItems;
                    }else if (currentTab == 2) {
                        list = recentItems;
                    }else if (currentTab == 3) {
                        list = classicItems;
                    }
                    showResult(type, list);
                }
            });
        }
    };

    /**
     * The id is sent with every fetch; the title is shown by initViews, so it must be set before
     * the views are created.
     */
    public void setCategory(int catId, String tag){
        this.categoryId = catId;
        categoryTitle = tag;
    }

    /**
     * Also ends any pull-up indicator and shows the empty label when the list is null or empty, so
     * an empty page displays the no-results text.
     */
    private void updateList(List<XmlyNewBaseItem> items) {
        XmlyAlbumAdapter albumAdapter = getAdapter();
        if (albumAdapter == null) return;
        finishRefresh();

        if (items != null && items.size() > 0) {
            emptyLabel.setVisibility(View.GONE);
        } else {
            emptyLabel.setVisibility(View.VISIBLE);
        }
        albumAdapter.setItems(items);
        albumAdapter.setCurrentTab(currentTab);
        albumAdapter.notifyDataSetChanged();
    }

    private void cancelPending() {
    }

    /**
     * A result for the tab on screen is shown directly. Otherwise the user switched tabs while the
     * request ran and that switch's loadData was dropped. For example, the hot fetch is running
     * and the user picks the empty classic tab; when the hot result arrives, type 1 differs from
     * 3, so loadData(3, classicPage) runs here. A classic tab that already has items is simply
     * redrawn.
     */
    private void showResult(int type, List<XmlyNewBaseItem> items) {
        if (type == currentTab) {
            updateList(items);
            return;
        }
        List<XmlyNewBaseItem> list = currentTab == 1 ? hotItems : currentTab == 2 ? recentItems : classicItems;
        int page = currentTab == 1 ? hotPage : currentTab == 2 ? recentPage : classicPage;
        if (list == null || list.size() == 0) {
            loadData(currentTab, page);
        } else {
            updateList(list);
        }
    }
}
