/*
 * Runs a search screen with four result tabs (all, stations, albums, programmes): a keyword from
 * SearchPopupWindow goes out through QingTingAction, and each reply lands in a per-tab list that
 * one SearchResultAdapter shows under two list headers. The all-types reply fills allItems and
 * sorts it by item class into the other three lists, while a refresh of a single tab appends to
 * that tab's own list. Two mirrored radio groups, one inside the list and one pinned bar shown
 * once the headers scroll off, both drive selectTab, which swaps the adapter's list and type. The
 * loading flag lets only one request run at a time, and searchSeq with current() drops replies to
 * an older keyword. Views are built in onCreateView before onActivityCreated attaches the adapter,
 * and a tapped result is played, opened in a detail fragment or, in alarm mode, handed to the
 * alarm picker.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.action.ConfigManager;
import com.galsaza.action.action.QingTingAction;
import com.galsaza.adapter.qingting.QingTingBaseAdapter;
import com.galsaza.adapter.qingting.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.model.StationItem;
import com.galsaza.model.model.album.AlbumDetail;
import com.galsaza.model.model.albumitems.AlbumItem;
import com.galsaza.model.model.albumitems.ProgrammeItem;
import com.galsaza.model.model.albumitems.RadioItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.c.a.a.n;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * isAlarmMode, addToPreset and the base update hook are inherited from FragTabQingTingBase. The
 * fragment keeps its inflated root view and reuses it each time its view is created again.
 */
public class FragQingTingSearchMain extends FragTabQingTingBase
{
    /**
     * Tag passed to the SearchPopupWindow built in onCreate.
     */
    private static final String CURRENT_TAG = "qingting_search";

    TextView emptyView = null;
    /**
     * Set in onCreate and cleared by the first onActivityCreated, so only the first attachment can
     * start a search for a keyword already held.
     */
    private boolean firstLoad = false;
    /**
     * True while a search request is out. Each search method returns at once while it is set, and
     * every callback clears it on success and on error. onSearch also clears it so that a new
     * keyword is not held back by an older request.
     */
    private boolean loading = false;
    /**
     * Per-tab offsets. The refresh listener adds 50 to a tab's offset only when that tab's last
     * reply had items, and a search for a changed keyword sets it back to 0. For example, 0
     * becomes 50 after a non-empty reply, and it stays at 50 after an empty one.
     */
    private int allOffset = 0;
    private int stationOffset = 0;
    private int albumOffset = 0;
    private int programmeOffset = 0;
    /**
     * Keyword of the results now held. The search methods compare their argument with it to decide
     * whether old results must be cleared, and both the refresh listener and selectTab search with
     * it again.
     */
    private String keyword = "";
    /**
     * Toast text for a search asked for with a blank keyword; loaded in onCreate.
     */
    private String emptyKeywordHint = "";
    View rootView;
    private LinearLayout tabHostLayout;

    public FragQingTingSearchMain()
    {
    }

    /**
     * List header that holds the in-list copy of the four tabs. It stays hidden until the first
     * reply arrives.
     */
    private View radioGroupHeaderView = null;
    /**
     * headerTabGroup is the copy in the list header and tabGroup the copy in the root layout.
     * Their listeners keep the same child index checked in both, and getChildAt(currentTab) relies
     * on children 0 to 3 being in tab order.
     */
    private RadioGroup headerTabGroup = null;
    private RadioGroup tabGroup = null;
    private RadioButton allRadio = null;
    private RadioButton stationRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton programmeRadio = null;
    /**
     * Index of the tab shown: 0 all, 1 stations, 2 albums, 3 programmes. Click handling, refresh
     * and the sync between the two radio groups all branch on it.
     */
    private int currentTab = 0;
    /**
     * Result lists, one per tab. allItems collects replies to the all-types search, and the other
     * three receive both the split of allItems and the replies to their own search. They are only
     * ever cleared in place, never reassigned.
     */
    private List<AlbumDetail> allItems = new ArrayList<>();
    private List<AlbumDetail> stationItems = new ArrayList<>();
    private List<AlbumDetail> albumItems = new ArrayList<>();
    private List<AlbumDetail> programmeItems = new ArrayList<>();
    /**
     * Loaded flags are true when the tab's last reply had at least one item. An empty reply, an
     * error or resetResults makes them false, and they gate the offset step in the refresh
     * listener.
     */
    private boolean allLoaded = false;
    private boolean stationLoaded = false;
    private boolean albumLoaded = false;
    private boolean programmeLoaded = false;
    Button backButton;
    PTRListView listView;
    TextView titleView;
    Button moreButton = null;
    SearchPopupWindow searchPopup;
    Button searchButton;
    RelativeLayout searchHeaderLayout;
    RelativeLayout searchBoxLayout;

