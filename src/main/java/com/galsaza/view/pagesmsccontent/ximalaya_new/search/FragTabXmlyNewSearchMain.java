/*
 * Runs a three-tab search screen for albums, persons and voices, backed by XimalayaRadioApi and
 * one shared SearchResultAdapter. A keyword from the history popup starts a search for the
 * selected tab, fifty results per page. Each category's callback runs on the main thread, appends
 * its page to that category's cached list, and shows the list only if its tab is still selected.
 * Two radio groups, one in a list header and one pinned above the list, mirror each other and both
 * go through selectTab, which shows a cached list or starts a search. The shared loading flag
 * allows one request at a time; onCreate arms a search that onActivityCreated runs once, after
 * onCreateView has built and wired the views.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ximalaya.ContentQueueHelper;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ximalaya.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 搜索
 */

public class FragTabXmlyNewSearchMain extends FragTabXmlyNewBase {
    /**
     * Header row above the results; clicking it opens the search history popup.
     */
    private RelativeLayout searchBox;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private TextView emptyHint;

    /**
     * Tab bar pinned above the list. The scroll listener shows it only after the search box header
     * has scrolled out of view.
     */
    private LinearLayout topTabLayout;
    private RelativeLayout headerRelativeLayout;
    private RadioButton headerAlbumRadio;
    private RadioButton headerPersonRadio;
    private RadioButton headerVoiceRadio;

    /**
     * Built in onCreate with the key "xmly_search". Its onSearch callback is the only shown place
     * where a new keyword enters and all caches are reset.
     */
    private SearchPopupWindow historyPopup;

    /**
     * Set in onCreate and cleared by onActivityCreated, so the start-up search runs at most once
     * per fragment instance.
     */
    private boolean pendingSearch = false;
    /**
     * One flag for all three categories. It is set just before a request and cleared in every
     * success and error callback. While it is true, each search method returns early, so switching
     * tabs during a request starts nothing new.
     */
    private boolean loading = false;

    /**
     * Last keyword sent. Each search method compares its argument with this field: a different
     * keyword resets that category's page to 1 and clears the adapter.
     */
    private String keyword = "";
    private TextView searchMsgView;
    /**
     * Toast text shown when a search is attempted with a blank keyword; initViews assigns it.
     */
    private String emptyMessage = "";

    /**
     * Second list header, holding headerRadioGroup and tabLayout; the scroll listener expects it
     * at list position 1.
     */
    private View tabHeaderView = null;
    private LinearLayout tabLayout = null;
    private RadioGroup headerRadioGroup = null;
    private RadioGroup tabRadioGroup = null;
    private RadioButton albumRadio = null;
    private RadioButton personRadio = null;
    private RadioButton voiceRadio = null;

    /**
     * Selected category: 0 album, 1 person, 2 voice. It matches the adapter category, the child
     * order in both radio groups and the tab check in every callback.
     */
    private int tabIndex = 0;

    /**
     * Handler created with the fragment. Callbacks post UI work to it, and delayed posts close the
     * loading dialog and the load-more footer.
     */
    private Handler handler = new Handler();

    /**
     * Per-category result caches. Each is null until its first success; that first page's list is
     * adopted as the cache, and later pages are appended into it.
     */
    private List<XmlyNewBaseItem> albumItems = null;
    private List<XmlyNewBaseItem> personItems = null;
    private List<XmlyNewBaseItem> voiceItems = null;

    /**
     * True when the category's last page had at least one item. Load-more advances the page only
     * while this is true; otherwise it asks for the same page again.
     */
    private boolean albumHasMore = false;
    private boolean personHasMore = false;
    private boolean voiceHasMore = false;

    /**
     * 1-based page numbers sent to XimalayaRadioApi; reset to 1 by resetPaging and whenever the
     * keyword changes.
     */
    private int albumPage = 1;
    private int personPage = 1;
    private int voicePage = 1;
    Button searchButton;

