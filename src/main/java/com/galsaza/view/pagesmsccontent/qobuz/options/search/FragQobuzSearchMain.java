/*
 * Shows a Qobuz catalogue search screen. A search box row opens a popup, and the entered keyword
 * goes to QobuzApi.search. The single SearchMainItem that comes back is flattened by fillItems
 * into one list of header, result and see-all rows for albums, tracks, artists and playlists.
 * Clicks map a list position back into the matching section data by counting the rows in front of
 * it, then open a detail fragment or start playback. A long click picks a track, fetches the
 * user's track favorites and opens the song options dialog, whose choice performOption dispatches
 * by option type, while mainHandler carries UI updates.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.ApiConstants;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQobuzSearchMain extends FragQobuzBase {
    /**
     * Number of results requested per section in each search, and also the threshold above which a
     * section gets a "see all" row. The row-offset arithmetic in the click listeners compares
     * totals against this same value.
     */
    private static int pageSize = 3;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it. Every
     * adapter and view update below is routed through it.
     */
    private Handler mainHandler = new Handler();

    private PTRListView resultList = null;

    private Button backButton;
    private Button moreButton = null;

    private TextView titleView = null;
    private TextView searchMsgView = null;
    private TextView emptyHintView = null;
    private RelativeLayout infoLayout = null;

    /**
     * Created in onCreate, before onCreateView runs bindListeners, which attaches the search and
     * dismiss listeners to it.
     */
    private SearchPopupWindow searchPopup;

    /**
     * Set when a request is sent and cleared in searchCallback. A new search is refused while it
     * is true, so only one request is in flight.
     */
    private boolean isSearching = false;
    /**
     * Last keyword actually sent. It is used for the no-results text, the see-all fragments and
     * the playback search URL.
     */
    private String keyword = "";

    private SearchResultAdapter adapter = null;

    /**
     * Format string loaded in initViews and filled with the keyword through String.format to build
     * the empty-result hint.
     */
    private String noResultFormat = "";

    /**
     * Index within one section's data list, not within resultItems. The click listeners derive it
     * from the list position, and the favorites and option handlers read tracksData at this index.
     */
    private int selectedIndex = 0;

    /**
     * Rows shown by the adapter. It starts with searchBoxItem, then holds a header (local_type 1),
     * the results, and an optional see-all row (local_type 2) for each section present.
     */
    private List<QobuzBaseItem> resultItems = new ArrayList<>();

    /**
     * Section data from the last search. fillItems replaces these objects and adds their lists to
     * resultItems, so these lists are the ones the offset arithmetic counts.
     */
    private SearchAlbumsData albumsData = new SearchAlbumsData();
    private SearchArtistsData artistsData = new SearchArtistsData();
    private SearchTracksData tracksData = new SearchTracksData();
    private SearchArticlesData articlesData = new SearchArticlesData();
    private SearchPlaylistsData playlistsData = new SearchPlaylistsData();

    /**
     * The same search box row object is reused as the first row every time resultItems is rebuilt,
     * and it carries the current search text.
     */
    private QobuzBaseItem searchBoxItem = new SearchBoxItem();

    /**
     * Shared by the header buttons; only the back button is wired to it, and onButtonClick
     * compares the view to choose the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Whether the selected track was found in the user's track favorites. It decides whether
     * option type 3 adds or removes, and which label and icon it gets.
     */
    private boolean isFavorite = false;

    /**
     * Pushes resultItems into the adapter on the handler thread and toggles the empty hint. It
     * does nothing before initViews has created the adapter.
     */
    private void refreshList() {
        if (mainHandler == null)
            return;
        if (adapter == null)
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A list holding only the search box row counts as no results. So do an empty or
                // null list, and the hint then shows the keyword in noResultFormat.
                if (resultItems != null && resultItems.size() > 0) {
                    if (resultItems.size() == 1) {
                        if (resultItems.get(0) instanceof SearchBoxItem) {
                            emptyHintView.setText(String.format(noResultFormat, keyword));
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else
                            emptyHintView.setVisibility(View.GONE);
                    } else
                        emptyHintView.setVisibility(View.GONE);
                } else {
                    emptyHintView.setText(String.format(noResultFormat, keyword));
                    emptyHintView.setVisibility(View.VISIBLE);
                }

                adapter.setItems(resultItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends the five song options with types 3 to 7 to optionItems. prepareOptions clears the
     * list first, and performOption reads these type numbers back.
     */
    private void buildSongOptions() {
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            // Type 3 is the favorites toggle. Its icon and label flip with isFavorite, which
            // loadSection sets before the dialog opens.
            item.option_Type = 3;

            if (isFavorite) {
                item.icon_ID = R.drawable.icon_option0;
                item.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
            } else {
                item.icon_ID = R.drawable.icon_option1;
                item.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
            }

            optionItems.add(item);
        }

        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            // Type 4 opens the playlist management activity for the selected track.
            item.option_Type = 4;
            item.icon_ID = R.drawable.icon_option2;
            item.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");

            optionItems.add(item);
        }

        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            // Type 5 is "play next", handled by addToPlayNext in performOption.
            item.option_Type = 5;
            item.icon_ID = R.drawable.icon_option3;
            item.strTitle = SkinResources.getString("qobuz_Play_next");

            // The current device may be null, and then the option stays visible but disabled.
            DeviceItem deviceItem = WAApplication.appInstance.currentDevice;

            // "Play next" needs a device that supports song lists
            if (deviceItem != null
                    && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                    || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
                item.bEnable = true;
            } else {
                item.bEnable = false;
            }

            optionItems.add(item);
        }


        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            // Types 6 and 7 open the artist page and the album page of the selected track.
            item.option_Type = 6;
            item.icon_ID = R.drawable.icon_option4_an;
            item.strTitle = SkinResources.getString("qobuz_See_Artist");
            optionItems.add(item);
        }

        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 7;
            item.icon_ID = R.drawable.icon_option5_an;
            item.strTitle = SkinResources.getString("qobuz_See_Album");
            optionItems.add(item);
        }
    }

    /**
     * Adds the track at selectedIndex in the tracks section to the user's favorites. It shows a
     * toast on the handler thread that reports success or failure using the track title.
     */
    protected void addTrackToFavorites() {
        final QobuzBaseItem selectedItem = tracksData.mTracksItemList.get(selectedIndex);

        if (selectedItem instanceof SearchTracksItem) {
            final SearchTracksItem item = (SearchTracksItem) selectedItem;
            final String itemId = item.id;
            final String title = item.title;

            // Title and id are captured in final locals before the request, so the toast still
            // names the track even if selectedIndex changes meanwhile.
            QobuzApi.addFavorite("track_ids", itemId, new QobuzApi.LoadCallback() {
                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    if (mainHandler == null)
                        return;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.appInstance.showToast(getActivity(),
                                    true, title + " " + SkinResources.getString("qobuz_added_to_favorites").toLowerCase());
                        }
                    });
                }

                @Override
                public void onError(Throwable ex, int failure_type) {
                    if (mainHandler == null)
                        return;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.appInstance.showToast(getActivity(),
                                    true, title + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase());
                        }
                    });
                }
            });

        }
    }

    /**
     * Removes the track at selectedIndex from the favorites. Both callbacks are empty, so the user
     * gets no toast either way.
     */
    protected void removeTrackFromFavorites() {
        final QobuzBaseItem selectedItem = tracksData.mTracksItemList.get(selectedIndex);
        if (!(selectedItem instanceof SearchTracksItem))
            return;
        String itemId = ((SearchTracksItem) selectedItem).id;

        QobuzApi.deleteFavorite("track_ids", itemId, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
            }

            @Override
            public void onError(Throwable ex, int reqId) {
            }
        });
    }

    /**
     * Starts the long-press flow: it marks the fragment active, shows a progress indicator, then
     * loads the track favorites. The options dialog opens from the loadSection callback, not from
     * here.
     */
    private void loadTracks() {

        // The loadSection callbacks return early when this is false. The options dialog sets it
        // back to false when dismissed or when an option is chosen.
        isActive = true;

        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        loadSection("tracks");
    }

    /**
     * Looks up the views, sets the title and the wifi-dependent hint, seeds resultItems with the
     * search box row, and creates the adapter. It must run before bindListeners, which attaches
     * listeners to that adapter.
     */
    @Override
    public void initViews() {

        WAApplication.appInstance.getResources();

        resultList = (PTRListView) rootView.findViewById(R.id.vlist);

        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
        emptyHintView = (TextView) rootView.findViewById(R.id.vemptyHint);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);

        titleView.setText(
                SkinResources.getString("qobuz_Qobuz")
                        + " " + SkinResources.getString("qobuz_Search")
        );

        // Only checks whether wifi is switched on, not whether the internet is reachable. The hint
        // text and icon are chosen from that alone.
        WifiManager wifiManager = (WifiManager) WAApplication.appInstance.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            searchMsgView.setText(SkinResources.getString("qobuz_Search_the_entire_Qobuz_catalogue_for_albums__tracks__artists_and_playlists_"));

            Drawable iconDrawable = getResources().getDrawable(R.drawable.icon_available_search);
            iconDrawable = SkinResources.tintDrawable(iconDrawable, ThemeColors.iconColor);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its minimum size first or the icon would not appear.
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, iconDrawable, null, null);
        } else {
            searchMsgView.setText(SkinResources.getString("qobuz_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));

            Drawable iconDrawable = getResources().getDrawable(R.drawable.icon_not_available_search);
            iconDrawable = SkinResources.tintDrawable(iconDrawable, ThemeColors.iconColor);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, iconDrawable, null, null);
        }

        noResultFormat = SkinResources.getString("qobuz_No_matching_results_for_______");
        emptyHintView.setVisibility(View.GONE);

        {
            // The search box row gets local_type 0. No click branch treats 0 specially, and
            // SearchBoxItem is routed by its type instead.
            QobuzBaseItem item = searchBoxItem;
            ((SearchBoxItem) item).local_type = 0;
            resultItems.add(item);
        }

        initPageView(rootView);
        moreButton.setVisibility(View.INVISIBLE);

        // The adapter receives the same resultItems list, so later changes to it appear after
        // notifyDataSetChanged.
        adapter = new SearchResultAdapter(getActivity(), this);
        adapter.setItems(resultItems);
        resultList.setAdapter(adapter);
    }

    /**
     * Rebuilds optionItems from scratch each time the options dialog opens, so isFavorite and the
     * device capability are re-read. When isOperationAllowed is false, the previous options stay
     * untouched.
     */
    public void prepareOptions() {

        if (!isOperationAllowed())
            return;

        if (optionItems != null) {
            optionItems.clear();
        }
        buildSongOptions();
    }

    /**
     * Wires the back button, row click and long click on the adapter, and the popup's search and
     * dismiss callbacks. It needs adapter and searchPopup to exist already.
     */
    @Override
    public void bindListeners() {

        backButton.setOnClickListener(clickListener);

        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Rows are routed by their class and local_type: 1 means a header (ignored), 2
                // means a see-all row (opens the full list for the keyword), and -1 means a result
                // row.
                QobuzBaseItem item = resultItems.get(position);

                if (item instanceof SearchAlbumsItem) {
                    SearchAlbumsItem mItem = (SearchAlbumsItem) item;
                    int local_type = mItem.local_type;

                    // Section headers are not clickable.
                    if (local_type == 1)
                        return;

                    // The see-all row opens the full album list for the current keyword.
                    if (local_type == 2) {
                        FragSeeAllAlbums fragment = new FragSeeAllAlbums();
                        fragment.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                        return;
                    }

                    // A result album is converted into a release item so the new-release detail
                    // page can show it.
                    if (local_type == -1) {
                        FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                        QobuzNewReleasesItem releasesItem = mItem.coverReleaseItem(mItem);
                        fragment.setAlbum(releasesItem);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                    return;
                }

                if (item instanceof SearchTracksItem) {
                    int local_type = ((SearchTracksItem) item).local_type;

                    if (local_type == 1)
                        return;

                    if (local_type == 2) {
                        FragSeeAllTracks fragment = new FragSeeAllTracks();
                        fragment.setQuery(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                        return;
                    }

                    // Example: with 3 albums on screen and an album total of 10, x is 1 + 1 header
                    // + 1 see-all + 3 albums + 1 tracks header = 7. Position 7 then becomes
                    // selectedIndex 0, the first track.
                    if (local_type == -1) {
                        // rows before the first track: search box, album section, tracks header
                        int x = 1;
                        if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                            x += 1;

                            if (albumsData.total > pageSize)
                                x += 1;

                            x += albumsData.mAlbumItemsList.size();
                        }

                        x += 1;

                        selectedIndex = position - x;

                        // Playback is started for the whole tracks section, with selectedIndex
                        // marking the track to begin with.
                        playTracks(selectedIndex);
                    }
                    return;
                }

                if (item instanceof SearchArtistsItem) {
                    int local_type = ((SearchArtistsItem) item).local_type;

                    if (local_type == 1)
                        return;

                    if (local_type == 2) {
                        FragSeeAllArtists fragment = new FragSeeAllArtists();
                        fragment.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                        return;
                    }

                    // Example: 2 albums with total 2 and 3 tracks with total 8 give x = 1 + (1 +
                    // 2) + (1 + 1 + 3) + 1 = 10. Position 10 is then artist 0.
                    if (local_type == -1) {
                        // rows before the first artist: search box, album and track sections, artists header
                        int x = 1;
                        if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                            x += 1;

                            if (albumsData.total > pageSize)
                                x += 1;

                            x += albumsData.mAlbumItemsList.size();
                        }

                        if (tracksData.mTracksItemList != null && tracksData.mTracksItemList.size() > 0) {
                            x += 1;

                            if (tracksData.total > pageSize)
                                x += 1;

                            x += tracksData.mTracksItemList.size();
                        }

                        x += 1;

                        selectedIndex = position - x;

                        // A negative index is clamped to 0, and an index past the end of the
                        // artist list makes the click do nothing.
                        if (selectedIndex < 0)
                            selectedIndex = 0;

                        if (artistsData.mArtistsItemList.size() <= selectedIndex)
                            return;

                        FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
                        SearchArtistsItem artistsItem = artistsData.mArtistsItemList.get(selectedIndex);
                        QobuzNewReleasesItem releasesItem = artistsItem.coverReleaseItem(artistsItem);
                        releasesItem.artist_name = artistsItem.name;

                        fragment.setReleaseItem(releasesItem);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                    return;
                }

                if (item instanceof SearchPlaylistsItem) {
                    int local_type = ((SearchPlaylistsItem) item).local_type;

                    if (local_type == 1)
                        return;

                    if (local_type == 2) {
                        FragSeeAllPlaylists fragment = new FragSeeAllPlaylists();
                        fragment.setKeyword(keyword);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                        return;
                    }

                    // Same counting as the artist branch, with the artists section and the
                    // articles section added before the playlists header.
                    if (local_type == -1) {
                        // rows before the first playlist: search box, all earlier sections, playlists header
                        int x = 1;
                        if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                            x += 1;
                            if (albumsData.total > pageSize)
                                x += 1;
                            x += albumsData.mAlbumItemsList.size();
                        }

                        if (tracksData.mTracksItemList != null && tracksData.mTracksItemList.size() > 0) {
                            x += 1;

                            if (tracksData.total > pageSize)
                                x += 1;

                            x += tracksData.mTracksItemList.size();
                        }

                        if (artistsData.mArtistsItemList != null && artistsData.mArtistsItemList.size() > 0) {
                            x += 1;

                            if (artistsData.total > pageSize)
                                x += 1;
                            x += artistsData.mArtistsItemList.size();
                        }

                        if (articlesData != null && articlesData.mArticlesItemList != null && articlesData.mArticlesItemList.size() > 0) {
                            x += 1;

                            if (articlesData.total >= pageSize)
                                x += 1;

                            x += articlesData.mArticlesItemList.size();
                        }

                        x += 1;

                        selectedIndex = position - x;

                        if (selectedIndex < 0)
                            selectedIndex = 0;

                        // A position beyond the playlists list is ignored rather than read out of
                        // range.
                        if (playlistsData.mPlaylistsItemsList.size() <= selectedIndex)
                            return;

                        FragPlaylistDetail fragment = new FragPlaylistDetail();
                        SearchPlaylistsItem playlistsItem = new SearchPlaylistsItem();
                        playlistsItem = playlistsData.mPlaylistsItemsList.get(selectedIndex);
                        // The search result is converted with covert into the form
                        // FragPlaylistDetail takes.
                        fragment.setPlaylist(playlistsItem.covert(playlistsItem), true);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                    return;
                }

                // Tapping the search box opens the popup over the root view and hides this
                // fragment. The popup's dismiss listener restores it.
                if (item instanceof SearchBoxItem) {
                    searchPopup.show(rootView);
                    FragmentNavigator.hideFragment(getActivity(), FragQobuzSearchMain.this);
                }
            }
        });

        // The selected index is computed against the tracks section whichever row was
        // long-pressed, and the favorites check and options dialog then follow.
        adapter.setOnItemLongClickListener(new SearchResultAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(int position) {

                // rows before the first track: search box, album section, tracks header
                int x = 1;
                if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                    x += 1;
                    if (albumsData.total > pageSize)
                        x += 1;
                    x += albumsData.mAlbumItemsList.size();
                }

                x += 1;

                // Example: with no albums, x is 1 + 1 = 2, so a long press on position 2 selects
                // track 0.
                selectedIndex = position - x;
                loadTracks();
            }
        });

        // The view changes are posted to the handler, while doSearch runs right away on the
        // callback's own thread.
        searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {

            @Override
            public void onSearch(final SearchEvent event) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        emptyHintView.setVisibility(View.GONE);
                        searchMsgView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                });

                doSearch(event.keyword);
            }
        });

        // Undoes the hideFragment done when the popup was opened from the search box row.
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                FragmentNavigator.restoreFragment(getActivity());
            }
        });
    }

    /**
     * Applies the base theme, then recolors the two hint texts. The null checks cover a call made
     * before initViews has found the views.
     */
    @Override
    public void applyTheme() {

        super.applyTheme();

        if (searchMsgView != null) {

            searchMsgView.setTextColor(ThemeColors.titleColor);
        }

        if (emptyHintView != null) {

            emptyHintView.setTextColor(ThemeColors.titleColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Creates the search popup here so that it exists before onCreateView binds listeners to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        WAApplication.appInstance.getResources();

        super.onCreate(savedInstanceState);

        searchPopup = new SearchPopupWindow(getActivity(), "qobuz_search");
    }

    /**
     * The inflated root view is kept across calls, so initViews and bindListeners run only the
     * first time. This keeps the search box row from being added twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.frag_qobuz_search_main, container, false);

            initViews();
            bindListeners();

            applyTheme();
        }

        return rootView;
    }

    /**
     * Dismisses an open search popup so it does not stay on screen while the fragment is paused.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (searchPopup != null && searchPopup.isShowing())
            searchPopup.dismiss();
    }

    /**
     * When a fragment-hide menu message arrives, the list is redrawn on the handler thread. Other
     * observable data is only passed to the base class.
     */
    @Override
    public void update(Observable observable, Object data) {

        super.update(observable, data);

        if (!(data instanceof MessageMenuObject))
            return;

        if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            if (mainHandler == null)
                return;

            if (adapter == null)
                return;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only the back button is handled. In custom-dialog mode any progress dialog is closed before
     * navigating back.
     */
    private void onButtonClick(View v) {

        if (backButton == v) {

            if (AppConfig.useCustomDialog) {
                hideLoading();
            }

            FragmentNavigator.goBack(getActivity());
        }
    }

    /**
     * Fetches the user's favorites for the section and then opens the options dialog. On success
     * isFavorite reflects whether the selected track is among them; on error it is false. Both
     * paths hide the loading indicator first.
     */
    private void loadSection(String section) {

        QobuzApi.getUserFavorites(section, new QobuzApi.LoadCallback() {

            @Override
            public void onError(Throwable ex, int failure_type) {

                // The callback is dropped when isActive is false, that is, when the options flow
                // ended before the response arrived.
                if (!isActive)
                    return;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        isFavorite = false;

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsPopup(rootView);
                    }
                });
            }

            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {

                if (!isActive)
                    return;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // containsCurrentTrack compares ids against the track at selectedIndex in
                        // the current tracksData.
                        if (containsCurrentTrack(items))
                            isFavorite = true;
                        else
                            isFavorite = false;

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsPopup(rootView);
                    }
                });
            }
        });
    }

    /**
     * Sends a new search unless one is already running. An empty keyword only updates the hint,
     * and repeating the last keyword while results are shown is skipped.
     */
    private void doSearch(final String keyword) {

        if (isSearching)
            return;
        if (mainHandler == null)
            return;

        // With an empty keyword nothing is sent. The hint appears only when resultItems is empty.
        if (StringUtils.isEmpty(keyword)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (resultItems != null && resultItems.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText(String.format(noResultFormat, keyword));
                    }
                }
            });
            return;
        }

        // A size above 1 means there are rows besides the search box, so the same query would only
        // rebuild the same list.
        if (keyword.equals(FragQobuzSearchMain.this.keyword) && resultItems.size() > 1)
            return;

        // The adapter is emptied while the request runs, but resultItems keeps the old rows until
        // searchCallback replaces them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (adapter == null)
                    return;
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }
        });

        isSearching = true;

        // The keyword is stored before the request so that the callback, the see-all pages and
        // playback all use the query that was sent.
        FragQobuzSearchMain.this.keyword = keyword;
        ((SearchBoxItem) searchBoxItem).searchText = keyword;

        String message = SkinResources.getString("qobuz_Please_wait");

        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, message);
        }

        // Requests the first page with offset 0 and pageSize results per section, and the result
        // arrives in searchCallback.
        QobuzApi.search(0, pageSize, FragQobuzSearchMain.this.keyword, searchCallback);
    }

    /**
     * Shared callback for every search request. Both paths clear isSearching and hide the loading
     * indicator.
     */
    QobuzApi.LoadCallback searchCallback = new QobuzApi.LoadCallback() {

        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {

            // The indicator is hidden on the callback thread, before the posted list update runs.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // isSearching is cleared on the handler thread together with the list rebuild,
                    // so a new search cannot start before the rows are replaced.
                    isSearching = false;

                    // An empty or null result leaves the previous resultItems in place and only
                    // refreshes the adapter with them.
                    if (items != null && items.size() > 0)
                        fillItems(items);

                    refreshList();
                }
            });
        }

        @Override
        public void onError(Throwable ex, int failure_type) {
            // On error the flag is cleared at once, and the list is reset to only the search box
            // row, which refreshList shows as no results.
            isSearching = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (resultItems != null)
                        resultItems.clear();

                    resultItems.add(searchBoxItem);
                    refreshList();

                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
        }
    };

    /**
     * URL-encodes a query value as UTF-8. Every Java platform supports UTF-8, so the checked
     * exception is rewrapped as an unchecked one.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a Qobuz source whose search URL repeats the first-page query for the current keyword,
     * then asks PlayService to play starting at index.
     */
    private void playTracks(int index) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Qobuz";
        sourceItem.Name = keyword;
        sourceItem.Quality = "" + AccountManager.getInstance().getQuality();
        // The auth token falls back to an empty string when no user is signed in.
        sourceItem.SearchUrl = String.format(
                "http://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                pageSize,
                0,
                encodeQueryValue(keyword),
                ApiConstants.APP_ID,
                AccountManager.getInstance().getUserInfo() != null
                        ? AccountManager.getInstance().getUserInfo().auth_token : ""
        );

        // isLogin is 1 only when a signed-in user's msg equals "Auto_Define", and 0 in every other
        // case, including no user.
        if (AccountManager.getInstance().getUserInfo() != null) {
            sourceItem.userID = AccountManager.getInstance().getUserInfo().username;
            if (AccountManager.getInstance().getUserInfo().msg != null
                    && AccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                sourceItem.isLogin = 1;
            } else {
                sourceItem.isLogin = 0;
            }
        } else {
            sourceItem.isLogin = 0;
        }
        sourceItem.sourceVersion = "1.0";

        // One new AlbumInfo per track row, so the list is as long as the tracks section that index
        // points into.
        List<AlbumInfo> trackInfoList = new ArrayList<>();
        for (int i = 0; i < tracksData.mTracksItemList.size(); i++) {
            trackInfoList.add(new AlbumInfo());
        }
        PlayService.play(sourceItem, trackInfoList, index, new Object[0]);
        onPlayStarted();
    }

    /**
     * Builds AlbumInfo entries from the track results, hands them to the base class with
     * selectedIndex, rebuilds the option list and shows the dialog at the bottom of the screen.
     * Both listeners clear isActive so late favorites responses are ignored.
     */
    @Override
    protected void showOptionsPopup(View view) {
        List<AlbumInfo> listAlbums = new ArrayList<>();

        // Only SearchTracksItem rows whose conversion is non-null are added, so this list can be
        // shorter than the tracks section.
        for (int i = 0; i < tracksData.mTracksItemList.size(); i++) {
            QobuzBaseItem baseItem = tracksData.mTracksItemList.get(i);
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) baseItem;
                AlbumInfo item = trackItem.convertAlbums(trackItem);
                if (item != null)
                    listAlbums.add(item);
            }
        }

        // prepareOptions runs after isFavorite was set by loadSection, so the favorites option
        // gets the matching label.
        setAlbumList(listAlbums, selectedIndex);
        prepareOptions();

        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(
                view,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0
        );

        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {

            @Override
            public void onDismiss() {

                isActive = false;
                optionsDialog.dismiss();
            }
        });

        // The option runs before the dialog is dismissed, and it reads the same optionItems list
        // that was shown.
        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(int position, List<SongOptionItem> optionItems) {

                isActive = false;
                performOption(position);
                optionsDialog.dismiss();
            }
        });
    }

    /**
     * Dispatches the chosen option by its option_Type. All track-based branches read the track at
     * selectedIndex in tracksData, and the type-based branches stop when that row is not a
     * SearchTracksItem.
     */
    private void performOption(int position) {
        SongOptionItem optionItem = optionItems.get(position);
        int type = optionItem.option_Type;

        // isFavorite, set before the dialog opened, decides whether the toggle removes or adds.
        if (type == 3) {
            if (isFavorite) {
                removeTrackFromFavorites();
            } else {
                addTrackToFavorites();
            }
        } else if (type == 6) {
            QobuzBaseItem selectedItem = tracksData.mTracksItemList.get(selectedIndex);
            if (!(selectedItem instanceof SearchTracksItem))
                return;

            SearchTracksItem trackItem = (SearchTracksItem) selectedItem;

            FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();

            // The artist page gets a release item holding only the track's album artist name and
            // id.
            QobuzNewReleasesItem releasesItem = new QobuzNewReleasesItem();
            releasesItem.artist_name = trackItem.album_artist_name;
            releasesItem.artist_id = trackItem.album_artist_id;
            fragment.setReleaseItem(releasesItem);

            replaceFragment(getActivity(), R.id.vfrag, fragment, true);

        } else if (type == 7) {
            QobuzBaseItem selectedItem = tracksData.mTracksItemList.get(selectedIndex);
            if (!(selectedItem instanceof SearchTracksItem))
                return;

            FragNewReleaseDetail fragment = new FragNewReleaseDetail();

            SearchTracksItem albumsItem = (SearchTracksItem) selectedItem;

            // The track is converted into a release item so the album detail page can show its
            // album.
            fragment.setAlbum(albumsItem.coverReleaseItem(albumsItem));
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);

        } else if (type == 4) {
            // Passes the track as a release item plus a one-element track list to the management
            // activity through intent extras.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem selectedItem = tracksData.mTracksItemList.get(selectedIndex);
            if (!(selectedItem instanceof SearchTracksItem))
                return;

            SearchTracksItem trackItem = (SearchTracksItem) selectedItem;

            QobuzNewReleasesItem item = new QobuzNewReleasesItem();
            item.artist_name = trackItem.album_artist_name;
            item.title = trackItem.title;
            item.id = trackItem.id;

            NewReleaseDetailTracks detailTracks = new NewReleaseDetailTracks();
            detailTracks.id = trackItem.id;
            detailTracks.title = trackItem.title;

            intent.putExtra("TabQobuzMgtActivity_data_item", item);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(detailTracks));
            startActivity(intent);
        } else if (type == 5) {
            // The shared sourceItem is cleared and refilled with the queue name, source, search
            // URL for the current keyword and quality before addToPlayNext uses it.
            sourceItem.clear(sourceItem);

            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";

            sourceItem.SearchUrl = String.format(
                    "http://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                    pageSize,
                    0,
                    encodeQueryValue(keyword),
                    ApiConstants.APP_ID,
                    AccountManager.getInstance().getUserInfo().auth_token
            );

            sourceItem.isRadio = false;
            sourceItem.Quality = "" + AccountManager.getInstance().getQuality();
            addToPlayNext(optionItem);
        }
    }

    /**
     * Rebuilds resultItems from the first element of items, which must be a SearchMainItem.
     * Sections are added in the order albums, tracks, artists, playlists, and each gets a header,
     * its results and, when total exceeds pageSize, a see-all row.
     */
    private void fillItems(List<QobuzBaseItem> items) {
        if (resultItems != null) {
            resultItems.clear();
        }

        QobuzBaseItem item = searchBoxItem;
        resultItems.add(item);

        SearchMainItem searchData = (SearchMainItem) items.get(0);

        // The section holders are reset first, so a section missing from this result counts as
        // empty in the click offset arithmetic.
        albumsData = new SearchAlbumsData();
        tracksData = new SearchTracksData();
        artistsData = new SearchArtistsData();
        playlistsData = new SearchPlaylistsData();

        // Without any data only the search box row remains, which refreshList shows as no results.
        if (!searchData.bExistData)
            return;

        if (searchData.bExistAlbums) {
            SearchAlbumsItem mItem = new SearchAlbumsItem();
            mItem.local_type = 1;
            mItem.title = SkinResources.getString("qobuz_Albums");
            resultItems.add(mItem);

            if (albumsData == null)
                albumsData = new SearchAlbumsData();

            // The section's own list is added to resultItems, so the rows and the offsets computed
            // from albumsData stay in step.
            albumsData = searchData.albumsData;
            resultItems.addAll(albumsData.mAlbumItemsList);

            // Example: total 10 with pageSize 3 gives header, 3 albums and a see-all row, 5 rows
            // in all. With total 3 there is no see-all row.
            if (albumsData.total > pageSize) {
                SearchAlbumsItem album_item = new SearchAlbumsItem();
                album_item.local_type = 2;
                album_item.title = SkinResources.getString("qobuz_See_all_albums");
                resultItems.add(album_item);
            }
        }

        if (searchData.bExistTracks) {
            SearchTracksItem tracksItem = new SearchTracksItem();
            tracksItem.local_type = 1;
            tracksItem.title = SkinResources.getString("qobuz_Tracks");
            resultItems.add(tracksItem);

            if (tracksData == null)
                tracksData = new SearchTracksData();

            tracksData = searchData.tracksData;
            resultItems.addAll(tracksData.mTracksItemList);

            if (tracksData.total > pageSize) {
                SearchTracksItem item_track = new SearchTracksItem();
                item_track.local_type = 2;
                item_track.title = SkinResources.getString("qobuz_See_all_tracks");
                resultItems.add(item_track);
            }
        }

        if (searchData.bExistArtists) {
            SearchArtistsItem artistItem = new SearchArtistsItem();
            artistItem.local_type = 1;
            artistItem.title = SkinResources.getString("qobuz_Artists");
            resultItems.add(artistItem);

            if (artistsData == null)
                artistsData = new SearchArtistsData();

            artistsData = searchData.artistsData;
            resultItems.addAll(artistsData.mArtistsItemList);

            if (artistsData.total > pageSize) {
                SearchArtistsItem artist_item = new SearchArtistsItem();
                artist_item.local_type = 2;
                artist_item.title = SkinResources.getString("qobuz_See_all_artists");
                resultItems.add(artist_item);
            }
        }

        if (searchData.bExistArticles) {
        }

        if (searchData.bExistPlaylists) {
            SearchPlaylistsItem playlistsItem = new SearchPlaylistsItem();
            playlistsItem.local_type = 1;
            playlistsItem.title = SkinResources.getString("qobuz_Playlists");
            resultItems.add(playlistsItem);

            if (playlistsData == null)
                playlistsData = new SearchPlaylistsData();

            playlistsData = searchData.playlistsData;
            resultItems.addAll(playlistsData.mPlaylistsItemsList);

            if (playlistsData.total > pageSize) {
                SearchPlaylistsItem playlist_item = new SearchPlaylistsItem();
                playlist_item.local_type = 2;
                playlist_item.title = SkinResources.getString("qobuz_See_all_playlists");
                resultItems.add(playlist_item);
            }
        }
    }

    /**
     * Returns true when any SearchTracksItem in the favorites list has the same id as the track at
     * selectedIndex. Empty input, missing track data or an index out of range all give false.
     */
    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        if (items == null || items.size() <= 0)
            return false;

        if (tracksData == null)
            return false;

        if (tracksData.mTracksItemList == null || tracksData.mTracksItemList.size() <= 0)
            return false;

        // Guards the lookup, since selectedIndex is derived from list positions and may point past
        // the tracks list.
        if (tracksData.mTracksItemList.size() <= selectedIndex)
            return false;

        QobuzBaseItem selectedItem = tracksData.mTracksItemList.get(selectedIndex);

        if (!(selectedItem instanceof SearchTracksItem))
            return false;

        SearchTracksItem trackItem = (SearchTracksItem) selectedItem;

        int len = items.size();
        for (int i = 0; i < len; i++) {
            QobuzBaseItem baseItem = items.get(i);
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem itemTrack = (SearchTracksItem) baseItem;
                if (trackItem.id.equals(itemTrack.id)) {
                    return true;
                }
            }
        }

        return false;
    }
}