    private Resources resources = null;
    private TextView searchMsgView;
    /**
     * Generation number of the current keyword. onSearch raises it, and current() stamps each
     * request with the value it has at send time.
     */
    private int searchSeq = 0;

    /**
     * Wraps a callback so that it forwards only if no new search has started since the request was
     * sent. For example, a request sent at searchSeq 3 whose reply lands after onSearch has raised
     * it to 4 is dropped, on success and on error alike. Its items are therefore not appended, and
     * it does not clear loading.
     */
    private QingTingAction.SearchCallback current(final QingTingAction.SearchCallback target) {
        final int seq = searchSeq;
        return new QingTingAction.SearchCallback() {
            @Override
            public void onSuccess(int count, List<AlbumDetail> items) {
                if (seq == searchSeq) target.onSuccess(count, items);
            }

            @Override
            public void onError(Throwable error) {
                if (seq == searchSeq) target.onError(error);
            }
        };
    }

    /**
     * Repaints the views with ThemeColors and runs through updateVisibility on every onCreateView.
     * Some views are checked for null, but headerTabGroup, tabGroup and tabHostLayout are used
     * directly, so initViews must have run first, which onCreateView ensures.
     */
    public void applyTheme() {
        RelativeLayout vcontent = (RelativeLayout)rootView.findViewById(R.id.vcontent);

        if (null != emptyView) {
            emptyView.setTextColor(ThemeColors.titleColor);
        }

        if(null != searchMsgView) {
            searchMsgView.setTextColor(ThemeColors.titleColor);
        }

        if(null != radioGroupHeaderView) {
            radioGroupHeaderView.setBackgroundColor(ThemeColors.contentBgColor);
        }

        if(null != vcontent) {
            vcontent.setBackgroundColor(ThemeColors.contentBgColor);
        }

        if(null != listView) {
            listView.setBackgroundColor(ThemeColors.contentBgColor);
        }

        if(null != searchHeaderLayout) {
            searchHeaderLayout.setBackgroundColor(ThemeColors.headerBgColor);
        }

        headerTabGroup.setBackgroundColor(ThemeColors.contentBgColor);
        tabGroup.setBackgroundColor(ThemeColors.contentBgColor);
        tabHostLayout.setBackgroundColor(ThemeColors.contentBgColor);

        applyRadioTextColors();
        // Android resource ids are never 0, so none of selectTab's branches match. Only
        // highlightTab runs, re-marking the tab kept in currentTab after the repaint.
        selectTab(0);
    }

    /**
     * Returns the paging state to its start, with all offsets at 0 and all loaded flags false. The
     * four lists are emptied in place rather than replaced.
     */
    private void resetResults() {
        allOffset = 0;
        stationOffset = 0;
        albumOffset = 0;
        programmeOffset = 0;
        allLoaded = false;
        stationLoaded = false;
        albumLoaded = false;
        programmeLoaded = false;

        if(null != allItems) allItems.clear();
        if(null != stationItems) stationItems.clear();
        if(null != albumItems) albumItems.clear();
        if(null != programmeItems) programmeItems.clear();
    }

