/*
 * Runs a search screen with four result tabs (stations, artists, songs, podcasts), backed by
 * asynchronous search calls. A keyword entered in the search popup goes to performSearch. That
 * method either reuses the results already held for the selected tab or requests the first page,
 * and a callback class per tab stores the reply and passes it to the shared SearchResultAdapter
 * through handler. Pulling up at the end of the list requests the next page, starting at the
 * number of results already held. searchType, the current keyword and the four per-tab last
 * keywords are shared by the listeners, performSearch and the callbacks, so a reply for a tab that
 * is no longer selected is dropped. A plain tap plays an item, opens a podcast page or picks an
 * alarm item; the second click listener opens an options popup whose favorite actions run through
 * addItem and removeItem.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.adapter.iheartradio.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioArtist;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcast;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcastInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioSong;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Screen fragment built on IHeartRadioBase. It uses inherited state not declared here: rootView,
 * listView, handler, itemInfo, optionsDialog, deviceId, isAlarmMode and resources, plus the
 * loading, empty-view and popup helpers.
 */
public class IHeartRadioSearch extends IHeartRadioBase {

    private Button backButton;
    private TextView titleView;
    /**
     * Disabled and hidden in initViews; nothing in this class gives it a listener.
     */
    private Button moreButton = null;

    /**
     * First list header. A tap on it opens the search popup, and after each search its text shows
     * the keyword in place of the prompt.
     */
    private View searchHeaderView;
    private TextView searchKeyText;
    private TextView searchHintText;

    /**
     * Second list header, holding a copy of the four tabs. It stays invisible until the first
     * search and is hidden again whenever the fixed tab bar stickyTabs is showing.
     */
    private View stickyHeaderView;
    private RadioGroup stickyRadioGroup;
    /**
     * Tab bar outside the list, whose radio group is tabRadioGroup. The scroll listener shows it
     * in place of the in-list copy once the list has scrolled past its two headers.
     */
    private View stickyTabs;
    private RadioGroup tabRadioGroup;

    /**
     * Results held per tab; null means the latest first page for that tab came back empty. Paging
     * appends to these lists, so the size of a list is the start offset of its next page.
     */
    List<IHeartRadioStation> stationResults;
    List<IHeartRadioArtist> artistResults;
    List<IHeartRadioSong> songResults;
    List<IHeartRadioPodcast> podcastResults;

    /**
     * One adapter serves all four tabs. setSearchType picks the list it shows, using codes 1 to 4
     * for searchType 0 to 3.
     */
    SearchResultAdapter resultsAdapter = null;

    /**
     * Selected tab: 0 stations, 1 artists, 2 songs, 3 podcasts. Either radio group can set it, and
     * each callback compares it with its own tab so a reply that arrives after a tab switch is
     * dropped.
     */
    private int searchType = 0;
    /**
     * Keyword of the latest search. Paging sends it again, and append replies are only kept while
     * their pattern still equals it.
     */
    private String keyword = "";
    /**
     * Keyword whose results each tab currently holds; each tab's callback sets its own field.
     * performSearch skips the request when this equals the new key. A new keyword from the popup
     * clears all four fields.
     */
    private String lastStationKeyword = "";
    private String lastArtistKeyword = "";
    private String lastSongKeyword = "";
    private String lastPodcastKeyword = "";
    /**
     * Set by the first performSearch. Until then the scroll listener never makes the in-list tab
     * header visible.
     */
    private boolean hasSearched = false;

    /**
     * Account data for deviceId, read again in onResume. Searches pass it to the API, and paging
     * does nothing while it is null.
     */
    NIHeartRadioGetUserInfoItem userInfo;

    /**
     * Each callback is created on first use and reused for every request of its tab. One instance
     * can therefore answer for several keywords, and it judges each reply by its pattern argument
     * and the shared fields.
     */
    StationCallback stationCallback = null;
    ArtistCallback artistCallback = null;
    SongCallback songCallback = null;
    PodcastCallback podcastCallback = null;


    /**
     * Search popup, created in setupRefreshModes only when itemInfo and its activity exist;
     * bindListeners attaches the search listener to it.
     */
    private SearchPopupWindow searchDialog;

