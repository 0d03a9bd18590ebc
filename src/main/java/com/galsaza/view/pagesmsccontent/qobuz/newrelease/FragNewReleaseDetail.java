/*
 * Shows the detail page for one album: a header with cover art, a blurred background, artist, disc
 * count, track count and duration; the album's track list; and a grid of up to four similar albums
 * from the same genre. After the enter animation, the album-detail request and the genre request
 * run side by side, and the loading indicator is hidden once both tracksLoaded and similarLoaded
 * are true. Pressing "more" on a track row or on the title bar first looks up the user's
 * favorites, then opens an options dialog whose entries and handlers depend on showingTracks.
 * setAlbum must be called before the view is built, because the header, the requests and playback
 * all read albumItem.
 */
package com.galsaza.view.pagesmsccontent.qobuz.newrelease;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.ApiConstants;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.NewReleaseTracksAdapter;
import com.galsaza.adapter.qobuz.SimilarAlbumsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzDescription;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.albums.FragSimilarAlbumsDetail;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.service.PlayService;
import com.zalsabex.SkinResources;
import com.musicsdk.widget.SearchCancelHelper;
import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fragment for one album's details. Fields such as rootView, dialogItem, optionItems,
 * optionsDialog, isActive and sourceItem are used here but not declared here, so they come from
 * the FragQobuzBase chain.
 */
