/*
 * Shows the tracks of one Tidal playlist under a header with cover, play, preset and favorite
 * buttons, and drives playback, presets and favorite or delete actions for it. setPlayItem
 * supplies the playlist item before initViews, which builds the header and the two image configs.
 * refreshData then loads the cover and favorite state, and disableSort fetches track pages of 50,
 * where the first track's image becomes the cover. updateMediaInfo keeps the play button in step
 * with the player's current track and state. View changes are posted to mainHandler, and
 * isFavorite, isCurrentPlaying, playList and coverUrl are the state shared between network
 * callbacks and click handlers.
 */
package com.zentalia.lpmstidalui.page;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicsdk.common.util.JsonConverter;
import com.musicsource.common.util.LogUtil;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.widget.SearchCancelHelper;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.tidal.url.UrlBuilder;
import com.galsaza.R;
import com.musicsdk.tidalui.data.MoreMenuOptions;
import com.musicsdk.tidalui.data.TidalUiHelper;
import com.musicsdk.tidalui.listener.FavoriteListener;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.utils.glide.ImageLoadConfig;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.zentalia.lpmstidal.bean.TidalFavoritesIds;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalPlayList;
import com.zentalia.lpmstidalui.view.TidalDetailHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单详情页面
 */
public class FragTidalPlaylistDetail extends FragTidalSearchBase {
    private TextView titleView;
    /**
     * Header row added to wrapperAdapter in initViews; the container, cover, play, preset and
     * favorite views are all looked up inside it.
     */
    private TidalDetailHeadView headView;
    private FrameLayout headerContainer;
    private ImageView coverView;
    private ImageView playView;
    private ImageView presetView;
    private ImageView favoriteView;
    /**
     * 当前歌单中是否有正在播放的歌曲
     */
    private boolean isCurrentPlaying;
    /**
     * Both are built once in initViews: coverConfig loads the cover as a bitmap, playingConfig
     * loads the transitioning animation as a GIF.
     */
    private ImageLoadConfig coverConfig;
    private ImageLoadConfig playingConfig;

    /**
     * Written only inside the runnable posted by setClearVisible, so it changes after a
     * setClearVisible call only once the main thread runs that runnable.
     */
    private boolean isFavorite;
    /**
     * The playlist being shown; its uuid is the playlist id sent in the track, favorite and delete
     * requests.
     */
    private TidalPlayItem playItem;
    /**
     * Receives onChanged after this playlist is deleted.
     */
    private FavoriteListener listener;

    /**
     * 头部封面图片，歌单加载后使用第一首歌曲的图片
     */
    private String coverUrl;

    /**
     * Returns the playlist uuid, falling back to the item's track id when uuid is empty, and an
     * empty string when no item is set.
     */
    private String getPlayId() {
        if (playItem == null) {
            return "";
        }
        String id;
        id = playItem.uuid;
        if (TextUtils.isEmpty(id)) {
            id = playItem.getTrackId();
        }
        Log.e("FragTidalMyMusic", "current id = " + id);
        return id;
    }

    private String getPlayTitle() {
        if (playItem == null) {
            return "";
        }
        return playItem.getTrackName();
    }