    /**
     * Builds the search popup and sets the prompt text as its hint. It runs at the end of
     * initViews, so searchDialog exists before bindListeners registers its listener.
     */
    private void setupRefreshModes() {
        if (itemInfo != null && itemInfo.getFragmentActivity() != null){
            searchDialog = new SearchPopupWindow(itemInfo.getFragmentActivity(), "iheartradio_search");
            searchDialog.setHint(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
        }
    }

    /**
     * Ends the pull-up animation through handler when a page request is skipped, so the list does
     * not stay in its refreshing state with no request pending.
     */
    private void completeRefresh() {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }
        );
    }

    /**
     * Finds the title, hint, list and tab views, gives both radio groups the same four labels and
     * styles, and adds the two list headers before the adapter is set.
     */
    @Override
    public void initViews() {
        // titles and buttons
        rootView.findViewById(R.id.vheader);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString("iheartradio_IHEARTRADIO_SEARCH"));


        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        searchHintText = (TextView) rootView.findViewById(R.id.search_hint);
        // Hint text made of two resource strings, joined by a line break.
        searchHintText.setText(SkinResources.getString("iheartradio_Search_for_stations__artists_") + "\r\n" + SkinResources.getString("iheartradio_songs_or_podcasts"));

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // The fixed tab bar starts out gone; only the scroll listener shows it.
        stickyTabs = rootView.findViewById(R.id.include_5_radiobutton);
        stickyTabs.setVisibility(View.GONE);

        tabRadioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);

        // The four child buttons are set up by index. The code expects each group to have at least
        // four RadioButton children in tab order, and a different child type would fail the cast.
        tabRadioGroup.setBackgroundResource(R.drawable.global_navigationbarback_002_an);

        ((RadioButton)tabRadioGroup.getChildAt(0)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Stations"));
        ((RadioButton)tabRadioGroup.getChildAt(0)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabRadioGroup.getChildAt(0)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        ((RadioButton)tabRadioGroup.getChildAt(1)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Artists"));
        ((RadioButton)tabRadioGroup.getChildAt(1)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabRadioGroup.getChildAt(1)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        ((RadioButton)tabRadioGroup.getChildAt(2)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Songs"));
        ((RadioButton)tabRadioGroup.getChildAt(2)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabRadioGroup.getChildAt(2)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        ((RadioButton)tabRadioGroup.getChildAt(3)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Podcasts"));
        ((RadioButton)tabRadioGroup.getChildAt(3)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabRadioGroup.getChildAt(3)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);


        // Inflated without a parent so it can be added as a list header. It shows the prompt text
        // until performSearch replaces it with the keyword.
        searchHeaderView = LayoutInflater.from(WAApplication.appInstance).inflate(R.layout.layout_search_header, null);
        searchKeyText = (TextView)searchHeaderView.findViewById(R.id.search_key);
        searchKeyText.setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Create_Artist_Radio_or_Search_for_Station"));

        // The search header is added before the tab header. The scroll listener's threshold of 2
        // is paired with these two rows coming first.
        listView.getRefreshableView().addHeaderView(searchHeaderView);

        stickyHeaderView = LayoutInflater.from(WAApplication.appInstance).inflate(R.layout.item_tab_radiogroup_5_radiobtns, null);
        // Second group with the same four buttons. Its listener and the tabRadioGroup listener
        // check the matching button in each other's group, so both always show the same tab.
        stickyRadioGroup = (RadioGroup) stickyHeaderView.findViewById(R.id.radiogroup);


        ((RadioButton)stickyRadioGroup.getChildAt(0)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Stations"));
        ((RadioButton)stickyRadioGroup.getChildAt(0)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyRadioGroup.getChildAt(0)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        ((RadioButton)stickyRadioGroup.getChildAt(1)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Artists"));
        ((RadioButton)stickyRadioGroup.getChildAt(1)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyRadioGroup.getChildAt(1)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        ((RadioButton)stickyRadioGroup.getChildAt(2)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Songs"));
        ((RadioButton)stickyRadioGroup.getChildAt(2)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyRadioGroup.getChildAt(2)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        ((RadioButton)stickyRadioGroup.getChildAt(3)).setText(SkinResources.getString(WAApplication.appInstance,
                0,"iheartradio_Podcasts"));
        ((RadioButton)stickyRadioGroup.getChildAt(3)).setTextColor(WAApplication.appInstance.getResources()
                .getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyRadioGroup.getChildAt(3)).setBackgroundResource(R.drawable
                .select_iheartradio_tabs_click_color);

        // Hidden until the first search, so the tabs do not appear over an empty list.
        if (stickyHeaderView != null)
            stickyHeaderView.setVisibility(View.INVISIBLE);
        listView.getRefreshableView().addHeaderView(stickyHeaderView);


        resultsAdapter = new SearchResultAdapter(this);

        // The adapter is told whether the screen is picking an alarm item; onItemClick branches on
        // the same flag.
        resultsAdapter.setAlarmMode(isAlarmMode);
        listView.setAdapter(resultsAdapter);

        // Must stay after the views are found; bindListeners, which runs next, uses the popup
        // created here.
        setupRefreshModes();
    }

    /**
     * Adds the item chosen in the options popup to favorites. The call depends on which search
     * field of the converted item is set, checked in the order station, artist, song.
     */
    @Override
    public void addItem() {
        if (!isOperationAllowed())
            return;
        // The options menu list and the selected index were set by onItemLongClick through
        // setAlbumList.
        AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (info != null && info instanceof IHeartRadioAlbumInfo) {
            showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                    0, "iheartradio_Adding____"), true, 5000);
            IHeartRadioAlbumInfo station = (IHeartRadioAlbumInfo) info;

            // A station is added as a favorite by its own id and answered by AddStationCallback.
            if (station.SearchStationItem != null) {
                if (addStationCallback == null)
                    addStationCallback = new AddStationCallback();

                IHeartRadioApi.addFavorite(station.SearchStationItem.id, addStationCallback);
            } else if (station.SearchArtistItem != null) {
                if (addRequestCallback == null)
                    addRequestCallback = new AddRequestCallback();

                IHeartRadioApi.addCustomStation(station.SearchArtistItem.id,null,null, addRequestCallback);
            } else if (station.SearchSongItem != null) {
                if (addRequestCallback == null)
                    addRequestCallback = new AddRequestCallback();

                IHeartRadioApi.addCustomStation(station.SearchSongItem.artistId,null,null, addRequestCallback);
            } else {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    /**
     * Removes the item chosen in the options popup from favorites. Each kind passes its own type
     * code and id to deleteFavorite, and all share one DeleteStationCallback, created on first
     * use.
     */
    @Override
    public void removeItem() {
        if (!isOperationAllowed())
            return;
        AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (info != null && info instanceof IHeartRadioAlbumInfo) {
            showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                    0, "iheartradio_Deleting____"), true, 5000);
            IHeartRadioAlbumInfo station = (IHeartRadioAlbumInfo) info;

            if (deleteStationCallback == null)
                deleteStationCallback = new DeleteStationCallback();

            if (station.SearchStationItem != null) {
                IHeartRadioApi.deleteFavorite("LR", station.SearchStationItem.id, deleteStationCallback);
            } else if (station.SearchArtistItem != null) {
                // Artists and songs both use the "CR" code and pass their artist id through
                // getArtistIdByName. Songs use their artistId, matching how addItem created the
                // station.
                IHeartRadioApi.deleteFavorite("CR", getArtistIdByName(station.SearchArtistItem.id), deleteStationCallback);
            } else if (station.SearchSongItem != null) {
                IHeartRadioApi.deleteFavorite("CR", getArtistIdByName(station.SearchSongItem.artistId), deleteStationCallback);
            } else if (station.SearchPodcastItem != null) {
                // Podcasts use their own id and a separate code. A converted item with none of the
                // four fields set sends nothing.
                IHeartRadioApi.deleteFavorite("CT", station.SearchPodcastItem.id, deleteStationCallback);
            }
        }
    }

    /**
     * Wires every listener. It needs initViews to have run first, since it uses the buttons, both
     * radio groups, the list, the adapter and searchDialog.
     */
    @Override
    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });

        if (searchHeaderView != null) {
            searchHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup opens anchored to the header row that was tapped.
                    searchDialog.show(v);
                }
            });
        }

        searchDialog.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {

            @Override
            public void onSearch(SearchEvent searchEvent) {
                // The same keyword as the current search changes nothing, and the held results
                // stay. A different keyword first clears the four cached keywords, so every tab
                // requests again. For example, search "rock", then "jazz", then "rock": the
                // station tab fetches "rock" anew instead of reusing older results.
                if (keyword.equals(searchEvent.keyword))
                    return;

                lastStationKeyword = "";
                lastArtistKeyword = "";
                lastSongKeyword = "";
                lastPodcastKeyword = "";
                performSearch(searchEvent.keyword);
            }
        });


        // Switches between the in-list tab header and the fixed tab bar as the list scrolls.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // From position 2 on, the two header rows have scrolled away, so the fixed bar
                // shows and the in-list copy is hidden. Above that, the fixed bar goes and the
                // in-list copy returns, but only after a search.
                if (firstVisibleItem >= 2) {
                    stickyTabs.setVisibility(View.VISIBLE);
                    if (stickyHeaderView != null)
                        stickyHeaderView.setVisibility(View.INVISIBLE);
                } else {
                    stickyTabs.setVisibility(View.GONE);
                    if (hasSearched) {
                        if (stickyHeaderView != null)
                            stickyHeaderView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Pull-up at the end of the list loads the next page for the selected tab, with append set
        // to true.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // No account data: there is nothing to send, so the refresh just ends.
                if(userInfo==null)
                {
                    completeRefresh();
                    return;
                }

                if (searchType == 0) {
                    // Nothing is held for this tab, either because it was never searched or
                    // because the last result was empty. Without a list there is nothing to
                    // continue, so the refresh ends.
                    if (stationResults == null || stationResults.size() == 0) {
                        completeRefresh();
                        return;
                    }
                    // The next offset is the number of stations held. With 50 shown, the request
                    // starts at 50, and StationCallback appends the reply to stationResults.
                    int startIndex = stationResults.size();
                    showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                            0, "iheartradio_Searching") + "'" + keyword + "'", true, 15000);
                    if (stationCallback == null)
                        stationCallback = new StationCallback();

                    IHeartRadioApi.searchStations(userInfo, keyword, startIndex, 50, true, stationCallback);
                } else if (searchType == 1) {
                    if (artistResults == null || artistResults.size() == 0) {
                        completeRefresh();
                        return;
                    }
                    // Same paging for artists; the offset is the size of artistResults.
                    int startIndex = artistResults.size();
                    showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                            0, "iheartradio_Searching") + "'" + keyword + "'", true, 15000);
                    if (artistCallback == null)
                        artistCallback = new ArtistCallback();

                    IHeartRadioApi.searchArtists(userInfo, keyword, startIndex, 50, true, artistCallback);
                } else if (searchType == 2) {
                    if (songResults == null || songResults.size() == 0) {
                        completeRefresh();
                        return;
                    }
                    // Same paging for songs; the offset is the size of songResults.
                    int startIndex = songResults.size();
                    showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                            0, "iheartradio_Searching") + "'" + keyword + "'", true, 15000);
                    if (songCallback == null)
                        songCallback = new SongCallback();

                    IHeartRadioApi.searchSongs(userInfo, keyword, startIndex, 50, true, songCallback);
                } else if (searchType == 3) {
                   if (podcastResults == null || podcastResults.size() == 0) {
                        completeRefresh();
                        return;
                    }
                    // Same paging for podcasts; the offset is the size of podcastResults.
                    int startIndex = podcastResults.size();
                    showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                            0, "iheartradio_Searching") + "'" + keyword + "'", true, 15000);
                    if (podcastCallback == null)
                        podcastCallback = new PodcastCallback();

                    IHeartRadioApi.searchPodcasts(userInfo, keyword, startIndex, 50, true, podcastCallback);
                } else {
                    // A searchType outside 0 to 3 has no list to page, so the refresh ends.
                    completeRefresh();
                }
            }

            // Left empty. onResume sets the list to pull only from the end.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Choosing a fixed-bar tab sets searchType, checks the same tab in the in-list group and
        // searches the current keyword on it. performSearch then shows the held results for that
        // tab or requests them.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Button ids map to tabs in order, radio_one to 0 through radio_four to 3, which
                // matches the child index checked in the other group.
                if (checkId == R.id.radio_one) {
                    searchType = 0;
                    ((RadioButton) (stickyRadioGroup.getChildAt(0))).setChecked(true);
                } else if (checkId == R.id.radio_two) {
                    searchType = 1;
                    ((RadioButton) (stickyRadioGroup.getChildAt(1))).setChecked(true);
                } else if (checkId == R.id.radio_three) {
                    searchType = 2;
                    ((RadioButton) (stickyRadioGroup.getChildAt(2))).setChecked(true);
                } else if (checkId == R.id.radio_four) {
                    searchType = 3;
                    ((RadioButton) (stickyRadioGroup.getChildAt(3))).setChecked(true);
                }

                performSearch(keyword);
            }
        });

        // Mirror of the listener above for the in-list tab copy. It checks the matching button on
        // the fixed bar and searches the current keyword on the chosen tab.
        stickyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.radio_one) {
                    searchType = 0;
                    ((RadioButton) (tabRadioGroup.getChildAt(0))).setChecked(true);
                } else if (checkId == R.id.radio_two) {
                    searchType = 1;
                    ((RadioButton) (tabRadioGroup.getChildAt(1))).setChecked(true);
                } else if (checkId == R.id.radio_three) {
                    searchType = 2;
                    ((RadioButton) (tabRadioGroup.getChildAt(2))).setChecked(true);
                } else if (checkId == R.id.radio_four) {
                    searchType = 3;
                    ((RadioButton) (tabRadioGroup.getChildAt(3))).setChecked(true);
                }

                performSearch(keyword);
            }
        });

        if (resultsAdapter != null) {
            // A plain tap on a row goes to onItemClick with the row position and the list
            // currently shown.
            resultsAdapter.setOnItemClickListener(new BaseAlbumAdapter.OnItemClickListener2() {
                @Override
                public void onItemClick(int position, List albums) {
                    IHeartRadioSearch.this.onItemClick(position, albums);
                }
            });
            // The adapter's second listener opens the options popup through onItemLongClick.
            resultsAdapter.setItemClickListener(new BaseAlbumAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, List albums) {
                    onItemLongClick(position, albums);
                }
            });
        }
    }

    /**
     * Left empty; the list only gets data from searches.
     */
    @Override
    public void initData() {
    }

    /**
     * Builds the view only on the first call. Later calls return the same rootView, so views are
     * not looked up twice and listeners are not bound again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_search, null);
            initViews();
            bindListeners();
            initData();
            initPageView(rootView);
        }
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Closes the search popup so it does not stay open while the fragment is paused.
        if (searchDialog != null && searchDialog.isShowing())
            searchDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list only pages from the bottom. Pull-down refresh is not used here, and the
        // matching callback onPullDownToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);

        // User info is read again on every resume, so paging and searches use the account
        // currently tied to deviceId.
        userInfo = IHeartRadioAccountManager.getInstance().getUserInfo(deviceId);
    }

    /**
     * On a fragment-hide message the adapter redraws its rows through handler; other messages get
     * only the base handling.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if(msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultsAdapter != null)
                            resultsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * Shows loading, stores key as the current keyword and updates the header. It then reuses the
     * held results for the selected tab or requests the first page with offset 0 and append false.
     */
    private void performSearch(String key) {
        showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance,
                0, "iheartradio_Searching") + "'" + key + "'", true, 15000);
        hasSearched = true;

        // The header text becomes the keyword in black, and the two-line hint is hidden for good.
        searchKeyText.setText(key);
        searchKeyText.setTextColor(resources.getColor(R.color.black));
        searchHintText.setVisibility(View.GONE);
        this.keyword = key;

        if (searchType == 0) {
            // The station tab already holds results for this key, so no request is sent. Loading
            // is hidden at once and the adapter switches to code 1 (searchType 0 plus one),
            // showing either the list or the no-results message with the key filled in.
            if (lastStationKeyword.equals(key)) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                resultsAdapter.setSearchType(1);
                if (stationResults != null && stationResults.size() != 0) {
                    resultsAdapter.setStations(stationResults);
                    setEmptyView(rootView, false, null);
                } else {
                    resultsAdapter.setStations(null);
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                    0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    key));
                }
            } else {
                // No results held for this key. StationCallback sets lastStationKeyword only when
                // the reply comes, so switching back before then sends the request again.
                if (stationCallback == null)
                    stationCallback = new StationCallback();

                IHeartRadioApi.searchStations(userInfo, key, 0, 50, false, stationCallback);
            }
        } else if (searchType == 1) {
            // Cached path for artists, with adapter code 2.
            if (lastArtistKeyword.equals(key)) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                resultsAdapter.setSearchType(2);
                if (artistResults != null && artistResults.size() != 0) {
                    resultsAdapter.setArtists(artistResults);
                    setEmptyView(rootView, false, null);
                } else {
                    resultsAdapter.setArtists(null);
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    key));
                }
            } else {
                if (artistCallback == null)
                    artistCallback = new ArtistCallback();

                IHeartRadioApi.searchArtists(userInfo, key, 0, 50, false, artistCallback);
            }
        } else if (searchType == 2) {
            // Cached path for songs, with adapter code 3.
            if (lastSongKeyword.equals(key)) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                resultsAdapter.setSearchType(3);
                if (songResults != null && songResults.size() != 0) {
                    resultsAdapter.setSongs(songResults);
                    setEmptyView(rootView, false, null);
                } else {
                    resultsAdapter.setSongs(null);
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    key));
                }
            } else {
                if (songCallback == null)
                    songCallback = new SongCallback();

                IHeartRadioApi.searchSongs(userInfo, key, 0, 50, false, songCallback);
            }
        }else if (searchType == 3) {
            // Cached path for podcasts, with adapter code 4.
            if (lastPodcastKeyword.equals(key)) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                resultsAdapter.setSearchType(4);
                if (podcastResults != null && podcastResults.size() != 0) {
                    resultsAdapter.setPodcasts(podcastResults);
                    setEmptyView(rootView, false, null);
                } else {
                    resultsAdapter.setPodcasts(null);
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    key));
                }
            } else {
                if (podcastCallback == null)
                    podcastCallback = new PodcastCallback();

                IHeartRadioApi.searchPodcasts(userInfo, key, 0, 50, false, podcastCallback);
            }
        }else {
            // searchType outside 0 to 3: no search runs, and the loading indicator is hidden
            // again.
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    /**
     * Prepares and opens the options popup for a row. It converts each item of the shown list into
     * AlbumInfo, skipping items of any other type. It sets the favorite controls from the cached
     * favorites and then asks the server for a fresh list.
     */
    private void onItemLongClick(int position, List albums) {
        List<AlbumInfo> infos = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            Object item = albums.get(i);
            if (item instanceof IHeartRadioStation) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((IHeartRadioStation) item);
                infos.add(info);
            } else if (item instanceof IHeartRadioArtist) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((IHeartRadioArtist)item);
                infos.add(info);
            } else if (item instanceof IHeartRadioSong) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((IHeartRadioSong)item);
                infos.add(info);
            } else if (item instanceof IHeartRadioPodcast) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((IHeartRadioPodcast)item);
                infos.add(info);
            }
        }
        // Stores the converted list and the pressed position; addItem and removeItem later read
        // them through optionsDialog.
        setAlbumList(infos, position);

        SearchItem searchItem = toSearchItem(albums.get(position));

        // Two passes: first an immediate result from the cached favorites, then loadFavoriteState
        // reloads them and redraws the popup if it is still open.
        updateFavoriteVisibility(searchItem);
        loadFavoriteState(searchItem);

        updateExplicitTabVisibility();

        showOptionsPopup(rootView);
    }

    /**
     * Reduces a row to the id and type tag used for favorite matching. It returns null for a null
     * row or an unknown type. Songs carry their artistId, so a song counts as favorited when its
     * artist does.
     */
    private SearchItem toSearchItem(Object item) {
        if (item == null)
            return null;

        SearchItem searchItem = new SearchItem();
        if (item instanceof IHeartRadioStation) {
            searchItem.itemId = ((IHeartRadioStation) item).id;
            searchItem.itemType = "LIVE";
        } else if (item instanceof IHeartRadioArtist) {
            searchItem.itemId = ((IHeartRadioArtist) item).id;
            searchItem.itemType = "ARTIST";
        } else if (item instanceof IHeartRadioSong) {
            searchItem.itemId = ((IHeartRadioSong) item).artistId;
            searchItem.itemType = "TRACK";
        } else if (item instanceof IHeartRadioPodcast) {
            searchItem.itemId = ((IHeartRadioPodcast) item).id;
            searchItem.itemType = "TALK_SHOW";
        } else {
            return null;
        }
        return searchItem;
    }

    /**
     * Scans the favorites held for deviceId for an entry matching the item. A null or empty list
     * counts as no match. Exactly one of the two view groups ends up visible: group 0 on a match,
     * group 1 otherwise.
     */
    private void updateFavoriteVisibility(SearchItem favoriteItem) {
        boolean isFavorited = false;

        List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);
        if (favorites != null && favorites.size() != 0) {
            for (int i=0; i<favorites.size(); i++) {
                IHeartRadioFavorite fav = favorites.get(i);
                // A LIVE item matches a favorite whose type contains "LR" or "DL", ignoring case,
                // and whose id equals the item id.
                if (favoriteItem.itemType.equals("LIVE") &&
                        (fav.type.toUpperCase().contains("LR") || fav.type.toUpperCase().contains("DL"))) {
                    if (favoriteItem.itemId.equals(fav.id)) {
                        isFavorited = true;
                        break;
                    }
                } else if (favoriteItem.itemType.equals("ARTIST") && fav.seedType.toUpperCase().contains("ARTIST")) {
                    if (favoriteItem.itemId.equals(fav.seedId)) {
                        isFavorited = true;
                        break;
                    }
                } else if (favoriteItem.itemType.equals("TRACK") && fav.seedType.toUpperCase().contains("ARTIST")) {
                    if (favoriteItem.itemId.equals(fav.seedId)) {
                        isFavorited = true;
                        break;
                    }
                } else if (favoriteItem.itemType.equals("TALK_SHOW") && fav.type.contains("CT")) {
                    if (favoriteItem.itemId.equals(fav.seedShowId)) {
                        isFavorited = true;
                        break;
                    }
                }
            }
        }

        setViewsVisible(isFavorited, 0);
        setViewsVisible(!isFavorited, 1);
    }

    /**
     * Reloads the favorites for deviceId. If the popup is still up, it recomputes the controls and
     * shows the popup again. Failures are ignored, so the state set from the cached list remains.
     */
    private void loadFavoriteState(final SearchItem favoriteItem) {
        IHeartRadioApi.loadFavorites(deviceId, 999, 0, false,
                new IHeartRadioApi.ItemListCallback() {
                    @Override
                    public void onSuccess(List items, boolean authexpired) {

                        // A popup closed before the reply arrives stays closed; the reply is not
                        // used to reopen it.
                        if (optionsDialog != null && !optionsDialog.isShowing())
                            return;

                        updateFavoriteVisibility(favoriteItem);
                        showOptionsPopup(rootView);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }

    /**
     * In alarm mode a tapped station becomes the alarm source instead of playing. The host
     * activity must be an AlarmMusicSelectActivity, or the cast throws ClassCastException.
     */
    private void setStationAlarm(IHeartRadioStation station) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(station);
        AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", albumInfo);
        // The alarm item is named after the presetName of the converted info.
        alarmItem.setName(((IHeartRadioAlbumInfo) albumInfo).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).selectAlarmItem(alarmItem);
    }

    /**
     * Artist version of the alarm pick, with the same activity cast.
     */
    private void setArtistAlarm(IHeartRadioArtist artist) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(artist);
        AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", albumInfo);
        alarmItem.setName(((IHeartRadioAlbumInfo) albumInfo).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).selectAlarmItem(alarmItem);
    }

    /**
     * Song version of the alarm pick, with the same activity cast.
     */
    private void setSongAlarm(IHeartRadioSong song) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(song);
        AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", albumInfo);
        alarmItem.setName(((IHeartRadioAlbumInfo) albumInfo).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).selectAlarmItem(alarmItem);
    }

    /**
     * Acts on a row tap for the selected tab. It may stop at the custom radio gate, pick an alarm
     * item, open a podcast page, or build a play request. A row whose type does not match the tab
     * is ignored.
     */
    private void onItemClick(int position, List albums) {
        String station_name = null;
        String searchUrl = null;
        Object item = albums.get(position);
        // Outside alarm mode, when userInfo.customRadio is "0", every tab except stations shows
        // the explicit content dialog and plays nothing.
        if (!isAlarmMode && userInfo != null && userInfo.customRadio.equals("0") && searchType != 0) {
            showExplicitContentDialog();
            return;
        }
        if (searchType == 0) {
            if(!(item instanceof IHeartRadioStation))
                return;

            IHeartRadioStation stationSong = (IHeartRadioStation)item;
            if (isAlarmMode) {
                setStationAlarm(stationSong);
                return;
            } else {
                station_name = stationSong.name;
                // The play URL comes from a format pattern filled with the station id; the artist
                // and song branches do the same with their own patterns.
                searchUrl = String.format(IHeartRadioUrls.getLiveUrl(),stationSong.id);
            }

            // Tapping the item that is already playing does not restart it; only the loading state
            // is cleared.
            if (isCurrentStation(stationSong.id)) {
                setLoading(false);
                return;
            }
        } else if (searchType == 1) {
            if (!(item instanceof IHeartRadioArtist))
                return;

            IHeartRadioArtist artistSong = (IHeartRadioArtist) item;
            if (isAlarmMode) {
                setArtistAlarm(artistSong);
                return;
            } else {
                station_name = artistSong.name;
                searchUrl = String.format(IHeartRadioUrls.getArtistUrl(),artistSong.id);
            }

            if (isCurrentStation(artistSong.id)) {
                setLoading(false);
                return;
            }
        } else if (searchType == 2) {
            if (!(item instanceof IHeartRadioSong))
                return;

            IHeartRadioSong songSong = (IHeartRadioSong) item;
            if (isAlarmMode) {
                setSongAlarm(songSong);
                return;
            } else {
                station_name = songSong.title;
                // Songs use trackId for both the URL and the current-item check, where artists and
                // stations use id.
                searchUrl = String.format(IHeartRadioUrls.getSongPlayUrl(),songSong.trackId);
            }

            if (isCurrentStation(songSong.trackId)) {
                setLoading(false);
                return;
            }
        } else if (searchType == 3) {
            // Podcasts always open a detail page, in alarm mode too, copying only id, name and
            // description into it.
            if (!(item instanceof IHeartRadioPodcast))
                return;

            IHeartRadioPodcast podcast = (IHeartRadioPodcast) item;
            IHeartRadioPodcastInfo podcastInfo = new IHeartRadioPodcastInfo();
            podcastInfo.id = podcast.id;
            podcastInfo.name = podcast.name;
            podcastInfo.description = podcast.description;

            IHeartRadioPodcastDetail detailPage = new IHeartRadioPodcastDetail();
            detailPage.setPodcast(podcastInfo);
            detailPage.setItemInfo(itemInfo);
            IHeartRadioBase.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(),detailPage,true);
            return;
        }

        // Describes the stream by name, source label and SearchUrl. The other flags have the same
        // values for every search result.
        SourceItemBase playInfo = new SourceItemBase();
        playInfo.Name = station_name;
        playInfo.Source = "iHeartRadio";
        playInfo.SearchUrl = searchUrl;
        playInfo.isRadio = false;
        playInfo.Quality = "0";
        playInfo.hasMedia = false;

        // This local variable shadows the userInfo field and comes from the no-argument
        // getUserInfo, not from the deviceId lookup used for searches.
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
        // When msg is "Auto_Define", the request carries the account name as userID with isLogin
        // 1; in every other case isLogin is 0.
        if (userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
            playInfo.isLogin = 1;
            playInfo.userID = userInfo.name;
        } else {
            playInfo.isLogin = 0;
        }

        // Plays a one-element list holding an empty AlbumInfo at index 0.
        PlayService.play(playInfo, Arrays.asList(new AlbumInfo()), 0, new
                Object[0]);

        // Marks loading only after the play request has been handed to PlayService.
        setLoading(true);
    }

    /**
     * Id and type tag of a row, compared against favorites in updateFavoriteVisibility.
     */
    class SearchItem {
        public String itemId;
        public String itemType;
    }

    /**
     * Handles station search replies. A reply arriving while another tab is selected only hides
     * loading. Otherwise it records pattern as the station keyword, replaces or extends
     * stationResults, and through handler ends the refresh and passes the list to the adapter as
     * code 1.
     */
    class StationCallback implements
            IHeartRadioApi.PagedCallback<IHeartRadioStation, String> {
        @Override
        public void onResults(String pattern, List<IHeartRadioStation> results, boolean append) {
            if (searchType != 0) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            // Recorded for both first pages and appended pages.
            lastStationKeyword = pattern;

            // Append results come from pull-to-refresh paging, which is only requested while
            // stationResults holds items. A page with no results, or one for an earlier keyword,
            // leaves the list as it is.
            if (append) {
                if (results != null && results.size() != 0 && keyword.equals(pattern))
                    stationResults.addAll(results);
            } else {
                // A first page replaces the list. An empty or null page sets it to null and shows
                // the no-results message built from pattern.
                if (results != null && results.size() != 0) {
                    setEmptyView(rootView, false, null);
                    stationResults = results;
                } else {
                    stationResults = null;
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    pattern));
                }
            }

            // Ending the refresh, updating the adapter and hiding loading all run through handler,
            // after the list field has been set.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();

                            resultsAdapter.setSearchType(1);
                            resultsAdapter.setStations(stationResults);
                            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                        }
                    }
            );
        }

        /**
         * On failure the refresh ends, loading is hidden and a failure toast appears. The held
         * results and lastStationKeyword stay as they were.
         */
        @Override
        public void onError(String pattern, Throwable t) {
            listView.onRefreshComplete();

            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Same flow as StationCallback for the artist tab: searchType 1, artistResults, adapter code
     * 2.
     */
    class ArtistCallback implements
            IHeartRadioApi.PagedCallback<IHeartRadioArtist, String> {
        @Override
        public void onResults(String pattern, List<IHeartRadioArtist> results, boolean append) {
            if (searchType != 1) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            lastArtistKeyword = pattern;

            // Paged artist replies are added only when non-empty and still for the current
            // keyword.
            if (append) {
                if (results != null && results.size() != 0 && keyword.equals(pattern))
                    artistResults.addAll(results);
            } else {
                if (results != null && results.size() != 0) {
                    setEmptyView(rootView, false, null);
                    artistResults = results;
                } else {
                    artistResults = null;
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    pattern));
                }
            }

            // Through handler, the adapter is switched to code 2 and given the artist list, which
            // may be null.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();

                            resultsAdapter.setSearchType(2);
                            resultsAdapter.setArtists(artistResults);
                            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                        }
                    }
            );
        }

        /**
         * Failure leaves artistResults unchanged and shows the failure toast.
         */
        @Override
        public void onError(String pattern, Throwable t) {
            listView.onRefreshComplete();

            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Same flow for the song tab: searchType 2, songResults, adapter code 3.
     */
    class SongCallback implements
            IHeartRadioApi.PagedCallback<IHeartRadioSong, String> {
        @Override
        public void onResults(String pattern, List<IHeartRadioSong> results, boolean append) {
            if (searchType != 2) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            lastSongKeyword = pattern;

            // Paged song replies are added only when non-empty and still for the current keyword.
            if (append) {
                if (results != null && results.size() != 0 && keyword.equals(pattern))
                    songResults.addAll(results);
            } else {
                if (results != null && results.size() != 0) {
                    setEmptyView(rootView, false, null);
                    songResults = results;
                } else {
                    songResults = null;
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    pattern));
                }
            }

            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();

                            resultsAdapter.setSearchType(3);
                            resultsAdapter.setSongs(songResults);
                            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                        }
                    }
            );
        }

        /**
         * Failure leaves songResults unchanged and shows the failure toast.
         */
        @Override
        public void onError(String pattern, Throwable t) {
            listView.onRefreshComplete();

            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Same flow for the podcast tab: searchType 3, podcastResults, adapter code 4.
     */
    class PodcastCallback implements
            IHeartRadioApi.PagedCallback<IHeartRadioPodcast, String> {
        @Override
        public void onResults(String pattern, List<IHeartRadioPodcast> results, boolean append) {
            // Replies arriving after a switch away from the podcast tab are dropped, except that
            // loading is hidden.
            if (searchType != 3) {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            lastPodcastKeyword = pattern;

            // Paged podcast replies are added only when non-empty and still for the current
            // keyword.
            if (append) {
                if (results != null && results.size() != 0 && keyword.equals(pattern))
                    podcastResults.addAll(results);
            } else {
                if (results != null && results.size() != 0) {
                    setEmptyView(rootView, false, null);
                    podcastResults = results;
                } else {
                    podcastResults = null;
                    setEmptyView(rootView, true,
                            String.format(SkinResources.getString(WAApplication.appInstance,
                                            0,"iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"),
                                    pattern));
                }
            }

            // Through handler, the adapter is switched to code 4 and given the podcast list.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();

                            resultsAdapter.setSearchType(4);
                            resultsAdapter.setPodcasts(podcastResults);
                            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                        }
                    }
            );
        }

        /**
         * Failure leaves podcastResults unchanged, ends the refresh and shows the failure toast.
         */
        @Override
        public void onError(String pattern, Throwable t) {
            listView.onRefreshComplete();

            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance,
                    0, "iheartradio_Fail"));
        }
    }
}