public class FragNewReleaseDetail extends FragQobuzBase {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Network
     * callbacks post their UI work through it, and it also receives the play-mode message sent
     * from handleClick.
     */
    private Handler handler12 = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
                    break;
            }
            // Every message falls through to here, whatever its what value. The only sender in
            // this class is the play-mode branch of handleClick, which always puts "play mode" set
            // to either "mode shuffle" or "mode list".
            String strPlayMode = data.getString("play mode");
            // Shuffle gets the highlighted background; any other mode gets the default one.
            if (strPlayMode.equals("mode shuffle")) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }
    };
    /**
     * Set in onCreate before super.onCreate, so it is ready when initViews reads dimensions and
     * the "more" drawable from it.
     */
    private Resources resources = null;
    private ExpendListView trackList = null;
    private ExpendGridView similarGrid = null;
    private View similarLayout = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;
    private ImageView headBackground = null;
    private ImageView coverIcon = null;
    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;
    private TextView artistView = null;
    private TextView discCountView = null;
    private TextView tracksCountView = null;
    private TextView durationView = null;
    private TextView groupTitleView = null;
    private TextView groupMoreView = null;
    /**
     * Created in initViews; refreshTrackList does nothing while it is still null.
     */
    private NewReleaseTracksAdapter trackAdapter;
    private SimilarAlbumsAdapter similarAdapter = null;
    /**
     * Replaced as a whole by detailCallback with the detail's track list. This is why the code
     * checks for null and for an empty list before indexing into it.
     */
    private List<QobuzBaseItem> tracks = new ArrayList<>();
    /**
     * Genre results with the current album removed. Grid click positions index into this same
     * list, because it is the list handed to the adapter.
     */
    private List<QobuzBaseItem> similarAlbums = new ArrayList<>();
    /**
     * Comes from setAlbum. detailCallback later copies counts, duration, genre and audio-quality
     * fields into it, so the header and the playback URLs read from this object.
     */
    private QobuzNewReleasesItem albumItem = null;
    private NewReleaseDetailAlbumInfoItem albumInfo = new NewReleaseDetailAlbumInfoItem();
    /**
     * Flipped on each tap of the play-mode button; true means shuffle (play mode 2).
     */
    private boolean shuffleOn = false;
    /**
     * Row whose "more" button was tapped last. The favorite check, the add and remove calls and
     * the track options all read tracks at this index.
     */
    private int selectedTrackIndex = 0;
    /**
     * Each of these two flags is set to false when its request is issued and to true on success or
     * error. The loading indicator is hidden only after the second one turns true.
     */
    boolean tracksLoaded = false;
    boolean similarLoaded = false;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };
    /**
     * True when the options flow starts from a track row (loadTracks) and false when it starts
     * from the title-bar "more" button (loadAlbums). It chooses the option builder, the favorites
     * type, the id used, and the option handler.
     */
    private boolean showingTracks = true;
    /**
     * Result of the last favorites lookup. It decides whether option 3 reads "Add" or "Delete" and
     * which call that option makes.
     */
    private boolean isFavorite = false;
    /**
     * Callback for the genre request. Both outcomes mark the similar part as loaded; success also
     * fills the grid.
     */
    QobuzApi.LoadCallback similarCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int errcode) {
            similarLoaded = true;
            // The error path posts its hide check through handler12. The success path runs its
            // check on the calling thread, after showSimilarAlbums has queued the grid update.
            handler12.post(new Runnable() {
                @Override
                public void run() {
                    if (tracksLoaded && similarLoaded) {
                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                    }
                }
            });
        }

        @Override
        public void onSuccess(List<QobuzBaseItem> songItems) {
            showSimilarAlbums(songItems);
            similarLoaded = true;
            if (tracksLoaded && similarLoaded) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }
    };
    /**
     * Callback for the album-detail request, which fills albumInfo, tracks and the header.
     */
    QobuzApi.LoadCallback detailCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int errcode) {
            // A failed detail request still counts as loaded, so the indicator can close once the
            // genre request is also done.
            tracksLoaded = true;
            if (tracksLoaded && similarLoaded) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }

        @Override
        public void onSuccess(List<QobuzBaseItem> songItems) {
            // Only the first element is used, and it is cast to NewReleaseDetailItem. A null or
            // empty result leaves albumInfo and tracks as they were.
            if (songItems != null && songItems.size() > 0 && songItems.get(0) != null) {
                albumInfo = ((NewReleaseDetailItem) songItems.get(0)).mAlbumInfoItem;
                tracks = ((NewReleaseDetailItem) songItems.get(0)).mTracksList;
                if (albumInfo != null) {
                    // Copies the detail fields into albumItem because refreshHeader, the presets
                    // and playback read albumItem rather than albumInfo.
                    albumItem.media_count = albumInfo.media_count;
                    albumItem.tracks_count = albumInfo.tracks_count;
                    albumItem.duration = albumInfo.duration;
                    albumItem.genre_name = albumInfo.genre_name;
                    albumItem.maximum_bit_depth = albumInfo.maximum_bit_depth;
                    albumItem.maximum_sampling_rate = albumInfo.maximum_sampling_rate;
                    albumItem.label_name = albumInfo.label_name;
                    albumItem.hires = albumInfo.hires;

                    refreshHeader();
                }
                // Runs even when albumInfo is null, so tracks still show without a header update.
                refreshTrackList();
            }
            tracksLoaded = true;
            if (tracksLoaded && similarLoaded) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }
    };

    /**
     * Builds a preset from the whole album: each NewReleaseDetailTracks becomes an AlbumInfo
     * carrying the album title, id, art and artist, and the PresetModeItem goes to
     * PubPresetFuc.doPresetAlbums. Items of any other type are skipped, and nothing happens when
     * tracks is null or empty.
     */
    private void showPresetDialog() {
        if (tracks == null || tracks.size() <= 0)
            return;

        List<AlbumInfo> listTt = new ArrayList<AlbumInfo>();
        for (int i = 0; i < tracks.size(); i++) {
            QobuzBaseItem item = tracks.get(i);
//            Create an instance of the AlbumInfo object to store the data
            AlbumInfo acTt = new AlbumInfo();

            if (item instanceof NewReleaseDetailTracks) {
                acTt = ((NewReleaseDetailTracks) tracks.get(i)).convertAlbums(tracks.get(i));
//            If data is found, construct that data in AlbumInfo structure
                acTt.album = albumItem.title == null ? "" : albumItem.title;
                acTt.AlbumId = albumInfo == null ? "" : albumInfo.qobuz_id;
                acTt.albumArtURI = albumInfo == null ? "" : albumInfo.image_large;
                acTt.artist = albumInfo == null ? "" : albumInfo.artist_name;
                acTt.creator = albumInfo == null ? "" : albumInfo.artist_name;
                try {
                    // When albumInfo is null the parsed text is "", and a null or non-numeric
                    // artist_id fails in the same way. The NumberFormatException is caught, so
                    // Singer_ID keeps the value from convertAlbums.
                    acTt.Singer_ID = Long.parseLong(albumInfo == null ? "" : albumInfo.artist_id);
                } catch (NumberFormatException e) {
                    // keep the converted value when the artist id is not numeric
                }

                listTt.add(acTt);
            }
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;

        // An album preset has no search paging, so the id, page and count are all zero.
        item.search_id = 0;
        item.Url = "";
        item.search_page = 0;
        item.page_count = 0;

        item.albumlist = listTt;
        item.sourceType = "Qobuz";
        item.Metadata = null;

        item.isRadio = false;

        item.title = albumItem.title;

        item.strImgUrl = albumItem.image_large;
        item.queueName = albumItem.title;
        // The request URL carries the album id, ApiConstants.APP_ID and the user's auth token,
        // with offset 0 and a 500-track limit.
        item.searchUrl = String
                .format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                        albumItem.id, ApiConstants.APP_ID,
                        AccountManager.getInstance()
                                .getUserInfo().auth_token);

        new PubPresetFuc().doPresetAlbums(item);
    }

    /**
     * Starts the track-options flow: it switches to track mode, sets isActive so the favorites
     * callback goes ahead, shows a progress indicator, and asks for the user's favorite tracks.
     * The callback then opens showOptionMenu.
     */
    private void loadTracks() {
        showingTracks = true;
        // isActive is checked by the loadFavoriteStatus callbacks and cleared when the options
        // dialog is dismissed or an option is picked.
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

        loadFavoriteStatus("tracks");
    }

    /**
     * Fills the header from albumItem. It is called from initViews with the values passed to
     * setAlbum, and again from detailCallback once the full detail has arrived.
     */
    private void refreshHeader() {
        if (albumItem == null)
            return;
        // Network callbacks call this method, so the view work is moved onto the UI thread.
        SearchCancelHelper.runOnUiThread(() -> {

            // For example, media_count 2 shows as "2 " followed by the localized disc label;
            // tracks_count is shown the same way.
            discCountView.setText("" + albumItem.media_count + " " + SkinResources.getString("qobuz_Disc"));
            artistView.setText(albumItem.artist_name);
            tracksCountView.setText("" + albumItem.tracks_count + " " + SkinResources.getString("qobuz_Tracks"));
            durationView.setText(DateFormatUtils.formatDuration(albumItem.duration));

//    load image
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setRadius(15)
                    .build();
            // The cover uses rounded corners of radius 15, with the global image shown as the
            // placeholder and on error.
            GlideMgtUtil.loadStringRes(getContext(), coverIcon, albumItem.image_large, config, null);

            // The background is requested at screen width by the width_150 dimension and blurred;
            // it uses the same image URL as the cover.
            ImageLoadConfig.OverrideSize overrideSizes = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int) getResources().getDimension(R.dimen.width_150));
            ImageLoadConfig configBg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setBlur(true)
                    .setSize(overrideSizes)
                    .build();
            GlideMgtUtil.loadStringRes(getContext(), headBackground, albumItem.image_large, configBg, null);
        });

    }

    /**
     * Posts the adapter update through handler12 so it runs on the handler's thread. Before
     * initViews has created the adapter, the call does nothing.
     */
    private void refreshTrackList() {
        if (handler12 == null)
            return;

        if (trackAdapter == null)
            return;

        handler12.post(new Runnable() {
            @Override
            public void run() {
                trackAdapter.setTracks(tracks);
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    private void requestSimilarAlbums() {
        // The flag is reset before the null check. With no albumItem it stays false, and only the
        // 5000 ms auto-hide from onEnterAnimationEnd closes the indicator.
        similarLoaded = false;
        if (albumItem == null)
            return;

        // Asks for albums of the same genre, starting at offset 0 with a limit of 500; the
        // callback later trims them to the grid.
        QobuzApi.getAlbumsByGenre(albumItem.genre_id, 0, 500, similarCallback);
    }

    /**
     * Requests the album detail by id; the result arrives in detailCallback.
     */
    private void requestAlbumDetail() {
        tracksLoaded = false;
        if (albumItem == null)
            return;

        QobuzApi.getAlbumDetail(
                albumItem.id,
                detailCallback);
    }

    /**
     * Appends the album-mode options, each tagged with an option_Type code: 3 favorite toggle, 4
     * add to playlists, 6 see artist, 7 description. handleAlbumOption dispatches on the same
     * codes. prepareOptionMenu clears the list first.
     */
    private void buildAlbumOptions() {
        SongOptionItem optionItem = new SongOptionItem();
        optionItem.bVisible = true;
        optionItem.bEnable = true;
        optionItem.option_Type = 3;
        // The icon and title of option 3 follow isFavorite, so the entry reads "Delete" when the
        // item is already a favorite.
        if (this.isFavorite) {
            optionItem.icon_ID = R.drawable.icon_option0;
            optionItem.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        } else {
            optionItem.icon_ID = R.drawable.icon_option1;
            optionItem.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }
        optionItems.add(optionItem);

        SongOptionItem optionItem2 = new SongOptionItem();
        optionItem2.bVisible = true;
        optionItem2.bEnable = true;
        optionItem2.option_Type = 4;
        optionItem2.icon_ID = R.drawable.icon_option2;
        optionItem2.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");
        optionItems.add(optionItem2);

        SongOptionItem optionItem3 = new SongOptionItem();
        optionItem3.bVisible = true;
        optionItem3.bEnable = true;
        optionItem3.option_Type = 6;
        optionItem3.icon_ID = R.drawable.icon_option4_an;
        optionItem3.strTitle = SkinResources.getString("qobuz_See_Artist");
        optionItems.add(optionItem3);

        SongOptionItem optionItem4 = new SongOptionItem();
        optionItem4.bVisible = true;
        optionItem4.bEnable = true;
        optionItem4.option_Type = 7;
        optionItem4.icon_ID = R.drawable.intercome_intercomhome_006;
        optionItem4.strTitle = SkinResources.getString("qobuz_Description");
        optionItems.add(optionItem4);
    }

    /**
     * Appends the track-mode options: 3 favorite toggle, 4 add to playlists, 5 play next, 6 see
     * artist. handleTrackOption handles the same codes; there is no description entry in this
     * mode.
     */
    private void buildTrackOptions() {
        SongOptionItem optionItem = new SongOptionItem();
        optionItem.bVisible = true;
        optionItem.bEnable = true;
        optionItem.option_Type = 3;
        if (this.isFavorite) {
            optionItem.icon_ID = R.drawable.icon_option0;
            optionItem.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        } else {
            optionItem.icon_ID = R.drawable.icon_option1;
            optionItem.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }
        optionItems.add(optionItem);

        SongOptionItem optionItem2 = new SongOptionItem();
        optionItem2.bVisible = true;
        optionItem2.bEnable = true;
        optionItem2.option_Type = 4;
        optionItem2.icon_ID = R.drawable.icon_option2;
        optionItem2.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");
        optionItems.add(optionItem2);

        SongOptionItem optionItem3 = new SongOptionItem();
        optionItem3.bVisible = true;
        optionItem3.bEnable = true;
        optionItem3.option_Type = 5;
        optionItem3.icon_ID = R.drawable.icon_option3;
        optionItem3.strTitle = SkinResources.getString("qobuz_Play_next");
        DeviceItem myDev = WAApplication.appInstance.currentDevice;
        // "Play next" is enabled only when there is a current device whose DLNA play medium
        // contains SONGLIST-NETWORK or SONGLIST-LOCAL.
        if (myDev != null && (myDev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || myDev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")))
            optionItem3.bEnable = true;
        else
            optionItem3.bEnable = false;
        optionItems.add(optionItem3);

        SongOptionItem optionItem4 = new SongOptionItem();
        optionItem4.bVisible = true;
        optionItem4.bEnable = true;
        optionItem4.option_Type = 6;
        optionItem4.icon_ID = R.drawable.icon_option4_an;
        optionItem4.strTitle = SkinResources.getString("qobuz_See_Artist");
        optionItems.add(optionItem4);
    }

    /**
     * Adds the selected track (track mode) or the album (album mode) to favorites, then shows a
     * toast with the outcome through handler12.
     */
    private void showLogoutDialog() {
        String id;
        String title;
        String type;
        if (showingTracks) {
            // The cast requires that the element at selectedTrackIndex is a
            // NewReleaseDetailTracks.
            id = ((NewReleaseDetailTracks) tracks.get(selectedTrackIndex)).id;
            title = ((NewReleaseDetailTracks) tracks.get(selectedTrackIndex)).title;
            type = "track_ids";
        } else {
            id = albumInfo == null ? "" : albumInfo.id;
            title = albumInfo == null ? "" : albumInfo.title;
            type = "album_ids";
        }
        // Copied into a final local so the anonymous callbacks below can capture it.
        final String name = title;
        QobuzApi.addFavorite(type, id, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable error, int errcode) {
                if (handler12 == null)
                    return;

                handler12.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, the title "Blue" produces "Blue " followed by the
                        // lowercased failure text.
                        String tips = name + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase();
                        WAApplication.appInstance.showToast(getActivity(), true, tips);
                    }
                });
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> songItems) {
                if (handler12 == null)
                    return;

                handler12.post(new Runnable() {
                    @Override
                    public void run() {
                        // Type_Add_Albums is posted in both modes so that MessageBus observers can
                        // react.
                        MessageBus.getInstance().post(new QobuzMessage(MessageType.Type_Add_Albums));
                        String tips = name + " " + SkinResources.getString("qobuz_added_to_favorites").toLowerCase();
                        WAApplication.appInstance.showToast(getActivity(), true, tips);
                    }
                });
            }
        });
    }

    /**
     * Removes the selected track or the album from favorites. It picks the id the same way as
     * showLogoutDialog; errors are ignored, and success only posts Type_Delete_Albums with no
     * toast.
     */
    private void removeFromFavorites() {
        String id;
        String type;
        if (showingTracks) {
            id = ((NewReleaseDetailTracks) tracks.get(selectedTrackIndex)).id;
            type = "track_ids";
        } else {
            id = albumInfo == null ? "" : albumInfo.id;
            type = "album_ids";
        }
        QobuzApi.deleteFavorite(type, id, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable error, int errcode) {
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> songItems) {
                MessageBus.getInstance().post(new QobuzMessage(MessageType.Type_Delete_Albums));
            }
        });
    }

    /**
     * Same as loadTracks but for album mode: the favorites lookup is for "albums", and
     * showOptionMenu then builds the album options.
     */
    private void loadAlbums() {
        showingTracks = false;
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

        loadFavoriteStatus("albums");
    }

    /**
     * Looks up every view in rootView, lays out the similar-albums grid, tints the "more" button,
     * and creates both adapters. It needs resources (set in onCreate) and the inflated rootView.
     */
    @Override
    public void initViews() {
        headBackground = (ImageView) rootView.findViewById(R.id.vhead_bg);
        coverIcon = (ImageView) rootView.findViewById(R.id.vicon);
        playButton = (Button) rootView.findViewById(R.id.vplay);
        playModeButton = (Button) rootView.findViewById(R.id.vplaymode);
        presetButton = (Button) rootView.findViewById(R.id.vpreset);

        artistView = (TextView) rootView.findViewById(R.id.vtxt1);
        discCountView = (TextView) rootView.findViewById(R.id.vtxt2);
        tracksCountView = (TextView) rootView.findViewById(R.id.vtxt3);
        durationView = (TextView) rootView.findViewById(R.id.vtxt4);

        RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(R.id.vlayout2);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);
        trackList = (ExpendListView) rootView.findViewById(R.id.vlist);
        groupTitleView = (TextView) rootView.findViewById(R.id.vgroup1);
        groupMoreView = (TextView) rootView.findViewById(R.id.vgroupmore);
        similarLayout = rootView.findViewById(R.id.vgridlayout);
        similarGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid);

        // Two columns, with width_20 used for the spacing between cells and for the left and right
        // padding.
        similarGrid.setNumColumns(2);
        similarGrid.setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
        similarGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        similarGrid.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);

        trackList.setFocusable(false);
        similarGrid.setFocusable(false);

        groupTitleView.setText(SkinResources.getString("qobuz_Similar_Albums"));
        groupMoreView.setText(SkinResources.getString("qobuz_More"));

        // The title is shown only when setAlbum ran before the view was created; null titles
        // become "".
        if (albumItem != null) {
            titleView.setText(albumItem.title == null ? "" : albumItem.title);
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.initPageView(rootView);

        moreButton.setVisibility(View.VISIBLE);
        // The icon is wrapped and tinted with a disabled/pressed color list. If either the color
        // list or the drawable is null, the button keeps its layout background.
        Drawable normal = resources.getDrawable(R.drawable.select_icon_more);
        normal = SkinResources.wrapDrawable(normal);
        ColorStateList color = SkinResources.createColorStateList(ThemeColors.disabledColor, ThemeColors.pressedColor);
        if (color != null && normal != null) {
            moreButton.setTextColor(color);
            normal = SkinResources.tintDrawable(normal, color);
            moreButton.setBackground(normal);
        }

        // Both adapters must exist before bindListeners, which attaches listeners to trackAdapter.
        trackAdapter = new NewReleaseTracksAdapter(getActivity());
        trackList.setAdapter(trackAdapter);

        similarAdapter = new SimilarAlbumsAdapter(getActivity(), this);
        similarGrid.setAdapter(similarAdapter);

        // init
        showEmptyView(false);

        // The counts shown now come from the item passed to setAlbum; detailCallback redraws them
        // later.
        refreshHeader();
    }

    /**
     * Rebuilds optionItems for the current mode, or does nothing when the base class reports the
     * operation is not allowed.
     */
    public void prepareOptionMenu() {
        if (!isOperationAllowed())
            return;

        if (optionItems != null) {
            optionItems.clear();
        }
        if (showingTracks) {
            buildTrackOptions();
        } else {
            buildAlbumOptions();
        }
    }

    /**
     * All six buttons share clickListener; handleClick tells them apart by comparing view
     * identity.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        groupMoreView.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        trackAdapter.setOnTrackClickListener(new NewReleaseTracksAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                playTrack(position);
            }
        });

        // Stores the row index first, because loadTracks leads to showOptionMenu and the favorite
        // check, which both read selectedTrackIndex.
        trackAdapter.setOnMoreClickListener(new NewReleaseTracksAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                selectedTrackIndex = position;
                loadTracks();

            }
        });

        // Opens a new instance of this fragment for the tapped similar album. The cast requires
        // similarAlbums to hold QobuzNewReleasesItem entries.
        similarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                frag.setAlbum((QobuzNewReleasesItem) similarAlbums.get(position));
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void applyTheme() {
        // INVISIBLE keeps the button's space in the layout while hiding it.
        if (AppConfig.hidePreset) {
            presetButton.setVisibility(View.INVISIBLE);
        }
        groupTitleView.setTextColor(ThemeColors.titleColor);
        groupMoreView.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that it is already set when the view is built.
        resources = WAApplication.appInstance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a later call, for example when coming back from the back
        // stack, returns it without running setup again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_newrelease_detail, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When an observed message of type TYPE_FRAGMENT_HIDE arrives, the track list is handed to the
     * adapter again.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuMessage = (MessageMenuObject) data;
            if (menuMessage.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshTrackList();
            }
        }
    }

    /**
     * Shows the loading indicator with a 5000 ms auto-hide, then starts both requests 100 ms
     * later. Either the two callbacks or the timeout closes the indicator, whichever comes first.
     */
    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        showLoading(SkinResources.getString("qobuz_Loading____"), true, 5000);
        handler12.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAlbumDetail();
                requestSimilarAlbums();
            }
        }, 100);
    }

    /**
     * Shows the empty layout with the "no results" text, or hides it when show is false.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(SkinResources.getString("qobuz_No_Results"));
        } else
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Acts on the track option at this position, using the codes from buildTrackOptions. Option 3
     * removes the favorite or adds it depending on isFavorite; option 4 opens the playlist screen;
     * option 5 queues the album to play next; option 6 opens the artist page.
     */
    private void handleTrackOption(int position) {
        SongOptionItem item = optionItems.get(position);
        if (item.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                showLogoutDialog();
            }
        } else if (item.option_Type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", albumItem);
            // Only the selected track is sent, wrapped as a one-element list.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(tracks.get(selectedTrackIndex)));

            startActivity(intent);
        } else if (item.option_Type == 5) {
            // sourceItem is reset and filled with the "CurrentQueue" name, the album request URL
            // and the account quality before addToPlayNext uses it.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String
                    .format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                            albumItem.id, ApiConstants.APP_ID,
                            AccountManager.getInstance()
                                    .getUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = AccountManager.getInstance()
                    .getQuality() + "";

            addToPlayNext(item);
        } else if (item.option_Type == 6) {
            FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
            frag.setReleaseItem(albumItem);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Acts on the album option at this position, using the codes from buildAlbumOptions. Unlike
     * the track handler, option 4 passes the whole tracks list, and option 7 opens the description
     * page with both albumInfo and albumItem.
     */
    private void handleAlbumOption(int position) {
        byte type = optionItems.get(position).option_Type;
        if (type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                showLogoutDialog();
            }
        } else if (type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", albumItem);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) tracks);
            ((MusicContentPagersActivity) getActivity()).startActivity(intent);
        } else if (type == 6) {
            FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
            frag.setReleaseItem(albumItem);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (type == 7) {
            FragQobuzDescription frag = new FragQobuzDescription();
            frag.setAlbumInfo(albumInfo);
            frag.setReleaseItem(albumItem);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Dispatches button taps by comparing the view against each stored button.
     */
    private void handleClick(View view) {
        if (view == moreButton) {
            // The album options stay closed until at least one track has loaded.
            if (tracks == null || tracks.size() <= 0)
                return;

            loadAlbums();
        } else if (view == backButton) {
            if (AppConfig.useCustomDialog) {
                hideLoading();
            }
            // With closeOnEmptyBackStack set and no back-stack entries, the whole pages activity
            // closes; otherwise one fragment is popped.
            if (AppConfig.closeOnEmptyBackStack) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    MusicContentPagersActivity mainAct = (MusicContentPagersActivity) getActivity();
                    mainAct.closePages(true);
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            } else {
                FragmentNavigator.goBack(getActivity());
            }
        } else if (view == playButton) {
            playTrack(0);
        } else if (view == playModeButton) {
            // Each tap toggles shuffle. Shuffle sets play mode 2 and starts a random track in the
            // range [0, len); list mode sets play mode 0 and starts track 0. For example, with 12
            // tracks nextInt returns a value from 0 to 11.
            int len = tracks == null ? 0 : tracks.size();
            if (len <= 0) {
                return;
            }
            int randomIndex = 0;
            String mode = "mode list";
            shuffleOn = !shuffleOn;
            if (shuffleOn) {
                mode = "mode shuffle";
                WAApplication.appInstance.getPlayController().setPlayMode(2);
                Random rand = new Random();
                randomIndex = rand.nextInt(len);
            } else {
                WAApplication.appInstance.getPlayController().setPlayMode(0);
            }
            playTrack(randomIndex);

            // The button background is switched by sending a message to handler12 rather than
            // being set directly.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("play mode", mode);
            msg.setData(data);
            handler12.sendMessage(msg);
        } else if (view == presetButton) {
            showPresetDialog();
        } else if (view == groupMoreView) {
            // Opens the full similar-albums page with the group title text and the already-trimmed
            // list.
            FragSimilarAlbumsDetail frag = new FragSimilarAlbumsDetail();
            frag.setGenreItem(albumItem, groupTitleView.getText().toString());
            frag.setAlbumList(similarAlbums);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Builds the AlbumInfo list for the dialog's base class: in track mode, one entry per track
     * carrying album-level fields, focused on selectedTrackIndex; in album mode, a single entry at
     * index 0. It then rebuilds the options, shows the dialog at the bottom center, and sends each
     * choice to the handler for the current mode.
     */
    protected void showOptionMenu(View v) {
//        Create an AlbumInfo structured list
        List<AlbumInfo> lInfos = new ArrayList<AlbumInfo>();
        if (showingTracks) {
//            Convert the current track data to the AlbumInfo structure data
            for (int i = 0; i < tracks.size(); i++) {
                NewReleaseDetailTracks acTt = (NewReleaseDetailTracks) tracks.get(i);

                AlbumInfo info = acTt.convertAlbums(acTt);
                info.title = acTt.title;
                info.artist = albumItem.artist_name;
                info.albumArtURI = albumItem.image_large;

                // The album id and the artist id are copied only when SsidUtils.isValid accepts
                // them, and Long.parseLong runs only after that check.
                if (SsidUtils.isValid(albumItem.id)) {
                    info.AlbumId = albumItem.id;
                }

                if (SsidUtils.isValid(albumItem.artist_id)) {
                    info.Singer_ID = Long.parseLong(albumItem.artist_id);
                }


                info.creator = albumItem.artist_name;

                // The album title is set only for tracks that have a non-empty id.
                if (tracks != null && !StringUtils.isEmpty(acTt.id)) {
                    info.album = albumItem.title == null ? "" : albumItem.title;
                }

                if (info != null){
                    lInfos.add(info);
                }
            }
            setAlbumList(lInfos, selectedTrackIndex);
        } else {
//            Construct AlbumInfo structured data
            AlbumInfo acTp = new AlbumInfo();
            acTp.title = albumItem.title;
            acTp.artist = albumItem.artist_name;
            acTp.albumArtURI = albumItem.image_large;
            lInfos.add(acTp);
            setAlbumList(lInfos, 0);
        }
        prepareOptionMenu();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing isActive makes any favorites response that arrives later do nothing.
                isActive = false;
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, List<SongOptionItem> listSO) {
                isActive = false;
                if (showingTracks) {
                    handleTrackOption(position);
                } else {
                    handleAlbumOption(position);
                }
                optionsDialog.dismiss();
            }
        });
    }

    /**
     * Must be called before the fragment is shown; initViews, refreshHeader and both requests read
     * albumItem.
     */
    public void setAlbum(QobuzNewReleasesItem album) {
        albumItem = album;
    }

    /**
     * When show is true, this shows the indicator and schedules a hide after delayTime
     * milliseconds whether or not loading has finished; for example, 5000 hides it after 5
     * seconds. When show is false, it hides the indicator at once. The message is used only by the
     * non-custom loading view.
     */
    protected void showLoading(String message, boolean show, long delayTime) {
        if (show) {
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
            handler12.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            }, delayTime);
        } else {
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }
    }

    // - check currentalbum is in items
    private boolean containsCurrentAlbum(List<QobuzBaseItem> items) {
        // Returns false when there is no list or no albumInfo; items that are not SearchAlbumsItem
        // are skipped, and any SearchAlbumsItem whose id equals albumInfo.id gives true.
        if (items == null || items.size() <= 0)
            return false;

        if (albumInfo == null)
            return false;


        int n = items.size();
        for (int i = 0; i < n; i++) {
            QobuzBaseItem acTa = items.get(i);
            if (acTa instanceof SearchAlbumsItem) {
                SearchAlbumsItem albums = (SearchAlbumsItem) acTa;
                if (albumInfo.id.equals(albums.id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs on handler12. An empty or null result hides the similar section. Otherwise the current
     * album is removed, the list is stored, and the adapter shows at most 4 entries.
     */
    private void showSimilarAlbums(final List<QobuzBaseItem> items) {
        if (handler12 == null)
            return;

        handler12.post(new Runnable() {
            @Override
            public void run() {
                if (items == null || items.size() == 0) {
                    similarLayout.setVisibility(View.GONE);
                } else {
                    // drop the current album from its own similar list
                    for (int i = 0; i < items.size(); i++) {
                        // Each item is cast to QobuzNewReleasesItem, and its album_id is
                        // overwritten with its song_id before being compared with the current
                        // album's album_id.
                        QobuzNewReleasesItem item = (QobuzNewReleasesItem) items.get(i);
                        item.album_id = item.song_id;
                        if (item.album_id == albumItem.album_id) {
                            // The loop stops right after the removal, so it never steps over the
                            // shifted indices; at most one entry is removed.
                            items.remove(item);
                            break;
                        }
                    }

                    similarAlbums = items;
                    similarLayout.setVisibility(View.VISIBLE);
                    similarAdapter.setMaxCount(4);
                    similarAdapter.setAlbums(similarAlbums);
                    similarAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches the user's favorites of the given type ("tracks" or "albums"), sets isFavorite,
     * hides the indicator and opens showOptionMenu. If isActive was cleared meanwhile, nothing is
     * shown.
     */
    private void loadFavoriteStatus(String type) {
        QobuzApi
                .getUserFavorites(
                        type,
                        new QobuzApi.LoadCallback() {
                            @Override
                            public void onError(Throwable error,
                                                  int errcode) {
                                // On error the item is treated as not a favorite, and the menu
                                // still opens.
                                handler12.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isActive)
                                            return;

                                        isFavorite = false;
                                        if (AppConfig.useCustomDialog) {
                                            hideLoading();
                                        } else {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                        }

                                        showOptionMenu(rootView);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final List<QobuzBaseItem> items) {
                                if (!isActive)
                                    return;

                                handler12.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean inCurrent = false;
                                        // Track mode matches the selected track's id; album mode
                                        // matches albumInfo.id.
                                        if (showingTracks) {
                                            inCurrent = containsCurrentTrack(items);
                                        } else {
                                            inCurrent = containsCurrentAlbum(items);
                                        }

                                        if (!inCurrent) {
                                            isFavorite = false;
                                        } else {
                                            isFavorite = true;
                                        }

                                        if (AppConfig.useCustomDialog) {
                                            hideLoading();
                                        } else {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                        }

                                        showOptionMenu(rootView);
                                    }
                                });
                            }
                        });
    }

    /**
     * Returns false when either list is null or empty. Otherwise it checks whether any
     * SearchTracksItem has the same id as the track at selectedTrackIndex.
     */
    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        if (items == null || items.size() <= 0)
            return false;

        if (tracks == null || tracks.size() <= 0)
            return false;

        NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedTrackIndex);
        int n = items.size();
        for (int i = 0; i < n; i++) {
            QobuzBaseItem acTa = items.get(i);
            if (acTa instanceof SearchTracksItem) {
                SearchTracksItem albums = (SearchTracksItem) acTa;
                if (track.id.equals(albums.id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Starts playback of the album at itemIndex. A track marked not displayable only shows a toast
     * with its title. Otherwise a SourceItemBase describing the album is built and passed to
     * PlayService.play, followed by onPlayStarted.
     */
    private void playTrack(int itemIndex) {
        if (tracks == null || tracks.size() <= 0)
            return;

        QobuzBaseItem item = tracks.get(itemIndex);
        if (item instanceof NewReleaseDetailTracks) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) item;
            if (!track.displayable) {
                String tips = String
                        .format(
                                SkinResources.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"),
                                track.title);
                WAApplication.appInstance.showToast(getActivity(), true, tips);
                return;
            }

        }

        SourceItemBase source = new SourceItemBase();
        source.Source = "Qobuz";
        source.Quality = AccountManager.getInstance()
                .getQuality() + "";
        source.Name = albumItem.title;
        // Without user info the auth token part is "", so the URL is still built.
        source.SearchUrl = String
                .format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                        albumItem.id, ApiConstants.APP_ID,
                        AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance()
                                .getUserInfo().auth_token);

        if (AccountManager.getInstance().getUserInfo() != null) {
            source.userID = AccountManager.getInstance().getUserInfo().username;
            // isLogin is 1 only when the user info message equals "Auto_Define"; in every other
            // case, including no user info, it is 0.
            if (AccountManager.getInstance().getUserInfo().msg != null &&
                    AccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                source.isLogin = 1;
            } else {
                source.isLogin = 0;
            }
        } else {
            source.isLogin = 0;
        }
        source.sourceVersion = "1.0";

        List<AlbumInfo> list = new ArrayList<>();

        // The list holds one blank AlbumInfo per track, so its size equals tracks.size() and
        // itemIndex is within its range.
        for (int i = 0; i < tracks.size(); i++) {
            list.add(new AlbumInfo());
        }

        PlayService.play(source, list, itemIndex, new Object[]{});
        onPlayStarted();
    }
}
