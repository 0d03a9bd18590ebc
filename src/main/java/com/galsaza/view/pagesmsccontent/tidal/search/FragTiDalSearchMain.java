/*
 * Runs a four-tab search screen (artists, tracks, albums, playlists) backed by TidalApi search
 * calls, keeping one result list, one server total and one loaded count per tab. A keyword from
 * the SearchPopupWindow clears every tab and searches only the current tab. Switching tabs shows
 * that tab's cached rows, or searches it when it has none, and pull-up load-more asks for the next
 * page of 50 starting at the loaded offset. A single isSearching flag blocks overlapping requests
 * on every tab; the matching callback or resetLoading clears it. Callbacks update the fields at
 * once and post adapter changes through the handler; tapping a row opens a detail fragment or, on
 * the tracks tab, starts playback.
 */
package com.galsaza.view.pagesmsccontent.tidal.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.tidal.SearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Also acts as an Observer: update passes messages to the base class and, on a fragment-hide menu
 * message, redraws the list.
 */
public class FragTiDalSearchMain extends FragTidalBase implements Observer {
    private Button backButton;
    private RelativeLayout searchBox;
    private RelativeLayout searchBoxContainer;
    private Button searchButton;
    private TextView titleView;
    /**
     * Popup where the keyword is typed; while it shows, this fragment is hidden, and its dismissal
     * restores the fragment.
     */
    private SearchPopupWindow searchPopup;
    private TextView searchMessageView;
    /**
     * Copy of the tab bar outside the list; onListScroll shows it only while the in-list header
     * tabs are scrolled away.
     */
    private LinearLayout stickyTabLayout;
    /**
     * Tab bar inside the second list header; initViews hides it, and the first onSearch makes it
     * visible.
     */
    private LinearLayout headerTabLayout;

    private Button moreButton = null;
    private TextView emptyHintView = null;
    /**
     * Set in onCreate and cleared by the first onActivityCreated that finds a non-blank keyword;
     * while it is false, onActivityCreated only makes the list visible.
     */
    private boolean isFirstLoad = false;
    /**
     * Shared by all four tabs: while true, every search method returns before doing anything, so
     * one tab's pending request also blocks tab switches and load-more on the others.
     */
    private boolean isSearching = false;
    /**
     * Keyword of the current result set; a search method compares its query against it to decide
     * whether the adapter must be emptied first.
     */
    private String searchKeyword = "";
    /**
     * Posts run on the looper of the thread that built this fragment; callbacks route every
     * adapter and view change through it.
     */
    private Handler handler = new Handler();
    /**
     * Second list header, holding headerRadioGroup; success callbacks make it visible.
     */
    private View headerTabView = null;
    private RadioGroup headerRadioGroup = null;

    // 吸顶RadioGroup
    private RadioGroup stickyRadioGroup = null;
    /**
     * Buttons of stickyRadioGroup; onTabChecked matches checked ids against these ids only.
     */
    private RadioButton artistsRadio = null;
    private RadioButton tracksRadio = null;
    private RadioButton albumsRadio = null;
    private RadioButton playlistsRadio = null;

    // Tab type
    // 0 artist, 1 tracks, 2 albums ,3 playlists
    private int currentTab = 0;
    /**
     * For each tab, Total is the count the last response reported and Loaded is the sum of rows
     * received since clearResults. Equal, non-zero values stop further requests. Example: a total
     * of 120 is reached after pages of 50, 50 and 20, and the fourth load-more sends no request.
     */
    private int artistsTotal = 0;
    private int artistsLoaded = 0;
    private int tracksTotal = 0;
    private int tracksLoaded = 0;
    private int albumsTotal = 0;
    private int albumsLoaded = 0;
    private int playlistsTotal = 0;
    private int playlistsLoaded = 0;

    /**
     * Pages accumulated per tab: the first non-null page is adopted as the list object itself, and
     * later pages are appended to it; clearResults empties them but keeps the objects.
     */
    private List<TiDalTracksBaseItem> artistList = null;
    private List<TiDalTracksBaseItem> trackList = null;
    private List<TiDalTracksBaseItem> albumList = null;
    private List<TiDalTracksBaseItem> playlistList = null;

    /**
     * Tinted selected-tab background, built once by updateTabSelection and then shared by the
     * selected button in both tab groups.
     */
    Drawable tabSelectedDrawable = null;