    /**
     * Receives album (tab 0) search pages. Both branches post to the handler because the API may
     * call back off the main thread, and views must be touched on it.
     */
    final ContentQueueHelper albumCallback = new ContentQueueHelper() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem info, final List<XmlyNewBaseItem> items) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);

                    // Any non-empty page counts as more available. An empty page stops the next
                    // load-more from advancing albumPage.
                    if (items != null && items.size() > 0) {
                        albumHasMore = true;
                    }
                    else {
                        albumHasMore = false;
                    }

                    finishRefresh();

                    // The first page's list becomes the cache; later pages append to it. Example:
                    // the cache holds 50 items and page 2 returns 50, so the cache and the adapter
                    // show 100.
                    List<XmlyNewBaseItem> tmpItems = null;
                    if (albumItems == null) {
                        tmpItems = items;
                    }
                    else {
                        tmpItems = albumItems;
                        tmpItems.addAll(items);
                    }

                    if (tmpItems != null && tmpItems.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    }
                    else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    albumItems = tmpItems;
                    // The cache is updated even if the user has since switched tabs. The adapter
                    // is only repointed while tab 0 is current; otherwise selectTab shows the
                    // cache later.
                    SearchResultAdapter adapter = getListAdapter();
                    if (adapter == null || tabIndex != 0) {
                        return;
                    }
                    adapter.setCategory(0);
                    adapter.setItems(albumItems);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loading = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    finishRefresh();

                    // A failed request keeps the items loaded so far and shows them again if tab 0
                    // is still current. The empty hint appears only when nothing was ever loaded.
                    if (albumItems != null && albumItems.size() > 0) {
                        emptyHint.setVisibility(View.GONE);

                        SearchResultAdapter adapter = getListAdapter();
                        if (adapter == null || tabIndex != 0) {
                            return;
                        }
                        adapter.setCategory(0);
                        adapter.setItems(albumItems);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Same flow as albumCallback, but for person results: it uses personItems, personHasMore and
     * tab index 1.
     */
    final ContentQueueHelper personCallback = new ContentQueueHelper() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem info, final List<XmlyNewBaseItem> items) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);

                    if (items != null && items.size() > 0) {
                        personHasMore = true;
                    }
                    else {
                        personHasMore = false;
                    }

                    finishRefresh();

                    List<XmlyNewBaseItem> tmpItems = null;
                    if (personItems == null) {
                        tmpItems = items;
                    }
                    else {
                        tmpItems = personItems;
                        tmpItems.addAll(items);
                    }

                    if (tmpItems != null && tmpItems.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    }
                    else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    personItems = tmpItems;
                    SearchResultAdapter adapter = getListAdapter();
                    // Person results reach the adapter only while tab 1 is selected; on another
                    // tab they wait in personItems for selectTab.
                    if (adapter == null || tabIndex != 1) {
                        return;
                    }
                    adapter.setCategory(1);
                    adapter.setItems(personItems);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loading = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    finishRefresh();

                    // On error, any person items already loaded are kept and shown again on tab 1.
                    if (personItems != null && personItems.size() > 0) {
                        emptyHint.setVisibility(View.GONE);

                        SearchResultAdapter adapter = getListAdapter();
                        if (adapter == null || tabIndex != 1) {
                            return;
                        }
                        adapter.setCategory(1);
                        adapter.setItems(personItems);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Same flow as albumCallback, but for voice results: it uses voiceItems, voiceHasMore and tab
     * index 2.
     */
    final ContentQueueHelper voiceCallback = new ContentQueueHelper() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem info, final List<XmlyNewBaseItem> items) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);

                    if (items != null && items.size() > 0) {
                        voiceHasMore = true;
                    }
                    else {
                        voiceHasMore = false;
                    }

                    finishRefresh();

                    List<XmlyNewBaseItem> tmpItems = null;
                    if (voiceItems == null) {
                        tmpItems = items;
                    }
                    else {
                        tmpItems = voiceItems;
                        tmpItems.addAll(items);
                    }

                    if (tmpItems != null && tmpItems.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    }
                    else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    voiceItems = tmpItems;
                    SearchResultAdapter adapter = getListAdapter();
                    // Voice results reach the adapter only while tab 2 is selected.
                    if (adapter == null || tabIndex != 2) {
                        return;
                    }
                    adapter.setCategory(2);
                    adapter.setItems(voiceItems);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loading = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    finishRefresh();

                    // On error, any voice items already loaded are kept and shown again on tab 2.
                    if (voiceItems != null && voiceItems.size() > 0) {
                        emptyHint.setVisibility(View.GONE);

                        SearchResultAdapter adapter = getListAdapter();
                        if (adapter == null || tabIndex != 2) {
                            return;
                        }
                        adapter.setCategory(2);
                        adapter.setItems(voiceItems);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Applies theme colours to both tab groups. Every radio button gets one colour state list:
     * primary text, accent when checked. The three tinted drawables come from one base drawable,
     * and the header and pinned buttons at the same position share a drawable. onCreateView calls
     * this through onSkinChanged after initViews, so all six buttons must already be found.
     */
    private void applySkinColors() {
        topTabLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        headerRelativeLayout.setBackgroundColor(ThemeColors.searchBoxBackgroundColor);
        int textColor = ThemeColors.textColorPrimary;
        int selectedTextColor = ThemeColors.accentColor;
        ColorStateList tabTextColorStateList = SkinResources.createColorStateList(textColor, selectedTextColor);
        headerAlbumRadio.setTextColor(tabTextColorStateList);
        headerPersonRadio.setTextColor(tabTextColorStateList);
        headerVoiceRadio.setTextColor(tabTextColorStateList);
        Drawable backgroundDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        Drawable tintedDrawableOne = SkinResources.tintDrawable(backgroundDrawable, ThemeColors.accentColor);
        Drawable tintedDrawableTwo = SkinResources.tintDrawable(backgroundDrawable, ThemeColors.accentColor);
        Drawable tintedDrawableThree = SkinResources.tintDrawable(backgroundDrawable, ThemeColors.accentColor);
        headerAlbumRadio.setBackground(tintedDrawableOne);
        headerPersonRadio.setBackground(tintedDrawableTwo);
        headerVoiceRadio.setBackground(tintedDrawableThree);
        albumRadio.setTextColor(tabTextColorStateList);
        personRadio.setTextColor(tabTextColorStateList);
        voiceRadio.setTextColor(tabTextColorStateList);
        albumRadio.setBackground(tintedDrawableOne);
        personRadio.setBackground(tintedDrawableTwo);
        voiceRadio.setBackground(tintedDrawableThree);
    }

    /**
     * Starts every category again from page 1 with no "more" flag. The caches are emptied in
     * place, not set to null, so the next success appends into the same list objects, and
     * selectTab sees size 0 and runs a fresh search for any tab it opens.
     */
    private void resetPaging() {
        albumPage = 1;
        personPage = 1;
        voicePage = 1;

        albumHasMore = false;
        personHasMore = false;
        voiceHasMore = false;

        if (albumItems != null) {
            albumItems.clear();
        }
        if (personItems != null) {
            personItems.clear();
        }
        if (voiceItems != null) {
            voiceItems.clear();
        }
    }

    /**
     * Builds the adapter that onActivityCreated installs. A tap opens the more-options dialog; an
     * action runs the behaviour of the current tab.
     */
    private SearchResultAdapter createAdapter() {
        SearchResultAdapter adapter = new SearchResultAdapter(getActivity());
        SearchResultAdapter.OnItemClickListener itemClickListener = new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> items) {
                // Converts each item to AlbumInfo and drops entries that are null or convert to
                // null. The dialog receives the tapped position together with this list.
                List<AlbumInfo> albumInfos = new ArrayList<>();
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem) items.get(i);
                    if (item != null) {
                        AlbumInfo info = XmlyNewAlbumListDetailItem.convert2AlbumInfo(item);
                        if (info != null) {
                            albumInfos.add(info);
                        }
                    }
                }
                setAlbumList(albumInfos, position);
                setDeleteVisible(false);
                initMoreOptions();
                setAddToPlaylistVisible(true);
                setPlayNextVisible(true);
                setAlbumLinkVisible(false);
                setAddToPlaylistVisible(false);
                refreshMoreOptions();
                // The dialog is anchored to the list view that the base class supplies.
                showMoreDialog(listView);
            }
        };
        adapter.setOnItemClickListener(itemClickListener);

        SearchResultAdapter.OnItemActionListener itemActionListener = new SearchResultAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, List<XmlyNewBaseItem> items) {
                // Tab 0 opens the album's detail fragment. Tab 1 plays the tapped station alone.
                // Tab 2 queues every voice and starts at the tapped position.
                if (tabIndex == 0) {
                    FragTabXmlyNewAlbumListDetails details = new FragTabXmlyNewAlbumListDetails();
                    details.setItem((XmlyNewAlbumListHotItem) items.get(position));
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
                }
                else if (tabIndex == 1) {
                    playStation((XmlyNewZhiboStationItemInfo) items.get(position), position);
                }
                else if (tabIndex == 2) {
                    // Voice playback is labelled with the current keyword and marked as not radio;
                    // playStation marks station playback as radio.
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = keyword;
                    sourceItem.Source = "Ximalaya";
                    sourceItem.SearchUrl = "";
                    sourceItem.isRadio = false;
                    List<AlbumInfo> albumInfos = new ArrayList<>();
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem) items.get(i);
                        if (item != null) {
                            AlbumInfo info = XmlyNewAlbumListDetailItem.convert2AlbumInfo(item);
                            if (info != null) {
                                albumInfos.add(info);
                            }
                        }
                    }
                    PlayService.play(sourceItem, albumInfos, position);
                    showPlayView();
                }
            }
        };
        adapter.setOnItemActionListener(itemActionListener);

        return adapter;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header views exist, so the
     * wrapped adapter is unwrapped here. Returns null before the list view exists.
     */
    private SearchResultAdapter getListAdapter() {
        if (listView == null) {
            return null;
        }

        SearchResultAdapter adapter = null;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (SearchResultAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        else {
            adapter = (SearchResultAdapter) listView.getAdapter();
        }
        return adapter;
    }

    /**
     * Wires the controls found by initViews; onCreateView calls it on every view creation, right
     * after initViews.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        // tabs
        headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // A change in the header tab group runs selectTab, then checks the same index in
                // the pinned group. That fires the pinned listener once. The echo stops there,
                // because checking a button that is already checked does not report a change.
                hideSearchKeyboard();
                selectTab(id);

                RadioButton headerView = (RadioButton) tabRadioGroup.getChildAt(tabIndex);
                if (headerView != null) {
                    headerView.setChecked(true);
                }
            }
        });
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The pinned group mirrors its choice back into the header group in the same way.
                // selectTab therefore runs twice per user switch, and the second call meets either
                // the cache or the loading guard.
                selectTab(id);

                RadioButton headerView = (RadioButton) headerRadioGroup.getChildAt(tabIndex);
                if (headerView != null) {
                    headerView.setChecked(true);
                }
            }
        });
        historyPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {
            @Override
            public void onSearch(SearchEvent searchEvent) {
                hideSearchKeyboard();

                // A search from the popup reveals the header tab strip, resets every category and
                // labels the search button with the keyword. Only the current tab is queried; the
                // other tabs search when they are opened, because their caches are now empty.
                tabLayout.setVisibility(View.VISIBLE);
                resetPaging();
                searchButton.setText(searchEvent.keyword);
                if (tabIndex == 0) {
                    searchAlbums(searchEvent.keyword, false);
                }
                else if (1 == tabIndex) {
                    searchPersons(searchEvent.keyword);
                }
                else if (2 == tabIndex) {
                    searchVoices(searchEvent.keyword);
                }
            }
        });
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyPopup.show(view);
                hideSearchKeyboard();
            }
        });
        // Pull-up loads the next page of the current tab. Pull-down does not reload; it just ends
        // the refresh animation.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tabIndex == 0) {
                            if (albumHasMore) {
                                // Example: albumPage is 1 and the last page had items, so page 2
                                // is requested. After an empty page the same page is requested
                                // again. Because the keyword is unchanged, the search methods keep
                                // the page and do not clear the list.
                                albumPage += 1;
                            }
                            searchAlbums(keyword, false);
                        }
                        else if (1 == tabIndex) {
                            if (personHasMore) {
                                personPage += 1;
                            }
                            searchPersons(keyword);
                        }
                        else if (2 == tabIndex) {
                            if (voiceHasMore) {
                                voicePage += 1;
                            }
                            searchVoices(keyword);
                        }
                    }
                });
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
        });

        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the search box header. Once it scrolls off, the pinned tab bar
                // takes over from the header tab strip.
                if (firstVisibleItem >= 1) {
                    topTabLayout.setVisibility(View.VISIBLE);
                }
                else {
                    topTabLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onScrollIdle(AbsListView view, int scrollState) {

            }
        });

    }

    @Override
    public void onSkinChanged() {
        applySkinColors();
    }

    /**
     * Installs the adapter after onCreateView has added both header views; older Android releases
     * require headers to be added before setAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(createAdapter());
        // Without a pending search, the list is simply made visible.
        if (!pendingSearch) {
            listView.setVisibility(View.VISIBLE);
            return;
        }

        // The start-up search runs only for a non-blank keyword, trimmed, on album page 1. The
        // flag is cleared either way.
        if (keyword != null && keyword.trim().length() > 0) {
            albumPage = 1;
            keyword = keyword.trim();
            searchAlbums(keyword, false);
        }
        pendingSearch = false;
    }

    /**
     * The popup is created once per fragment instance, not per view, so its listener set in
     * bindListeners survives view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyPopup = new SearchPopupWindow(getActivity(), "xmly_search");
        pendingSearch = true;
    }

    /**
     * The inflated root view is kept across view recreations. It is detached from its old parent
     * first, because a view with a parent cannot be added to another container. initViews,
     * bindListeners and onSkinChanged still run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_xmly_new_search_main, null);
        else {
            if (rootView.getParent() != null) {
                ViewGroup vg = (ViewGroup) rootView.getParent();
                vg.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        onSkinChanged();
        return rootView;
    }

    /**
     * Closes the history popup when the fragment pauses, so it does not stay open over a screen
     * that is no longer in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideSearchKeyboard();
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Observer callback. A fragment-hide menu message redraws the adapter on the main thread, but
     * only while the voice tab is showing.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) {
                            return;
                        }
                        if (tabIndex != 2) {
                            return;
                        }
                        BaseAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Searches voices for the given keyword on page voicePage. The empty hint is hidden even when
     * loading makes the call return early.
     */
    private void searchVoices(String counselor) {
        emptyHint.setVisibility(View.GONE);
        if (loading) {
            return;
        }
        resetSearchInput();

        // A new keyword restarts at page 1 and queues a clear of the adapter's current list. The
        // new request is still sent in the same call.
        if (!counselor.equals(keyword)) {
            voicePage = 1;
            keyword = counselor;

            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) {
                        return;
                    }
                    SearchResultAdapter adapter = getListAdapter();
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // A blank keyword sends no request. The load-more footer is closed after 100 ms and the
        // empty-keyword toast is shown.
        if (keyword.trim().length() == 0) {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.loadmoreCompleted();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyMessage);
            return;
        }
        loading = true;

        listView.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);

        // The loading dialog also gets a 15 s timer that hides it even if no callback arrives; the
        // callbacks hide it on any reply.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        // Requests 50 voices for the current page; voiceCallback handles the reply.
        XimalayaRadioApi.searchVoices(keyword, 0, voicePage, 50, voiceCallback);
    }

    /**
     * Same flow as searchVoices, but for persons: it uses personPage and personCallback.
     */
    private void searchPersons(String counselor) {
        emptyHint.setVisibility(View.GONE);
        if (loading) {
            return;
        }
        resetSearchInput();

        if (!counselor.equals(keyword)) {
            personPage = 1;
            keyword = counselor;

            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) {
                        return;
                    }
                    SearchResultAdapter adapter = getListAdapter();
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (keyword.trim().length() == 0) {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.loadmoreCompleted();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyMessage);
            return;
        }
        loading = true;

        listView.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        // Requests 50 person results for personPage; personCallback handles the reply.
        XimalayaRadioApi.searchPersons(keyword, personPage, 50, personCallback);
    }

    /**
     * Finds the views and fills their labels. It sets the placeholder message from the Wi-Fi state
     * and builds the two list headers once.
     */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        emptyMessage = "";
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        emptyHint = (TextView) rootView.findViewById(R.id.vemptyHint);

        moreButton.setVisibility(View.GONE);

        // The base class sets up the page here; the list, the refresh layout and the content area
        // are set up by initContentView below.
        initPageView(rootView);

        topTabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        albumRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        personRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        voiceRadio = (RadioButton) rootView.findViewById(R.id.radio_three);

        albumRadio.setText(SkinResources.getString("ximalaya_Album"));
        personRadio.setText(SkinResources.getString("ximalaya_Person"));
        voiceRadio.setText(SkinResources.getString("ximalaya_Voice"));

        searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
        emptyHint.setText(SkinResources.getString("ximalaya_No_Results"));

        initContentView(rootView);

        WifiManager wm = (WifiManager) WAApplication.appInstance.getSystemService(Context.WIFI_SERVICE);
        // Only checks whether Wi-Fi is switched on, not whether the network can be reached. The
        // message names the device; its second line is grey, and an HTML line break separates the
        // two lines.
        if (wm.isWifiEnabled()) {
            String device = StringUtils.getDeviceName();
            String firstLine = SkinResources.getString("ximalaya_Search") + device + SkinResources.getString("ximalaya_your_favorite_voice_n");
            String secondLine = SkinResources.getString("ximalaya_Search_for") + device + SkinResources.getString("ximalaya_albums_people_voice");
            searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s", firstLine, "<font color=#999999>" + secondLine + "</font>")));
            Drawable img = getResources().getDrawable(R.drawable.icon_available_search);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // the drawable's minimum size first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, img, null, null);
        }
        else {
            searchMsgView.setText(SkinResources.getString("search_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable img = getResources().getDrawable(R.drawable.icon_not_available_search);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, img, null, null);
        }

        // The root view, and with it the list view, is reused. Adding the headers only when none
        // exist prevents duplicates. The search box header goes in first (position 0) and the tab
        // header second (position 1), which the scroll listener relies on.
        if (listView.getHeaderViewsCount() == 0) {
            // 可作为 listview header
            View headerView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
            searchBox = (RelativeLayout) headerView.findViewById(R.id.vsearch_box);
            headerRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.relayout1);
            searchButton = (Button) headerView.findViewById(R.id.vearch_btn);
            searchButton.setTextColor(Color.BLACK);
            searchButton.setHintTextColor(WAApplication.appInstance.getResources().getColor(R.color.gray));
            searchButton.setHint(SkinResources.getString("search_Search"));

            listView.addHeaderView(headerView);
            // tabs
            tabHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
            headerAlbumRadio = (RadioButton) tabHeaderView.findViewById(R.id.radio_one);
            headerPersonRadio = (RadioButton) tabHeaderView.findViewById(R.id.radio_two);
            headerVoiceRadio = (RadioButton) tabHeaderView.findViewById(R.id.radio_three);
            tabLayout = (LinearLayout) tabHeaderView.findViewById(R.id.tabhost_layout);
            headerRadioGroup = (RadioGroup) tabHeaderView.findViewById(R.id.radiogroup);
            // The header group's first three children map to tab indexes 0, 1 and 2 and get the
            // same labels as the pinned group.
            RadioButton one = (RadioButton) headerRadioGroup.getChildAt(0);
            one.setText(SkinResources.getString("ximalaya_Album"));
            RadioButton two = (RadioButton) headerRadioGroup.getChildAt(1);
            two.setText(SkinResources.getString("ximalaya_Person"));
            RadioButton three = (RadioButton) headerRadioGroup.getChildAt(2);
            three.setText(SkinResources.getString("ximalaya_Voice"));
            // The header tab strip stays hidden until the first search from the popup.
            tabLayout.setVisibility(View.GONE);

            listView.addHeaderView(tabHeaderView);
        }
        // Both the pinned bar and the empty hint start hidden on every view creation.
        topTabLayout.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        titleView.setText(SkinResources.getString("ximalaya_XIMALAYA_SEARCH"));
    }

    private void hideSearchKeyboard() {

    }

    private void resetSearchInput() {

    }

    /**
     * Matches the checked id against the pinned group's buttons. The header buttons come from the
     * same radio_one to radio_three ids, so both groups resolve the same way. Example: choosing
     * Person with 30 cached results shows them without a request; with an empty cache,
     * searchPersons runs for the current keyword.
     */
    private void selectTab(int id) {
        if (id == albumRadio.getId()) {
            tabIndex = 0;
            if (albumItems != null && albumItems.size() > 0) {
                showResults(tabIndex, albumItems);
            }
            else {
                searchAlbums(keyword, false);
            }
        }
        else if (id == personRadio.getId()) {
            tabIndex = 1;
            if (personItems != null && personItems.size() > 0) {
                showResults(tabIndex, personItems);
            }
            else {
                searchPersons(keyword);
            }
        }
        else if (id == voiceRadio.getId()) {
            tabIndex = 2;
            if (voiceItems != null && voiceItems.size() > 0) {
                showResults(tabIndex, voiceItems);
            }
            else {
                searchVoices(keyword);
            }
        }
    }

    /**
     * Album search. loadMore=true skips the input reset and the loading dialog. Unlike the other
     * two searches, it also makes the pinned radio group visible.
     */
    private void searchAlbums(String counselor, boolean loadMore) {
        emptyHint.setVisibility(View.GONE);
        if (loading) {
            return;
        }
        if (!loadMore) {
            resetSearchInput();
        }

        tabRadioGroup.setVisibility(View.VISIBLE);

        // On a new keyword the adapter's list is cleared and then detached with setItems(null), so
        // nothing stale shows until the first page arrives.
        if (!counselor.equals(keyword)) {
            albumPage = 1;
            keyword = counselor;

            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) {
                        return;
                    }
                    SearchResultAdapter adapter = getListAdapter();
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (keyword.trim().length() == 0) {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.loadmoreCompleted();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyMessage);
            return;
        }
        loading = true;

        if (!loadMore) {
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 15000);
        }
        // Requests 50 albums for albumPage; albumCallback handles the reply.
        XimalayaRadioApi.searchAlbums(keyword, 0, albumPage, 50, albumCallback);
    }

    /**
     * Plays one station as a one-item radio queue starting at index 0, named after the station. It
     * returns without playing if the item or its conversion is null.
     */
    private void playStation(XmlyNewZhiboStationItemInfo info, int index) {
        if (info == null) {
            return;
        }
        AlbumInfo albumInfo = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(info);
        if (albumInfo == null) {
            return;
        }
        List<AlbumInfo> albumInfos = new ArrayList<>();
        albumInfos.add(albumInfo);
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = info.radio_name;
        sourceItem.Source = "Ximalaya";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = true;
        PlayService.play(sourceItem, albumInfos, 0);
        showPlayView();
    }

    /**
     * Shows a cached category without a request. The update is posted to the main thread;
     * selectTab has just set tabIndex, so no tab check is made here.
     */
    private void showResults(final int category, final List<XmlyNewBaseItem> items) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                emptyHint.setVisibility(View.GONE);
                SearchResultAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setCategory(category);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
