/*
 * Shows one detail or listing screen of streamed music content, built from a TidalHeader and an
 * optional TidalPlayItem set before the views are created. A pull-to-refresh calls loadPlayList,
 * which picks one of three request paths: a paged single list, a chained album or artist detail,
 * or a grouped list. Each path ends in showResult, which fills the list adapter on the main
 * thread. For album and artist details, a header view holds the cover, play, preset and favorite
 * controls, and refreshData and loadHeaderCover feed it. Shared counters (requestCount,
 * loadingMore, totalTracks) coordinate overlapping requests and paging across these callbacks.
 */
package com.zentalia.lpmstidalui.page;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.adapter.HeaderWrapperAdapter;
import com.zentalia.lpmsrecyclerview.listener.LoadMoreListener;
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener;
import com.utils.glide.ImageLoadConfig;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.BitmapLoadingListener;
import com.zentalia.lpmstidal.bean.TidalArtistBio;
import com.zentalia.lpmstidal.bean.TidalFavoritesIds;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalPlayList;
import com.zentalia.lpmstidalui.view.TidalDetailHeadView;
import com.zentalia.lpmstidalui.view.TidalItemMenu;
import com.musicsdk.common.util.MessageUtil;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.widget.SearchCancelHelper;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.callback.ListCallback;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.tidal.url.UrlBuilder;
import com.galsaza.R;
import com.musicsdk.tidalui.adapter.TidalListAdapter;
import com.musicsdk.tidalui.binder.TidalItemBinder;
import com.musicsdk.tidalui.listener.TidalItemCallback;

import java.util.ArrayList;
import java.util.List;

public class FragTidalCommon extends BaseFragment implements LPDeviceMediaInfoObservable {
    private LPRecyclerView recyclerView;
    private TextView titleView;
    private View backView;
    private ImageView endIcon;
    private RadioGroup tabGroup;
    private RadioButton playlistsRadio;
    private RadioButton artistsRadio;
    private RadioButton albumsRadio;
    private RadioButton tracksRadio;
    private HeaderWrapperAdapter adapter;
    /**
     * Rebuilt in setHeader; updateTabSelection later overwrites its layout type and item type, and
     * most branches below read that item type (1 playlist, 2 album, 3 artist, 5 tracks).
     */
    private TidalHeader header;
    /**
     * Set only through setPlayItem; when non-null it marks this screen as the detail of one album
     * or artist rather than a plain listing.
     */
    private TidalPlayItem playItem;

    private boolean showRadioGroup;
    /**
     * When true, loadPlayList fetches one paged list and load-more is enabled against totalTracks;
     * it also allows the two-column grid layout.
     */
    private boolean lonelyLayout;
    private boolean isFavorite;
    private String category;

    private TidalListAdapter listAdapter;

    private TidalDetailHeadView headView;

    private FrameLayout backgroundLayout;

    private ImageView coverImage;
    private ImageView playButton;
    private ImageView presetButton;
    private ImageView favoriteButton;

    private ImageLoadConfig coverLoadConfig;
    private String imageUrl;

    /**
     * Request URL of the current main list, handed to the player and preset headers so they can
     * re-fetch the same content.
     */
    private String searchUrl;
    private String detailUrl;

    /**
     * True only while a load-more page is in flight, so showResult appends instead of replacing
     * and the paged offset uses the current item count.
     */
    private boolean loadingMore;

    /**
     * Incremented for every started load and for every tab switch, and reset to zero in
     * showResult; a value above one there means the response is stale.
     */
    private int requestCount;

    /**
     * Total reported by the first result's header; paging stops once the adapter holds this many
     * items.
     */
    private int totalTracks;

    private ImageLoadConfig playIconLoadConfig;
    /**
     * Recomputed by refreshPlayingState; decides whether the play button resumes the player or
     * starts a new list.
     */
    private boolean isCurrentPlaying;

