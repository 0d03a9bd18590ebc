/*
 * Shows the signed-in user's purchased tracks in a pull-to-refresh list, filtered by the genres
 * checked on the favorites screen, and lets the user play a track or open a per-track options
 * popup. Purchases are fetched through QobuzApi into allTracks. rebuildDisplayList derives
 * displayTracks from that list, and refreshList hands the result to the TrackListAdapter on the UI
 * thread. Tapping a row plays it through PlayService with its place in the full purchase list. The
 * options button first asks the service for the user's favorite tracks, so the popup can offer
 * either add or remove. Network callbacks post their view work through uiHandler, and a favorites
 * reply is dropped once isActive has been cleared.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.ApiConstants;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fields used here but not declared here (rootView, listView, optionItems, optionsDialog,
 * dialogItem, sourceItem, isActive, useListMode) are inherited from FragQobuzBase, which also
 * supplies the loading dialogs and fragment replacement.
 */
public class FragPurchasesTracks extends FragQobuzBase {

    /**
     * Built with no Looper argument, so every posted Runnable runs on the thread that created the
     * fragment; network callbacks use it to touch views and the adapter.
     */
    private Handler uiHandler = new Handler();

    private ImageView iconView;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    /**
     * Full purchased track list from the last successful fetch. onSuccess replaces the reference
     * with the purchases item's own list rather than copying it.
     */
    private List<QobuzBaseItem> allTracks = new ArrayList<>();
    /**
     * Genre-filtered view of allTracks that the adapter shows; row positions, selectedIndex and
     * the options popup all index into this list. When no genres are set it is the very same list
     * object as allTracks.
     */
    private List<QobuzBaseItem> displayTracks = new ArrayList<>();

    private TrackListAdapter adapter = null;

    /**
     * First item of the last non-empty purchases reply; its mPurchasesTrackList becomes allTracks.
     */
    private QobuzPurchasesItem purchasesItem = null;

    /**
     * Position in displayTracks of the row whose options button was pressed last; the favorites
     * check, popup and every option handler read the track at this index.
     */
    private int selectedIndex = 0;
    /**
     * Result of the last favorites lookup for the selected track; it decides whether the first
     * option reads as delete or add.
     */
    private boolean isFavorite = false;


    /**
     * Fragment Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        WAApplication.appInstance.getResources();
        super.onCreate(savedInstanceState);
        useListMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so returning to this fragment reuses the same list, adapter
        // and listeners instead of inflating and binding them a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_purcharses_tracks, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // With tracks already loaded, only the genre filter and display are redone, which picks up
        // genre changes made while away; the network is hit only when nothing has been loaded yet.
        if (allTracks != null && allTracks.size() > 0) {
            refreshList();
        } else {
            fetchPurchases();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof QobuzMessage) {
            QobuzMessage msg = (QobuzMessage) data;
            MessageType type = msg.getType();

            // The genre filter changed elsewhere; re-filtering allTracks is enough, no new fetch
            // is needed.
            if (type == MessageType.Type_Purchases_Filter_Genres) {
                refreshList();
            }
        }
    }


    /**
     * Initiate Views
     */
    @Override
    public void initViews() {
        iconView = (ImageView) rootView.findViewById(R.id.vicon);
        RelativeLayout layoutBottom = (RelativeLayout) rootView.findViewById(R.id.container);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);
        emptyText = (TextView) rootView.findViewById(R.id.vemptyHint);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Only pulling past the bottom of the list triggers a refresh, and that refresh refetches
        // the whole purchase list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        ListView mList = listView.getRefreshableView();
        mList.setScrollingCacheEnabled(false);

        initPageView(rootView);

