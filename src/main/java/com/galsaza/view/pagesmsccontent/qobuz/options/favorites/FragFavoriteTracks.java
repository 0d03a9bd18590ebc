/*
 * Shows the user's favorite tracks in a pull-to-refresh list, narrowed by the genre choices held
 * in FragQobuzFavorites.favoriteItems. Loading goes through QobuzApi.getUserFavorites into
 * refreshCallback, which stores the result in favoriteTracks and calls refreshList. refreshList
 * runs applyGenreFilter to build displayedTracks, then posts the adapter update through uiHandler.
 * Tapping a row plays it through PlayService at its place in the full favorites list. The row's
 * action button fetches the favorites again to learn whether that track is a favorite, then opens
 * an options dialog whose choice is routed through handleOption; selectedIndex and isFavorite must
 * both be set before that dialog opens.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.ApiConstants;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.QobuzTrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragFavoriteTracks extends FragQobuzBase {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. API callbacks hand all their view and adapter work to it rather
     * than touching views directly.
     */
    private Handler uiHandler = new Handler();
    private RelativeLayout emptyLayout = null;
    private TextView emptyHintView = null;
    /**
     * The full favorites list from the last successful load, before any genre filtering. Playback
     * indexes into this list, not into the displayed one.
     */
    private List<QobuzBaseItem> favoriteTracks = new ArrayList<>();
    /**
     * What the adapter shows. With no genre filter this is the same list object as favoriteTracks;
     * with a filter it is a new list built by applyGenreFilter.
     */
    private List<QobuzBaseItem> displayedTracks = new ArrayList<>();
    private QobuzTrackListAdapter trackAdapter = null;
    /**
     * Position in displayedTracks of the row whose action button was tapped. Every option handler
     * and containsSelectedTrack reads the track at this position.
     */
    private int selectedIndex = 0;
    /**
     * Set by fetchTracks just before the options dialog opens. It decides whether option type 3
     * offers removal or addition and which of the two requests handleOption sends.
     */
    private boolean isFavorite = false;

    /**
     * Shared by every full reload started in loadFavorites. Both outcomes end the pull-to-refresh
     * animation and hide whichever loading indicator loadFavorites showed, then re-filter. On
     * error favoriteTracks is left unchanged, so the previous list is drawn again.
     */
    QobuzApi.LoadCallback refreshCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable throwable, int responseCode) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    if (AppConfig.useCustomDialog) {
                        FragFavoriteTracks.this.hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
            refreshList();
        }

        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    if (AppConfig.useCustomDialog) {
                        FragFavoriteTracks.this.hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
            // A null result keeps the previously loaded tracks. Otherwise the callback's own list
            // object becomes favoriteTracks.
            if (items != null) {
                if (favoriteTracks == null)
                    favoriteTracks = new ArrayList<>();
                favoriteTracks = items;
            }
            refreshList();
        }
    };

    /**
     * Re-filters on the calling thread, then on the handler thread toggles the empty hint and
     * hands displayedTracks to the adapter. It does nothing until initViews has created
     * trackAdapter. It never contacts the server, so filter changes apply to the tracks already
     * loaded.
     */
    private void refreshList() {
        if (uiHandler == null) return;
        if (trackAdapter == null) return;
        applyGenreFilter();

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (displayedTracks == null || displayedTracks.size() == 0) {
                    showEmptyHint(true);
                } else {
                    showEmptyHint(false);
                }
                trackAdapter.setData(displayedTracks);
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts a full reload of the favorite tracks. The loading indicator shown here depends on
     * AppConfig.useCustomDialog, and refreshCallback hides the same kind on both success and
     * error.
     */
    private void loadFavorites() {
        showEmptyHint(false);
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication app = WAApplication.appInstance;
            app.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        String action = "tracks";
        QobuzApi.getUserFavorites(action, refreshCallback);
    }

    // Keeps only the tracks whose album genre path matches a checked genre filter.
    private void applyGenreFilter() {
        // Example: a track whose album_genre_path is [112, 80] is kept once when a checked
        // GenresItem has id "80". If the filter list is non-empty but no genre is checked, the
        // result is empty and the empty hint appears. Items that are not SearchTracksItem are
        // dropped whenever a filter list exists.
        if (favoriteTracks != null && favoriteTracks.size() > 0) {
            if (displayedTracks == null) {
                displayedTracks = new ArrayList<>();
            }
            List<QobuzBaseItem> genreFilters = FragQobuzFavorites.favoriteItems;
            if (genreFilters != null && genreFilters.size() > 0) {
                List<QobuzBaseItem> filtered = new ArrayList<>();
                int count = favoriteTracks.size();
                for (int i = 0; i < count; i++) {
                    QobuzBaseItem item = favoriteTracks.get(i);
                    if (item instanceof SearchTracksItem) {
                        SearchTracksItem trackItem = (SearchTracksItem) item;
                        List<Integer> genrePath = trackItem.album_genre_path;
                        if (genrePath != null && genrePath.size() != 0) {
                            for (int j = 0; j < trackItem.album_genre_path.size(); j++) {
                                int genreId = trackItem.album_genre_path.get(j).intValue();
                                int filterCount = genreFilters.size();
                                for (int k = 0; k < filterCount; k++) {
                                    QobuzBaseItem filter = genreFilters.get(k);
                                    if (filter instanceof GenresItem) {
                                        GenresItem genre = (GenresItem) filter;
                                        // bChecked is tested first, so unchecked genres never
                                        // reach the parse. The contains check keeps a track from
                                        // being added twice when several entries of its genre path
                                        // match.
                                        if (genre.bChecked && genreId == Integer.parseInt(genre.id) && !filtered.contains(item)) {
                                            filtered.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                displayedTracks = filtered;
                return;
            }
            // With no genre filter the two fields share one list, so later removals through either
            // name affect both.
            displayedTracks = favoriteTracks;
            return;
        }
        // No favorites loaded: the display list is emptied and the empty hint is shown.
        displayedTracks = new ArrayList<>();
        showEmptyHint(true);
    }

    /**
     * Looks up the views in rootView and attaches a new adapter that receives this fragment.
     * PULL_FROM_END means the refresh gesture is made at the bottom of the list. This must run
     * before bindListeners, which uses both listView and trackAdapter.
     */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        RelativeLayout rootLayout = rootView.findViewById(R.id.container);
        emptyLayout = rootView.findViewById(R.id.vinfolayout);
        emptyHintView = rootView.findViewById(R.id.vemptyHint);
        listView = rootView.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(rootView);
        trackAdapter = new QobuzTrackListAdapter(getActivity(), this);
        listView.setAdapter(trackAdapter);
    }

    /**
     * Rebuilds optionItems each time the dialog opens, always adding five entries in the order of
     * types 3 to 7, so a dialog index maps to a fixed entry. When isOperationAllowed fails it
     * returns before clearing, and the previous entries stay in place.
     */
    public void initSongOptions() {
        if (!isOperationAllowed()) return;
        if (optionItems != null) {
            optionItems.clear();
        }
        SongOptionItem item1 = new SongOptionItem();
        item1.bVisible = true;
        item1.bEnable = true;
        item1.option_Type = 3;
        // The first entry flips between removing and adding, based on the isFavorite value
        // fetchTracks has just set.
        if (isFavorite) {
            item1.icon_ID = R.drawable.icon_option0;
            item1.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        } else {
            item1.icon_ID = R.drawable.icon_option1;
            item1.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }
        optionItems.add(item1);

        SongOptionItem item2 = new SongOptionItem();
        item2.bVisible = true;
        item2.bEnable = true;
        item2.option_Type = 4;
        item2.icon_ID = R.drawable.icon_option2;
        item2.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");
        optionItems.add(item2);

        SongOptionItem item3 = new SongOptionItem();
        item3.bVisible = true;
        item3.bEnable = true;
        item3.option_Type = 5;
        item3.icon_ID = R.drawable.icon_option3;
        item3.strTitle = SkinResources.getString("qobuz_Play_next");
        // Play next is enabled only when the current device's DLNA play medium contains one of the
        // two song-list markers. It is disabled when there is no current device, but it is still
        // added so the later entries keep their positions.
        DeviceItem slave = WAApplication.appInstance.currentDevice;
        if (slave != null) {
            if (slave.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || slave.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")) {
                item3.bEnable = true;
            } else {
                item3.bEnable = false;
            }
            optionItems.add(item3);
        } else {
            item3.bEnable = false;
            optionItems.add(item3);
        }

        SongOptionItem item4 = new SongOptionItem();
        item4.bVisible = true;
        item4.bEnable = true;
        item4.option_Type = 6;
        item4.icon_ID = R.drawable.icon_option4_an;
        item4.strTitle = SkinResources.getString("qobuz_See_Artist");
        optionItems.add(item4);

        SongOptionItem item5 = new SongOptionItem();
        item5.bVisible = true;
        item5.bEnable = true;
        item5.option_Type = 7;
        item5.icon_ID = R.drawable.icon_option5_an;
        item5.strTitle = SkinResources.getString("qobuz_See_Album");
        optionItems.add(item5);
    }

    /**
     * Pulling the list reloads everything from the server. A row tap plays that row. The action
     * button first stores the row index in selectedIndex, because the detail fetch and the options
     * dialog read it afterwards.
     */
    @Override
    public void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFavorites();
            }
        });
        trackAdapter.setOnItemClickListener(new QobuzTrackListAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int index) {
                playTrackAt(index);
            }
        });

        trackAdapter.setOnItemActionListener(new QobuzTrackListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int index) {
                selectedIndex = index;
                FragFavoriteTracks.this.loadSelectedTrackDetails();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WAApplication.appInstance.getResources();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so that the value assigned here is the one left in place.
        this.useListMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView outlives view recreation, so inflation, view lookup, listener binding and
        // initUtils happen only on the first call. Later calls return the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_favorite_tracks, null);
            initViews();
            bindListeners();
            initUtils();
        }
        return rootView;
    }

    /**
     * Coming back to the page reuses loaded tracks and only re-filters them. The server is asked
     * only when nothing has been loaded yet; otherwise the pull gesture is the way to reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (favoriteTracks != null && favoriteTracks.size() > 0)
            refreshList();
        else
            loadFavorites();
    }

    /**
     * Observer hook: a genre-filter message or a fragment-hide menu message re-applies the filter
     * to the tracks already loaded. Every other message is left to the base class.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof QobuzMessage) {
            final QobuzMessage msg = (QobuzMessage) data;
            MessageType type = msg.getType();
            if (type == MessageType.Type_Favorites_Filter_Genres) {
                refreshList();
            }
        } else if (data instanceof MessageMenuObject) {
            MessageMenuObject om = (MessageMenuObject) data;
            MessageMenuType type = om.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshList();
            }
        }
    }

    /**
     * index is the position in optionItems chosen in the dialog, and the action is picked by that
     * entry's option_Type. The types 4, 6 and 7 act only when the selected row is a
     * SearchTracksItem.
     */
    private void handleOption(final int index) {
        SongOptionItem item = optionItems.get(index);
        final byte type = item.option_Type;
        // Type 3 removes the track through showLogoutDialog when it is already a favorite and adds
        // it through applyRefreshMode otherwise.
        if (type == 3) {
            if (isFavorite) {
                showLogoutDialog();
            } else {
                applyRefreshMode();
            }
        } else if (type == 4) {
            // Type 4 opens the playlist activity with a release item and a one-element track list,
            // both carrying the selected track's id and title. The list from Arrays.asList is
            // serializable, which lets the cast pass it as an extra.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem itemx = displayedTracks.get(selectedIndex);
            if (itemx instanceof SearchTracksItem) {
                SearchTracksItem tracksItem = (SearchTracksItem) itemx;
                QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
                newReleasesItem.artist_name = tracksItem.album_artist_name;
                newReleasesItem.title = tracksItem.title;
                newReleasesItem.id = tracksItem.id;

                NewReleaseDetailTracks tracks = new NewReleaseDetailTracks();
                tracks.id = tracksItem.id;
                tracks.title = tracksItem.title;
                intent.putExtra("TabQobuzMgtActivity_data_item", newReleasesItem);
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(tracks));
                startActivity(intent);
            } else {
                return;
            }
        } else if (type == 5) {
            // Type 5 resets the inherited sourceItem to describe the favorites list with the
            // account's auth token and quality, then asks addToPlayNext to queue the chosen item.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s", ApiConstants.APP_ID, "tracks", AccountManager.getInstance().getUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = AccountManager.getInstance().getQuality() + "";
            addToPlayNext(item);
        } else if (type == 6) {
            QobuzBaseItem itemx = displayedTracks.get(selectedIndex);
            if (itemx instanceof SearchTracksItem) {
                SearchTracksItem tracksItem = (SearchTracksItem) itemx;
                FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
                QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
                newReleasesItem.artist_name = tracksItem.album_artist_name;
                newReleasesItem.artist_id = tracksItem.album_artist_id;
                frag.setReleaseItem(newReleasesItem);
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        } else if (type == 7) {
            QobuzBaseItem itemx = displayedTracks.get(selectedIndex);
            if (itemx instanceof SearchTracksItem) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                SearchTracksItem tracksItem = (SearchTracksItem) itemx;
                frag.setAlbum(tracksItem.coverReleaseItem(tracksItem));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    }

    /**
     * Adds the selected track to the server favorites and reports success or failure in a toast
     * that starts with the track title. The local lists are not changed, so the track shows up
     * here only after the next full load.
     */
    private void applyRefreshMode() {
        QobuzBaseItem itemx = displayedTracks.get(selectedIndex);
        if (!(itemx instanceof SearchTracksItem)) {
            return;
        }
        final SearchTracksItem albumInfo = (SearchTracksItem) itemx;
        final String selectedTrackId = albumInfo.id;
        final String title = albumInfo.title;
        String action = "track_ids";
        QobuzApi.addFavorite(action, selectedTrackId, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable throwable, int responseCode) {
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true,
                                title + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase());
                    }
                });
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> result) {
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true,
                                title + " " + SkinResources.getString("qobuz_added_to_favorites").toLowerCase());
                    }
                });
            }
        });
    }

    /**
     * Removes the selected track from the server favorites. On success the same object is removed
     * from both local lists and the adapter is refreshed. When the lists are one object, the
     * second remove simply finds nothing. Errors leave everything unchanged and show nothing.
     */
    private void showLogoutDialog() {
        final QobuzBaseItem itemx = displayedTracks.get(selectedIndex);
        if (!(itemx instanceof SearchTracksItem)) {
            return;
        }
        SearchTracksItem albumInfo = (SearchTracksItem) itemx;
        final String selectedTrackId = albumInfo.id;
        QobuzApi.deleteFavorite("track_ids", selectedTrackId, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable throwable, int responseCode) {
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> result) {
                if (trackAdapter == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        favoriteTracks.remove(itemx);
                        displayedTracks.remove(itemx);
                        trackAdapter.setData(displayedTracks);
                        trackAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Sets the inherited isActive flag so that fetchTracks callbacks act only while this request
     * is pending. Closing the dialog or choosing an option clears it, and any late callback is
     * then ignored.
     */
    private void loadSelectedTrackDetails() {
        isActive = true;
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication app = WAApplication.appInstance;
            app.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        fetchTracks("tracks");
    }

    /**
     * Fetches the full favorites list again only to learn whether the selected track is still a
     * favorite. The result is not stored in favoriteTracks. On error the track is treated as not a
     * favorite, and the dialog opens in both cases.
     */
    private void fetchTracks(String action) {
        QobuzApi.getUserFavorites(action, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable throwable, int responseCode) {
                if (!isActive) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = false;
                        if (AppConfig.useCustomDialog) {
                            FragFavoriteTracks.this.hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        FragFavoriteTracks.this.showOptionsDialog(rootView);
                    }
                });
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> result) {
                if (!isActive) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the handler thread, so it sees selectedIndex and
                        // displayedTracks as they are when the post runs.
                        if (containsSelectedTrack(result)) {
                            isFavorite = true;
                        } else {
                            isFavorite = false;
                        }
                        if (AppConfig.useCustomDialog) {
                            FragFavoriteTracks.this.hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        FragFavoriteTracks.this.showOptionsDialog(rootView);
                    }
                });
            }
        });
    }


    /**
     * Posts the visibility change so callers on any thread can use it. The hint text is set again
     * each time the hint is shown.
     */
    private void showEmptyHint(final boolean show) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyHintView.setText(SkinResources.getString("qobuz_No_tracks_added_to_favorites"));
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * index comes from the adapter and so points into displayedTracks. A track that is not
     * displayable only gets a toast with its title put into the message, and nothing plays.
     */
    private void playTrackAt(int index) {
        if (displayedTracks == null || displayedTracks.size() <= 0) {
            return;
        }

        QobuzBaseItem itemx = displayedTracks.get(index);
        if (itemx instanceof SearchTracksItem) {
            SearchTracksItem item = (SearchTracksItem) itemx;
            if (!item.displayable) {
                String msg = String.format(SkinResources.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"), item.title);
                WAApplication.appInstance.showToast(getActivity(), true, msg);
                return;
            }
        }

        // Describes the favorites list as a playback source. isLogin is 1 only when the user info
        // message equals "Auto_Define", and 0 when it does not or when there is no user info.
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Qobuz";
        sourceItem.Name = SkinResources.getString("qobuz_Qobuz") + " " + SkinResources.getString("qobuz_Favorites").toLowerCase() + " " + SkinResources.getString("qobuz_Tracks").toLowerCase();
        sourceItem.Quality = AccountManager.getInstance().getQuality() + "";
        sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s", ApiConstants.APP_ID, "tracks", AccountManager.getInstance().getUserInfo().auth_token);
        if (AccountManager.getInstance().getUserInfo() != null) {
            sourceItem.userID = AccountManager.getInstance().getUserInfo().username;
            if (AccountManager.getInstance().getUserInfo().msg != null && AccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                sourceItem.isLogin = 1;
            } else {
                sourceItem.isLogin = 0;
            }
        } else {
            sourceItem.isLogin = 0;
        }
        sourceItem.sourceVersion = "1.0";
        // The speaker reads the whole favorites list from the search URL, so the tapped track is
        // played at its place in that list, not in the filtered one.
        List<AlbumInfo> list = new ArrayList<>();
        for (int i = 0; i < favoriteTracks.size(); i++) {
            list.add(new AlbumInfo());
        }
        PlayService.play(sourceItem, list, favoriteTracks.indexOf(itemx));
        onPlayStarted();
    }

    /**
     * Checks by id whether the selected displayed track appears in a freshly fetched favorites
     * list. It returns false for a null or empty result, for an empty display, and for a selected
     * row that is not a SearchTracksItem.
     */
    private boolean containsSelectedTrack(List<QobuzBaseItem> result) {
        if (result == null || result.size() <= 0) return false;
        if (displayedTracks == null || displayedTracks.size() <= 0) return false;
        QobuzBaseItem itemx = displayedTracks.get(selectedIndex);
        if (!(itemx instanceof SearchTracksItem)) {
            return false;
        }
        SearchTracksItem selectedItem = (SearchTracksItem) itemx;

        int count = result.size();
        for (int i = 0; i < count; i++) {
            QobuzBaseItem item = result.get(i);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) item;
                if (selectedItem.id.equals(trackItem.id)) return true;
            }
        }
        return false;
    }

    /**
     * Converts the displayed tracks into AlbumInfo entries for setAlbumList, skipping rows that
     * are not tracks and failed conversions. It then rebuilds the options and shows the dialog at
     * the bottom centre. Both closing the dialog and choosing an option clear isActive, and a
     * choice runs handleOption before the dialog is dismissed.
     */
    protected void showOptionsDialog(View parent) {

        List<AlbumInfo> tracks = new ArrayList<>();
        for (int i = 0; i < displayedTracks.size(); i++) {
            QobuzBaseItem item = displayedTracks.get(i);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem albumInfo = (SearchTracksItem) item;
                AlbumInfo info = albumInfo.convertAlbums(albumInfo);
                if (info != null) {
                    tracks.add(info);
                }
            }
        }
        setAlbumList(tracks, selectedIndex);

        initSongOptions();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {
            @Override
            public void onDismiss() {
                isActive = false;
                optionsDialog.dismiss();
            }
        });

        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index, List<SongOptionItem> options) {
                isActive = false;
                handleOption(index);
                optionsDialog.dismiss();
            }
        });
    }
}
