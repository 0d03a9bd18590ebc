/*
 * Shows one of the Tidal "my music" lists in a fragment and picks what to load from the item type
 * in its TidalHeader. By the sort keys, type 1 is playlists, with a create-playlist row; 2 is
 * albums; 3 is artists; 5 is tracks, with play-all and preset buttons. setTidalHeader, or
 * openMyPlaylists which builds a header and navigates here, must supply the header before
 * initViews and createLayoutManager read it. disableSort fetches a page through buildRequestUrl,
 * stores it in playList and the returned header in clonedHeader, then calls refreshList. The
 * buttons act only once clonedHeader is set, and add-to-playlists mode sends a new playlist the
 * header's item ids.
 */
package com.zentalia.lpmstidalui.page;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicsdk.common.util.JsonConverter;
import com.musicsource.common.util.LogUtil;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.tidal.url.UrlBuilder;
import com.galsaza.R;
import com.musicsdk.tidalui.data.MoreMenuOptions;
import com.musicsdk.tidalui.data.TidalUiHelper;
import com.musicsdk.widget.SearchCancelHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalPlayList;
import com.zentalia.lpmstidalui.view.TidalCreatePlaylistView;
import com.zentalia.lpmstidalui.view.TidalMyMusicTracksHeadView;
import com.galsaza.view.dialog.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragTidalMyMusic extends FragTidalSearchBase implements LPDeviceMediaInfoObservable {
    /**
     * Private copy from setTidalHeader, null until then; most helpers fall back to defaults while
     * it is null: type 0, empty layout type, linear layout, empty URL, default menu.
     */
    private TidalHeader tidalHeader;
    /**
     * Header returned with the last loaded page, with the add-to-playlists flag, item ids and
     * header item copied from tidalHeader; while null the play-all and preset buttons do nothing.
     */
    private TidalHeader clonedHeader;
    private ImageView createPlaylistIcon;
    private TidalCreatePlaylistView createPlaylistView;
    /**
     * Both buttons are found inside tracksHeadView, so they exist and get listeners even when that
     * view is never attached as a list header.
     */
    private View playAllButton;
    private View presetButton;
    private TidalMyMusicTracksHeadView tracksHeadView;
    private TextView headerTitleView;

    /**
     * Image of the first item of the last fresh load; load-more pages and empty pages leave it
     * unchanged.
     */
    private String coverImageUrl;

    @Override
    protected String getPlaylistName() {
        return "";
    }

    @Override
    protected int getItemType() {
        return 0;
    }


    /**
     * Kept in a field so the listener callbacks can dismiss the same dialog they were set on.
     */
    InputDialog nameDialog = null;
    /**
     * Empty names are dropped after the dialog closes. For a non-empty name the loading overlay is
     * shown with a 10 000 ms limit (1000 * 10) and the playlist is created; the success path
     * depends on add-to-playlists mode, and an error only hides the overlay.
     */
    private void showCreatePlaylistDialog(){
        nameDialog = new InputDialog(getActivity()
                , R.style.CustomDialog, MusicConfig.getString(R.string.new_tidal_Give_your_playlist_a_name), MusicConfig.getString(R.string.new_tidal_Confirm), MusicConfig.getString(R.string.new_tidal_Cancel));
        nameDialog.setCancelable(false);
        nameDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String dialogText) {
                nameDialog.dismiss();
                if(TextUtils.isEmpty(dialogText))
                    return;
                SearchCancelHelper.setLoading(getActivity(), true, 1000 * 10, MusicConfig.getString(R.string.new_tidal_Please_wait));
                TidalApi.getInstance().createPlaylist(dialogText, new ResultCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        Log.e("FragTidalMyMusic","Create Playlists success = "+data);
                        // In add-to-playlists mode the new playlist's "uuid" is read from the
                        // response and the header's item ids are added to it; if parsing or that
                        // call throws, the overlay is hidden and the page is left through goBack.
                        if (tidalHeader != null && tidalHeader.isAddToPlaylists()){
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                TidalUiHelper.addItemsToPlaylist(hostFragment, jsonObject.getString("uuid")
                                        , tidalHeader.getItemsIds(), isNavigationEnabled());
                            } catch (Exception e) {
                                e.printStackTrace();
                                SearchCancelHelper.setLoading(getActivity(), false, 1000 * 10,"Please wait");
                                FragmentNavigator.goBack(hostFragment);
                            }
                        }else {
                            // Outside add-to-playlists mode, after 500 ms the overlay is hidden
                            // and the list is reloaded through disableSort so the new playlist can
                            // appear.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SearchCancelHelper.setLoading(getActivity(), false, 1000 * 10,"Please wait");
                                    disableSort();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        SearchCancelHelper.setLoading(getActivity(), false, 1000 * 10,"Please wait");
                    }
                });
            }

            @Override
            public void onCancel() {
                nameDialog.dismiss();
            }
        });

        nameDialog.setTextListener(new InputDialog.InputDialogTextListener() {
            @Override
            public void onTextChanged(CharSequence str, Button button) {
            }
        });

        nameDialog.show();
    }

    /**
     * Item type handed to getLPPlayMusicList; 0 when there is no header.
     */
    private int getHeaderItemType() {
        int itemType = 0;
        if (tidalHeader != null) {
            itemType = tidalHeader.getItemType();
        }
        return itemType;
    }

    private String getHeaderLayoutType() {
        if (tidalHeader == null) {
            return "";
        } else {
            return tidalHeader.getLayoutType();
        }
    }

    /**
     * Same as getHeaderLayoutType except that a missing header yields "intact"; disableSort passes
     * both values to getLPPlayMusicList.
     */
    private String getHeaderLayoutTypeOrIntact() {
        if (tidalHeader != null) {
            return tidalHeader.getLayoutType();
        } else {
            return "intact";
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicConfig.player != null && clonedHeader != null) {
                    // The list sent to the player holds only the header item at index 1, with a
                    // search URL for the first page (offset 0) and the current quality; playback
                    // starts at the adapter's start track id.
                    LPPlayMusicList fullMusicList = new LPPlayMusicList();
                    fullMusicList.setIndex(1);
                    fullMusicList.setAccount(TidalApi.getInstance().getAccount());
                    // Works on clonedHeader.clone() rather than on clonedHeader before overwriting
                    // type, search URL and quality.
                    TidalHeader header = clonedHeader.clone();
                    header.setItemType(getItemType());
                    header.setSearchUrl(buildRequestUrl(false));
                    header.setQuality(String.valueOf(TidalApi.getInstance().getQuality()));
                    fullMusicList.setHeader(header);
                    List<LPPlayItem> playItems = new ArrayList<>();
                    playItems.add(getHeaderItem());
                    fullMusicList.setList(playItems);
                    MusicConfig.player.play(hostFragment.getActivity(), fullMusicList, dataAdapter.getStartTrackId());
                }
            }
        });
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicConfig.player != null && clonedHeader != null) {
                    // Builds the same header as play-all, but sets no item list before passing it
                    // to addPreset.
                    LPPlayMusicList fullMusicList = new LPPlayMusicList();
                    fullMusicList.setIndex(1);
                    fullMusicList.setAccount(TidalApi.getInstance().getAccount());
                    TidalHeader header = clonedHeader.clone();
                    header.setItemType(getItemType());
                    header.setSearchUrl(buildRequestUrl(false));
                    header.setQuality(String.valueOf(TidalApi.getInstance().getQuality()));
                    fullMusicList.setHeader(header);
                    MusicConfig.player.addPreset(hostFragment, fullMusicList);
                }
            }
        });
        createPlaylistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showCreatePlaylistDialog();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.tracksHeadView = new TidalMyMusicTracksHeadView(getActivity());


        this.createPlaylistView = new TidalCreatePlaylistView(getContext());

        this.playAllButton = this.tracksHeadView.findViewById(R.id.tracks_header_play);
        this.presetButton = this.tracksHeadView.findViewById(R.id.tracks_header_preset);


        createPlaylistIcon = this.createPlaylistView.findViewById(R.id.tidal_create_new_playlist_icon);
        DisplayMetrics dm = MusicConfig.resources.getDisplayMetrics();
        // Size comes from screen width with integer division done first: for 1080 px wide, 1080/4
        // = 270 wide and 1080/16 = 67, times 3 = 201 high.
        createPlaylistIcon.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels/4, dm.widthPixels/16*3));


        headerTitleView = rootView.findViewById(R.id.tidal_header_title);
        // Type 1 gets the create-playlist row; type 5 gets the play-all/preset row unless
        // tracksHeaderHidden is set; every other type gets no extra header.
        if (tidalHeader != null) {
            if (tidalHeader.getItemType() == 1){
                this.wrapperAdapter.addHeaderView(this.createPlaylistView);
            } else if (tidalHeader.getItemType() == 5){
                if (!MusicConfig.tracksHeaderHidden){
                    this.wrapperAdapter.addHeaderView(this.tracksHeadView);
                }
            }
        }
        if (tidalHeader != null) {
            headerTitleView.setText(tidalHeader.getHeadTitle());
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager layout = null;
        if (this.tidalHeader != null) {
            if (!"Artists_Gallery".equalsIgnoreCase(this.tidalHeader.getLayoutType())) {
                if (!"Gallery".equalsIgnoreCase(this.tidalHeader.getLayoutType())) {
                    return new LinearLayoutManager(this.getContext());
                }
            }

            layout = new GridLayoutManager(this.getContext(), 2);
        }

        if (layout == null) {
            layout = new LinearLayoutManager(this.getContext());
        }

        return layout;
    }

    @Override
    public String getRequestId() {
        return tidalHeader != null && tidalHeader.getItemType() != 1 ? (tidalHeader.getItemType() == 3 ? "tidal_my_music_artists_order" : (tidalHeader.getItemType() == 2 ? "tidal_my_music_albums_order" : (tidalHeader.getItemType() == 5 ? "tidal_my_music_tracks_order" : "tidal_my_music_playlist_order"))) : "tidal_my_music_playlist_order";
    }

    @Override
    public void disableSort() {
        super.disableSort();
        if (this.tidalHeader == null) {
            this.refreshList();
        } else {
            TidalApi.getInstance().request(this.buildRequestUrl(this.loadingMore), new ResultCallback() {
                @Override
                public void onSuccess(String data, String extra) {
                    TidalPlayList tidalPlayList = JsonConverter.fromJson(data, TidalPlayList.class);
                    if (tidalPlayList != null) {
                        // The URL is rebuilt before anything is appended, so on load-more its
                        // offset still matches the request that was sent.
                        LPPlayMusicList fullMusicList = tidalPlayList.getLPPlayMusicList(headerTitleView.getText().toString(), buildRequestUrl(loadingMore)
                                , getHeaderLayoutType(), getHeaderLayoutTypeOrIntact(), tidalHeader.getPath(), tidalHeader.isMyPlaylists(), getHeaderItemType());
                        // The flag, item ids and header item are copied onto the response header
                        // so that play-all and preset, which clone clonedHeader, carry them; the
                        // title and parent item are set only when a header item exists.
                        if (fullMusicList.getHeader() instanceof TidalHeader) {
                            clonedHeader = (TidalHeader) fullMusicList.getHeader();
                            clonedHeader.setAddToPlaylists(tidalHeader.isAddToPlaylists());
                            clonedHeader.setItemsIds(tidalHeader.getItemsIds());
                            if(getHeaderItem() != null) {
                                clonedHeader.setHeadTitle(getHeaderItem().getTrackName());
                                clonedHeader.setFatherPlayItem(getHeaderItem());
                            }
                        }

                        // loadingMore is cleared only when there was an existing list to extend;
                        // an empty page still clears it.
                        if (loadingMore) {
                            if (playList != null && playList.getList() != null) {
                                if (fullMusicList.getList() != null) {
                                    FragTidalMyMusic.this.playList.getList().addAll(fullMusicList.getList());
                                }

                                loadingMore = false;
                            }
                        } else {
                            // A fresh load replaces the whole list and drops any earlier pages.
                            playList = fullMusicList;
                            if(fullMusicList.getList() != null && !playList.getList().isEmpty()){
                                coverImageUrl = playList.getList().get(0).getTrackImage();
                            }
                        }

                        refreshList();
                    } else {
                        // A body that does not parse goes to onError with the URL and raw data,
                        // which prints it and redraws the unchanged list.
                        onError(new Exception(buildRequestUrl(loadingMore) + "\nerror = " + data));
                    }
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                    FragTidalMyMusic.this.refreshList();
                }
            });
        }
    }

    @Override
    protected TidalPlayItem getHeaderItem() {
        return this.tidalHeader.getFatherPlayItem();
    }

    @Override
    public MoreMenuOptions getMoreMenu() {
        // Type 1 sets addToPlaylistVisibility to 0; type 2 sets favorite and go-to-album; type 5
        // sets delete and favorite; other types and no header keep the MoreMenuOptions defaults.
        MoreMenuOptions ops = new MoreMenuOptions();
        if (this.tidalHeader != null) {
            if (this.tidalHeader.getItemType() == 1) {
                ops.addToPlaylistVisibility = 0;
            } else if (this.tidalHeader.getItemType() == 2) {
                ops.addToFavoriteVisibility = 0;
                ops.goToAlbumVisibility = 0;
            } else if (this.tidalHeader.getItemType() == 5) {
                ops.deleteVisibility = 0;
                ops.addToFavoriteVisibility = 0;
            }
        }
        return ops;
    }

    // Builds the request URL for the current item type; when loading more, the offset is the number of items already loaded.
    private String buildRequestUrl(boolean more) {
        // Example: 120 items loaded and more set gives offset 120 with page size 50; a fresh load,
        // or no list yet, starts at offset 0.
        int lastCount = 0;
        int pageSize = 50;
        if (more && this.playList != null && this.playList.getList() != null) {
            lastCount = this.playList.getList().size();
        }

        String url = "";
        int playlistFilter;
        // Without a header no URL is built and the empty string is returned.
        if (tidalHeader != null) {
            // In add-to-playlists mode the filter is forced to 1 and the created-playlists URL is
            // used. Otherwise the stored filter picks created (1) or favorite (0) playlists; any
            // other stored value falls through to the paged current-URL form below with the
            // playlist key.
            if (tidalHeader.getItemType() == 1) {
                if (tidalHeader.isAddToPlaylists()) {
                    playlistFilter = 1;
                } else {
                    playlistFilter = TidalUiHelper.getInt("tidal_my_music_playlist_filter");
                }
                url = "tidal_my_music_playlist_order";

                if (playlistFilter == 1 || tidalHeader.isAddToPlaylists()) {
                    return UrlBuilder.createdPlaylistsUrl(TidalUiHelper.getString(url), lastCount, pageSize);
                }
                if (playlistFilter == 0) {
                    return UrlBuilder.favoritePlaylistsUrl(TidalUiHelper.getString(url), lastCount, pageSize);
                }
            } else if (tidalHeader.getItemType() == 2) {
                url = "tidal_my_music_albums_order";
            } else if (tidalHeader.getItemType() == 3) {
                url = "tidal_my_music_artists_order";
            } else if (tidalHeader.getItemType() == 5) {
                url = "tidal_my_music_tracks_order";
            }

            // Albums, artists, tracks and any unmatched type use the header's current URL with the
            // stored sort order for their key, the offset and the page size.
            url = UrlBuilder.buildPagedUrl(tidalHeader.getCurrentUrl(), TidalUiHelper.getString(url), lastCount, pageSize);
        }
        return url;
    }

    public void setTidalHeader(TidalHeader header) {
        // Stores the object rebuilt from a JSON round trip rather than the caller's instance; if
        // the rebuild yields null the caller's object is kept. Sorting is hidden in
        // add-to-playlists mode.
        String json = JsonConverter.toJson(header);
        LogUtil.debug("LPMSTidalUI", "setTidalHeader = " + json);
        this.tidalHeader = JsonConverter.fromJson(json, TidalHeader.class);
        if (this.tidalHeader == null) {
            this.tidalHeader = header;
        }
        if (this.tidalHeader != null){
            this.sortHidden = tidalHeader.isAddToPlaylists();
        }
    }

    public static void openMyPlaylists(String cacheKey, RootFragment from, FragmentActivity activity, int closeCount){
        // Opens the list as a playlist picker: type 1 in add-to-playlists mode with cacheKey as
        // the item ids and layout "intact", so buildRequestUrl asks only for created playlists.
        // Navigation is enabled, and the fragment is set as content of from before
        // FragmentNavigator adds it with closeCount.
        FragTidalMyMusic fragTidalMyMusic = new FragTidalMyMusic();

        TidalHeader headData = new TidalHeader();
        headData.setAddToPlaylists(true);
        headData.setItemsIds(cacheKey);
        headData.setItemType(1);
        headData.setHeadTitle(MusicConfig.getString(R.string.new_tidal_My_Playlist));
        headData.setLayoutType("intact");

        fragTidalMyMusic.setTidalHeader(headData);
        fragTidalMyMusic.setNavigationEnabled(true);
        from.setContent(fragTidalMyMusic);
        FragmentNavigator.addFragment(activity, closeCount, from, false);
    }

}