    /**
     * Builds the adapter for the result list and wires its taps. It is called on each
     * onActivityCreated, when the list already holds the two header views added by initViews.
     */
    private SearchResultAdapter createAdapter() {
        SearchResultAdapter adapter = new SearchResultAdapter(getActivity());
        adapter.setActionListener(new SearchResultAdapter.ActionListener() {
        });

        // Long tap is wired only when enableLongClick is set. It offers the tapped station as a
        // preset, and addPresetItem ignores anything that is not a RadioItem.
        if (config.AppConfig.enableLongClick) {
            adapter.setOnItemLongClickListener(new QingTingBaseAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position, StationItem station) {
                    if(station == null) return;
                    addPresetItem(station);
                }
            });
        }

        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumDetail> stations) {
                // The tap is ignored while no adapter is attached. The tapped item is taken from
                // the list passed in, not from the adapter.
                SearchResultAdapter adapter = getListAdapter();

                if (null == adapter) {
                    return;
                }

                AlbumDetail item = stations.get(position);

                // The all tab mixes results of every type, so the item's class decides the action
                // there. Classes other than the three checked do nothing.
                if (currentTab == 0) {
                    if(item instanceof RadioItem) {
                        // A radio item plays at once: its album info becomes the only queue entry,
                        // at index 0, and SourceItemBase carries the title, the source name and
                        // the play URI.
                        AlbumInfo albumInfo = RadioItem.toAlbumInfo((RadioItem) item);
                        SourceItemBase si = new SourceItemBase();
                        si.Name = albumInfo.title;
                        si.Source = "Qingtingfm";
                        si.SearchUrl = albumInfo.playUri;
                        si.isRadio = true;

                        // picking a source for an alarm instead of playing it
                        if(isAlarmMode) {
                            setAlarmAlbum(si, albumInfo);
                        } else {
                            PlayService.play(
                                    si,
                                    Arrays.asList(albumInfo),
                                    0);
                            showLoading();
                        }
                    } else if(item instanceof AlbumItem) {
                        // An album opens its detail fragment in the vfrag container on top of the
                        // search page.
                        FragQingTingSearchAlbumShowDetails frag = new FragQingTingSearchAlbumShowDetails();
                        frag.setAlbum(item);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                        // The search page is hidden under the detail page once that is shown.
                        FragmentNavigator.hideFragment(getActivity(), FragQingTingSearchMain.this);
                    } else if(item instanceof ProgrammeItem) {
                        FragQingTingSearchStationsAlbumDetails frag = new FragQingTingSearchStationsAlbumDetails();
                        frag.setAlbumSource(item);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                        FragmentNavigator.hideFragment(getActivity(), FragQingTingSearchMain.this);
                    }
                } else if (currentTab == 1) {
                    // The cast requires every entry of the stations tab to be a RadioItem;
                    // allCallback puts only RadioItem entries there.
                    AlbumInfo albumInfo = RadioItem.toAlbumInfo((RadioItem) item);
                    SourceItemBase si = new SourceItemBase();
                    si.Name = albumInfo.title;
                    si.Source = "Qingtingfm";
                    si.SearchUrl = albumInfo.playUri;
                    si.isRadio = true;

                    if(isAlarmMode) {
                        setAlarmAlbum(si, albumInfo);
                    } else {
                        PlayService.play(
                                si,
                                Arrays.asList(albumInfo),
                                0);
                        showLoading();
                    }
                } else if (currentTab == 2) {
                    FragQingTingSearchAlbumShowDetails frag = new FragQingTingSearchAlbumShowDetails();
                    frag.setAlbum(item);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragQingTingSearchMain.this);
                } else if (currentTab == 3) {
                    // On the programmes tab the detail is fetched first, using the item's
                    // detailType and the current device's IP. The detail fragment opens only when
                    // that lookup succeeds, with the returned station marked as pending. A failed
                    // lookup leaves the page unchanged.
                    QingTingAction.loadDetail(item.detailType, ConfigManager.getInstance().getCurrentDevice().ip, new QingTingAction.DetailCallback() {
                        @Override
                        public void onSuccess(StationItem station) {
                            FragQingTingSearchStationsAlbumDetails frag = new FragQingTingSearchStationsAlbumDetails();
                            frag.setAlbumSource(item);
                            frag.setPendingStation(true, station);
                            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                            FragmentNavigator.hideFragment(getActivity(), FragQingTingSearchMain.this);
                        }

                        @Override
                        public void onError(Throwable error) {
                        }
                    });
                }
            }
        });

        return adapter;
    }

    /**
     * Returns the SearchResultAdapter behind the list, or null when there is no list or no adapter
     * yet. Because initViews adds two header views, ListView wraps the adapter set in
     * onActivityCreated in a HeaderViewListAdapter, which is unwrapped here. The casts expect no
     * other adapter type.
     */
    private SearchResultAdapter getListAdapter() {
        if (null == listView) {
            return null;
        }

        if (listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
            return (SearchResultAdapter) ((HeaderViewListAdapter) listView.getRefreshableView().getAdapter()).getWrappedAdapter();
        }

        return (SearchResultAdapter) listView.getRefreshableView().getAdapter();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The callbacks post their
     * adapter updates through it, and the timed loading hides use it as well.
     */
    Handler handler = new Handler();

    /**
     * Shows the loading overlay after a tap starts playback and hides it 5000 ms later, whatever
     * playback does. The cast requires the host activity to be a MusicContentPagersActivity.
     */
    private void showLoading() {
        ((MusicContentPagersActivity)getActivity()).setLoadingVisible(true);
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qingtingfm_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 5000);
    }


    /**
     * Gives all eight tab buttons, four in each group, a colour state list built from accentColor
     * and disabledColor. The header group's first four children must be RadioButtons.
     */
    private void applyRadioTextColors() {
        allRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        stationRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        albumRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        programmeRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        ((RadioButton) headerTabGroup.getChildAt(0)).setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        ((RadioButton) headerTabGroup.getChildAt(1)).setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        ((RadioButton) headerTabGroup.getChildAt(2)).setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
        ((RadioButton) headerTabGroup.getChildAt(3)).setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor,ThemeColors.disabledColor));
    }

    /**
     * Finds and labels the views of rootView and builds the two list headers. onCreateView calls
     * it once per inflated root, before bindListeners and before onActivityCreated attaches the
     * adapter, so the headers are already in place.
     */
    @Override
    public void initViews(){
        resources = WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        emptyView = (TextView) rootView.findViewById(R.id.vemptyHint);
        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        // The pinned tab bar and the empty hint start hidden; the scroll listener and the
        // callbacks show them later.
        tabHostLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        allRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        stationRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) rootView.findViewById(R.id.radio_three);
        programmeRadio = (RadioButton) rootView.findViewById(R.id.radio_four);

        emptyView.setText(SkinResources.getString("search_No_search_result"));
        allRadio.setText(SkinResources.getString("qingtingfm_All"));
        stationRadio.setText(SkinResources.getString("qingtingfm_Radio_Station"));
        albumRadio.setText(SkinResources.getString("qingtingfm_Album"));
        programmeRadio.setText(SkinResources.getString("qingtingfm_Programme"));

        searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is disabled and invisible here, yet it still receives its tinted icon
        // below.
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);

        // set more button background:
        Drawable moreIcon = SkinResources.wrapDrawable(resources.getDrawable(R.drawable.select_icon_more));
        Drawable tintedMoreIcon = SkinResources.tintDrawable(moreIcon, SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.accentColor));
        if (null != moreButton && null != tintedMoreIcon) {
            moreButton.setBackground(tintedMoreIcon);
        }

        // Turns off the pull-to-refresh gesture.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Picks the prompt according to whether Wi-Fi is switched on. When it is, the prompt is
        // two HTML lines with the second in grey; otherwise a not-available message is shown. Each
        // prompt has its own icon above the text.
        if(((WifiManager)WAApplication.appInstance.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()){
            String msgArg1 = SkinResources.getString("qingtingfm_Find_") + SkinResources.getString("qingtingfm__your_favorite_station_n") + "\n";
            String msgArg2 = "<font color=#999999>" + SkinResources.getString("qingtingfm_Search_for_") + SkinResources.getString("qingtingfm_Station__Album_and_Program")+"</font>";
            searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s", msgArg1,  msgArg2)));
            Drawable drawable = SkinResources.getDrawable(WAApplication.appInstance, 0,"icon_available_search_an");

            if(null != drawable) {
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are first set to the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                searchMsgView.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            searchMsgView.setText(SkinResources.getString("qingtingfm_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));

            Drawable drawable = SkinResources.getDrawable(WAApplication.appInstance, 0,"icon_not_available_search_an");
            if(null != drawable) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                searchMsgView.setCompoundDrawables(null, drawable, null, null);
            }
        }

        // The search box becomes the list's first header, at position 0, so it scrolls away with
        // the results. Tapping it opens the popup.
        View searchBox = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBoxLayout = (RelativeLayout) searchBox.findViewById(R.id.vsearch_box);
        searchHeaderLayout = (RelativeLayout) searchBox.findViewById(R.id.relayout1);

        searchButton = (Button) searchBox.findViewById(R.id.vearch_btn);
        searchButton.setText(SkinResources.getString("content_Search"));

        listView.getRefreshableView().addHeaderView(searchBox);
        listView.getRefreshableView().setHeaderDividersEnabled(false);

        // Radio Group Header:
        radioGroupHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_4_radiobtns, null);

        // This becomes the second header, at position 1. Its four buttons get the same labels as
        // the pinned bar, and it stays hidden until a reply arrives.
        headerTabGroup = (RadioGroup) radioGroupHeaderView.findViewById(R.id.radiogroup);
        RadioButton radioButton = (RadioButton) headerTabGroup.getChildAt(0);
        radioButton.setText(SkinResources.getString("qingtingfm_All"));
        radioButton = (RadioButton) headerTabGroup.getChildAt(1);
        radioButton.setText(SkinResources.getString("qingtingfm_Radio_Station"));
        radioButton = (RadioButton) headerTabGroup.getChildAt(2);
        radioButton.setText(SkinResources.getString("qingtingfm_Album"));
        radioButton = (RadioButton) headerTabGroup.getChildAt(3);
        radioButton.setText(SkinResources.getString("qingtingfm_Programme"));
        radioGroupHeaderView.setVisibility(View.GONE);
        listView.getRefreshableView().addHeaderView(radioGroupHeaderView);
        listView.getRefreshableView().setHeaderDividersEnabled(false);

        titleView.setText(SkinResources.getString("qingtingfm_QingTing_FM_Search"));
    }

    @Override
    public void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // The two groups mirror each other: a check in one runs selectTab and checks the same
        // index in the other. That check fires the other listener once more, so selectTab runs
        // twice per tap. The chain then stops because setChecked on a button that is already
        // checked changes nothing.
        headerTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
                RadioButton radioButton = ((RadioButton)tabGroup.getChildAt(currentTab));
                if(radioButton != null)
                    radioButton.setChecked(true);
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);

                RadioButton radioButton = ((RadioButton)headerTabGroup.getChildAt(currentTab));
                if(radioButton != null) radioButton.setChecked(true);
            }
        });

        searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {
            @Override
            public void onSearch(SearchEvent event) {
                // Offsets, loaded flags and all four lists are emptied first, so results for the
                // new keyword never mix with the previous one. Replies to requests still pending
                // are ignored.
                searchSeq++;
                // Clearing loading lets searchAll send at once even while a reply to the old
                // keyword is still out; current() drops that reply when it arrives.
                loading = false;
                resetResults();
                searchAll(event.keyword);
                // Shows the all tab. selectTab finds allItems empty and calls searchAll again, and
                // for a non-empty keyword the loading flag set by the call above turns that second
                // call back.
                selectTab(allRadio.getId());
                RadioButton radioButton = ((RadioButton)headerTabGroup.getChildAt(0));
                if(radioButton != null) radioButton.setChecked(true);
            }
        });

        // Opening the popup hides this fragment; the popup's dismiss listener below restores it.
        searchBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopup.show(v);
                FragmentNavigator.hideFragment(getActivity(), FragQingTingSearchMain.this);
            }
        });

        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentNavigator.restoreFragment(getActivity());
            }
        });

        // Loads more results for the tab shown. The offset steps by 50 only if the last reply had
        // items, so after an empty page a refresh repeats the same offset. The keyword is
        // unchanged, so the search methods keep the current list.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (currentTab == 0) {
                    if (allLoaded) allOffset = allOffset + 50;
                    searchAll(keyword);
                } else if (1 == currentTab) {
                    if (stationLoaded) stationOffset = stationOffset + 50;
                    searchStations(keyword);
                } else if (2 == currentTab) {
                    if (albumLoaded) albumOffset = albumOffset + 50;
                    searchAlbums(keyword);
                } else if (3 == currentTab) {
                    if (programmeLoaded) programmeOffset = programmeOffset + 50;
                    searchProgrammes(keyword);
                }
            }
        });

        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the search box and position 1 the in-list tabs. From
                // firstVisibleItem 2 on, both headers are off screen and the pinned tab bar takes
                // their place; at 0 or 1 it is hidden again.
                if(firstVisibleItem >= 2) tabHostLayout.setVisibility(View.VISIBLE);
                else tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateVisibility(){
        applyTheme();
    }

    /**
     * Reply handler for the all-types search, wrapped by current() when the request is sent. It
     * updates the lists at once but posts the adapter change through handler, so the list itself
     * changes on the handler's thread.
     */
    QingTingAction.SearchCallback allCallback = new QingTingAction.SearchCallback() {
        @Override
        public void onSuccess(int count, List<AlbumDetail> items) {
            // Hides the loading overlay now; the 15 s delayed hide posted by searchAll can still
            // run later.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            loading = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            if (items != null && items.size() != 0) {
                allLoaded = true;
            } else {
                allLoaded = false;
            }

            // size stays 0 when items is null, which skips the split below; otherwise the split
            // covers all of allItems.
            int size = 0;

            if (items != null) {
                allItems.addAll(items);
                size = allItems.size();
            }

            // Sorts each entry by its runtime class into the three tab lists. An entry of any
            // other class stays only in allItems.
            for (int i = 0; i < size; i++) {
                AlbumDetail item=allItems.get(i);

                if (item instanceof RadioItem) {
                    stationItems.add(item);
                } else if (item instanceof AlbumItem) {
                    albumItems.add(item);
                } else if (item instanceof ProgrammeItem) {
                    programmeItems.add(item);
                }
            }

            if(null == handler) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return ;
            }

            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    SearchResultAdapter adapter = getListAdapter();
                    if (null == adapter){
                        return;
                    }

                    // The adapter receives allItems itself. The empty hint appears when that list
                    // holds nothing, and the in-list tabs are shown from the first reply on.
                    List<AlbumDetail> items = allItems;

                    if(items == null || items.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    radioGroupHeaderView.setVisibility(View.VISIBLE);

                    adapter.setListType(0);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // On failure the list and any earlier results stay on screen and a toast is shown. The
        // empty hint appears only when allItems is empty, and any exception from the toast or the
        // adapter update is caught and dropped.
        @Override
        public void onError(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            if(allItems == null || (allItems != null && allItems.size() <= 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }

            loading = false;
            allLoaded = false;

            try {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
                SearchResultAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setListType(0);
                adapter.setItems(allItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    };

    /**
     * Works like allCallback but appends only to programmeItems and shows that list as type 3. It
     * also hides the loading overlay inside the posted runnable, because searchProgrammes sets no
     * timed hide.
     */
    final QingTingAction.SearchCallback programmeCallback = new QingTingAction.SearchCallback() {
        @Override
        public void onSuccess(int count, List<AlbumDetail> items) {
            loading = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            if (items != null && items.size() != 0) {
                programmeItems.addAll(items);
                programmeLoaded = true;
            } else {
                programmeLoaded = false;
            }

            if(null == handler) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return ;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adapter = getListAdapter();

                    if (null == adapter) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        return ;
                    }

                    List<AlbumDetail> items = programmeItems;
                    radioGroupHeaderView.setVisibility(View.VISIBLE);

                    if(items == null || items.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    adapter.setListType(3);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            if(programmeItems == null || programmeItems.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

            loading = false;
            programmeLoaded = false;

            try {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
                SearchResultAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setListType(3);
                adapter.setItems(programmeItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    };

    /**
     * Same flow as programmeCallback, for stationItems shown as list type 1.
     */
    final QingTingAction.SearchCallback stationCallback = new QingTingAction.SearchCallback() {
        @Override
        public void onSuccess(int count, List<AlbumDetail> items) {
            loading = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            if (items != null && items.size() != 0) {
                stationItems.addAll(items);
                stationLoaded = true;
            } else {
                stationLoaded = false;
            }

            if(null == handler) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return ;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adapter = getListAdapter();

                    if (null == adapter) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        return ;
                    }

                    List<AlbumDetail> items = stationItems;
                    radioGroupHeaderView.setVisibility(View.VISIBLE);

                    if(items == null || items.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    adapter.setListType(1);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            if(stationItems == null || (stationItems != null && stationItems.size() <= 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }

            loading = false;
            stationLoaded = false;

            try {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
                SearchResultAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setListType(1);
                adapter.setItems(stationItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    };

    /**
     * Same flow as programmeCallback, for albumItems shown as list type 2.
     */
    final QingTingAction.SearchCallback albumCallback = new QingTingAction.SearchCallback() {
        @Override
        public void onSuccess(int count, List<AlbumDetail> items) {
            loading = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            if (items != null && items.size() != 0) {
                albumItems.addAll(items);
                albumLoaded = true;
            } else {
                albumLoaded = false;
            }

            if(null == handler) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return ;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adapter = getListAdapter();

                    if (null == adapter) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        return ;
                    }

                    List<AlbumDetail> items = albumItems;

                    if(items == null || items.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    radioGroupHeaderView.setVisibility(View.VISIBLE);

                    adapter.setListType(2);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            if(albumItems == null || (albumItems != null && albumItems.size() <= 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }

            loading = false;
            albumLoaded = false;

            try {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
                SearchResultAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }

                adapter.setListType(2);
                adapter.setItems(albumItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SearchResultAdapter adapter = createAdapter();
        listView.setAdapter(adapter);

        if (firstLoad == false) {
            listView.setVisibility(View.VISIBLE);
        } else {
            if (keyword != null && keyword.trim().length() > 0) {
                keyword = keyword.trim();
                searchAll(keyword);
            }

            firstLoad = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchPopup = new SearchPopupWindow(getActivity(), CURRENT_TAG);
        emptyKeywordHint = SkinResources.getString("search_Please_enter_a_key");
        firstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qingting_search_main, null);
            initViews();
            bindListeners();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        updateVisibility();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SearchResultAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }

        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject objMenu = (MessageMenuObject) data;

            if (objMenu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) return;
                        BaseAdapter adapter = getListAdapter();
                        if (adapter == null) {
                            return;
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Sends the all-types search and is refused while loading is set. A keyword different from the
     * held one resets allOffset, becomes the held keyword and clears the adapter's items; with no
     * list or adapter it stops there and nothing is sent. The argument must not be null, and a
     * current device must be set.
     */
    private void searchAll(String keyword) {
        emptyView.setVisibility(View.GONE);
        if (loading == true) {
            return;
        }

        if (keyword.equals(this.keyword) == false) {
            allOffset = 0;
            this.keyword = keyword;

            if (null == listView) {
                return;
            }

            SearchResultAdapter adapter = getListAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        // A keyword that is empty after trimming sends nothing: it shows the hint toast and ends
        // any refresh in progress after 100 ms.
        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            loading = true;
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qingtingfm_Loading____"));
            // Hides the overlay after 15 s even if no reply comes; a reply hides it sooner.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 15 * 1000);

            // The device IP goes with the keyword, and the callback is stamped with the current
            // searchSeq.
            QingTingAction.searchAll(this.keyword, ConfigManager.getInstance().getCurrentDevice().ip, current(allCallback));
        }
    }

    /**
     * Same flow as searchAll for albums, resetting albumOffset when the keyword changes. It posts
     * no timed hide, so the overlay stays up until albumCallback hides it.
     */
    private void searchAlbums(String keyword) {
        emptyView.setVisibility(View.GONE);
        if (loading == true) {
            return;
        }

        if (keyword.equals(this.keyword) == false) {
            albumOffset = 0;
            this.keyword = keyword;

            if (null == listView) {
                return;
            }

            SearchResultAdapter adapter = getListAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            loading = true;
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            String msg = SkinResources.getString("qingtingfm_Loading____");
            WAApplication.appInstance.showLoading(getActivity(), true, msg);

            QingTingAction.searchAlbums(this.keyword, ConfigManager.getInstance().getCurrentDevice().ip, current(albumCallback));
        }
    }

    /**
     * Same flow for stations, resetting stationOffset; only the station refresh calls it.
     */
    private void searchStations(String keyword) {
        emptyView.setVisibility(View.GONE);
        if (loading == true) {
            return;
        }

        if (keyword.equals(this.keyword) == false) {
            stationOffset = 0;
            this.keyword = keyword;

            if (null == listView) {
                return;
            }

            SearchResultAdapter adapter = getListAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            loading = true;
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            String msg = SkinResources.getString("qingtingfm_Loading____");
            WAApplication.appInstance.showLoading(getActivity(), true, msg);

            QingTingAction.searchStations(this.keyword, ConfigManager.getInstance().getCurrentDevice().ip, current(stationCallback));
        }
    }

    /**
     * Same flow for programmes, resetting programmeOffset; only the programme refresh calls it.
     */
    private void searchProgrammes(String keyword) {
        emptyView.setVisibility(View.GONE);
        if (loading == true) {
            return;
        }

        if (keyword.equals(this.keyword) == false) {
            programmeOffset = 0;
            this.keyword = keyword;

            if (null == listView) {
                return;
            }

            SearchResultAdapter adapter = getListAdapter();
            if (adapter == null) {
                return;
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }

        if (this.keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 100);

            WAApplication.appInstance.showToast(getActivity(), true, emptyKeywordHint);
        } else {
            loading = true;
            listView.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);

            String msg = SkinResources.getString("qingtingfm_Loading____");
            WAApplication.appInstance.showLoading(getActivity(), true, msg);

            QingTingAction.searchProgrammes(this.keyword, ConfigManager.getInstance().getCurrentDevice().ip, current(programmeCallback));
        }
    }

    /**
     * Tinted tab highlight. highlightTab builds it on first use and then sets it on whichever pair
     * of buttons is marked.
     */
    Drawable tabBackground = null;

    /**
     * Maps the id of a checked button in the pinned bar to a tab index and shows that tab's list.
     * An empty all tab triggers a search with the held keyword. The other tabs show their list
     * even when it is empty, which brings up the empty hint. An id that matches none of the four
     * leaves currentTab unchanged, and highlightTab runs in every case.
     */
    private void selectTab(int checkedId) {
        if (checkedId == allRadio.getId()) {
            currentTab = 0;
            if (allItems != null && allItems.size() > 0) {
                showItems(currentTab, allItems);
            } else {
                searchAll(keyword);
            }
        } else if (checkedId == stationRadio.getId()) {
            currentTab = 1;
            showItems(1, stationItems);
        } else if (checkedId == albumRadio.getId()) {
            currentTab = 2;
            showItems(2, albumItems);
        } else if (checkedId == programmeRadio.getId()) {
            currentTab = 3;
            showItems(3, programmeItems);
        }
        highlightTab(currentTab);
    }

    /**
     * Clears the backgrounds of all eight buttons, then marks the button at tabIndex in both
     * groups. An index outside 0 to 3 leaves every button unmarked.
     */
    private void highlightTab(int tabIndex) {
        if(null == tabBackground) {
            tabBackground = SkinResources.tintDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color), ThemeColors.textColorPrimary);
        }

        allRadio.setBackground(null);
        stationRadio.setBackground(null);
        albumRadio.setBackground(null);
        programmeRadio.setBackground(null);

        ((RadioButton)headerTabGroup.getChildAt(0)).setBackground(null);
        ((RadioButton)headerTabGroup.getChildAt(1)).setBackground(null);
        ((RadioButton)headerTabGroup.getChildAt(2)).setBackground(null);
        ((RadioButton)headerTabGroup.getChildAt(3)).setBackground(null);

        if(tabBackground != null) {
            if (tabIndex == 0) {
                allRadio.setBackground(tabBackground);
                ((RadioButton)headerTabGroup.getChildAt(tabIndex)).setBackground(tabBackground);
            } else if (1 == tabIndex) {
                stationRadio.setBackground(tabBackground);
                ((RadioButton)headerTabGroup.getChildAt(tabIndex)).setBackground(tabBackground);
            } else if (2 == tabIndex) {
                albumRadio.setBackground(tabBackground);
                ((RadioButton)headerTabGroup.getChildAt(tabIndex)).setBackground(tabBackground);
            } else if (3 == tabIndex) {
                programmeRadio.setBackground(tabBackground);
                ((RadioButton)headerTabGroup.getChildAt(tabIndex)).setBackground(tabBackground);
            }
        }
    }

    /**
     * Only RadioItem stations become presets. The preset carries the station title, its
     * "large_thumb" image, metadata from d_2.a on its album info, a queue name from e.b on the
     * title plus PresetModeItem.getLocalFormatTime(), and a Url from n.a.b on station.url, and is
     * then passed to addToPreset.
     */
    private void addPresetItem(StationItem station) {
        if (station instanceof RadioItem == false) {
            return;
        }

        AlbumInfo albumInfo = RadioItem.toAlbumInfo((RadioItem) station);
        String metaDataXML = org.teleal.cling.c.a.a.z.d_2.a(albumInfo, true);

        PresetModeItem pm = new PresetModeItem();
        pm.activity = getActivity();
        pm.parent = rootView;

        pm.search_id = 0L;
        pm.searchUrl = "";
        pm.title = station.title;
        pm.search_page = 0;
        pm.page_count = 0;
        pm.strImgUrl = station.images.get("large_thumb");
        pm.albumlist = null;
        pm.queueName = org.teleal.cling.c.a.a.z.e.b(station.title + PresetModeItem.getLocalFormatTime());
        pm.sourceType = "Qingtingfm";
        pm.Url = n.a.b(station.url);
        pm.Metadata = metaDataXML;
        pm.isRadio = true;
        addToPreset(pm);
    }

    /**
     * In alarm mode, hands the tapped station to the alarm picker as a one-item source named after
     * its title, in place of playback. The cast requires the host activity to be an
     * AlarmMusicSelectActivity.
     */
    private void setAlarmAlbum(SourceItemBase qingtingSource, AlbumInfo item) {
        AlarmSourceData sourceData = new AlarmSourceData(qingtingSource, Arrays.asList(item));
        AlarmContextItem alarmContextItem = new AlarmContextItem("Qingtingfm", sourceData);
        alarmContextItem.setName(item.title);
        ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(alarmContextItem);
    }

    /**
     * Points the adapter at the given list with its tab type and shows the empty hint when that
     * list is null or empty. Does nothing before an adapter is attached.
     */
    private void showItems(int listType, List<AlbumDetail> items) {
        SearchResultAdapter adapter = getListAdapter();
        if (null == adapter) {
            return;
        }

        if(items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.setListType(listType);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
