/*
 * Runs a Deezer catalogue search and shows the reply as four preview sections: artists, tracks,
 * albums and playlists. Tapping the search header opens a SearchPopupWindow, and its onSearch
 * builds a query URL from the static searchConfig, clears old sections and fetches the top-level
 * reply through the reused SearchCallback. showSearchResults then picks one entry per section
 * type, and each loadX method fetches that entry's URL before its showX method fills a three-row
 * adapter and updates the shared hasX flags. The shared keyword field ties it together: section
 * callbacks drop replies whose captured key no longer matches it, and every fetch retries up to
 * three times before giving up. Row taps open detail pages or start playback (or pick an alarm
 * sound in alarm mode), and long presses open the options popup for that one item.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.ResultListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerSearch extends FragDeezerBase
{

    private TextView titleView = null;
    private View searchHead = null;
    private TextView searchText = null;
    private RelativeLayout searchHintLayout = null;
    private RelativeLayout searchingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;

    private TextView searchHintText = null;
    private RelativeLayout searchResultLayout = null;
    /**
     * Holds the most recently built top-level query URL. SearchCallback retries read this field
     * rather than a captured copy, so a retry always fetches the latest search.
     */
    String searchUrl = "";
    /**
     * Created on the first search and reused for all later ones.
     */
    SearchCallback searchCallback = null;

    // 数据层
    public static DeezerEntry searchConfig;
    /**
     * Current search text, starting empty. Section callbacks compare it with the key captured at
     * request time and ignore replies that belong to an earlier search.
     */
    private String keyword = "";
    private SearchPopupWindow searchDialog;

    /**
     * Looks up every view and fills in the localized labels. Each section gets its own
     * ResultListAdapter capped at three rows by setMaxCount(3). This must run before bindListeners
     * and applyTheme, because both of them use the fields set here.
     */
    @Override
    public void initViews()
    {
        super.initViews();
        rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Deezer_Search"));
        searchHead = rootView.findViewById(R.id.search_head);
        searchText = (TextView) rootView.findViewById(R.id.text);
        searchHintLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search_hint);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_searching);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading);

        searchHintText = (TextView) rootView.findViewById(R.id.tv_search_hint);
        searchHintText.setText(SkinResources.getString(WAApplication.appInstance, 0,
                "deezer_Search_the_entire_Deezer_catalogue_for_albums__tracks__artists_and_playlists_"));
        this.scrollView = (PTRScrollView) rootView.findViewById(R.id.main_view);
        moreButton.setVisibility(View.INVISIBLE);
        searchText.setText(SkinResources.getString("content_Search"));
        initPageView(rootView);
        // The loading icon's background must be an AnimationDrawable or this cast throws.
        // setOneShot(false) makes it loop, and it is started once here; whether it is seen depends
        // only on searchingLayout's visibility.
        AnimationDrawable animDrawable = (AnimationDrawable) loadingIcon.getBackground();
        animDrawable.setOneShot(false);
        animDrawable.start();

        // Must come before bindListeners, which attaches the search listener to searchDialog.
        initSearchDialog();

        searchResultLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search_result);

        artistsLayout = (LinearLayout) rootView.findViewById(R.id.layout_artists);
        artistsMoreButton = (Button) rootView.findViewById(R.id.btn_artists);
        artistsMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all_artists") + " >");
        artistsTitle = (TextView) rootView.findViewById(R.id.txt_artists);
        artistsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Artists"));
        artistsList = (ExpendListView) rootView.findViewById(R.id.vlist_artists);
        artistsList.setDivider(null);
        artistsAdapter = new ResultListAdapter(this);
        // The cap of three matches the threshold in showArtists. For example, 5 artists show 3
        // rows with the "See all" button visible, while exactly 3 artists leave the button
        // INVISIBLE.
        artistsAdapter.setMaxCount(3);
        artistsList.setAdapter(artistsAdapter);

        tracksLayout = (LinearLayout) rootView.findViewById(R.id.layout_tracks);
        tracksMoreButton = (Button) rootView.findViewById(R.id.btn_tracks);
        tracksMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all_tracks") + " >");
        tracksTitle = (TextView) rootView.findViewById(R.id.txt_tracks);
        tracksTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Tracks"));
        tracksList = (ExpendListView) rootView.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksAdapter = new ResultListAdapter(this);
        tracksAdapter.setMaxCount(3);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = (LinearLayout) rootView.findViewById(R.id.layout_albums);
        albumsMoreButton = (Button) rootView.findViewById(R.id.btn_albums);
        albumsMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all_albums") + " >");
        albumsTitle = (TextView) rootView.findViewById(R.id.txt_albums);
        albumsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Albums"));
        albumsList = (ExpendListView) rootView.findViewById(R.id.vlist_albums);
        albumsList.setDivider(null);
        albumsAdapter = new ResultListAdapter(this);
        albumsAdapter.setMaxCount(3);
        albumsList.setAdapter(albumsAdapter);

        playlistsLayout = (LinearLayout) rootView.findViewById(R.id.layout_playlists);
        playlistsMoreButton = (Button) rootView.findViewById(R.id.btn_playlists);
        playlistsMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all_playlists") + " >");
        playlistsTitle = (TextView) rootView.findViewById(R.id.txt_playlists);
        playlistsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Playlists"));
        playlistsList = (ExpendListView) rootView.findViewById(R.id.vlist_playlists);
        playlistsList.setDivider(null);
        playlistsAdapter = new ResultListAdapter(this);
        playlistsAdapter.setMaxCount(3);
        playlistsList.setAdapter(playlistsAdapter);

    }

    private void initSearchDialog()
    {
        // The popup starts with an empty keyword; the click handler sets the current keyword each
        // time it is shown.
        searchDialog = new SearchPopupWindow(getActivity(), "deezer_search");
        searchDialog.setKeyword("");
    }

    /**
     * Hides and empties all four sections so the previous search's rows do not show while the new
     * one loads. The hasX flags and xData fields are left as they are until each showX method runs
     * again.
     */
    private void clearResults()
    {
        artistsLayout.setVisibility(View.GONE);
        artistsAdapter.setItems(null);

        tracksLayout.setVisibility(View.GONE);
        tracksAdapter.setItems(null);

        albumsLayout.setVisibility(View.GONE);
        albumsAdapter.setItems(null);

        playlistsLayout.setVisibility(View.GONE);
        playlistsAdapter.setItems(null);
    }

    /**
     * Called after every section update, and sections arrive independently in any order. If any
     * one flag is true the result layout stays visible; only when all four are false is the empty
     * view shown with the keyword formatted into the localized message.
     */
    private void updateResultVisibility()
    {
        if (hasTracks || hasAlbums || hasPlaylists || hasArtists)
        {
            showEmptyView(rootView, false, null);
            searchResultLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // String.format inserts the keyword at the placeholder in the resource string; if that
            // string has no placeholder, the keyword is silently dropped.
            showEmptyView(rootView, true,
                    String.format(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_matching_results_for_______"), keyword));
            searchResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A single listener serves the search header, the search text, the back button and the four
     * "See all" buttons, dispatching by comparing view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == searchHead || v == searchText)
            {
                // The popup is shown first and then prefilled with the current keyword so the user
                // can edit the last query.
                searchDialog.show(v);
                searchDialog.setKeyword(keyword);
            }
            else if (v == backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if (v == albumsMoreButton)
            {
                // albumsData is null until showAlbums has run at least once, so a tap before the
                // first reply does nothing. Otherwise the full section entry, not just the three
                // previewed rows, goes to FragDeezerSearchResult with its title in upper case.
                if (albumsData == null)
                    return;
                FragDeezerSearchResult frag = new FragDeezerSearchResult();
                frag.setItem(albumsData);
                frag.setTitle(albumsData.title.toUpperCase());
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
            else if (v == artistsMoreButton)
            {
                if (artistsData == null)
                    return;
                FragDeezerSearchResult frag = new FragDeezerSearchResult();
                frag.setItem(artistsData);
                frag.setTitle(artistsData.title.toUpperCase());
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
            else if (v == tracksMoreButton)
            {
                if (tracksData == null)
                    return;
                FragDeezerSearchResult frag = new FragDeezerSearchResult();
                frag.setItem(tracksData);
                frag.setTitle(tracksData.title.toUpperCase());
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
            else if (v == playlistsMoreButton)
            {
                if (playlistsData == null)
                    return;
                FragDeezerSearchResult frag = new FragDeezerSearchResult();
                frag.setItem(playlistsData);
                frag.setTitle(playlistsData.title.toUpperCase());
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Relies on initViews having created every view, adapter and the search dialog.
     */
    @Override
    public void bindListeners()
    {
        super.bindListeners();
        searchHead.setOnClickListener(clickListener);
        searchText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        searchDialog.setOnSearchListener(new SearchPopupWindow.OnSearchListener()
        {
            @Override
            public void onSearch(SearchEvent event)
            {
                // While searchConfig is null the search is ignored completely: keyword stays the
                // same and the UI does not change.
                if (searchConfig == null)
                    return;
                // keyword is updated before any new request starts, so callbacks still in flight
                // from the previous search see a mismatch and drop their replies.
                keyword = event.keyword;

                // The params object is changed in place, so the wider width only takes effect on
                // the next layout pass.
                RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) searchText.getLayoutParams();
                myParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                searchText.setTextColor(resources.getColor(R.color.black));
                Drawable search = resources.getDrawable(R.drawable.icon_search_make_f);
                // setCompoundDrawables draws with each drawable's existing bounds, unlike the
                // WithIntrinsicBounds variant, so each bound is set to the minimum size first; a
                // drawable with no bounds would draw at zero size.
                search.setBounds(0, 0, search.getMinimumWidth(), search.getMinimumHeight());
                Drawable drawable = resources.getDrawable(R.drawable.icon_search_del_f);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                searchText.setCompoundDrawables(search, null, drawable, null);
                searchText.setText(keyword);

                // Hides the hint and the empty view and shows the looping spinner with the text
                // "Searching '<keyword>'...".
                showSearching(true, keyword);
                if (searchCallback == null)
                    searchCallback = new SearchCallback();
                // For example, a base url B and the keyword "daft punk" become
                // B?t=all&q=daft+punk, because URLEncoder turns spaces into '+' and
                // percent-encodes other reserved characters before the value is formatted in.
                String urlFormat = searchConfig.url + "?t=all&q=%s";
                String skey = URLEncoder.encode(keyword);
                searchUrl = String.format(urlFormat, skey);
                // The old sections are cleared before the fetch so nothing stale is shown; their
                // flags are only rewritten when the new section replies arrive.
                clearResults();
                DeezerApi.fetchEntry(searchUrl, searchCallback);
            }
        });

        albumsMoreButton.setOnClickListener(clickListener);
        artistsMoreButton.setOnClickListener(clickListener);
        tracksMoreButton.setOnClickListener(clickListener);
        playlistsMoreButton.setOnClickListener(clickListener);

        // 艺人
        artistsAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>()
        {
            @Override
            public void onItemClick(int index, List<DeezerEntry> data)
            {
                DeezerEntry artist = data.get(index);
                if (artist == null)
                    return;
                FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                frag.setArtist(artist);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        // Long press wraps the single converted item in a one-element list at position 0 for the
        // options menu. Artists, albums and playlists all use setMenuVisible(false, 2, 3, 4, 5, 6,
        // 7), which differs from the tracks handler.
        artistsAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>()
        {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> data)
            {
                DeezerEntry item = data.get(index);
                if (item == null)
                {
                    return;
                }
                List<AlbumInfo> pt = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(item)});
                setAlbumList(pt, 0);
                setMenuTitle(item.subtitle);
                setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                // Receives the whole result list and the index, not just the converted item.
                watchFavoriteStatus(data, index);
                showOptionsPopup(rootView);
            }
        });

        // 歌曲
        tracksAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>()
        {
            @Override
            public void onItemClick(int index, List<DeezerEntry> data)
            {
                // The index is checked against data first, and tracksData must be set because its
                // url becomes the playback source.
                if (index < 0 || index >= data.size())
                    return;
                if (tracksData == null)
                    return;
                // Describes the play source. Name is the search keyword, and SearchUrl is the full
                // tracks section URL rather than a single track.
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = keyword;
                sourceItem.Source = "Deezer";
                sourceItem.SearchUrl = tracksData.url;
                // The playlist holds three new AlbumInfo objects with no fields set; the loop
                // count is fixed and not taken from data.size().
                List<AlbumInfo> playlist = new ArrayList<AlbumInfo>();
                for (int i = 0; i < 3; i++)
                {
                    AlbumInfo ai = new AlbumInfo();
                    playlist.add(ai);
                }
                // userID is filled only when user info exists. isLogin is 1 only when that info's
                // msg equals "Auto_Define"; it is 0 in every other case, including when there is
                // no user info at all.
                if (DeezerAccountManager.getInstance().getUserInfo() != null)
                {
                    sourceItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null
                            && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define"))
                    {
                        sourceItem.isLogin = 1;
                    }
                    else
                    {
                        sourceItem.isLogin = 0;
                    }
                }
                else
                {
                    sourceItem.isLogin = 0;
                }
                sourceItem.sourceVersion = "1.0";
                // In alarm mode nothing is played. LastPlayIndex is one-based (index 2 gives "3"),
                // Name becomes the tapped track's title, and the hosting activity must be an
                // AlarmMusicSelectActivity or the cast throws.
                if (alarmMode)
                {
                    sourceItem.LastPlayIndex = "" + (index + 1);
                    sourceItem.Name = data.get(index).title;
                    Log.i("MYALARM", "baseitem=" + sourceItem.toString());
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}));
                    return;
                }
                // In normal mode the zero-based index is passed on as is, and the play view is
                // shown afterwards.
                PlayService.play(sourceItem, playlist, index);
                showPlayView(true);

            }
        });
        // Unlike the other sections, tracks call setMenuVisible(true, 6, 7) and then
        // updateMenuVisibility after the favourite status is attached and before the popup opens.
        tracksAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>()
        {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> data)
            {
                DeezerEntry item = data.get(index);
                if (item == null)
                {
                    return;
                }
                List<AlbumInfo> pt = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(item)});
                setAlbumList(pt, 0);
                setMenuVisible(true, 6, 7);
                setMenuTitle(item.subtitle);
                watchFavoriteStatus(data, index);
                updateMenuVisibility();
                showOptionsPopup(rootView);
            }
        });

        // 专辑
        albumsAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>()
        {
            @Override
            public void onItemClick(int index, List<DeezerEntry> data)
            {
                // Opens the album detail page for the tapped entry; a null entry in the list is
                // ignored.
                DeezerEntry album = data.get(index);
                if (album == null)
                    return;
                FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();

                frag.setAlbum(album);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        albumsAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>()
        {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> data)
            {
                DeezerEntry item = data.get(index);
                if (item == null)
                {
                    return;
                }
                List<AlbumInfo> pt = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(item)});
                setAlbumList(pt, 0);
                setMenuTitle(item.subtitle);

                setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                watchFavoriteStatus(data, index);

                showOptionsPopup(rootView);
            }
        });

        // 播放列表
        playlistsAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>()
        {
            @Override
            public void onItemClick(int index, List<DeezerEntry> data)
            {
                // Opens the playlist detail page for the tapped entry; a null entry is ignored.
                DeezerEntry playlist = data.get(index);
                if (playlist == null)
                    return;
                FragDeezerPlaylistDetail frag = new FragDeezerPlaylistDetail();
                frag.setPlaylist(playlist);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        playlistsAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>()
        {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> data)
            {
                DeezerEntry item = data.get(index);
                if (item == null)
                {
                    return;
                }
                List<AlbumInfo> pt = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(item)});
                setAlbumList(pt, 0);
                setMenuTitle(item.subtitle);
                setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                watchFavoriteStatus(data, index);

                showOptionsPopup(rootView);
            }
        });

    }

    /**
     * Each view is null-checked, so this can run before initViews without failing. The hint icon
     * is tinted with the theme icon colour and placed above the text, and it is only set when
     * tinting returns a drawable.
     */
    @Override
    public void applyTheme()
    {
        if (searchHintText != null)
        {
            searchHintText.setTextColor(ThemeColors.titleColor);
            Drawable searchIcon = SkinResources.tintDrawable("icon_available_search_an", ThemeColors.iconColor);
            if (searchIcon != null)
            {
                searchHintText.setCompoundDrawables(null, searchIcon, null, null);
            }
        }
        if (loadingText != null)
        {
            loadingText.setTextColor(ThemeColors.titleColor);
        }
        if (artistsLayout != null)
        {
            artistsLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (albumsLayout != null)
        {
            albumsLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (tracksLayout != null)
        {
            tracksLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (playlistsLayout != null)
        {
            playlistsLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }

    /**
     * rootView is cached, so inflation, setup, listener binding and theming happen only the first
     * time. Returning to this page reuses the same view with its previous results. Inflating with
     * a null parent means the root's layout_ attributes from XML are not applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_deezer_search, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    /**
     * Closes the search popup so it does not stay on screen after the page is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (searchDialog != null && searchDialog.isShowing())
        {
            searchDialog.dismiss();
        }
    }

    /**
     * Observer callback. When a fragment-hide message arrives, the tracks list is redrawn through
     * handler.post, so notifyDataSetChanged runs on the handler's thread rather than the
     * notifier's.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (tracksAdapter != null)
                        tracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * An empty or malformed reply sends null to all four showX methods, which clears every flag
     * and shows the "no results" message. Otherwise each section type starts its own independent
     * fetch, and the replies arrive in any order.
     */
    private void showSearchResults(DeezerEntry item, String searchKey)
    {
        boolean validResult = true;
        if (item == null || item.content == null || item.content.items == null || item.content.items.size() <= 0)
        {
            validResult = false;
        }
        if (!validResult)
        {
            showAlbums((DeezerEntry) null);
            showArtists((DeezerEntry) null);
            showTracks((DeezerEntry) null);
            showPlaylists((DeezerEntry) null);
        }
        else
        {
            List<DeezerEntry> entries = item.content.items;
            // A missing type gives null. loadArtists(null) hides the section but does not call
            // showArtists, so hasArtists and artistsData keep their earlier values.
            DeezerEntry artists = findByType(entries, "search.artist");
            AppLogger.log("MUZO-UI", "Deezer search artists: " + (artists != null ? artists.url : null));
            loadArtists(artists, searchKey);
            DeezerEntry albums = findByType(entries, "search.album");
            AppLogger.log("MUZO-UI", "Deezer search albums: " + (albums != null ? albums.url : null));
            loadAlbums(albums, searchKey);
            DeezerEntry tracks = findByType(entries, "search.track");
            AppLogger.log("MUZO-UI", "Deezer search tracks: " + (tracks != null ? tracks.url : null));
            loadTracks(tracks, searchKey);
            DeezerEntry playlist = findByType(entries, "search.playlist");
            AppLogger.log("MUZO-UI", "Deezer search playlists: " + (playlist != null ? playlist.url : null));
            loadPlaylists(playlist, searchKey);

        }
    }

    /**
     * searchKey is captured at request time. If the user searches "a" and then "b" before this
     * reply arrives, keyword is "b" and the reply for "a" is dropped. Passing this on retry reuses
     * the same callback, so failureCount builds up.
     */
    private void loadArtists(final DeezerEntry artists, final String searchKey)
    {
        if (artists == null)
        {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setItems(null);
            return;
        }
        DeezerApi.fetchEntry(artists.url, new DeezerApi.ResultCallback<DeezerEntry>()
        {
            private int failureCount = 0;

            @Override
            public void onSuccess(DeezerEntry result)
            {
                failureCount = 0;
                if (!keyword.equals(searchKey))
                    return;
                showArtists(result);
            }

            @Override
            public void onFailure(Throwable error)
            {
                // A stale failure is dropped without any retry. Otherwise failures 1 to 3 each
                // retry, giving four attempts in all, and the fourth failure clears the section
                // through showArtists(null).
                if (!keyword.equals(searchKey))
                    return;
                ++failureCount;
                if (failureCount <= 3)
                {
                    // 失败后重新加载, 最多3次
                    DeezerApi.fetchEntry(artists.url, this);
                }
                else
                {
                    showArtists((DeezerEntry) null);
                }
            }
        });
    }

    /**
     * Same flow as loadArtists for the albums section: replies are stale-checked against the
     * captured key, and up to three retries run on the shared failureCount before the section is
     * cleared.
     */
    private void loadAlbums(final DeezerEntry albums, final String searchKey)
    {
        if (albums == null)
        {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setItems(null);
            return;
        }
        DeezerApi.fetchEntry(albums.url, new DeezerApi.ResultCallback<DeezerEntry>()
        {

            private int failureCount = 0;

            @Override
            public void onSuccess(DeezerEntry result)
            {
                failureCount = 0;
                if (!keyword.equals(searchKey))
                    return;
                showAlbums(result);
            }

            @Override
            public void onFailure(Throwable error)
            {
                if (!keyword.equals(searchKey))
                    return;
                ++failureCount;
                if (failureCount <= 3)
                {
                    // 失败后重新加载, 最多3次
                    DeezerApi.fetchEntry(albums.url, this);
                }
                else
                {
                    showAlbums((DeezerEntry) null);
                }
            }

        });
    }

    /**
     * Same flow as loadArtists for the tracks section. A successful reply also sets tracksData,
     * which track taps need for playback.
     */
    private void loadTracks(final DeezerEntry tracks, final String searchKey)
    {
        if (tracks == null)
        {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setItems(null);
            return;
        }
        DeezerApi.fetchEntry(tracks.url, new DeezerApi.ResultCallback<DeezerEntry>()
        {
            private int failureCount = 0;

            @Override
            public void onSuccess(DeezerEntry result)
            {
                failureCount = 0;
                if (!keyword.equals(searchKey))
                    return;
                showTracks(result);
            }

            @Override
            public void onFailure(Throwable error)
            {
                if (!keyword.equals(searchKey))
                    return;
                ++failureCount;
                if (failureCount <= 3)
                {
                    // 失败后重新加载, 最多3次
                    DeezerApi.fetchEntry(tracks.url, this);
                }
                else
                {
                    showTracks((DeezerEntry) null);
                }
            }

        });
    }

    /**
     * Same flow as loadArtists for the playlists section, ending in showPlaylists(null) after the
     * fourth failure in a row.
     */
    private void loadPlaylists(final DeezerEntry playlist, final String searchKey)
    {
        if (playlist == null)
        {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setItems(null);
            return;
        }
        DeezerApi.fetchEntry(playlist.url, new DeezerApi.ResultCallback<DeezerEntry>()
        {
            private int failureCount = 0;

            @Override
            public void onSuccess(DeezerEntry result)
            {
                failureCount = 0;
                if (!keyword.equals(searchKey))
                    return;
                showPlaylists(result);
            }

            @Override
            public void onFailure(Throwable error)
            {
                if (!keyword.equals(searchKey))
                    return;
                ++failureCount;
                if (failureCount <= 3)
                {
                    // 失败后重新加载, 最多3次
                    DeezerApi.fetchEntry(playlist.url, this);
                }
                else
                {
                    showPlaylists((DeezerEntry) null);
                }
            }

        });
    }

    /**
     * The hint and the empty view are always hidden, whatever the searching value. A null keyword
     * leaves the previous loading text in place, which is how SearchCallback hides the spinner.
     */
    private void showSearching(boolean searching, String keyword)
    {
        searchHintLayout.setVisibility(View.GONE);
        showEmptyView(rootView, false, null);
        searchingLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
        if (keyword != null)
            loadingText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Searching") + " '" + keyword + "'...");
    }

    /**
     * Scans the whole list with a substring match on type, and later matches overwrite earlier
     * ones, so the last match wins. For example, types [search.track, search.artist] with spec
     * search.artist return the second entry. Null entries are skipped, and no match returns null.
     */
    private DeezerEntry findByType(List<DeezerEntry> entries, String specType)
    {
        DeezerEntry item = null;
        for (int i = 0; i < entries.size(); ++i)
        {
            DeezerEntry entry = entries.get(i);
            if (entry == null)
                continue;
            if (!entry.type.contains(specType))
                continue;
            item = entry;
        }
        return item;
    }

    /**
     * An entry counts as data only if its content has at least one item. result is stored even
     * when empty, so a "See all" tap passes the null check. The flag is set last so that
     * updateResultVisibility sees this section's new state.
     */
    private void showArtists(DeezerEntry result)
    {
        boolean hasData = true;
        if (result == null || result.content == null || result.content.items == null || result.content.items.size() <= 0)
        {
            hasData = false;
        }
        artistsData = result;
        if (hasData)
        {
            artistsLayout.setVisibility(View.VISIBLE);
            artistsAdapter.setItems(result.content.items);
            artistsMoreButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setItems(null);
        }
        hasArtists = hasData;
        this.updateResultVisibility();
    }

    /**
     * Same pattern as showArtists for the albums section: it stores the reply, shows up to three
     * rows, and makes the button visible only above three items.
     */
    private void showAlbums(DeezerEntry result)
    {
        boolean hasData = true;
        if (result == null || result.content == null || result.content.items == null || result.content.items.size() <= 0)
        {
            hasData = false;
        }
        albumsData = result;
        if (hasData)
        {
            albumsLayout.setVisibility(View.VISIBLE);
            albumsAdapter.setItems(result.content.items);
            albumsMoreButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setItems(null);
        }
        hasAlbums = hasData;
        this.updateResultVisibility();
    }

    /**
     * Same pattern as showArtists. tracksData set here is read by track taps to build the play
     * source's SearchUrl.
     */
    private void showTracks(DeezerEntry result)
    {
        boolean hasData = true;
        if (result == null || result.content == null || result.content.items == null || result.content.items.size() <= 0)
        {
            hasData = false;
        }
        tracksData = result;
        if (hasData)
        {
            tracksLayout.setVisibility(View.VISIBLE);
            tracksAdapter.setItems(result.content.items);
            tracksMoreButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setItems(null);
        }
        hasTracks = hasData;
        this.updateResultVisibility();
    }

    /**
     * Same pattern as showArtists for the playlists section, then re-evaluates whole-page
     * visibility.
     */
    private void showPlaylists(DeezerEntry result)
    {
        boolean hasData = true;
        if (result == null || result.content == null || result.content.items == null || result.content.items.size() <= 0)
        {
            hasData = false;
        }
        playlistsData = result;
        if (hasData)
        {
            playlistsLayout.setVisibility(View.VISIBLE);
            playlistsAdapter.setItems(result.content.items);
            playlistsMoreButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setItems(null);
        }
        hasPlaylists = hasData;
        this.updateResultVisibility();
    }
    // 搜索相关
    private LinearLayout artistsLayout = null;
    private TextView artistsTitle = null;
    private Button artistsMoreButton = null;
    private ExpendListView artistsList = null;
    private ResultListAdapter artistsAdapter = null;
    private DeezerEntry artistsData = null;

    private LinearLayout tracksLayout = null;
    private TextView tracksTitle = null;
    private Button tracksMoreButton = null;
    private ExpendListView tracksList = null;
    private ResultListAdapter tracksAdapter = null;
    private DeezerEntry tracksData = null;

    private LinearLayout albumsLayout = null;
    private TextView albumsTitle = null;
    private Button albumsMoreButton = null;
    private ExpendListView albumsList = null;
    private ResultListAdapter albumsAdapter = null;
    private DeezerEntry albumsData = null;

    private LinearLayout playlistsLayout = null;
    private TextView playlistsTitle = null;
    private Button playlistsMoreButton = null;
    private ExpendListView playlistsList = null;
    private ResultListAdapter playlistsAdapter = null;
    private DeezerEntry playlistsData = null;
    /**
     * Written only by the showX methods and read only by updateResultVisibility; any one of them
     * being true keeps the result layout visible.
     */
    private boolean hasAlbums = false;
    private boolean hasTracks = false;
    private boolean hasPlaylists = false;
    private boolean hasArtists = false;

    /**
     * moreButton is hidden in initViews and has no listener; backButton returns to the previous
     * page.
     */
    private Button backButton = null, moreButton = null;

    /**
     * Handles the top-level search reply. One instance is created on the first search and reused
     * for every later one, so failureCount carries over between searches. A non-null reply or
     * giving up resets it.
     */
    class SearchCallback implements DeezerApi.ResultCallback<DeezerEntry>
    {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry result)
        {
            // A null reply only hides the spinner, with no sections or empty message. A non-null
            // reply is ignored unless its title contains the current keyword, and in that case the
            // spinner stays visible. An empty keyword matches any title.
            if (result != null)
            {
                failureCount = 0;
                if (!result.title.contains(keyword))
                    return;
                showSearching(false, null);
                showSearchResults(result, keyword);
            }
            else
            {
                showSearching(false, null);
            }
        }

        @Override
        public void onFailure(Throwable error)
        {
            // Every retry fetches searchUrl as it is now, which can already be a newer search's
            // URL. The fourth failure in a row resets the count, logs, hides the spinner and calls
            // loginAndRun(null); unlike the section callbacks, no stale-key check is made here.
            ++failureCount;
            if (failureCount <= 3)
            {
                // 失败后重新加载, 最多3次
                DeezerApi.fetchEntry(searchUrl, this);
            }
            else
            {
                failureCount = 0;
                AppLogger.log("MUZO-UI", "Deezer FragDeezerSearch中搜索失败超过3次");
                showSearching(false, null);
                loginAndRun(null);
            }
        }
    }

}