    /**
     * All UI work from network and player callbacks is posted here so views are touched only on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Item-level callbacks handed to TidalItemBinder, so rows can ask for a refresh, open the item
     * menu, or start playback through this fragment.
     */
    private TidalItemCallback playCallback = new TidalItemCallback() {
        @Override
        public void refreshList() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refresh();
                }
            });

        }

        @Override
        public void onNone(String category, String des) {

        }

        @Override
        public String getCurrentUuid() {
            // Returns an empty string on a plain listing screen, where no play item exists.
            return playItem == null ? "" : playItem.uuid;
        }

        @Override
        public void openPlayer(TidalHeader header, TidalPlayItem item, int index) {
            // Passes a clone so changes made by the menu do not alter the adapter's item.
            TidalItemMenu.show(hostFragment, header, item.clone(), index, playCallback);
        }

        @Override
        public void playList(LPPlayMusicList musicList, TidalPlayItem item) {
            if (MusicConfig.player != null) {
                // The index is set from the tapped item's position before the list's contents are
                // replaced below.
                musicList.setIndex(item.position);

                // On a screen with a header, the tapped list's items are swapped for the single
                // current play item, and the list header takes that item's type.
                if (header != null && musicList.getList() != null) {
                    musicList.getList().clear();
                    musicList.getList().add(getCurrentPlayItem());

                    if (getCurrentPlayItem() != null) {
                        ((TidalHeader) musicList.getHeader()).setItemType(getCurrentPlayItem().itemType);
                    }
                }

                // Remote mode hands the list to the remote player; otherwise it plays locally,
                // starting at the tapped track's id.
                if (MusicConfig.isRemoteMode) {
                    MusicConfig.player.playOnRemote(hostFragment, musicList);
                } else {
                    MusicConfig.player.play(hostFragment.getActivity(), musicList, item.getTrackId());
                }
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frag_new_tidal_intact;
    }

    /**
     * Placeholder and error both use the transitioning GIF, so the button looks the same while the
     * animation loads or fails.
     */
    private void buildPlayIconConfig() {
        ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig);
        builder.setCrossFade(false);
        builder.setAsGif(true);
        builder.setPlaceHolderResId(R.mipmap.tidal_play_transitioning);

        builder.setErrorResId(R.mipmap.tidal_play_transitioning);
        builder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        playIconLoadConfig = builder.build();
    }

    private void buildCoverConfig() {
        ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig);
        builder.setCrossFade(false);
        builder.setAsBitmap(true);
        builder.setPlaceHolderResId(R.mipmap.sourcemanage_tidalhome_014);

        builder.setErrorResId(R.mipmap.sourcemanage_tidalhome_014);
        builder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        coverLoadConfig = builder.build();
    }

    /**
     * Runs on the main thread because refreshData calls it from network callbacks; it needs
     * imageUrl to be set first.
     */
    private void loadHeaderCover() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GlideMgtUtil.loadStringRes(getContext(), coverImage, imageUrl, coverLoadConfig, null);
                // The same image is loaded a second time as a bitmap so it can become the
                // background of the header container.
                GlideMgtUtil.loadBitmap(getContext(), imageUrl, coverLoadConfig, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap resource) {
                        backgroundLayout.setBackground(new BitmapDrawable(MusicConfig.resources, resource));
                    }

                    @Override
                    public void onError() {
                    }
                });
                // Play is hidden in remote mode; preset is hidden in remote or local mode, so it
                // shows only when neither flag is set.
                playButton.setVisibility(MusicConfig.isRemoteMode ? View.INVISIBLE : View.VISIBLE);
                presetButton.setVisibility(MusicConfig.isRemoteMode || MusicConfig.isLocalMode ? View.INVISIBLE : View.VISIBLE);
                // The favorite state is fetched only outside remote mode; otherwise the favorite
                // button keeps the visibility it has in the layout.
                if (!MusicConfig.isRemoteMode) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    SearchCancelHelper.setLoading(getActivity(), true, 10000, MusicConfig.getString(R.string.new_tidal_Please_wait));
                    TidalApi.getInstance().request(UrlBuilder.getFavoriteIdsUrl(), new ResultCallback() {
                        @Override
                        public void onSuccess(String src, String sourcePath) {
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "");
                            TidalFavoritesIds favoritesIds = JsonConverter.fromJson(src, TidalFavoritesIds.class);
                            updateFavoriteState(favoritesIds);
                        }

                        @Override
                        public void onError(Exception e) {
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "");
                            // A failed request shows the item as not favorite, since
                            // updateFavoriteState treats null as no match.
                            updateFavoriteState(null);
                        }
                    });
                }

            }
        });

    }

    @Override
    public void updateMediaInfo(LPNotification lpNotification) {
        // A queue change repaints rows only when the media source string equals "Tidal", ignoring
        // case; track-source and metadata changes always repaint.
        if (lpNotification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Tidal".equalsIgnoreCase(MusicConfig.mediaSource)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        } else if (lpNotification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED ||
                lpNotification.getType() == LPNotificationType.META_DATA_CHANGED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // Runs for every notification type, including ones that cause no repaint above.
        refreshPlayingState();
    }

    private int getItemCount() {
        return listAdapter.getItemCount();
    }

    /**
     * Scans every item of every list in the adapter for MusicConfig.currentTrackId; the first
     * match picks the play button's look from MusicConfig.playState.
     */
    private void refreshPlayingState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reset first so the button falls back to the pause icon when the data is empty,
                // no track id is set, or nothing matches.
                isCurrentPlaying = false;
                playButton.setBackground(null);
                if (listAdapter != null && listAdapter.getData() != null && !listAdapter.getData().isEmpty()) {

                    if (!TextUtils.isEmpty(MusicConfig.currentTrackId)) {
                        for (LPPlayMusicList playMusicList : listAdapter.getData()) {
                            if (playMusicList != null && playMusicList.getList() != null && !playMusicList.getList().isEmpty()) {
                                for (LPPlayItem item : playMusicList.getList()) {
                                    if (MusicConfig.currentTrackId.equalsIgnoreCase(item.getTrackId())) {
                                        isCurrentPlaying = true;
                                        if ("PLAYING".equalsIgnoreCase(MusicConfig.playState)) {
                                            playButton.setImageResource(R.mipmap.icon_mymusic_play);
                                        } else if ("TRANSITIONING".equalsIgnoreCase(MusicConfig.playState)) {
                                            GlideMgtUtil.loadResource(MusicConfig.context, playButton, R.mipmap.tidal_play_transitioning, playIconLoadConfig, null);
                                            playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg_tidal);
                                        } else {
                                            playButton.setImageResource(R.mipmap.icon_mymusic_pause);
                                        }
                                        // Ends the inner loop on the first match; the check just
                                        // below then ends the outer loop as well.
                                        break;
                                    }
                                }
                                if (isCurrentPlaying) {
                                    break;
                                }
                            }
                        }

                    }
                }
                if (!isCurrentPlaying) {
                    playButton.setImageResource(R.mipmap.icon_mymusic_pause);
                }
            }
        });

    }

    /**
     * Returns 0 when no header has been set.
     */
    private int getHeadType() {
        if (header != null) {
            return header.getHeadType();
        }
        return 0;
    }

    /**
     * Starts the list reload, then fetches the header cover only on detail screens, which are the
     * ones where playItem is set.
     */
    @Override
    protected void refreshData() {
        recyclerView.refresh();
        if (playItem != null) {
            // Artist details always look up the artist picture; album details look up the cover
            // only when setPlayItem left imageUrl empty.
            if (header != null && header.getItemType() == 3) {
                // The artist id falls back to the track id when empty, the same fallback the
                // loaders below use.
                TidalApi.getInstance().request(UrlBuilder.getArtistUrl(TextUtils.isEmpty(playItem.getArtistId()) ? playItem.getTrackId() : playItem.getArtistId()), new ResultCallback() {
                    @Override
                    public void onSuccess(String src, String sourcePath) {
                        TidalPlayList.ItemsBean artistItem = JsonConverter.fromJson(src, TidalPlayList.ItemsBean.class);
                        if (artistItem != null && !TextUtils.isEmpty(artistItem.getPicture())) {
                            imageUrl = "https://resources.tidal.com/images/" + artistItem.getPicture().replace("-", "/") + "/320x320.jpg";
                        }
                        loadHeaderCover();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // On failure the cover still loads with whatever imageUrl already holds,
                        // so the play, preset and favorite controls still get set up.
                        loadHeaderCover();
                    }
                });
            } else if (header != null && TextUtils.isEmpty(imageUrl) && header.getItemType() == 2) {
                TidalApi.getInstance().request(UrlBuilder.getAlbumUrl(TextUtils.isEmpty(playItem.getAlbumId()) ? playItem.getTrackId() : playItem.getAlbumId()), new ResultCallback() {
                    @Override
                    public void onSuccess(String src, String sourcePath) {
                        TidalPlayList.ItemsBean albumItem = JsonConverter.fromJson(src, TidalPlayList.ItemsBean.class);
                        if (albumItem != null && !TextUtils.isEmpty(albumItem.getCover())) {
                            imageUrl = "https://resources.tidal.com/images/" + albumItem.getCover().replace("-", "/") + "/320x320.jpg";
                        }
                        loadHeaderCover();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        loadHeaderCover();
                    }
                });
            } else {
                // Covers album screens that already have an image, and every other item type.
                loadHeaderCover();
            }

        }
    }

    @Override
    protected void setListeners() {
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always replaces the data, so any pending append state is
                // cleared first.
                loadingMore = false;
                showEmptyView(false, "");
                loadPlayList();
            }
        });

        recyclerView.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i("LPMSTidalUI", "onLoadMore...");
                loadingMore = true;
                // For example, with totalTracks 120 and 120 items shown, paging ends here without
                // a request; with 100 items shown, the next page is requested from offset 100.
                if (listAdapter.getItemCount() >= totalTracks) {
                    loadingMore = false;
                    recyclerView.refreshComplete(listAdapter.getItemCount());
                    recyclerView.setLoadMoreEnabled(false);
                } else {
                    loadPlayList();
                }

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With navigation enabled and a player present, the player handles going back;
                // otherwise the fragment navigator pops this fragment.
                if (isNavigationEnabled()) {
                    if (MusicConfig.player != null) {
                        MusicConfig.player.goBack(hostFragment);
                        return;
                    }
                }
                FragmentNavigator.goBack(hostFragment);
            }
        });

        endIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.addFragment(hostFragment, new FragTidalSearch(), true);
            }
        });

        // Switching tabs sets a new category and item type, rebuilds the layout manager for the
        // new layout type, clears the old rows and reloads.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Log.e("LPMSTidalUI", "onCheckedChanged...");
                updateTabSelection(i);
                recyclerView.setLayoutManager(createLayoutManager());
                recyclerView.setAdapter(adapter);
                // The cast picks the list overload of setData for the null argument.
                listAdapter.setData((List<LPPlayMusicList>) null);
                adapter.notifyDataSetChanged();
                refreshData();
                // The extra increment makes any response still in flight look stale, so showResult
                // reloads for the new tab instead of showing the old tab's data.
                requestCount++;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MusicConfig.player != null) {
                    if (isCurrentPlaying) {
                        // A tap while the player is transitioning is ignored.
                        if ("TRANSITIONING".equalsIgnoreCase(MusicConfig.playState)){
                            return;
                        }
                        // When this content is already the current one, the player is called with
                        // no list and an empty track id.
                        MusicConfig.player.play(hostFragment.getActivity(), null, "");
                    } else {
                        // Otherwise it builds a one-item list holding the current play item, with
                        // header fields the player needs to re-fetch the content, and starts at
                        // the adapter's start track.
                        LPPlayMusicList playMusicList = new LPPlayMusicList();
                        playMusicList.setIndex(1);
                        playMusicList.setAccount(TidalApi.getInstance().getAccount());
                        TidalHeader playHeader = new TidalHeader();
                        playHeader.setHeadTitle(titleView.getText().toString());
                        playHeader.setMediaSource("Tidal");
                        playHeader.setMediaType("SONGLIST-NETWORK");
                        playHeader.setHeadType(getHeadType());

                        playHeader.setSearchUrl(searchUrl);
                        playHeader.setQuality(String.valueOf(TidalApi.getInstance().getQuality()));
                        playHeader.setHeadId(TextUtils.isEmpty(getCurrentId()) ? titleView.getText().toString() : getCurrentId());
                        if (getCurrentPlayItem() != null) {
                            playHeader.setItemType(getCurrentPlayItem().itemType);
                        }

                        playMusicList.setHeader(playHeader);
                        List<LPPlayItem> itemList = new ArrayList<>();
                        itemList.add(getCurrentPlayItem());
                        playMusicList.setList(itemList);
                        MusicConfig.player.play(hostFragment.getActivity(), playMusicList, listAdapter.getStartTrackId());
                        // Set right away so a second tap resumes rather than rebuilding the list;
                        // the next refreshPlayingState recomputes it.
                        isCurrentPlaying = true;
                    }

                }
            }
        });
        // The preset list has a header only, with no items, and carries imageUrl so the preset can
        // show the cover.
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MusicConfig.player != null) {
                    LPPlayMusicList playMusicList = new LPPlayMusicList();
                    playMusicList.setIndex(1);
                    playMusicList.setAccount(TidalApi.getInstance().getAccount());
                    LPPlayHeader playHeader = new LPPlayHeader();
                    playHeader.setHeadTitle(titleView.getText().toString());
                    playHeader.setMediaSource("Tidal");
                    playHeader.setMediaType("Tidal");
                    playHeader.setSearchUrl(searchUrl);
                    playHeader.setQuality(String.valueOf(TidalApi.getInstance().getQuality()));
                    playHeader.setImageUrl(imageUrl);
                    playHeader.setHeadId(TextUtils.isEmpty(getCurrentId()) ? titleView.getText().toString() : getCurrentId());
                    playMusicList.setHeader(playHeader);
                    MusicConfig.player.addPreset(hostFragment, playMusicList);
                }
            }
        });
        // The current isFavorite picks remove or add; the category name and id come from the
        // header's item type.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchCancelHelper.setLoading(getActivity(), true, 10000, MusicConfig.getString(R.string.new_tidal_Please_wait));
                if (isFavorite) {
                    TidalApi.getInstance().removeFavorite(getCategoryName(), getCurrentId(), new ResultCallback() {
                        @Override
                        public void onSuccess(String src, String sourcePath) {
                            // On success the flag flips, for example from true to false after a
                            // removal.
                            setFavorite(!isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            // On error the unchanged value is applied again, so the icon is
                            // redrawn from the current flag.
                            setFavorite(isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }
                    });
                } else {
                    TidalApi.getInstance().addFavorite(getCategoryName(), getCurrentId(), new ResultCallback() {
                        @Override
                        public void onSuccess(String src, String sourcePath) {
                            setFavorite(!isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            setFavorite(isFavorite);
                            SearchCancelHelper.setLoading(getActivity(), false, 10000, "Please wait");
                        }
                    });
                }

            }
        });
    }

    /**
     * Picks the id list that matches the header's item type and marks the favorite when the
     * current id appears in it, ignoring case.
     */
    private void updateFavoriteState(TidalFavoritesIds favoritesIds) {
        if (header == null) {
            return;
        }
        if (favoritesIds == null) {
            setFavorite(false);
            return;
        }
        // Item types other than 1, 2 and 3 keep this empty list, so the result is always not
        // favorite.
        List<String> items = new ArrayList<>();
        if (header.getItemType() == 1) {
            items = favoritesIds.getPLAYLIST();
        } else if (header.getItemType() == 3) {
            items = favoritesIds.getARTIST();
        } else if (header.getItemType() == 2) {
            items = favoritesIds.getALBUM();
        }

        if (items != null && !TextUtils.isEmpty(getCurrentId())) {
            for (String item : items) {
                if (getCurrentId().equalsIgnoreCase(item)) {
                    setFavorite(true);
                    return;
                }
            }
        }
        setFavorite(false);
    }

    /**
     * The field is written inside the posted runnable, so it changes only when the icon changes.
     */
    public void setFavorite(final boolean isFavorite) {
        Log.e("LPMSTidalUI", "set favorite = " + isFavorite);
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragTidalCommon.this.isFavorite = isFavorite;
                if (isFavorite) {
                    favoriteButton.setImageResource(R.drawable.tidal_header_favorite_p);
                } else {
                    favoriteButton.setImageResource(R.mipmap.tidal_header_favorites_n);
                }
            }
        });
    }

    /**
     * Expects setHeader and, when needed, setPlayItem to have run already, since the tab, header
     * view and title setup read those fields.
     */
    @Override
    protected void initViews() {

        // The detail header view is built in code, so its controls are looked up on it rather than
        // on rootView.
        headView = new TidalDetailHeadView(getActivity());
        backgroundLayout = headView.findViewById(R.id.tidal_detail_header_container);
        coverImage = headView.findViewById(R.id.tidal_detail_header_cover);
        playButton = headView.findViewById(R.id.tidal_detail_header_play);
        presetButton = headView.findViewById(R.id.tidal_detail_header_preset);
        favoriteButton = headView.findViewById(R.id.tidal_detail_header_favorite);
        recyclerView = rootView.findViewById(R.id.frag_tidal_intact_rv);
        titleView = rootView.findViewById(R.id.tidal_header_title);
        backView = rootView.findViewById(R.id.tidal_header_back);
        endIcon = rootView.findViewById(R.id.tidal_header_end_icon);
        tabGroup = rootView.findViewById(R.id.tidal_radio_group);
        playlistsRadio = rootView.findViewById(R.id.tidal_radio_one);
        artistsRadio = rootView.findViewById(R.id.tidal_radio_two);
        albumsRadio = rootView.findViewById(R.id.tidal_radio_three);
        tracksRadio = rootView.findViewById(R.id.tidal_radio_four);
        playlistsRadio.setText(MusicConfig.getString(R.string.new_tidal_Playlists));
        artistsRadio.setText(MusicConfig.getString(R.string.new_tidal_Artists));
        albumsRadio.setText(MusicConfig.getString(R.string.new_tidal_Albums));
        tracksRadio.setText(MusicConfig.getString(R.string.new_tidal_Tracks));
        setEmptyView((TextView) rootView.findViewById(R.id.empty_dec));
        listAdapter = new TidalListAdapter(new TidalItemBinder(this.hostFragment, playCallback), lonelyLayout);
        adapter = new HeaderWrapperAdapter(listAdapter);
        // The first tab, in playlists, artists, albums, tracks order, whose content exists is
        // selected; if none exists, selectId stays 0 and updateTabSelection changes nothing.
        if (showRadioGroup && header != null) {
            tabGroup.setVisibility(View.VISIBLE);
            playlistsRadio.setVisibility(header.isHasPlaylists() ? View.VISIBLE : View.GONE);
            artistsRadio.setVisibility(header.isHasArtists() ? View.VISIBLE : View.GONE);
            albumsRadio.setVisibility(header.isHasAlbums() ? View.VISIBLE : View.GONE);
            tracksRadio.setVisibility(header.isHasTracks() ? View.VISIBLE : View.GONE);
            int selectId = 0;
            if (header.isHasPlaylists()) {
                selectId = playlistsRadio.getId();
            } else if (header.isHasArtists()) {
                selectId = artistsRadio.getId();
            } else if (header.isHasAlbums()) {
                selectId = albumsRadio.getId();
            } else if (header.isHasTracks()) {
                selectId = tracksRadio.getId();
            }
            // Called directly as well as through check, because the change listener is attached
            // later in setListeners and so does not see this selection.
            updateTabSelection(selectId);
            tabGroup.check(selectId);
        }
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        // The cover header view is added only on album or artist detail screens.
        if (playItem != null && header != null && (header.getItemType() == 3 || header.getItemType() == 2)) {
            adapter.addHeaderView(headView);
        }
        if (header != null) {
            titleView.setText(header.getHeadTitle());
        }

        buildCoverConfig();
        buildPlayIconConfig();
    }


    /**
     * A two-column grid is used only for a lonely layout whose layout type is Gallery or
     * Artists_Gallery, ignoring case; everything else gets a vertical list.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        if (lonelyLayout && header != null) {
            if ("Gallery".equalsIgnoreCase(header.getLayoutType()) || "Artists_Gallery".equalsIgnoreCase(header.getLayoutType())) {
                return new GridLayoutManager(getContext(), 2);
            }
        }
        return new LinearLayoutManager(getContext());
    }

    /**
     * Falls back to the header's father play item when none was set, and returns null when there
     * is no header either.
     */
    private TidalPlayItem getCurrentPlayItem() {
        if (playItem != null) {
            return playItem;
        }
        if (header != null) {
            return header.getFatherPlayItem();
        }
        return null;
    }
    /**
     * The id depends on the item type: playlists use uuid, artists the artist id, albums the album
     * id. Any empty result falls back to the track id, so an album with an empty album id uses its
     * track id.
     */
    private String getCurrentId() {
        if (playItem != null && header != null) {
            String id = "";
            if (header.getItemType() == 1) {
                id = playItem.uuid;
            } else if (header.getItemType() == 3) {
                id = playItem.getArtistId();
            } else if (header.getItemType() == 2) {
                id = playItem.getAlbumId();
            }
            if (TextUtils.isEmpty(id)) {
                id = playItem.getTrackId();
            }
            Log.e("LPMSTidalUI", "current id = " + id);
            return id;
        }
        if (header != null) {
            return header.getHeadId();
        }
        return "";
    }

    /**
     * Maps item types 3, 2 and 1 to favorite categories; any other type, or no header, gives
     * "tracks".
     */
    private String getCategoryName() {
        if (header != null) {
            if (header.getItemType() == 3) {
                return "artists";
            } else if (header.getItemType() == 2) {
                return "albums";
            } else if (header.getItemType() == 1) {
                return "playlists";
            }
        }
        return "tracks";
    }

    /**
     * Returns 5 whenever a play item is set, whatever the header's own type.
     */
    private int getHeaderItemType() {
        if (header != null) {
            if (playItem != null) {
                return 5;
            }
            return header.getItemType();
        }
        return 0;
    }

    public void setHeader(TidalHeader header, boolean isShowRadioGroup, boolean isLonelyLayout) {
        String headerString = JsonConverter.toJson(header);
        MessageUtil.log("LPMSTidalUI", "setTidalHeader isShowRadioGroup = " + isShowRadioGroup + " isLonelyLayout = " + isLonelyLayout + "\nsetTidalHeader = " + headerString);
        // The header is rebuilt from its JSON form, falling back to the passed object when parsing
        // gives null; tab changes later mutate this field.
        this.header = JsonConverter.fromJson(headerString, TidalHeader.class);
        if (this.header == null) {
            this.header = header;
        }
        this.showRadioGroup = isShowRadioGroup;
        this.lonelyLayout = isLonelyLayout;
    }

    public void setPlayItem(TidalPlayItem item) {
        String itemString = JsonConverter.toJson(item);
        MessageUtil.log("LPMSTidalUI", "setTidalPlayItem : tidal item = " + itemString);
        this.playItem = JsonConverter.fromJson(itemString, TidalPlayItem.class);
        if (this.playItem == null) {
            this.playItem = item;
        }
        // The track image is the first cover URL; for albums, refreshData keeps it when non-empty.
        imageUrl = this.playItem.getTrackImage();
    }

    /**
     * Ids that match no tab leave category, layout type and item type unchanged.
     */
    private void updateTabSelection(int selectId) {
        if (header == null) {
            return;
        }
        if (selectId == playlistsRadio.getId()) {
            category = "playlists";
            header.setLayoutType("Gallery");
            header.setItemType(1);
        } else if (selectId == artistsRadio.getId()) {
            category = "artists";
            header.setLayoutType("intact");
            header.setItemType(3);
        } else if (selectId == albumsRadio.getId()) {
            header.setLayoutType("Gallery");
            header.setItemType(2);
            category = "albums";
        } else if (selectId == tracksRadio.getId()) {
            header.setLayoutType("intact");
            header.setItemType(5);
            category = "tracks";
        }
        Log.e("LPMSTidalUI", "current Path = " + category);
    }

    /**
     * Builds an album screen inside the given root fragment; setPlayItem must run before setHeader
     * logs are read, and both before the fragment's views are created.
     */
    public static void openAlbum(String title, String id, String artistId, RootFragment fragment, FragmentActivity activity, int srcLayoutId) {
        FragTidalCommon searchFragment = new FragTidalCommon();
        TidalHeader header = new TidalHeader();
        header.setHeadTitle(title);
        header.setItemType(2);
        TidalPlayItem item = new TidalPlayItem();
        item.setTrackName(title);
        item.setAlbumId(id);
        item.setArtistId(artistId);
        header.setFatherPlayItem(item);
        searchFragment.setPlayItem(item);
        searchFragment.setHeader(header, false, false);
        searchFragment.setNavigationEnabled(true);
        fragment.setContent(searchFragment);
        FragmentNavigator.addFragment(activity, srcLayoutId, fragment, false);
    }

    /**
     * Same as openAlbum but with item type 3, so the screen loads top tracks, albums, biography
     * and similar artists.
     */
    public static void openArtist(String title, String id, RootFragment fragment, FragmentActivity activity, int srcLayoutId) {
        FragTidalCommon searchFragment = new FragTidalCommon();
        TidalHeader header = new TidalHeader();
        header.setHeadTitle(title);
        header.setItemType(3);
        TidalPlayItem item = new TidalPlayItem();
        item.setTrackName(title);
        item.setArtistId(id);
        header.setFatherPlayItem(item);
        searchFragment.setPlayItem(item);
        searchFragment.setHeader(header, false, false);
        searchFragment.setNavigationEnabled(true);
        fragment.setContent(searchFragment);
        FragmentNavigator.addFragment(activity, srcLayoutId, fragment, false);
    }

    /**
     * Returns false only when a header exists with a type other than artist; otherwise it starts
     * the biography request, which goes on to similar artists, and returns true.
     */
    private boolean loadArtistBio(List<LPPlayMusicList> itemList) {
        if (header != null && header.getItemType() != 3) {
            return false;
        }
        // Reads playItem directly, so this chain runs only on detail screens where playItem is
        // set.
        final String artistId = TextUtils.isEmpty(playItem.getArtistId()) ? playItem.getTrackId() : playItem.getArtistId();
        TidalApi.getInstance().request(UrlBuilder.getArtistBioUrl(artistId), new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                TidalArtistBio artistBio = JsonConverter.fromJson(src, TidalArtistBio.class);
                if (artistBio != null && !TextUtils.isEmpty(artistBio.getText())) {
                    LPPlayMusicList biography = new LPPlayMusicList();
                    TidalHeader playHeader = new TidalHeader();
                    playHeader.setHeadTitle(titleView.getText().toString());
                    playHeader.setHeadLessTitle(MusicConfig.getString(R.string.new_tidal_BIOGRAPHY));
                    playHeader.setArtistBio(artistBio.getText());
                    biography.setHeader(playHeader);
                    // The biography is its own list with no items, kept by addNonEmptyList because
                    // its bio text is not empty.
                    addNonEmptyList(itemList, biography);
                }
                loadSimilarArtists(itemList);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                loadSimilarArtists(itemList);
            }
        });
        // Returning true tells loadArtistAlbums that this chain will call showResult itself.
        return true;
    }

    private void loadSimilarArtists(List<LPPlayMusicList> itemList) {
        final String artistId = TextUtils.isEmpty(playItem.getArtistId()) ? playItem.getTrackId() : playItem.getArtistId();
        // Requests four similar artists from offset 0; a successful parse or a failure both end
        // the chain in showResult.
        TidalApi.getInstance().request(UrlBuilder.getSimilarArtistsUrl(artistId, 0, 4), new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                TidalPlayList artistPlayList = JsonConverter.fromJson(src, TidalPlayList.class);
                if (artistPlayList != null) {
                    // The trailing 0, 3 arguments are this section's head type and item type, set
                    // to artist.
                    addNonEmptyList(itemList, artistPlayList.getLPPlayMusicList(titleView.getText().toString(), MusicConfig.getString(R.string.new_tidal_SIMILAR), "", getCurrentId(), "Gallery", "artists/" + artistId + "/similar", false, 0, 3));
                    showResult(itemList);
                } else {
                    onError(new Exception("getSimilarArtists error = " + src));
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                showResult(itemList);
            }
        });
    }

    /**
     * Second step of the detail chain; it appends the first four albums by the artist, then
     * continues to the biography or shows the result.
     */
    private void loadArtistAlbums(final List<LPPlayMusicList> items) {
        final String artistId = TextUtils.isEmpty(playItem.getArtistId()) ? playItem.getTrackId() : playItem.getArtistId();
        TidalApi.getInstance().request(UrlBuilder.getArtistAlbumsUrl(artistId, 0, 4), new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                TidalPlayList artistPlayList = JsonConverter.fromJson(src, TidalPlayList.class);
                if (artistPlayList != null) {
                    addNonEmptyList(items, artistPlayList.getLPPlayMusicList(titleView.getText().toString(), MusicConfig.getString(R.string.new_tidal_ALBUMS), "", getCurrentId(), "Gallery", "artists/" + artistId + "/albums", false, 0, 2));
                    // Album detail screens stop here, since loadArtistBio returns false for item
                    // type 2.
                    if (!loadArtistBio(items)) {
                        showResult(items);
                    }
                } else {
                    onError(new Exception("getAllAlbumsByArtists error = " + src));
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Log.e("LPMSTidalUI", "getdata error = " + e.getMessage());
                if (!loadArtistBio(items)) {
                    showResult(items);
                }
            }
        });
    }

    /**
     * Drops null lists, and drops lists that have a header, no bio text and no items; lists with
     * no header are always kept.
     */
    private void addNonEmptyList(List<LPPlayMusicList> items, LPPlayMusicList listItem) {
        if (items == null || listItem == null) {
            return;
        }
        // Assumes every header here is a TidalHeader.
        if (listItem.getHeader() != null && TextUtils.isEmpty(((TidalHeader) listItem.getHeader()).getArtistBio())
                && (listItem.getList() == null || listItem.getList().isEmpty())) {
            return;
        }
        items.add(listItem);
    }

    /**
     * Each call counts as one request in requestCount, and the result always reaches showResult
     * through one of three paths.
     */
    private void loadPlayList() {
        if (header == null) {
            return;
        }
        requestCount++;
        // For example, with category "albums" the category is appended after a slash to the
        // header's current URL; with no category the URL is used as is.
        final String url = header.getCurrentUrl() + (TextUtils.isEmpty(category) ? "" : "/" + category);
        if (lonelyLayout) {
            // single paged list
            String searchUrlTemp = url;
            // Paging applies only without a play item: the first page starts at offset 0, and
            // later pages start at the current item count, 50 items each.
            if (playItem == null) {
                searchUrlTemp = UrlBuilder.getPagedUrl(url, loadingMore ? getItemCount() : 0, 50);
            }
            // searchUrl keeps the first page's URL, so load-more requests do not replace what the
            // player and preset use.
            if (!loadingMore) {
                searchUrl = searchUrlTemp;
            }
            final String userUrl = searchUrlTemp;
            TidalApi.getInstance().request(searchUrlTemp, new ResultCallback() {
                @Override
                public void onSuccess(String src, String sourcePath) {
                    TidalPlayList playList = JsonConverter.fromJson(src, TidalPlayList.class);
                    if (playList != null) {
                        List<LPPlayMusicList> items = new ArrayList<>();
                        String categoryText = header.getPath();
                        String titleViewText = titleView.getText().toString();
                        // On the tracks tab, the path and title get a tracks suffix before the
                        // single list is built.
                        if ("tracks".equalsIgnoreCase(category)) {
                            categoryText += "/tracks";
                            titleViewText += " Tracks";
                        }
                        items.add(playList.getLPPlayMusicList(titleViewText, "", userUrl, getCurrentId(),
                                header.getLayoutType(),
                                categoryText, false, getHeadType(), getHeaderItemType()));
                        showResult(items);
                    } else {
                        onError(new Exception(searchUrl + "\nerror = " + src));
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    showResult(null);
                }
            });
        } else if (playItem != null && (header.getItemType() == 2 || header.getItemType() == 3)) {
            // album or artist detail: tracks first, then albums, bio and similar artists
            final String albumId = TextUtils.isEmpty(playItem.getAlbumId()) ? playItem.getTrackId() : playItem.getAlbumId();
            // Defaults describe an album: up to 50 album tracks, used for both the shown list and
            // searchUrl.
            int itemType = 2;
            detailUrl = searchUrl = UrlBuilder.getAlbumTracksUrl(albumId, 0, 50);
            String detailPath = "albums/" + albumId + "/tracks";
            // Artists show only the top four tracks here, while searchUrl asks for thirty so
            // playback gets the longer list.
            if (header.getItemType() == 3) {
                final String artistId = TextUtils.isEmpty(playItem.getArtistId()) ? playItem.getTrackId() : playItem.getArtistId();
                searchUrl = UrlBuilder.getArtistTopTracksUrl(artistId, 0, 30);
                detailUrl = UrlBuilder.getArtistTopTracksUrl(artistId, 0, 4);
                detailPath = "artists/" + artistId + "/toptracks";
                itemType = 3;
            }
            List<LPPlayMusicList> items = new ArrayList<>();
            final String finalDetailPath = detailPath;
            final int finalItemType = itemType;
            TidalApi.getInstance().request(detailUrl, new ResultCallback() {
                @Override
                public void onSuccess(String src, String sourcePath) {
                    TidalPlayList detailPlayList = JsonConverter.fromJson(src, TidalPlayList.class);
                    if (detailPlayList != null) {
                        addNonEmptyList(items, detailPlayList.getLPPlayMusicList(titleView.getText().toString(), MusicConfig.getString(R.string.new_tidal_TRACKS), searchUrl,
                                getCurrentId(), "intact", finalDetailPath, false, finalItemType, 5));
                        // Success and failure both continue to loadArtistAlbums, so one failed
                        // step still lets the later sections load.
                        loadArtistAlbums(items);
                    } else {
                        onError(new Exception(detailUrl + " error = " + src));
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.e("LPMSTidalUI", "getdata error = " + e.getMessage());
                    loadArtistAlbums(items);
                }
            });
        } else {
            // Any other screen takes the grouped lists that TidalApi builds from the URL and
            // header.
            TidalApi.getInstance().getPlayLists(url, header, new ListCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.e("LPMSTidalUI", "getdata error = " + e.getMessage());
                    showResult(null);
                }

                @Override
                public void onSuccess(List<LPPlayMusicList> result) {
                    showResult(result);
                }
            });
        }
    }

    /**
     * Posts to the main thread, where it either drops a stale response or shows the result, then
     * updates paging, play state and the empty view.
     */
    private void showResult(final List<LPPlayMusicList> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // another request was started meanwhile, load again
                if (requestCount > 1) {
                    requestCount = 0;
                    loadingMore = false;
                    loadPlayList();
                    return;
                }
                // Reached only when requestCount is 0 or 1, meaning no newer load started while
                // this one ran.
                requestCount = 0;
                // Ends the refresh or load-more spinner using the item count from before this
                // result is applied.
                recyclerView.refreshComplete(listAdapter.getItemCount());
                if (loadingMore) {
                    if (result != null && !result.isEmpty()) {
                        // A page adds only the first list of the result, which on the paged path
                        // is its only list.
                        listAdapter.addData(result.get(0));
                    }
                    loadingMore = false;
                    if (listAdapter.getItemCount() >= totalTracks) {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    // Each list header is given the current play item as its father item before
                    // the data replaces the old rows.
                    if (result != null) {
                        for (LPPlayMusicList playMusicList : result) {
                            if (playMusicList != null && playMusicList.getHeader() != null) {
                                ((TidalHeader) playMusicList.getHeader()).setFatherPlayItem(getCurrentPlayItem());
                            }
                        }
                    }
                    listAdapter.setData(result);
                }

                // The total is read only on the lonely layout, from the first list's header; if
                // parsing fails, the previous totalTracks stays.
                if (result != null && !result.isEmpty() && lonelyLayout && result.get(0) != null && result.get(0).getHeader() != null) {
                    try {
                        totalTracks = Integer.parseInt(result.get(0).getHeader().getTotalTracks());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Load-more stays on only while fewer items are shown than the total, for
                    // example 50 of 120.
                    recyclerView.setLoadMoreEnabled(totalTracks > listAdapter.getItemCount());
                }
                adapter.notifyDataSetChanged();
                refreshPlayingState();
                // The empty text shows when no rows are left after applying the result, including
                // after a failed request.
                showEmptyView(listAdapter.getItemCount() == 0, MusicConfig.getString(R.string.new_tidal_NO_Result));
            }
        });
    }
}