    /**
     * Receives artist pages. State changes happen here in the callback; only the adapter refresh
     * is posted to the handler.
     */
    TidalApi.TracksCallback artistsCallback = new TidalApi.TracksCallback() {

        @Override
        public void onSuccess(String url, int total, List<TiDalTracksBaseItem> list) {
            // Overwritten by each response, so the most recent total decides whether more pages
            // exist.
            artistsTotal = total;

            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            // Cleared before the adapter update runs, so a new search may start while this page is
            // still queued for display.
            isSearching = false;

            completeRefresh();

            // A null page counts as zero rows, which leaves the offset for the next request
            // unchanged.
            artistsLoaded += (list == null ? 0 : list.size());

            // The first page becomes artistList directly; later pages are appended, so the adapter
            // receives the whole accumulated list each time.
            if (artistList == null) {
                artistList = list;
            } else if (list != null) {
                artistList.addAll(list);
            }

            if (handler == null) {
                if (AppConfig.useCustomDialog) dismissProgress();
                else WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }

            // The adapter gets the full list and tab type 0, whichever tab is current when the
            // runnable runs.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> data = artistList;
                    // The empty hint mirrors the accumulated list, not just this page: a second
                    // empty page keeps the hint hidden if earlier rows exist.
                    if (data != null && data.size() > 0) emptyHintView.setVisibility(View.GONE);
                    else emptyHintView.setVisibility(View.VISIBLE);
                    // Makes the second list header visible again now that results exist.
                    headerTabView.setVisibility(View.VISIBLE);
                    adapter.setTabType(0);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onFailure(Throwable ex) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            completeRefresh();
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    searchMessageView.setVisibility(View.GONE);
                    // Unlike the other tabs, this branch also hides the hint when earlier rows
                    // exist.
                    if (artistList == null || artistList.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHintView.setVisibility(View.GONE);
                    }
                    isSearching = false;
                    // Any exception from the toast or the adapter update is swallowed; the
                    // visibility changes and the cleared flag above still stand.
                    try {
                        WAApplication.appInstance.showToast(getActivity(), true,
                                SkinResources.getString("qingtingfm_Search_failed"));

                        SearchAdapter adapter = getListAdapter();
                        if (adapter == null) return;
                        adapter.setTabType(0);
                        adapter.setData(artistList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                }
            });
        }
    };

    // callbacks
    final TidalApi.TracksCallback playlistsCallback = new TidalApi.TracksCallback() {

        // Playlist pages; same flow as the artists callback, with tab type 3 passed to the
        // adapter.
        @Override
        public void onSuccess(String url, int total, List<TiDalTracksBaseItem> list) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            isSearching = false;

            completeRefresh();

            // Total and loaded count are updated before the UI post, so a load-more that runs
            // before the runnable already uses the new offset.
            playlistsTotal = total;
            playlistsLoaded += (list == null ? 0 : list.size());
            if (playlistList == null) {
                playlistList = list;
            } else if (list != null) {
                playlistList.addAll(list);
            }
            ;

            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> data = playlistList;
                    headerTabView.setVisibility(View.VISIBLE);
                    if (data != null && data.size() > 0) emptyHintView.setVisibility(View.GONE);
                    else emptyHintView.setVisibility(View.VISIBLE);
                    adapter.setTabType(3);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }

            });
        }

        // Here completeRefresh and the clearing of isSearching run only inside the posted
        // runnable, so no new search can start until the handler processes it.
        @Override
        public void onFailure(Throwable ex) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    searchMessageView.setVisibility(View.GONE);
                    completeRefresh();
                    // Only shows the hint; when earlier rows exist the hint keeps its current
                    // visibility.
                    if (playlistList == null || playlistList.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    isSearching = false;
                    try {
                        WAApplication.appInstance.showToast(getActivity(), true,
                                SkinResources.getString("qingtingfm_Search_failed"));
                        SearchAdapter adapter = getListAdapter();
                        if (adapter == null) return;
                        adapter.setTabType(3);
                        adapter.setData(playlistList);
                        adapter.notifyDataSetChanged();

                    } catch (Exception ee) {
                    }
                }

            });
        }
    };
    // callbacks
    final TidalApi.TracksCallback tracksCallback = new TidalApi.TracksCallback() {

        // Track pages, shown with tab type 1; the tracks tab uses these rows to build the play
        // queue in onItemClick.
        @Override
        public void onSuccess(String url, int total, List<TiDalTracksBaseItem> list) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            isSearching = false;

            completeRefresh();

            tracksTotal = total;
            tracksLoaded += (list == null ? 0 : list.size());
            if (trackList == null) {
                trackList = list;
            } else if (list != null) {
                trackList.addAll(list);
            }
            ;

            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> data = trackList;
                    headerTabView.setVisibility(View.VISIBLE);
                    if (data != null && data.size() > 0) emptyHintView.setVisibility(View.GONE);
                    else emptyHintView.setVisibility(View.VISIBLE);
                    adapter.setTabType(1);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    // Dismisses the progress indicator a second time after the adapter update, in
                    // addition to the call at the top of onSuccess.
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

            });
        }

        // Same failure path as for playlists, with tab type 1 and trackList.
        @Override
        public void onFailure(Throwable ex) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    searchMessageView.setVisibility(View.GONE);
                    completeRefresh();
                    if (trackList == null || trackList.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    isSearching = false;
                    try {
                        WAApplication.appInstance.showToast(getActivity(), true,
                                SkinResources.getString("qingtingfm_Search_failed"));
                        SearchAdapter adapter = getListAdapter();
                        if (adapter == null) return;
                        adapter.setTabType(1);
                        adapter.setData(trackList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                }
            });
        }
    };
    // callbacks
    final TidalApi.TracksCallback albumsCallback = new TidalApi.TracksCallback() {

        // Album pages, shown with tab type 2.
        @Override
        public void onSuccess(String url, int total, List<TiDalTracksBaseItem> list) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            isSearching = false;

            completeRefresh();

            albumsTotal = total;
            albumsLoaded += (list == null ? 0 : list.size());
            if (albumList == null) {
                albumList = list;
            } else if (list != null) {
                albumList.addAll(list);
            }
            ;

            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    List<TiDalTracksBaseItem> data = albumList;
                    if (data != null && data.size() > 0) emptyHintView.setVisibility(View.GONE);
                    else emptyHintView.setVisibility(View.VISIBLE);
                    headerTabView.setVisibility(View.VISIBLE);
                    adapter.setTabType(2);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }

            });
        }

        // Same failure path as for playlists, with tab type 2 and albumList.
        @Override
        public void onFailure(Throwable ex) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    completeRefresh();
                    listView.setVisibility(View.VISIBLE);
                    searchMessageView.setVisibility(View.GONE);
                    if (albumList == null || albumList.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    isSearching = false;
                    try {
                        WAApplication.appInstance.showToast(getActivity(), true,
                                SkinResources.getString("qingtingfm_Search_failed"));
                        SearchAdapter adapter = getListAdapter();
                        if (adapter == null) return;
                        adapter.setTabType(2);
                        adapter.setData(albumList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                }

            });
        }
    };

    /**
     * Used when a tab is already fully loaded: it hides the progress indicator and ends the
     * refresh without sending a request.
     */
    private void resetLoading() {
        if (handler == null) {
            if (AppConfig.useCustomDialog) dismissProgress();
            else WAApplication.appInstance.showLoading(getActivity(), false, null);
            completeRefresh();
            return;
        }
        // Clears every pending post on this handler, including the 15-second progress timeout and
        // any queued result or clear-adapter runnables, before posting the reset.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) dismissProgress();
                else WAApplication.appInstance.showLoading(getActivity(), false, null);
                // isSearching stays true until this posted runnable runs, because the search
                // methods set it before they call resetLoading.
                isSearching = false;

                completeRefresh();
            }
        });
    }

    /**
     * Empty; the calls from the search methods and onRefresh change no state.
     */
    private void resetSearchState() {
    }

    /**
     * Called after a track starts playing. The host activity must be a MusicContentPagersActivity,
     * or the cast throws.
     */
    private void showLoading() {
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            String sLoading = SkinResources.getString("tidal_Loading____");
            WAApplication.appInstance.showLoading(getActivity(), true, sLoading);
        }
        // Hides the indicator after 5000 ms whatever happens next, so it cannot stay on screen if
        // no callback clears it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) dismissProgress();
                else WAApplication.appInstance.showLoading(getActivity(), false, null);

            }
        }, 5000);
    }

    /**
     * Applies the same normal/selected text colours to the four sticky buttons and the first four
     * children of the header group; that group must have at least four RadioButton children.
     */
    private void applyTabTextColor() {
        artistsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        tracksRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        albumsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        playlistsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));

        ((RadioButton) headerRadioGroup.getChildAt(0)).setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        ((RadioButton) headerRadioGroup.getChildAt(1)).setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        ((RadioButton) headerRadioGroup.getChildAt(2)).setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        ((RadioButton) headerRadioGroup.getChildAt(3)).setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));

    }

    /**
     * Re-themes the screen from ThemeColors; it runs from onCreateView through refreshSkin, after
     * initViews has set every view used here.
     */
    private void updateSkinColors() {
        Resources mResource = WAApplication.appInstance.getResources();
        Drawable drawPop = mResource.getDrawable(R.drawable.select_icon_more);
        drawPop = SkinResources.wrapDrawable(drawPop);
        // State list from the accent and primary colours; the more button gets it as text colour
        // and, through a tinted copy of its icon, as background.
        ColorStateList sl = SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.textColorPrimary);
        if (sl != null && drawPop != null) {
            Drawable dr = SkinResources.tintDrawable(drawPop, sl);
            moreButton.setTextColor(sl);
            moreButton.setBackground(dr);
        }
        RelativeLayout v = searchBoxContainer;
        if (v != null) {
            v.setBackgroundColor(ThemeColors.searchBoxBackgroundColor);
        }

        // Looked up on every call because it is not kept in a field.
        RelativeLayout vcontent = (RelativeLayout) rootView.findViewById(R.id.vcontent);
        emptyHintView.setTextColor(ThemeColors.hintColor);
        searchMessageView.setTextColor(ThemeColors.hintColor);

        stickyTabLayout.setBackgroundColor(ThemeColors.contentBgColor);
        vcontent.setBackgroundColor(ThemeColors.contentBgColor);
        headerTabLayout.setBackgroundColor(ThemeColors.contentBgColor);

        applyTabTextColor();
        // Skin setup marks the current tab as selected.
        updateTabSelection(currentTab);
    }

    /**
     * Starts a fresh result set: loaded counts go to zero so the next request begins at offset 0,
     * while totals keep their old values until a new response replaces them.
     */
    private void clearResults() {
        artistsLoaded = 0;
        tracksLoaded = 0;
        albumsLoaded = 0;
        playlistsLoaded = 0;
        if (artistList != null) artistList.clear();
        if (trackList != null) trackList.clear();
        if (albumList != null) albumList.clear();
        if (playlistList != null) playlistList.clear();
        // Guards clearResults calls made before the list exists; the lists are already cleared by
        // then.
        if (listView == null) return;
        SearchAdapter adapter = getListAdapter();
        if (adapter == null) return;
        if (adapter.getData() != null)
            adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the list adapter with the base class's select mode and wires row taps and the more
     * button to currentTab, which is read when the tap happens.
     */
    private SearchAdapter createAdapter() {
        SearchAdapter adapter = new SearchAdapter(getActivity());
        adapter.setSelectMode(isSelectMode);

        // set clickListeners
        adapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            // The list passed in is the adapter's current data, so position indexes that tab's
            // accumulated rows.
            @Override
            public void onItemClick(int position, List<TiDalTracksBaseItem> list) {
                SearchAdapter adpater = getListAdapter();
                if (adpater == null) return;
                // Taken before the tab check, so a position outside the list throws before any
                // navigation.
                TiDalTracksBaseItem item = list.get(position);
                // Artist rows open an artist detail built only from the row's artist name and
                // Singer_ID; the detail replaces the fragment in R.id.vfrag while this one is
                // hidden.
                if (0 == currentTab) {
                    FragTidalArtistDetail frag = new FragTidalArtistDetail();
                    TiDalMainBaseItem artist = new TiDalMainBaseItem();
                    artist.name = item.artist;
                    artist.id = item.Singer_ID;
                    frag.setArtist(artist, "artists");
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragTiDalSearchMain.this);
                } else if (1 == currentTab) {
                    // Every row of the tab is converted for the play queue, and rows whose
                    // conversion returns null are left out. nIndex is the tapped row's index
                    // into this converted list.
                    List<AlbumInfo> l = new ArrayList<>();
                    // Example: tapping row 7 when rows 2 and 5 fail to convert gives nIndex 5, the
                    // tapped row's place among the 8 − 2 = 6 converted entries before and
                    // including it.
                    int nIndex = position;
                    int nSize = list.size();
                    for (int i = 0; i < nSize; i++) {
                        AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                        if (albumInfo != null) {
                            l.add(albumInfo);
                        } else if (i < position) {
                            // Only skipped rows before the tapped one move its index; skipped rows
                            // after it have no effect.
                            nIndex--;
                        }
                    }

                    // If the tapped row itself cannot be converted, nothing plays.
                    AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if (albumInfo == null) return;
                    // get url string
                    int loadCount = 50;
                    // Rounds down to the start of the 50-row page holding the tap. Example:
                    // position 73 gives 73 / 50 * 50 = 50, so the URL asks for rows 50 to 99.
                    int nOriginPosition = position / loadCount * loadCount;
                    // The stored URL matches the page request the search methods send, with the
                    // page's offset.
                    String url = TidalUrlBuilder.buildTracksSearchUrl(searchKeyword, nOriginPosition, loadCount);

                    // Source record for the play queue: the tapped track's title as name, the
                    // fixed source label, and the page URL.
                    SourceItemBase source = new SourceItemBase();
                    source.Name = albumInfo.title;
                    source.Source = "Tidal";
                    source.SearchUrl = url;
                    source.isRadio = false;

                    // In select mode the converted list and index go to selectSource and nothing
                    // plays.
                    if (isSelectMode) {
                        selectSource(source, l, nIndex);
                    } else {
                        // isLogin is 1 with the user id only when the stored user info exists and
                        // its msg equals "Auto_Define"; any other case sends 0.
                        TiDalGetUserInfoItem userinfo = TidalUserManager.getInstance().getUserInfo();
                        if (userinfo != null && userinfo.msg != null && userinfo.msg.equals("Auto_Define")) {
                            source.isLogin = 1;
                            source.userID = userinfo.userId;
                        } else
                            source.isLogin = 0;

                        // Plays the whole converted list from nIndex, then shows a loading
                        // indicator that times out after 5 seconds.
                        PlayService.play(source, l, nIndex);
                        showLoading();
                    }

                } else if (2 == currentTab) {
                    // Album rows are first converted with covert2TracksBaseItem and opened with
                    // the "albums" type.
                    FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
                    frag.setupData(TiDalTracksBaseItem.covert2TracksBaseItem(item),
                            "albums", false, true);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragTiDalSearchMain.this);
                } else if (3 == currentTab) {
                    // Playlist rows are passed as they are with the "playlists" type; the two
                    // flags differ from the album call.
                    FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
                    frag.setupData(item, "playlists", false, false);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragTiDalSearchMain.this);
                }
            }
        });
        // Builds the row menu from the tab's converted rows, passing the tapped position
        // unchanged.
        adapter.setOnMoreClickListener(new SearchAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int postion, List<TiDalTracksBaseItem> list) {
                // A null or empty list opens no menu.
                if (list != null && list.size() > 0) {
                    int nSize = list.size();
                    List<AlbumInfo> l = new ArrayList<>();
                    for (int i = 0; i < nSize; i++) {
                        AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                        if (albumInfo != null) {
                            l.add(albumInfo);
                        }
                    }

                    // Option visibilities are set in this order: remove hidden, reset, then
                    // play-next, add-to-queue and preset shown, then refresh, with the menu
                    // anchored to the list view.
                    setMenuTracks(l, postion);
                    setRemoveOptionVisible(false);

                    resetMenuOptions();

                    setPlayNextOptionVisible(true);
                    setAddToQueueOptionVisible(true);
                    setPresetOptionVisible(true);
                    refreshMenuOptions();
                    showMenu(listView);
                }
            }

        });

        return adapter;
    }

    /**
     * The list carries header views, so ListView wraps the adapter in a HeaderViewListAdapter;
     * this unwraps it and returns null before the list exists or before an adapter is set.
     */
    private SearchAdapter getListAdapter() {
        if (listView == null) return null;
        // Any adapter other than a SearchAdapter here would throw on the cast.
        return listView.getAdapter() instanceof HeaderViewListAdapter
                ? (SearchAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()
                : (SearchAdapter) listView.getAdapter();
    }

    /**
     * Runs from onCreateView on each view creation, after initViews has bound every field used
     * here.
     */
    @Override
    public void bindListeners() {
        // Closes the custom progress dialog first so it does not stay over the previous screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.useCustomDialog) dismissProgress();

                FragmentNavigator.goBack(getActivity());
            }
        });

        // Keeps both tab groups in step: after this group's tab is handled, the sticky button with
        // the same index is checked. That fires the sticky listener once; its own sync back finds
        // the header button already checked, so no further event follows.
        headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChecked(checkedId);
                // Uses currentTab as set by onTabChecked, so a checked id that matches no sticky
                // button resyncs to the previous tab.
                RadioButton rb = (RadioButton) stickyRadioGroup.getChildAt(currentTab);
                if (rb != null) rb.setChecked(true);

            }
        });
        // Mirror of the header listener, syncing the header group from the sticky one.
        stickyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChecked(checkedId);
                RadioButton rb = (RadioButton) headerRadioGroup.getChildAt(currentTab);
                if (rb != null) rb.setChecked(true);
            }
        });
        // A new keyword: the header tabs appear, all tabs are emptied, the search button shows the
        // keyword, and only the current tab is searched.
        searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {
            @Override
            public void onSearch(SearchEvent event) {
                headerTabLayout.setVisibility(View.VISIBLE);
                // Must run before the search call so the request starts at offset 0.
                clearResults();
                searchButton.setText(event.keyword);
                // Tabs the user has not opened stay empty until onTabChecked finds no rows for
                // them and searches.
                if (currentTab == 0) {
                    searchArtists(event.keyword);
                } else if (1 == currentTab) {
                    searchTracks(event.keyword);
                } else if (2 == currentTab) {
                    searchAlbums(event.keyword);
                } else if (3 == currentTab) {
                    searchPlaylists(event.keyword);
                }
            }
        });

        // Opening the popup hides this fragment; the popup's dismiss listener brings it back.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopup.show(v);
                FragmentNavigator.hideFragment(getActivity(), FragTiDalSearchMain.this);
            }
        });

        // Also runs when onPause dismisses the popup, so the fragment is restored then too.
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                FragmentNavigator.restoreFragment(getActivity());
            }
        });

        // Pull-up loads the next page of the current tab with the same keyword; pull-down changes
        // nothing.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more indicator ends at once; the progress indicator from the search
                // call is the only loading feedback.
                pullToRefreshLayout.loadmoreCompleted();
                // The keyword is unchanged, so no adapter clear is posted and the request
                // continues from the tab's loaded count; a blank keyword only ends the refresh
                // after 100 ms.
                if (currentTab == 0) searchArtists(searchKeyword);
                else if (1 == currentTab) searchTracks(searchKeyword);
                else if (2 == currentTab) searchAlbums(searchKeyword);
                else if (3 == currentTab) searchPlaylists(searchKeyword);

            }

            // resetSearchState is empty, so pull-down only ends the refresh animation; lists and
            // counters stay as they are.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                resetSearchState();

                pullToRefreshLayout.refreshCompleted();
                SearchAdapter adapter = getListAdapter();
                if (adapter == null) return;
            }
        });

        // set scroll events
        listView.setOnScrollListener(new ListScrollListener() {
            // Runs when scrolling stops, passing the scroll state on.
            @Override
            public void onScrollIdle(AbsListView absListView, int scrollState) {
                updateScrollIcon(scrollState);
            }

            @Override
            public void loadItemImage(AbsListView view, int firstVisibleItem) {
                SearchAdapter adapter = getListAdapter();
                if (adapter == null) return;
            }


            // Position 0 is the search-box header; once it leaves the top, the sticky tab bar
            // stands in for the scrolled-away header tabs.
            @Override
            public void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 1 (header tabs at the top) or 5 shows the sticky bar;
                // 0 hides it.
                if (firstVisibleItem >= 1) {
                    stickyTabLayout.setVisibility(View.VISIBLE);
                } else {
                    stickyTabLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void refreshSkin() {
        updateSkinColors();
    }

    /**
     * Runs after onCreateView, so listView exists here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained view keeps its adapter, so a new adapter is set only the first time.
        if (getListAdapter() == null) {
            listView.setAdapter(createAdapter());
        }
        // After the first load, a re-created view only makes the list visible and keeps the rows
        // it has.
        if (!isFirstLoad) {
            listView.setVisibility(View.VISIBLE);
            return;
        }
        // An initial artist search runs only if searchKeyword already holds non-blank text;
        // isFirstLoad is cleared even when no search runs.
        if (searchKeyword != null && searchKeyword.trim().length() > 0) {
            searchKeyword = searchKeyword.trim();
            searchArtists(searchKeyword);
        }
        isFirstLoad = false;
    }

    /**
     * Creates the popup once per fragment instance and marks the first load for onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchPopup = new SearchPopupWindow(getActivity(), "tidal_search");
        isFirstLoad = true;
    }

    /**
     * Order matters: initViews binds the fields that bindListeners and refreshSkin then use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; a view can have only one parent, so
        // it is taken out of its old container before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_search_main, null);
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
     * Brings back any fragment hidden while the popup or a detail screen was open.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentNavigator.restoreFragment(getActivity());
    }

    /**
     * Dismissing here also triggers the popup's dismiss listener, which restores the hidden
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (searchPopup != null && searchPopup.isShowing()) searchPopup.dismiss();
    }

    /**
     * The base class handles the message first; only fragment-hide messages lead to a posted
     * redraw of the current rows.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            // The redraw is posted to the handler rather than done directly, and returns when the
            // list is gone.
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) return;
                        BaseAdapter adapter = getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Binds views, sets texts and the start-up message, and adds the two list headers once.
     */
    @Override
    public void initViews() {
        Resources mResource = WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        emptyHintView = (TextView) rootView.findViewById(R.id.vemptyHint);

        stickyTabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);

        // Sticky tab group in the main layout; its button ids are the ones onTabChecked compares
        // against.
        stickyRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        artistsRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        tracksRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        albumsRadio = (RadioButton) rootView.findViewById(R.id.radio_three);
        playlistsRadio = (RadioButton) rootView.findViewById(R.id.radio_four);

        // Tab labels are the skin strings in upper case, the same for both tab groups.
        artistsRadio.setText(SkinResources.getString("tidal_Artists").toUpperCase());
        tracksRadio.setText(SkinResources.getString("tidal_Tracks").toUpperCase());
        albumsRadio.setText(SkinResources.getString("tidal_Albums").toUpperCase());
        playlistsRadio.setText(SkinResources.getString("tidal_Playlists").toUpperCase());

        searchMessageView = (TextView) rootView.findViewById(R.id.vsearch_msg);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button in the title bar is kept disabled and invisible.
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        emptyHintView.setText(SkinResources.getString("tidal_NO_Result"));
        initPageView(rootView);

        setupPullLayout(rootView);

        // The message is chosen from whether Wi-Fi is switched on when the view is built, not from
        // the live connection.
        WifiManager mWifiManager = (WifiManager) WAApplication.appInstance.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            // Two lines separated by an HTML break; the second line is grey through a font tag.
            searchMessageView.setText(Html.fromHtml(String.format("%s <br> %s", SkinResources.getString("tidal_Find_your_favorite_music"), "<font color=#999999>" + SkinResources.getString("tidal_Search_for_artists_tracks_albums_playlists") + "</font>")));
            Drawable draw = SkinResources.getDrawable(WAApplication.appInstance, 0, "icon_available_search_an");
            if (draw != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                searchMessageView.setCompoundDrawables(null, draw, null, null);
            }
        } else {
            searchMessageView.setText(SkinResources.getString("tidal_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable draw = SkinResources.getDrawable(WAApplication.appInstance, 0, "icon_not_available_search_an");
            if (draw != null) {
                draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                searchMessageView.setCompoundDrawables(null, draw, null, null);
            }
        }

        // A retained rootView still holds the headers, so they are added only once; on later calls
        // the header fields keep the views found the first time.
        if (listView.getHeaderViewsCount() == 0) {
            View vHeader = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
            searchBoxContainer = (RelativeLayout) vHeader.findViewById(R.id.relayout1);
            searchBox = (RelativeLayout) vHeader.findViewById(R.id.vsearch_box);
            searchButton = (Button) vHeader.findViewById(R.id.vearch_btn);
            searchButton.setHint(SkinResources.getString("tidal_Search"));
            searchButton.setTextColor(Color.BLACK);
            searchButton.setHintTextColor(mResource.getColor(R.color.gray));
            // First header, list position 0: the search box that opens the popup.
            listView.addHeaderView(vHeader);
            listView.setHeaderDividersEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            // Second header, list position 1: a second four-button tab group that scrolls with the
            // list.
            headerTabView = mInflater.inflate(R.layout.item_tab_radiogroup_4_radiobtns, null);
            headerTabLayout = (LinearLayout) headerTabView.findViewById(R.id.tabhost_layout);
            headerRadioGroup = (RadioGroup) headerTabView.findViewById(R.id.radiogroup);
            ((RadioButton) headerRadioGroup.getChildAt(0)).setText(SkinResources.getString("tidal_Artists").toUpperCase());
            ((RadioButton) headerRadioGroup.getChildAt(1)).setText(SkinResources.getString("tidal_Tracks").toUpperCase());
            ((RadioButton) headerRadioGroup.getChildAt(2)).setText(SkinResources.getString("tidal_Albums").toUpperCase());
            ((RadioButton) headerRadioGroup.getChildAt(3)).setText(SkinResources.getString("tidal_Playlists").toUpperCase());
            // Hidden until a search has been made.
            headerTabLayout.setVisibility(View.GONE);

            listView.addHeaderView(headerTabView);
        }

        // Reset on every view creation; onListScroll and the callbacks turn these back on.
        stickyTabLayout.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
        titleView.setText(SkinResources.getString("tidal_Tidal_Search"));
    }

    /**
     * Clears the backgrounds of all eight buttons, then gives the tinted background to the button
     * at tabIndex in both groups; an index outside 0 to 3 leaves every tab unmarked.
     */
    private void updateTabSelection(int tabIndex) {
        int colorBg = ThemeColors.accentColor;

        // Built once from the accent colour and cached; later calls reuse it.
        if (tabSelectedDrawable == null) {
            Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            drawable = SkinResources.wrapDrawable(drawable);
            tabSelectedDrawable = SkinResources.tintDrawable(drawable, colorBg);
        }

        artistsRadio.setBackground(null);
        tracksRadio.setBackground(null);
        albumsRadio.setBackground(null);
        playlistsRadio.setBackground(null);

        ((RadioButton) headerRadioGroup.getChildAt(0)).setBackground(null);
        ((RadioButton) headerRadioGroup.getChildAt(1)).setBackground(null);
        ((RadioButton) headerRadioGroup.getChildAt(2)).setBackground(null);
        ((RadioButton) headerRadioGroup.getChildAt(3)).setBackground(null);

        // If tinting failed, every tab stays cleared.
        if (tabSelectedDrawable == null) return;

        if (tabIndex == 0) {
            artistsRadio.setBackground(tabSelectedDrawable);
            ((RadioButton) headerRadioGroup.getChildAt(0)).setBackground(tabSelectedDrawable);
        } else if (1 == tabIndex) {
            tracksRadio.setBackground(tabSelectedDrawable);
            ((RadioButton) headerRadioGroup.getChildAt(1)).setBackground(tabSelectedDrawable);
        } else if (2 == tabIndex) {
            albumsRadio.setBackground(tabSelectedDrawable);
            ((RadioButton) headerRadioGroup.getChildAt(2)).setBackground(tabSelectedDrawable);
        } else if (3 == tabIndex) {
            playlistsRadio.setBackground(tabSelectedDrawable);
            ((RadioButton) headerRadioGroup.getChildAt(3)).setBackground(tabSelectedDrawable);
        }

    }

    /**
     * Shared pattern of the four search methods: guard on isSearching, empty the adapter if the
     * keyword changed, then either end the refresh for a blank keyword or show progress and
     * request the next page of 50.
     */
    private void searchArtists(final String query) {
        // Returns before any other step, so a query given while another request is pending is
        // neither stored nor searched.
        if (isSearching) return;
        resetSearchState();
        // A changed keyword replaces searchKeyword and empties the adapter's data through a posted
        // runnable.
        if (!query.equals(searchKeyword)) // reset
        {
            searchKeyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) return;
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    if (adapter.getData() != null) adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // A blank keyword sends no request and leaves isSearching unchanged; only the refresh ends
        // after 100 ms.
        if (searchKeyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeRefresh();
                }
            }, 100);
        } else {
            // Set before the fully-loaded check, so even when no request is sent the flag stays up
            // until resetLoading's posted runnable clears it.
            isSearching = true;
            listView.setVisibility(View.VISIBLE);
            searchMessageView.setVisibility(View.GONE);
            if (AppConfig.useCustomDialog) {
                progressItem.cxt = getActivity();
                progressItem.message = "";
                progressItem.visible = true;
                progressItem.bNavigationBackClick = true;
                progressItem.bAutoDefineDialog = true;
                showProgressDialog(progressItem);
            } else {
                String sLoading = SkinResources.getString("tidal_Loading____");
                WAApplication.appInstance.showLoading(getActivity(), true, sLoading);
            }
            // Fallback that hides the progress indicator after 15 s if no callback or resetLoading
            // has done it; resetLoading cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 15000);
            // A total of 0 never counts as complete, so a tab whose last response reported 0 is
            // asked again on every call.
            if (artistsTotal == artistsLoaded && artistsTotal != 0) {
                resetLoading();
                return;
            }

            // Offset is the loaded count and the page size 50, matching the page arithmetic in
            // onItemClick.
            TidalApi.searchArtists(searchKeyword, "artists", "160x107", artistsLoaded, 50, artistsCallback);
        }
    }

    /**
     * Same flow as searchArtists, with the albums counters and callback.
     */
    private void searchAlbums(final String query) {
        // Unlike searchArtists, the empty hint is hidden before the isSearching guard, so it
        // disappears even when the call returns at once.
        emptyHintView.setVisibility(View.GONE);
        if (isSearching) return;
        resetSearchState();
        if (!query.equals(searchKeyword)) // reset
        {
            searchKeyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) return;
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    if (adapter.getData() != null) adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (searchKeyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeRefresh();
                }
            }, 100);
        } else {
            isSearching = true;
            listView.setVisibility(View.VISIBLE);
            searchMessageView.setVisibility(View.GONE);
            String sLoading = SkinResources.getString("tidal_Loading____");
            if (AppConfig.useCustomDialog) {
                progressItem.cxt = getActivity();
                progressItem.message = "";
                progressItem.visible = true;
                progressItem.bNavigationBackClick = true;
                progressItem.bAutoDefineDialog = true;
                showProgressDialog(progressItem);
            } else {
                WAApplication.appInstance.showLoading(getActivity(), true, sLoading);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 15000);
            // Fully loaded: no request is sent; resetLoading hides the indicator and clears
            // isSearching.
            if (albumsTotal == albumsLoaded && albumsTotal != 0) {
                resetLoading();
                return;
            }
            // Requests album rows starting at albumsLoaded.
            TidalApi.searchAlbums(searchKeyword, "albums", "320x320", albumsLoaded, 50, albumsCallback);
        }
    }

    /**
     * Same flow as searchAlbums, with the tracks counters and callback.
     */
    private void searchTracks(final String query) {
        emptyHintView.setVisibility(View.GONE);
        if (isSearching) return;
        resetSearchState();
        if (!query.equals(searchKeyword)) // reset
        {
            searchKeyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) return;
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    if (adapter.getData() != null) adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (searchKeyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeRefresh();
                }
            }, 100);
        } else {
            isSearching = true;
            listView.setVisibility(View.VISIBLE);
            searchMessageView.setVisibility(View.GONE);
            String sLoading = SkinResources.getString("tidal_Loading____");
            if (AppConfig.useCustomDialog) {
                progressItem.cxt = getActivity();
                progressItem.message = "";
                progressItem.visible = true;
                progressItem.bNavigationBackClick = true;
                progressItem.bAutoDefineDialog = true;
                showProgressDialog(progressItem);
            } else {
                WAApplication.appInstance.showLoading(getActivity(), true, sLoading);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 15000);
            // Example: after pages of 50 and 12 with a total of 62, the next load-more ends here.
            if (tracksTotal == tracksLoaded && tracksTotal != 0) {
                resetLoading();
                return;
            }
            // Requests track rows starting at tracksLoaded; onItemClick later rebuilds a matching
            // page URL from the tapped position.
            TidalApi.searchTracks(searchKeyword, "tracks", "320x320", tracksLoaded, 50, tracksCallback);
        }
    }

    /**
     * Chooses the icon view id from the current tab and looks it up through
     * FragTabPTRBase.findImageView; it stops when there is no adapter or no such view.
     */
    private void updateScrollIcon(int scrollState) {
        SearchAdapter adapter = getListAdapter();
        if (adapter == null) return;

        ImageView ivScrollIcon = null;
        // Each tab's rows use their own icon id, vicon1 to vicon4 for tabs 0 to 3.
        if (currentTab == 0) {
            ivScrollIcon = FragTabPTRBase.findImageView(listView, Integer.valueOf(scrollState), R.id.vicon1);
        } else if (currentTab == 1) {
            ivScrollIcon = FragTabPTRBase.findImageView(listView, Integer.valueOf(scrollState), R.id.vicon2);
        } else if (currentTab == 2) {
            ivScrollIcon = FragTabPTRBase.findImageView(listView, Integer.valueOf(scrollState), R.id.vicon3);
        } else if (currentTab == 3) {
            ivScrollIcon = FragTabPTRBase.findImageView(listView, Integer.valueOf(scrollState), R.id.vicon4);
        }

        if (ivScrollIcon == null) return;
        try {
            AlbumInfo info = (AlbumInfo) adapter.getData().get(scrollState);
        } catch (Exception e) {
        }
    }

    /**
     * Sets currentTab from the checked sticky button id, shows that tab's cached rows if it has
     * any, otherwise searches it with the current keyword, and then redraws the tab highlight.
     */
    private void onTabChecked(int checkedId) {
        // A checked id that matches none of the four buttons leaves currentTab unchanged, though
        // the highlight is still redrawn.
        if (checkedId == artistsRadio.getId()) {
            currentTab = 0;
            if (artistList != null && artistList.size() > 0) {
                showResults(currentTab, artistList);
            } else
                searchArtists(searchKeyword);
        } else if (checkedId == tracksRadio.getId()) {
            currentTab = 1;
            if (trackList != null && trackList.size() > 0) {
                showResults(currentTab, trackList);
            } else
                searchTracks(searchKeyword);
        } else if (checkedId == albumsRadio.getId()) {
            currentTab = 2;
            if (albumList != null && albumList.size() > 0) {
                showResults(currentTab, albumList);
            } else
                searchAlbums(searchKeyword);
        } else if (checkedId == playlistsRadio.getId()) {
            currentTab = 3;
            if (playlistList != null && playlistList.size() > 0) {
                showResults(currentTab, playlistList);
            } else
                searchPlaylists(searchKeyword);
        }

        // Runs even when the search above returned early because another request was pending.
        updateTabSelection(currentTab);
    }

    /**
     * Shows a cached list under the given tab type, with the empty hint set from that list.
     */
    private void showResults(int postion, List<TiDalTracksBaseItem> data) {
        SearchAdapter adpater = getListAdapter();
        if (adpater == null) return;
        if (data != null && data.size() > 0) emptyHintView.setVisibility(View.GONE);
        else emptyHintView.setVisibility(View.VISIBLE);

        adpater.setTabType(postion);
        adpater.setData(data);
        adpater.notifyDataSetChanged();
    }

    /**
     * Same flow as searchAlbums, with the playlists counters and callback.
     */
    private void searchPlaylists(final String query) {
        emptyHintView.setVisibility(View.GONE);
        if (isSearching) return;
        resetSearchState();
        if (!query.equals(searchKeyword)) // reset
        {
            searchKeyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listView == null) return;
                    SearchAdapter adapter = getListAdapter();
                    if (adapter == null) return;
                    if (adapter.getData() != null) adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (searchKeyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeRefresh();
                }
            }, 100);
        } else {
            isSearching = true;
            listView.setVisibility(View.VISIBLE);
            searchMessageView.setVisibility(View.GONE);
            String sLoading = SkinResources.getString("tidal_Loading____");
            if (AppConfig.useCustomDialog) {
                progressItem.cxt = getActivity();
                progressItem.message = "";
                progressItem.visible = true;
                progressItem.bNavigationBackClick = true;
                progressItem.bAutoDefineDialog = true;
                showProgressDialog(progressItem);
            } else {
                WAApplication.appInstance.showLoading(getActivity(), true, sLoading);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 15000);
            // Uses the same completion rule as the other tabs: equal, non-zero totals end the call
            // here.
            if (playlistsTotal == playlistsLoaded && playlistsTotal != 0) {
                resetLoading();
                return;
            }
            // Requests playlist rows starting at playlistsLoaded, with the same image-size
            // argument as the artists search.
            TidalApi.searchPlaylists(searchKeyword, "playlists", "160x107", playlistsLoaded, 50, playlistsCallback);
        }
    }
}