    /**
     * Placeholder and error both use the transitioning frame, so the button shows it while the GIF
     * loads and if loading fails.
     */
    private void buildPlayingConfig() {
        ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig);
        builder.setCrossFade(false);
        builder.setAsGif(true);
        builder.setPlaceHolderResId(R.mipmap.tidal_play_transitioning);
        builder.setErrorResId(R.mipmap.tidal_play_transitioning);
        builder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        playingConfig = builder.build();
    }

    /**
     * Placeholder and error share one default image, so the cover area never stays blank when
     * coverUrl is missing or fails to load.
     */
    private void buildCoverConfig() {
        ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig);
        builder.setCrossFade(false);
        builder.setAsBitmap(true);
        builder.setPlaceHolderResId(R.mipmap.sourcemanage_tidalhome_014);
        builder.setErrorResId(R.mipmap.sourcemanage_tidalhome_014);
        builder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        coverConfig = builder.build();
    }

    /**
     * A playlist counts as private only when an item is set and it is not public; for private
     * playlists the favorite button deletes the playlist instead of toggling a favorite.
     */
    private boolean isPrivatePlaylist() {
        if (playItem == null) {
            return false;
        }
        return !playItem.publicPlaylist;
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        refreshCover();
    }

    private void refreshCover() {
        //更新Cover图片
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GlideMgtUtil.loadStringRes(getContext(), coverView, coverUrl, coverConfig, null);
                GlideMgtUtil.loadBitmap(getContext(), coverUrl, coverConfig, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        headerContainer.setBackground(new BitmapDrawable(MusicConfig.resources, bitmap));
                    }

                    @Override
                    public void onError() {

                    }
                });

                // Remote mode hides play and preset and leaves the favorite button as laid out;
                // local mode hides only preset.
                playView.setVisibility(MusicConfig.isRemoteMode ? View.INVISIBLE : View.VISIBLE);
                presetView.setVisibility(MusicConfig.isRemoteMode || MusicConfig.isLocalMode == true ? View.INVISIBLE : View.VISIBLE);
                if (!MusicConfig.isRemoteMode) {
                    favoriteView.setVisibility(View.VISIBLE);
                    // A private playlist shows the filled icon at once, which here marks it as
                    // deletable; a public one asks the server for the user's favorite playlist
                    // ids.
                    if (isPrivatePlaylist()) {
                        setClearVisible(true);
                    } else {
                        // The overlay is shown with a 10000 ms limit and hidden in both callbacks;
                        // a failed request counts as not a favorite.
                        SearchCancelHelper.setLoading(getActivity(), true, 10000, MusicConfig.getString(R.string.new_tidal_Please_wait));
                        TidalApi.getInstance().request(UrlBuilder.getFavoriteIdsUrl(), new ResultCallback() {
                            @Override
                            public void onSuccess(String result, String request) {
                                SearchCancelHelper.setLoading(getActivity(), false, 10000, "");
                                TidalFavoritesIds favoriteIds = JsonConverter.fromJson(result, TidalFavoritesIds.class);
                                applyFavorites(favoriteIds);
                            }

                            @Override
                            public void onError(Exception e) {
                                SearchCancelHelper.setLoading(getActivity(), false, 10000, "");
                                applyFavorites(null);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Recomputes isCurrentPlaying by scanning the loaded tracks for MusicConfig.currentTrackId
     * case-insensitively, then picks the button image from MusicConfig.playState. For example,
     * with current id abc, a track ABC in the list and state TRANSITIONING, the GIF and its
     * background are shown; with no match, an empty list or no current id, the pause image is set.
     */
    private void updatePlayState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                isCurrentPlaying = false;
                // Cleared first because only the TRANSITIONING case sets a background.
                playView.setBackground(null);
                if (playList == null || playList.getList() == null || playList.getList().isEmpty()) {
                    isCurrentPlaying = false;
                } else {
                    String playId = MusicConfig.currentTrackId;
                    if (!TextUtils.isEmpty(playId)) {
                        for (LPPlayItem play : playList.getList()) {
                            if (playId.equalsIgnoreCase(play.getTrackId())) {
                                isCurrentPlaying = true;
                                if ("PLAYING".equalsIgnoreCase(MusicConfig.playState)) {
                                    playView.setImageResource(R.mipmap.icon_mymusic_play);
                                } else if ("TRANSITIONING".equalsIgnoreCase(MusicConfig.playState)) {
                                    GlideMgtUtil.loadResource(MusicConfig.context, playView, R.mipmap.tidal_play_transitioning,
                                            playingConfig, null);
                                    playView.setBackgroundResource(R.drawable.shape_play_transitioning_bg_tidal);
                                } else {
                                    playView.setImageResource(R.mipmap.icon_mymusic_pause);
                                }

                                // Stops at the first matching track.
                                break;
                            }
                        }
                    }
                }

                if (!isCurrentPlaying) {
                    playView.setImageResource(R.mipmap.icon_mymusic_pause);
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCancelHelper.cancel(getActivity());
                if (MusicConfig.player == null) {
                    return;
                }
                // When this playlist already holds the current track, a null list asks the player
                // to act on what it already has; a tap during TRANSITIONING is ignored.
                if (isCurrentPlaying) {
                    if ("TRANSITIONING".equalsIgnoreCase(MusicConfig.playState)) {
                        return;
                    }
                    MusicConfig.player.play(hostFragment.getActivity(), null, "");
                } else {
                    // Otherwise a new queue is built: its header describes the playlist (title,
                    // id, first-page track URL, current quality), its only list entry is the
                    // playlist item itself, and play starts from the adapter's start track id.
                    LPPlayMusicList musicList = new LPPlayMusicList();
                    musicList.setIndex(1);
                    musicList.setAccount(TidalApi.getInstance().getAccount());
                    TidalHeader header = new TidalHeader();
                    header.setHeadTitle(getPlayTitle());
                    header.setHeadId(getPlayId());
                    header.setMediaSource("Tidal");
                    header.setMediaType("SONGLIST-NETWORK");
                    header.setHeadType(1);
                    header.setItemType(1);
                    header.setSearchUrl(getSearchUrl(false));
                    header.setQuality(String.valueOf(TidalApi.getInstance().getQuality()));
                    musicList.setHeader(header);

                    List<LPPlayItem> list = new ArrayList<>();
                    list.add(FragTidalPlaylistDetail.this.playItem);
                    musicList.setList(list);

                    MusicConfig.player.play(hostFragment.getActivity(), musicList, dataAdapter.getStartTrackId());
                }
            }
        });

        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicConfig.player == null) {
                    return;
                }
                // Saves the playlist as a preset: the header carries title, id, first-page URL,
                // quality and the current cover, with no track list.
                LPPlayMusicList musicList = new LPPlayMusicList();
                musicList.setIndex(1);
                musicList.setAccount(TidalApi.getInstance().getAccount());
                LPPlayHeader header = new LPPlayHeader();
                header.setHeadTitle(getPlayTitle());
                header.setMediaSource("Tidal");
                header.setMediaType("Tidal");
                header.setSearchUrl(getSearchUrl(false));
                header.setQuality(String.valueOf(TidalApi.getInstance().getQuality()));
                header.setImageUrl(coverUrl);
                header.setHeadId(getPlayId());
                musicList.setHeader(header);
                MusicConfig.player.addPreset(hostFragment, musicList);
            }
        });

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before either branch, and every callback below hides it.
                SearchCancelHelper.setLoading(getActivity(), true, 10000, MusicConfig.getString(R.string.new_tidal_Please_wait));
                if (isPrivatePlaylist()) {
                    // On success the icon turns off, the listener is told, and after 200 ms the
                    // overlay is hidden and the page goes back; on failure the icon returns to its
                    // filled state.
                    TidalApi.getInstance().deletePlaylist(getPlayId(), new ResultCallback() {
                        @Override
                        public void onSuccess(String result, String request) {
                            setClearVisible(false);
                            if (listener != null) {
                                listener.onChanged();
                            }
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                                    FragmentNavigator.goBack(hostFragment);
                                }
                            }, 200);
                        }

                        @Override
                        public void onError(Exception e) {
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                            e.printStackTrace();
                            setClearVisible(true);
                        }
                    });
                    return;
                }
                // isFavorite is read again inside the callbacks, so success flips the icon (true
                // becomes false after removeFavorite) and an error redraws the state it had.
                if (isFavorite) {
                    TidalApi.getInstance().removeFavorite("playlists", getPlayId(), new ResultCallback() {
                        @Override
                        public void onSuccess(String result, String request) {
                            setClearVisible(!isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            setClearVisible(isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }
                    });
                } else {
                    TidalApi.getInstance().addFavorite("playlists", getPlayId(), new ResultCallback() {
                        @Override
                        public void onSuccess(String result, String request) {
                            setClearVisible(!isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            setClearVisible(isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // playItem must already be set, since the title is read from it here. The header is added
        // to wrapperAdapter so it scrolls with the track list, and the base layout's search box is
        // hidden; both image configs built here must exist before refreshCover or updatePlayState
        // run.
        super.initViews();
        headView = new TidalDetailHeadView(getActivity());
        headerContainer = headView.findViewById(R.id.tidal_detail_header_container);
        coverView = headView.findViewById(R.id.tidal_detail_header_cover);
        playView = headView.findViewById(R.id.tidal_detail_header_play);
        presetView = headView.findViewById(R.id.tidal_detail_header_preset);
        favoriteView = headView.findViewById(R.id.tidal_detail_header_favorite);
        titleView = rootView.findViewById(R.id.tidal_header_title);
        rootView.findViewById(R.id.tidal_search_container).setVisibility(View.GONE);
        wrapperAdapter.addHeaderView(headView);

        titleView.setText(getPlayTitle());
        buildCoverConfig();
        buildPlayingConfig();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(MusicConfig.context);
    }

    @Override
    protected String getPlaylistName() {
        // Uses the uuid directly, without the track-id fallback of getPlayId.
        return playItem != null ? playItem.uuid : "";
    }

    @Override
    protected String getRequestId() {
        // Same key that getSearchUrl reads from TidalUiHelper, so the chosen sort order applies
        // to the track request.
        return "tidal_playlist_tracks_order";
    }

    @Override
    protected int getItemType() {
        // Matches the item type 1 set on the playback header.
        return 1;
    }


    @Override
    public MoreMenuOptions getMoreMenu() {
        // A new options object per call, with add-to-favorite, add-to-playlist and delete all set
        // to 0 and other fields left at their defaults.
        MoreMenuOptions config = new MoreMenuOptions();
        config.addToFavoriteVisibility = 0;
        config.addToPlaylistVisibility = 0;
        config.deleteVisibility = 0;
        return config;
    }

    @Override
    public void disableSort() {
        // After the base handling, requests one page of tracks: from offset 0 on a fresh load, or
        // from the loaded count while loadingMore is set.
        super.disableSort();
        TidalApi.getInstance().request(getSearchUrl(loadingMore), new ResultCallback() {
            @Override
            public void onSuccess(String result, String request) {
                TidalPlayList responsePlayList = JsonConverter.fromJson(result, TidalPlayList.class);
                if (responsePlayList != null) {
                    // Converts the response into the player's list format, carrying the playlist
                    // title, track URL, id and private flag.
                    LPPlayMusicList lpList = responsePlayList.getLPPlayMusicList(getPlayTitle(), "",
                            getSearchUrl(loadingMore), getPlayId(), "intact", "",
                            isPrivatePlaylist(), 1, 5);
                    if (loadingMore) {
                        // A further page is appended only when a list is already loaded, and
                        // loadingMore is cleared there.
                        if (playList != null && playList.getList() != null) {
                            if (lpList.getList() != null) {
                                playList.getList().addAll(lpList.getList());
                            }
                            loadingMore = false;
                        }
                    } else {
                        // A fresh load replaces the list and makes the first track's image the
                        // header cover.
                        playList = lpList;
                        if (playList != null && playList.getList() != null && !playList.getList().isEmpty()) {
                            coverUrl = playList.getList().get(0).getTrackImage();
                        }
                    }
                    refreshList();
                } else {
                    // A response that does not parse goes through onError with the URL and raw
                    // body, which still refreshes the list.
                    onError(new Exception(getSearchUrl(loadingMore) + "\nerror = " + result));
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                refreshList();
            }
        });
    }

    /**
     * 歌单曲目请求地址，加载更多时从已加载的数量开始
     */
    private String getSearchUrl(boolean load) {
        // Offset is the loaded track count when load is set, else 0, and the page size is 50; with
        // 120 tracks loaded and load true the request asks for 50 tracks from offset 120, sorted
        // by the order stored under the key getRequestId returns.
        int num = 0;
        if (load && playList != null && playList.getList() != null) {
            num = playList.getList().size();
        }
        return UrlBuilder.getPlaylistTracksUrl(playItem != null ? playItem.uuid : "",
                TidalUiHelper.getString("tidal_playlist_tracks_order"), num, 50);
    }

    @Override
    public void updateMediaInfo(LPNotification notification) {
        // Re-evaluates the play button after the base class handles each player notification.
        super.updateMediaInfo(notification);
        updatePlayState();
    }

    @Override
    protected TidalPlayItem getHeaderItem() {
        return playItem;
    }

    /**
     * Posts to the main thread, where isFavorite is updated together with the icon: filled for
     * true, outline for false.
     */
    public void setClearVisible(final boolean favorite) {
        Log.e("FragTidalMyMusic", "set favorite = " + favorite);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                isFavorite = favorite;
                if (favorite) {
                    favoriteView.setImageResource(R.drawable.tidal_header_favorite_p);
                } else {
                    favoriteView.setImageResource(R.mipmap.tidal_header_favorites_n);
                }
            }
        });
    }

    public void setPlayItem(TidalPlayItem item) {
        // Re-parses the item through JSON into playItem, keeping the given item if parsing yields
        // null; item must not be null, since its track image becomes the cover until the first
        // page of tracks replaces it.
        String json = JsonConverter.toJson(item);
        LogUtil.debug("LPMSTidalUI", "setTidalPlayItem :  tidal item = " + json);
        playItem = JsonConverter.fromJson(json, TidalPlayItem.class);
        if (playItem == null) {
            playItem = item;
        }
        coverUrl = playItem.getTrackImage();
    }

    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    private void applyFavorites(TidalFavoritesIds favoriteIds) {
        // A missing response, missing playlist ids or an empty playlist id all mean not a
        // favorite; otherwise ids are compared case-insensitively, so abc matches ABC.
        if (favoriteIds == null) {
            setClearVisible(false);
            return;
        }
        List<String> ids = favoriteIds.getPLAYLIST();
        if (ids == null || TextUtils.isEmpty(getPlayId())) {
            setClearVisible(false);
            return;
        }
        for (String id : ids) {
            if (getPlayId().equalsIgnoreCase(id)) {
                setClearVisible(true);
                return;
            }
        }
        setClearVisible(false);
    }

}