        adapter = new TrackListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    /**
     * Bind Listeners to Views
     */
    @Override
    public void bindListeners() {

        // A pull reloads every purchase; purchasesCallback calls onRefreshComplete to end the pull
        // animation on both success and error.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                fetchPurchases();
            }
        });

        // A row tap plays at once; the position is in displayTracks.
        adapter.setOnItemClickListener2(new TrackListAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });

        // The options button does not open the popup directly: it records the row, then loadTracks
        // looks up favorites and opens the popup when the reply arrives.
        adapter.setOnItemOptionListener(new TrackListAdapter.OnItemOptionListener() {
            @Override
            public void onItemOption(int position) {
                selectedIndex = position;
                loadTracks();
            }
        });
    }


    /**
     *  Apply Colors to Text
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        // If the skin has no such drawable, tintDrawable gives null and the icon keeps its layout
        // background.
        Drawable d = SkinResources.tintDrawable("sourcemanage_qobue_020", ThemeColors.disabledColor);
        if (d != null) {
            iconView.setBackground(d);
        }
        if (emptyText != null) emptyText.setTextColor(ThemeColors.titleColor);
    }


    /**
     * Options Handler
     */
    @Override
    public void buildOptionMenu() {
        // When the base class disallows the operation, optionItems is left as it was, so the popup
        // shows the previous menu.
        if (!isOperationAllowed()) return;

        if (optionItems != null) {
            optionItems.clear();
        }
        addOptionItems();
    }

    /**
     * Adds five options whose list order is their popup position; handleOption maps the chosen
     * position back through optionItems and branches on option_Type, 3 to 7.
     */
    private void addOptionItems() {

        SongOptionItem addItem = new SongOptionItem();
        addItem.bVisible = true;
        addItem.bEnable = true;
        addItem.option_Type = 3;
        // Favorites toggle: isFavorite comes from the lookup done just before the popup opens.
        if (isFavorite) {
            addItem.icon_ID = R.drawable.icon_option0;
            addItem.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        } else {
            addItem.icon_ID = R.drawable.icon_option1;
            addItem.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }
        optionItems.add(addItem);

        SongOptionItem addItem1 = new SongOptionItem();
        addItem1.bVisible = true;
        addItem1.bEnable = true;
        addItem1.option_Type = 4;
        addItem1.icon_ID = R.drawable.icon_option2;
        addItem1.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");
        optionItems.add(addItem1);

        SongOptionItem addItem3 = new SongOptionItem();
        addItem3.bVisible = true;
        addItem3.bEnable = true;
        addItem3.option_Type = 5;
        addItem3.icon_ID = R.drawable.icon_option3;
        addItem3.strTitle = SkinResources.getString("qobuz_Play_next");

        // Play next is enabled only when a current device exists and its DLNA play-medium string
        // contains SONGLIST-NETWORK or SONGLIST-LOCAL; the true set above is overwritten here in
        // every case.
        DeviceItem curDev = WAApplication.appInstance.currentDevice;
        if (curDev != null && (curDev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || curDev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            addItem3.bEnable = true;
        } else {
            addItem3.bEnable = false;
        }
        optionItems.add(addItem3);

        SongOptionItem addItem5 = new SongOptionItem();
        addItem5.bVisible = true;
        addItem5.bEnable = true;
        addItem5.option_Type = 6;
        addItem5.icon_ID = R.drawable.icon_option4_an;
        addItem5.strTitle = SkinResources.getString("qobuz_See_Artist");
        optionItems.add(addItem5);

        SongOptionItem addItem6 = new SongOptionItem();
        addItem6.bVisible = true;
        addItem6.bEnable = true;
        addItem6.option_Type = 7;
        addItem6.icon_ID = R.drawable.icon_option5_an;
        addItem6.strTitle = SkinResources.getString("qobuz_See_Album");
        optionItems.add(addItem6);
    }

    /**
     * Converts each displayed track to an AlbumInfo for the base class, then builds the menu and
     * shows it at the bottom centre. Tracks whose conversion gives null, or of other types, add
     * nothing to the list.
     */
    @Override
    protected void showOptionsPopup(View view) {
        int maxSize = displayTracks.size();
        List<AlbumInfo> infoList = new ArrayList<>();
        for (int i = 0; i < maxSize; i++) {
            QobuzBaseItem item = displayTracks.get(i);

            if (item instanceof SearchTracksItem) {
                SearchTracksItem searchItem = (SearchTracksItem) item;
                AlbumInfo aInfo = searchItem.convertAlbums(searchItem);
                if (aInfo != null) infoList.add(aInfo);
            } else if (item instanceof QobuzPurchasesTrackItem) {
                QobuzPurchasesTrackItem purchaseItem = (QobuzPurchasesTrackItem) item;
                AlbumInfo aInfo = purchaseItem.convertAlbums(purchaseItem);
                if (aInfo != null) infoList.add(aInfo);
            }

        }
        // The base class receives the album list together with the selected row index.
        setAlbumList(infoList, selectedIndex);

        buildOptionMenu();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dismissing clears isActive, so a favorites reply that arrives later is ignored by
        // loadPurchaseTracks.
        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {
            @Override
            public void onDismiss() {
                isActive = false;
                optionsDialog.dismiss();
            }
        });
        // isActive is cleared before the option runs, then the dialog is dismissed.
        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, List<SongOptionItem> items) {
                isActive = false;
                handleOption(position);
                optionsDialog.dismiss();
            }
        });
    }

    /**
     * position is the popup row and is looked up in optionItems, whose order addOptionItems fixed.
     */
    private void handleOption(int position) {
        SongOptionItem playItem = optionItems.get(position);
        if (playItem.option_Type == 3) {
            if (isFavorite) { // 从Favorites已添加的歌曲，需要作删除处理
                removeFromFavorites();
            } else { // 未在favorites里的歌曲，需要作添加处理
                addToFavorites();
            }
        } else if (playItem.option_Type == 4) {
            // Add to playlists: TabQobuzMgtActivity gets a release item and a one-entry track list
            // built from the selected track's id and title. If the track is neither known type,
            // both objects go out with their fields unset.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            // trackitem that originally passed by TrackListAdapter.
            QobuzBaseItem baseItem = displayTracks.get(selectedIndex);

            QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
            NewReleaseDetailTracks detailTracks = new NewReleaseDetailTracks();
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem searchTracksItem = (SearchTracksItem) baseItem;
                newReleasesItem.artist_name = searchTracksItem.album_artist_name;
                newReleasesItem.title = searchTracksItem.title;

                newReleasesItem.id = searchTracksItem.id;
                detailTracks.id = searchTracksItem.id;
                detailTracks.title = newReleasesItem.title;
            } else if (baseItem instanceof QobuzPurchasesTrackItem) {
                QobuzPurchasesTrackItem track = (QobuzPurchasesTrackItem) baseItem;
                newReleasesItem.artist_name = track.album_artist_name;
                newReleasesItem.title = track.title;

                newReleasesItem.id = track.id;
                detailTracks.id = track.id;
                detailTracks.title = newReleasesItem.title;
            }

            intent.putExtra("TabQobuzMgtActivity_data_item", newReleasesItem);
            List<NewReleaseDetailTracks> tracks = Arrays.asList(detailTracks);
            // Arrays.asList returns a serializable fixed-size list; the cast picks the
            // Serializable overload of putExtra.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) tracks);

            startActivity(intent);
        } else if (playItem.option_Type == 5) {
            // Play next reuses the inherited sourceItem, clearing it first so nothing from a
            // previous use carries over into this queue request.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            // Same purchases query that playTrack sends, carrying the app id and the user's auth
            // token, so the device can fetch the list itself.
            sourceItem.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s",
                    ApiConstants.APP_ID, AccountManager.getInstance().getUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = "" + AccountManager.getInstance().getQuality();

            // Hands the filled sourceItem to the base class's play-next handling.
            addToPlayNext(playItem);
        } else if (playItem.option_Type == 6) {
            // See artist copies only the album artist's name and id into a release item for
            // FragQobuzSeeArtist.
            QobuzBaseItem baseItem = displayTracks.get(selectedIndex);
            QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) baseItem;
                newReleasesItem.artist_name = track.album_artist_name;
                newReleasesItem.artist_id = track.album_artist_id;
            } else if (baseItem instanceof QobuzPurchasesTrackItem) {
                QobuzPurchasesTrackItem track = (QobuzPurchasesTrackItem) baseItem;
                newReleasesItem.artist_name = track.album_artist_name;
                newReleasesItem.artist_id = track.album_artist_id;
            }

            FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
            frag.setReleaseItem(newReleasesItem);

            // Swaps the new page into the vfrag container through the base class helper.
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (playItem.option_Type == 7) {
            // See album lets the track build its own release item; for any other item type an
            // empty release item is passed on.
            QobuzBaseItem baseItem = displayTracks.get(selectedIndex);
            QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) baseItem;
                newReleasesItem = track.coverReleaseItem(track);
            } else if (baseItem instanceof QobuzPurchasesTrackItem) {
                QobuzPurchasesTrackItem track = (QobuzPurchasesTrackItem) baseItem;
                newReleasesItem = track.coverReleaseItem(track);
            }

            FragNewReleaseDetail frag = new FragNewReleaseDetail();
            frag.setAlbum(newReleasesItem);

            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Sends the selected track's id under track_ids to the favorites API. If the item is neither
     * known type, empty key and id strings are sent.
     */
    private void addToFavorites() {
        QobuzBaseItem baseItem = displayTracks.get(selectedIndex);

        String idKey = "";
        String idVal = "";
        String title = "";
        if (baseItem instanceof SearchTracksItem) {
            SearchTracksItem track = (SearchTracksItem) baseItem;
            idKey = "track_ids";
            idVal = track.id;
            title = track.title;
        } else if (baseItem instanceof QobuzPurchasesTrackItem) {
            QobuzPurchasesTrackItem track = (QobuzPurchasesTrackItem) baseItem;
            idKey = "track_ids";
            idVal = track.id;
            title = track.title;
        }

        // Copied into a final local so the anonymous callbacks can read it for their toasts.
        final String toastTitle = title;
        QobuzApi.addFavorite(idKey, idVal, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable t, int code) {
                // Both outcomes post a toast naming the track, as success or failure, through
                // uiHandler, so it runs on the UI thread whichever thread calls back.
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true, toastTitle + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase());
                    }
                });
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                if (uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true, toastTitle + " " + SkinResources.getString("qobuz_added_to_favorites").toLowerCase());
                    }
                });
            }
        });
    }

    /**
     * Deletes the selected track from favorites by id. Both callbacks are empty, so the user sees
     * no result and the list is not reloaded.
     */
    private void removeFromFavorites() {
        QobuzBaseItem baseItem = displayTracks.get(selectedIndex);

        String idKey = "";
        String idVal = "";
        if (baseItem instanceof SearchTracksItem) {
            SearchTracksItem track = (SearchTracksItem) baseItem;
            idKey = "track_ids";
            idVal = track.id;
        } else if (baseItem instanceof QobuzPurchasesTrackItem) {
            QobuzPurchasesTrackItem track = (QobuzPurchasesTrackItem) baseItem;
            idKey = "track_ids";
            idVal = track.id;
        }

        QobuzApi.deleteFavorite(idKey, idVal, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable t, int code) {
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
            }
        });
    }

    /**
     * Marks the options flow active and shows a loading indicator; loadPurchaseTracks hides it and
     * opens the popup when the favorites reply arrives.
     */
    private void loadTracks() {
        isActive = true;
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = FragPurchasesTracks.this.getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        // "tracks" selects which kind of user favorites the API returns.
        loadPurchaseTracks("tracks");
    }

    // Checks whether the selected track is among the user's favorites of the given type, then shows the options.
    private void loadPurchaseTracks(String type) {
        QobuzApi.getUserFavorites(type, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable t, int code) {
                // If the popup flow was cleared meanwhile, the reply is dropped and the loading
                // indicator is left for whatever cleared it.
                if (!isActive) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed lookup is treated as not a favorite, so the popup still opens
                        // and offers add.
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
            public void onSuccess(List<QobuzBaseItem> results) {
                if (!isActive) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, reading selectedIndex as it is when the reply
                        // lands.
                        isFavorite = containsCurrentTrack(results);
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
     * Other methods
     */
    private void refreshList() {
        // rebuildDisplayList runs on the calling thread, which may be a network callback thread,
        // while the empty-view toggle and adapter update are posted to the UI thread.
        if (uiHandler == null) return;
        if (adapter == null) return;

        rebuildDisplayList();

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Empty checks use the freshly rebuilt displayTracks. If allTracks was empty,
                // displayTracks keeps its previous contents.
                if (displayTracks == null || displayTracks.size() == 0) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                }

                // The adapter receives the list reference itself, so it shares displayTracks, and
                // possibly allTracks, with this fragment.
                adapter.setTracks(displayTracks);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hides any empty message, shows loading, then requests all purchases; purchasesCallback ends
     * both the loading indicator and the pull animation.
     */
    private void fetchPurchases() {

        // Show Loading...
        showEmptyView(false);
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = FragPurchasesTracks.this.getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        QobuzApi.getUserPurchases(purchasesCallback);
    }

    /**
     * Shared by the first load and every pull refresh. View work is posted to uiHandler, but the
     * list rebuild runs on the callback's thread.
     */
    QobuzApi.LoadCallback purchasesCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable t, int code) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
            // On error the old allTracks is kept and redisplayed, or the empty view is shown if
            // nothing was loaded.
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
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });

            // Only the first item of the reply is read and cast to QobuzPurchasesItem. An empty or
            // null reply, or a null track list, leaves allTracks as it was.
            if (items != null && items.size() > 0) {
                purchasesItem = (QobuzPurchasesItem) items.get(0);
                if (allTracks == null) allTracks = new ArrayList<>();

                if (purchasesItem.mPurchasesTrackList != null) {
                    allTracks = purchasesItem.mPurchasesTrackList;
                }
            }

            refreshList();
        }
    };

    /**
     * Rebuilds displayTracks from allTracks using the genres checked in the static
     * FragQobuzFavorites.favoriteItems list.
     */
    private void rebuildDisplayList() {

        // With no purchases, the empty view is shown directly and displayTracks is not touched.
        if (allTracks == null || allTracks.size() <= 0) {
            showEmptyView(true);
            return;
        }

        if (displayTracks == null) displayTracks = new ArrayList<>();

        // Static list shared with the favorites screen; its GenresItem entries carry the checked
        // state the filter reads.
        List<QobuzBaseItem> favItems = FragQobuzFavorites.favoriteItems;
        if (favItems == null || favItems.size() <= 0) {
            // No genre list at all means no filter: the full list is shown, and both fields now
            // point to one object.
            displayTracks = allTracks;
            return;
        }

        List<QobuzBaseItem> items = new ArrayList<>();
        int trackSize = allTracks.size();
        for (int i = 0; i < trackSize; i++) {
            QobuzBaseItem item = allTracks.get(i);

            // Only SearchTracksItem entries can pass the filter, and one with no genre path is
            // skipped; any other type never reaches the result.
            if (item instanceof SearchTracksItem) {
                SearchTracksItem track = (SearchTracksItem) item;

                if (track.album_genre_path == null || track.album_genre_path.size() == 0) continue;

                for (int j = 0; j < track.album_genre_path.size(); j++) {
                    int id = track.album_genre_path.get(j);

                    int genreSize = favItems.size();
                    for (int k = 0; k < genreSize; k++) {
                        QobuzBaseItem baseItem = favItems.get(k);

                        if (baseItem instanceof GenresItem) {
                            GenresItem genre = (GenresItem) baseItem;
                            if (genre.bChecked) {// genre checked, deal with the item
                                // A genre id that is not a number makes parseInt throw. Example:
                                // path [64, 112] with genre "112" checked matches on 112, so the
                                // track is kept.
                                if (id == Integer.parseInt(genre.id)) {
                                    // A track whose path matches several checked genres would be
                                    // added again; contains keeps one copy, in allTracks order.
                                    if (!items.contains(item)) items.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        // If no track matches a checked genre, the list is empty and refreshList shows the empty
        // view.
        displayTracks = items;
    }

    /**
     * Relies on the empty layout and text that initViews looks up.
     */
    private void showEmptyView(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            String msg = SkinResources.getString("qobuz_No_available_tracks_in_your_purchases");
            emptyText.setText(msg);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the tapped row by sending the device a purchases query plus a start index; the track
     * list itself is not sent.
     */
    private void playTrack(int position) {

        if (displayTracks == null || displayTracks.size() <= 0) return;

        QobuzBaseItem item = displayTracks.get(position);

        if (item instanceof SearchTracksItem) {
            SearchTracksItem tempTrack = (SearchTracksItem) item;
            // A SearchTracksItem that is not displayable is refused with a toast naming it;
            // purchase items skip this check.
            if (!tempTrack.displayable) {
                String msg = String.format(SkinResources.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"), tempTrack.title);
                WAApplication.appInstance.showToast(getActivity(), true, msg);
                return;
            }
        }

        // A new local source item, separate from the inherited sourceItem that play next fills.
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Qobuz";
        sourceItem.Name = SkinResources.getString("qobuz_Qobuz") + " " + SkinResources.getString("qobuz_Purchases").toLowerCase() + " " + SkinResources.getString("qobuz_Tracks").toLowerCase();
        sourceItem.Quality = "" + AccountManager.getInstance().getQuality();
        sourceItem.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s",
                ApiConstants.APP_ID, AccountManager.getInstance().getUserInfo().auth_token);
        // isLogin is 1 only when the user info message equals Auto_Define; otherwise, or with no
        // user info, it is 0.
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

        // The speaker reads the whole purchases list from the SearchUrl, so the index is the
        // tapped track's place in allTracks, not in the filtered list.
        List<AlbumInfo> albumInfos = new ArrayList<>();
        int maxSize = allTracks.size();
        for (int i = 0; i < maxSize; i++) {
            AlbumInfo info = new AlbumInfo();
            albumInfos.add(info);
        }

        // Example: allTracks holds 10 tracks and the filter shows 3; tapping the second shown row,
        // which is allTracks entry 6, starts at index 6 within the 10 empty AlbumInfo entries.
        PlayService.play(sourceItem, albumInfos, allTracks.indexOf(item));
        onPlayStarted();
    }

    /**
     * Returns true when any SearchTracksItem in the favorites reply has the same id as the
     * selected displayed track. Favorites of other types are never matched.
     */
    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        if (items == null || items.size() <= 0) return false;
        if (displayTracks == null || displayTracks.size() <= 0) return false;

        int seachSize = items.size();
        // selectedIndex was set by the option tap; the displayed list must still hold that row
        // when the reply arrives.
        QobuzBaseItem baseItem = displayTracks.get(selectedIndex);
        if (baseItem instanceof SearchTracksItem) {
            SearchTracksItem selectedTrack = (SearchTracksItem) baseItem;
            for (int i = 0; i < seachSize; i++) {
                QobuzBaseItem item = items.get(i);
                if (item instanceof SearchTracksItem) {
                    SearchTracksItem playlistTracks = (SearchTracksItem) item;
                    if (selectedTrack.id.equals(playlistTracks.id)) return true;
                }
            }
        } else if (baseItem instanceof QobuzPurchasesTrackItem) {
            QobuzPurchasesTrackItem selectedTrack = (QobuzPurchasesTrackItem) baseItem;
            for (int i = 0; i < seachSize; i++) {
                QobuzBaseItem item = items.get(i);
                if (item instanceof SearchTracksItem) {
                    SearchTracksItem playlistTracks = (SearchTracksItem) item;
                    if (selectedTrack.id.equals(playlistTracks.id)) return true;
                }
            }
        }
        return false;
    }
}
