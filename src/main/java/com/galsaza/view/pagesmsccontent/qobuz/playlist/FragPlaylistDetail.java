/*
 * Shows one streaming playlist: a header with up to four cover images, owner, track count,
 * duration and privacy, above a pull-to-refresh list of its tracks loaded 50 at a time.
 * setPlaylist must run before the view is built, since initViews reads the playlist; the first
 * page is requested once the enter animation ends, and each pull from the end requests the next
 * page starting at the current item count. Tapping a track, the play button or the shuffle toggle
 * sends the whole loaded list to PlayService with a start index. The per-track and per-playlist
 * option menus first look up favorite or subscription state and store it in isFavorite. They then
 * build entries whose option_Type codes drive the handlers, while network callbacks post their UI
 * work through playModeHandler and return early once the inherited isActive flag has been cleared.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.ApiConstants;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.PlaylistDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.dialog.OptionDialog;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.ThemeColors;

import com.musicsdk.common.util.JsonConverter;
import com.zalsabex.SkinResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragPlaylistDetail extends com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase {

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Besides updating the shuffle button, it is the way every network callback here
     * posts UI work, so those runnables run on that same thread.
     */
    Handler playModeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the exact value "mode shuffle" highlights the button; "mode list" or any other
            // string resets it to the default look.
            if (msg.getData().getString("play mode").equals("mode shuffle")) {
                playModeButton.setBackgroundResource(
                    R.drawable.sourcemanage_qobuz_012_highlighted);
            }
            else {
                playModeButton.setBackgroundResource(
                    R.drawable.sourcemanage_qobuz_012_default);
            }
        }
    };

    /**
     * Created in initViews; bindListeners and every load path use it, so initViews must run first.
     */
    private PlaylistDetailAdapter adapter;
    private Resources resources = null;

    TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    private ImageView bgIcon1 = null;
    private ImageView bgIcon2 = null;
    private ImageView bgIcon3 = null;
    private ImageView bgIcon4 = null;
    private ImageView icon1 = null;
    private ImageView icon2 = null;
    private ImageView icon3 = null;
    private ImageView icon4 = null;

    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;

    private TextView ownerText = null;
    private TextView tracksCountText = null;
    private TextView durationText = null;
    TextView privacyText = null;

    /**
     * Tracks loaded so far, in list order; playback, the option menus and paging all index into
     * it, and onTracksLoaded may replace it outright with the first result list.
     */
    private List<QobuzBaseItem> items = new ArrayList<>();
    /**
     * Set by setPlaylist before the view exists and read for name, id, images and owner
     * throughout; RenamePlaylistRunnable writes its name and also uses titleView and privacyText
     * from the same package.
     */
    QobuzPlaylistItem playlist = null;
    /**
     * Local toggle flipped by the play-mode button; it is not read back from the player.
     */
    private boolean shuffleOn = false;
    /**
     * Row whose option menu was last requested; containsTrack and the track option handlers read
     * items at this index.
     */
    private int selectedIndex = 0;
    /**
     * When true, a successful delete or unfollow neither broadcasts the deletion nor navigates
     * back.
     */
    private boolean readOnly = false;
    /**
     * Start of the next page request: 0 at first, then items.size() captured when the user pulls
     * from the end.
     */
    private int offset = 0;

    /**
     * All header and title buttons share this listener; onButtonClick tells them apart by
     * identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onButtonClick(v);
        }
    };

    /**
     * True while the option menu targets the selected track, false while it targets the whole
     * playlist; it decides both how the menu is built and which handler receives the choice.
     */
    private boolean isTrackMode = true;
    /**
     * Result of the last lookup: in track mode whether the selected track is a favorite, in
     * playlist mode whether the playlist is among the user's playlists; it is set to false
     * whenever the lookup fails.
     */
    private boolean isFavorite = false;
    InputDialog newPlaylistDialog = null;
    /**
     * Kept so that a second delete request can dismiss the confirmation already showing.
     */
    AlertDialog2 deleteDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources come from the application instance, and showPrivacyDialog later reads its
        // colors from them.
        resources = WAApplication.appInstance.getResources();
        super.onCreate(savedInstanceState);
        useListMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so inflation and wiring happen only once;
        // initViews must precede bindListeners because it creates the adapter and the header
        // buttons that receive listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_playlist_detail, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView)rootView.findViewById(R.id.emtpy_textview);
        rootView.findViewById(R.id.vgridlayout);
        listView = (PTRListView)rootView.findViewById(R.id.vlist);
        // Refresh is allowed only from the bottom: pulling past the end loads the next page
        // instead of reloading the list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(rootView);

        moreButton.setVisibility(View.VISIBLE);
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_more));
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected);

        // Tinting is applied only when both the drawable and the color list exist; otherwise the
        // button keeps its layout background.
        if (csl != null && drawable != null) {
            drawable = SkinResources.tintDrawable(drawable, csl);
            moreButton.setTextColor(csl);
            moreButton.setBackground(drawable);
        }

        // Requires setPlaylist to have run; the name is read through the SortModel type and shown
        // as an empty title when null.
        String name = ((SortModel)playlist).name;

        titleView.setText(name == null ? "" : name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        adapter = new PlaylistDetailAdapter(getActivity(), this);
        listView.setAdapter(adapter);

        // The header must be inflated before bindPlaylistInfo fills it and before the preset
        // button's visibility is set below.
        bindHeaderViews();
        bindPlaylistInfo();

        if (AppConfig.hidePreset) {
            presetButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {
    }

    private void bindHeaderViews() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_album_tracks2, null);
        bgIcon1 = (ImageView)header.findViewById(R.id.viconbg1);
        bgIcon2 = (ImageView)header.findViewById(R.id.viconbg2);
        bgIcon3 = (ImageView)header.findViewById(R.id.viconbg3);
        bgIcon4 = (ImageView)header.findViewById(R.id.viconbg4);
        icon1 = (ImageView)header.findViewById(R.id.vicon1);
        icon2 = (ImageView)header.findViewById(R.id.vicon2);
        icon3 = (ImageView)header.findViewById(R.id.vicon3);
        icon4 = (ImageView)header.findViewById(R.id.vicon4);
        playButton = (Button)header.findViewById(R.id.vplay);
        playModeButton = (Button)header.findViewById(R.id.vplaymode);
        presetButton = (Button)header.findViewById(R.id.vpreset);
        ownerText = (TextView)header.findViewById(R.id.vtxt1);
        tracksCountText = (TextView)header.findViewById(R.id.vtxt2);
        durationText = (TextView)header.findViewById(R.id.vtxt3);
        privacyText = (TextView)header.findViewById(R.id.vtxt4);
        // Added as a ListView header, so it scrolls together with the track rows.
        listView.getRefreshableView().addHeaderView(header);
    }

    private void bindPlaylistInfo() {
        String[] images = playlist.image_large;

        // Up to four covers, each drawn sharp in front and blurred behind
        for (int i = 0; i < images.length; i++) {
            ImageView icon;
            ImageView bgIcon;
            int radius;

            // Earlier covers get a larger blur radius: index 0 uses 10, then 8, 6 and 4; indices
            // past 3 are skipped, and slots with no array entry keep their layout visibility.
            if (i == 0) {
                icon = icon1;
                bgIcon = bgIcon1;
                radius = 10;
            }
            else if (i == 1) {
                icon = icon2;
                bgIcon = bgIcon2;
                radius = 8;
            }
            else if (i == 2) {
                icon = icon3;
                bgIcon = bgIcon3;
                radius = 6;
            }
            else if (i == 3) {
                icon = icon4;
                bgIcon = bgIcon4;
                radius = 4;
            }
            else {
                continue;
            }

            String url = images[i];

            // An empty URL hides both the sharp view and the blurred view for that slot instead of
            // showing a placeholder.
            if (StringUtils.isEmpty(url)) {
                icon.setVisibility(View.GONE);
                bgIcon.setVisibility(View.GONE);
            }
            else {
                icon.setVisibility(View.VISIBLE);
                bgIcon.setVisibility(View.VISIBLE);
                ImageLoadConfig iconConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                GlideMgtUtil.loadStringRes(getContext(), icon, url, iconConfig, null);
                // The blurred background is sized to the screen width by the width_150 dimension.
                ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth,
                    (int)getResources().getDimension(R.dimen.width_150));
                ImageLoadConfig bgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).setBlur(true)
                    .setRadius(radius).build();
                GlideMgtUtil.loadStringRes(getContext(), bgIcon, url, bgConfig, null);
            }
        }

        ownerText.setText("By " + playlist.owner_name);
        long duration = playlist.getDuration();
        int count = 0;

        // The count string is parsed only when it is non-empty and accepted by SsidUtils.isValid;
        // otherwise 0 is shown. Example: "12" shows 12 followed by the localized word for tracks.
        if (!StringUtils.isEmpty(playlist.tracks_count) && SsidUtils.isValid(playlist.tracks_count)) {
            count = Integer.parseInt(playlist.tracks_count);
        }

        tracksCountText.setText(count + " " + SkinResources.getString("qobuz_Tracks"));
        durationText.setText(DateFormatUtils.formatDuration(duration));

        // Collaborative takes precedence over public, so a playlist flagged as both shows the
        // collaborative label.
        if (playlist.is_collaborative) {
            privacyText.setText(SkinResources.getString("qobuz_Collaborative"));
        }
        else if (playlist.is_public) {
            privacyText.setText(SkinResources.getString("qobuz_Public"));
        }
        else {
            privacyText.setText(SkinResources.getString("qobuz_Private"));
        }
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The next page starts after everything already loaded; for example, with 50
                // tracks shown the request asks for offset 50.
                if (items != null) {
                    offset = items.size();
                }

                loadMoreTracks();
            }
        });

        adapter.setOnItemClickListener(new PlaylistDetailAdapter.PlaylistItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });

        // The row is recorded first because loadTracks and every track option handler later read
        // items at selectedIndex.
        adapter.setOnItemOptionListener(new PlaylistDetailAdapter.PlaylistItemPlayListener() {
            @Override
            public void onItemOption(int position) {
                selectedIndex = position;
                loadTracks();
            }
        });
    }

    private void onButtonClick(View v) {
        if (v == moreButton) {
            showPlaylistItems();
        }
        else if (v == backButton) {
            // With the custom dialog in use, its progress dialog is hidden before navigating back.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            }

            FragmentNavigator.goBack(getActivity());
        }
        else if (v == playButton) {
            playTrack(0);
        }
        else if (v == playModeButton) {
            // With no tracks the toggle is ignored entirely, so shuffleOn keeps its previous
            // value.
            int size = items == null ? 0 : items.size();

            if (size <= 0) {
                return;
            }

            String playMode;
            int mode;
            int next;
            shuffleOn = !shuffleOn;

            // Shuffle sets player mode 2 and starts at a random index in [0, size); list mode sets
            // 0 and starts at the first track. Example: with 5 tracks, shuffle starts anywhere
            // from 0 to 4.
            if (shuffleOn) {
                playMode = "mode shuffle";
                mode = 2;
                next = new Random().nextInt(size);
            }
            else {
                playMode = "mode list";
                mode = 0;
                next = 0;
            }

            WAApplication.appInstance.getPlayController().setPlayMode(mode);

            playTrack(next);

            // The button image changes through this handler message rather than directly, so the
            // key and values must match what playModeHandler checks.
            Message mesg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("play mode", playMode);
            mesg.setData(bundle);
            playModeHandler.sendMessage(mesg);
        }
        else if (v == presetButton) {
            playPlaylist();
        }
    }

    private void playPlaylist() {
        if (items == null || items.size() <= 0) {
            return;
        }

        // Only PlaylistDetailItem rows become preset entries; each is labelled with the playlist
        // name as album and, when SsidUtils accepts it, with the playlist id as AlbumId.
        List<AlbumInfo> mlist = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            QobuzBaseItem item = items.get(i);
            new AlbumInfo();

            if (item instanceof PlaylistDetailItem) {
                AlbumInfo album = ((PlaylistDetailItem)items.get(i)).convertAlbums(items.get(i));
                album.album = playlist.name;

                if (SsidUtils.isValid(playlist.id)) {
                    album.AlbumId = playlist.id;
                }

                mlist.add(album);
            }
        }

        PresetModeItem presetItem = new PresetModeItem();
        presetItem.activity = getActivity();
        presetItem.parent = rootView;
        presetItem.search_id = 0L;
        presetItem.Url = "";
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.albumlist = mlist;
        presetItem.sourceType = "Qobuz";
        presetItem.Metadata = null;
        presetItem.isRadio = false;
        presetItem.title = playlist.name;
        // The first large image is used, so image_large needs at least one entry here.
        presetItem.strImgUrl = playlist.image_large[0];
        presetItem.queueName = playlist.name;
        // The preset stores a URL for the first 500 tracks of the playlist, regardless of how many
        // are loaded; the user's auth token is read directly, so user info must be present.
        presetItem.searchUrl = String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s",
            ApiConstants.APP_ID, playlist.id, "tracks", 0, 500, AccountManager.getInstance().getUserInfo().auth_token);
        showPresetDialog(presetItem);
    }

    private void loadTracks() {
        // Starts the per-track menu flow: it marks track mode and an active request and shows
        // loading, then loadFavoriteStatus sets isFavorite and opens the menu.
        isTrackMode = true;
        isActive = true;

        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        }
        else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        loadFavoriteStatus("tracks");
    }

    private void showPlaylistItems() {
        // Same flow for the playlist-level menu, except that membership in the user's playlists
        // decides isFavorite.
        isTrackMode = false;
        isActive = true;

        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        }
        else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        checkSubscription();
    }

    private void checkSubscription() {
        // Fetches the user's playlists; this playlist counts as subscribed when an entry with the
        // same id is listed.
        QobuzApi.getUserPlaylists(false, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> results) {
                // Drops the result if the menu flow has ended meanwhile; otherwise state and UI
                // changes run through the handler.
                if (!isActive) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (containsPlaylist(results)) {
                            isFavorite = true;
                        }
                        else {
                            isFavorite = false;
                        }

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        }
                        else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsMenu(rootView);
                    }
                });
            }

            // On failure the menu still opens, treating the playlist as not subscribed.
            @Override
            public void onError(Throwable e, int httpCode) {
                if (!isActive) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = false;

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        }
                        else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsMenu(rootView);
                    }
                });
            }
        });
    }

    private void loadFavoriteStatus(String type) {
        // Fetches the user's favorites of the given type; only track mode compares them, and
        // playlist mode always ends with isFavorite false.
        QobuzApi.getUserFavorites(type, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> results) {
                if (!isActive) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isTrackMode) {
                            if (containsTrack(results)) {
                                isFavorite = true;
                            }
                            else {
                                isFavorite = false;
                            }
                        }
                        else {
                            isFavorite = false;
                        }

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        }
                        else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsMenu(rootView);
                    }
                });
            }

            // Failure still opens the menu, with isFavorite false.
            @Override
            public void onError(Throwable e, int httpCode) {
                if (!isActive) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = false;

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        }
                        else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsMenu(rootView);
                    }
                });
            }
        });
    }

    private boolean isOwner() {
        // Without user info or with an empty username the user is not an owner, even if owner_id
        // would match.
        if (AccountManager.getInstance().getUserInfo() == null) {
            return false;
        }

        if (TextUtils.isEmpty(AccountManager.getInstance().getUserInfo().username)) {
            return false;
        }

        if (playlist == null) {
            return false;
        }

        // Ownership holds when owner_name equals the user's username or login, or when owner_id
        // equals the user's id. Example: owner_name "u1" with login "u1" counts as owner even if
        // the username differs.
        return (playlist.owner_name != null && (playlist.owner_name.equals(AccountManager.getInstance().getUserInfo().username) ||
            playlist.owner_name.equals(AccountManager.getInstance().getUserInfo().login))) ||
            (playlist.owner_id != null && playlist.owner_id.equals(AccountManager.getInstance().getUserInfo().id));
    }

    private boolean containsTrack(List<QobuzBaseItem> items) {
        if (items != null && items.size() > 0) {
            if (this.items == null || this.items.size() <= 0) {
                return false;
            }

            // The selected row is cast to PlaylistDetailItem, so selectedIndex must point at a
            // track row inside items.
            PlaylistDetailItem pitem = (PlaylistDetailItem)this.items.get(selectedIndex);
            int count = items.size();

            for (int i = 0; i < count; i++) {
                QobuzBaseItem item = items.get(i);

                // Only SearchTracksItem entries are compared, by id; other types in the favorites
                // list are ignored.
                if (item instanceof SearchTracksItem) {
                    SearchTracksItem titem = (SearchTracksItem)item;

                    if (pitem.id.equals(titem.id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean containsPlaylist(List<QobuzBaseItem> items) {
        if (items != null && items.size() > 0) {
            if (playlist == null) {
                return false;
            }

            int count = items.size();

            for (int i = 0; i < count; i++) {
                QobuzBaseItem item = items.get(i);

                // Matching is by id among QobuzPlaylistItem entries only; a null or empty list
                // means not subscribed.
                if (item instanceof QobuzPlaylistItem) {
                    QobuzPlaylistItem pitem = (QobuzPlaylistItem)item;

                    if (playlist.id.equals(pitem.id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    protected void showOptionsMenu(View view) {
        List<AlbumInfo> list = new ArrayList<>();

        // In track mode every row is cast and converted, with its title and album overwritten from
        // the track, and the list is passed with selectedIndex as the focused entry; this relies
        // on items holding only PlaylistDetailItem rows.
        if (isTrackMode) {
            for (int i = 0; i < items.size(); i++) {
                PlaylistDetailItem item = (PlaylistDetailItem)items.get(i);
                AlbumInfo album = item.convertAlbums(item);
                album.title = item.title;
                album.album = item.album_title;

                if (album != null) {
                    list.add(album);
                }
            }

            setAlbumList(list, selectedIndex);
        }
        else {
            // In playlist mode the menu shows one synthetic entry built from the playlist name,
            // owner and first cover.
            AlbumInfo album = new AlbumInfo();
            album.title = ((SortModel)playlist).name;
            album.artist = "By " + playlist.owner_name;
            album.albumArtURI = playlist.image_large[0];
            list.add(album);
            setAlbumList(list, 0);
        }

        buildOptionMenu();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dismissing clears isActive, so any lookup still running drops its result.
        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {
            @Override
            public void onDismiss() {
                isActive = false;
                optionsDialog.dismiss();
            }
        });

        // nOption is a position in optionItems; the handlers read its option_Type because
        // positions shift when an entry such as Add to Playlists is left out.
        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int nOption, List<SongOptionItem> optionItems) {
                isActive = false;

                if (isTrackMode) {
                    handleTrackOption(nOption);
                }
                else {
                    handleOptionClick(nOption);
                }

                optionsDialog.dismiss();
            }
        });
    }

    @Override
    public void buildOptionMenu() {
        // When isOperationAllowed refuses, optionItems is left untouched and the dialog is given
        // whatever it held before.
        if (!isOperationAllowed()) {
            return;
        }

        // Cleared first so that repeated openings do not stack entries.
        if (optionItems != null) {
            optionItems.clear();
        }

        if (isTrackMode) {
            buildTrackOptions();
        }
        else {
            buildOwnerOptions();
        }
    }

    private void buildTrackOptions() {
        // Track-mode type codes are 3 favorite toggle, 4 add to playlists, 5 play next, 6 see
        // artist and 7 see album; handleTrackOption dispatches on these same numbers.
        SongOptionItem item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 3;

        if (isFavorite) {
            item.icon_ID = R.drawable.icon_option0;
            item.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        }
        else {
            item.icon_ID = R.drawable.icon_option1;
            item.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }

        optionItems.add(item);

        // Add to Playlists is offered only to users who do not own this playlist.
        if (!isOwner()) {
            item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 4;
            item.icon_ID = R.drawable.icon_option2;
            item.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");
            optionItems.add(item);
        }

        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 5;
        item.icon_ID = R.drawable.icon_option3;
        item.strTitle = SkinResources.getString("qobuz_Play_next");
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;

        // Play next is always listed but enabled only when the current device's DLNA play medium
        // lists a network or local song list; with no current device it is disabled.
        if (deviceItem != null &&
            (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") ||
            deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            item.bEnable = true;
        }
        else {
            item.bEnable = false;
        }

        optionItems.add(item);

        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 6;
        item.icon_ID = R.drawable.icon_option4_an;
        item.strTitle = SkinResources.getString("qobuz_See_Artist");
        optionItems.add(item);

        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 7;
        item.icon_ID = R.drawable.icon_option5_an;
        item.strTitle = SkinResources.getString("qobuz_See_Album");
        optionItems.add(item);
    }

    private void buildOwnerOptions() {
        // Owners get 3 rename, 4 privacy and 5 delete; others get a single type 3 entry labelled
        // unsubscribe or subscribe according to isFavorite. The codes overlap with the track menu,
        // so isTrackMode decides which handler reads them.
        if (isOwner()) {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 3;
            item.icon_ID = R.drawable.sourcemanage_qobue_031_selected;
            item.strTitle = SkinResources.getString("qobuz_Edit_name_of_playlist");
            optionItems.add(item);

            item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 4;
            item.icon_ID = R.drawable.sourcemanage_qobue_032_selected;
            item.strTitle = SkinResources.getString("qobuz_Edit_confidentiality");
            optionItems.add(item);

            item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 5;
            item.icon_ID = R.drawable.sourcemanage_qobue_033_selected;
            item.strTitle = SkinResources.getString("qobuz_Delete");
            optionItems.add(item);
        }
        else {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 3;

            if (isFavorite) {
                item.icon_ID = R.drawable.intercome_intercomhome_007a;
                item.strTitle = SkinResources.getString("qobuz_Unsubscribe");
            }
            else {
                item.icon_ID = R.drawable.intercome_intercomhome_008a;
                item.strTitle = SkinResources.getString("qobuz_Subscribe");
            }

            optionItems.add(item);
        }
    }

    private void handleOptionClick(int nOption) {
        SongOptionItem item = optionItems.get(nOption);

        // Ownership is checked again here with the same isOwner rule that was used to build the
        // menu.
        if (isOwner()) {
            if (item.option_Type == 3) {
                showNewPlaylistDialog();
            }
            else if (item.option_Type == 4) {
                showPrivacyDialog();
            }
            else if (item.option_Type == 5) {
                showDeleteDialog();
            }
        }
        else {
            // For non-owners, type 3 unsubscribes through the delete confirmation when already
            // subscribed; otherwise it subscribes at once.
            if (item.option_Type == 3) {
                if (isFavorite) {
                    showDeleteDialog();
                }
                else {
                    subscribePlaylist();
                }
            }
        }
    }

    private void handleTrackOption(int nOption) {
        SongOptionItem item = optionItems.get(nOption);

        // Type 3 toggles favorite state using isFavorite from the lookup that ran before the menu
        // opened.
        if (item.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            }
            else {
                applyRefreshMode();
            }
        }
        else if (item.option_Type == 4) {
            // Opens the playlist-management activity with a release item carrying this playlist's
            // id and a one-track list holding the selected track's id and title.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            PlaylistDetailItem pitem = (PlaylistDetailItem)items.get(selectedIndex);
            QobuzNewReleasesItem irelease = new QobuzNewReleasesItem();
            irelease.artist_name = pitem.album_artist_name;
            irelease.title = pitem.title;
            irelease.id = playlist.id;
            NewReleaseDetailTracks itrack = new NewReleaseDetailTracks();
            itrack.id = pitem.id;
            itrack.title = pitem.title;
            intent.putExtra("TabQobuzMgtActivity_data_item", irelease);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable)Arrays.asList(itrack));
            startActivity(intent);
        }
        else if (item.option_Type == 5) {
            // Reuses the inherited sourceItem: it is reset, named CurrentQueue and pointed at the
            // first 500 tracks of this playlist before addToPlayNext runs.
            SourceItemBase sourceItem = this.sourceItem;
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s",
                ApiConstants.APP_ID, playlist.id, "tracks", 0, 500, AccountManager.getInstance().getUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = "" + AccountManager.getInstance().getQuality();
            addToPlayNext(item);
        }
        else if (item.option_Type == 6) {
            // The artist and album pages replace the content of R.id.vfrag and are built from the
            // selected track's album artist and release data.
            PlaylistDetailItem pitem = (PlaylistDetailItem)items.get(selectedIndex);
            FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
            QobuzNewReleasesItem irelease = new QobuzNewReleasesItem();
            irelease.artist_name = pitem.album_artist_name;
            irelease.artist_id = pitem.album_artist_id;
            fragment.setReleaseItem(irelease);
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
        else if (item.option_Type == 7) {
            FragNewReleaseDetail fragment = new FragNewReleaseDetail();
            PlaylistDetailItem pitem = (PlaylistDetailItem)items.get(selectedIndex);
            fragment.setAlbum(pitem.coverReleaseItem(pitem));
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    private void showPrivacyDialog() {
        OptionDialog dialog = new OptionDialog(getActivity());
        dialog.initView();
        dialog.setShowCancel(true);
        dialog.setTitleColor(resources.getColor(R.color.color_44a1dc));
        dialog.setShowTitle(true);
        dialog.setTitleText("");
        dialog.setCancelText(SkinResources.getString("qobuz_Cancel"));
        // Each choice keeps the current name and sends one (isPublic, collaborative) pair: Private
        // is (false, false), Public (true, false) and Collaborative (false, true).
        dialog.addOption(SkinResources.getString("qobuz_Private"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OptionDialogListener() {
            @Override
            public void onOptionClick(int which) {
                updatePlaylistPrivacy(((SortModel)playlist).name, false, false);
            }
        });
        dialog.addOption(SkinResources.getString("qobuz_Public"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OptionDialogListener() {
            @Override
            public void onOptionClick(int which) {
                updatePlaylistPrivacy(((SortModel)playlist).name, true, false);
            }
        });
        dialog.addOption(SkinResources.getString("qobuz_Collaborative"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OptionDialogListener() {
            @Override
            public void onOptionClick(int which) {
                updatePlaylistPrivacy(((SortModel)playlist).name, false, true);
            }
        });
        dialog.showDialog();
    }

    private void showDeleteDialog() {
        // A confirmation already on screen is dismissed and replaced, so only one exists at a
        // time.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        int color = ThemeColors.buttonGradientStart;
        deleteDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        deleteDialog.show();
        deleteDialog.setTitleText(SkinResources.getString("qobuz_Please_note"));
        deleteDialog.setMessage(SkinResources.getString("qobuz_Are_you_sure_want_to_delete_this_playlist_"));
        deleteDialog.setCancelText(SkinResources.getString("qobuz_Cancel"), color);
        deleteDialog.setConfirmText(SkinResources.getString("qobuz_Delete"), color);
        deleteDialog.setCancelVisible(true);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                deleteDialog.dismiss();

                // The same dialog serves both cases: owners delete the playlist, and everyone else
                // unfollows it.
                if (isOwner()) {
                    deletePlaylist();
                }
                else {
                    unfollowPlaylist();
                }
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
    }

    private void showNewPlaylistDialog() {
        newPlaylistDialog = new InputDialog(getActivity(), R.style.CustomDialog);
        newPlaylistDialog.setTitle(SkinResources.getString("qobuz_New_playlist"));
        newPlaylistDialog.setInputHint(SkinResources.getString("qobuz_Enter_a_name_for_this_playlist"));
        newPlaylistDialog.setInputText("");
        newPlaylistDialog.setCancelButton(SkinResources.getString("qobuz_Cancel"), ThemeColors.buttonGradientStart);
        newPlaylistDialog.setConfirmButton(SkinResources.getString("qobuz_Save"), ThemeColors.buttonGradientStart);
        newPlaylistDialog.setShowCancel(true);
        newPlaylistDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String name) {
                newPlaylistDialog.dismiss();

                if (StringUtils.isEmpty(name)) {
                    return;
                }

                // The entered text renames this playlist; blank input does nothing, and the
                // current public and collaborative flags are sent unchanged.
                updatePlaylistPrivacy(name, playlist.is_public, playlist.is_collaborative);
            }

            @Override
            public void onCancel() {
                newPlaylistDialog.dismiss();
            }
        });

        newPlaylistDialog.setTextListener(new InputDialog.InputDialogTextListener() {
            @Override
            public void onTextChanged(CharSequence text, Button backButton) {
            }
        });

        newPlaylistDialog.show();
    }

    private void updatePlaylistPrivacy(String name, boolean isPublic, boolean collaborative) {
        // Serves both renaming and privacy changes. The API takes (isPublic, collaborative), while
        // RenamePlaylistCallback takes (collaborative, isPublic), so keep both orders matched when
        // editing either call.
        QobuzApi.updatePlaylist(playlist.id, name, isPublic, collaborative,
            new RenamePlaylistCallback(this, name, collaborative, isPublic));
    }

    private void subscribePlaylist() {
        QobuzApi.subscribePlaylist(playlist.id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                // Success only shows a toast; failures are silent, and isFavorite is not updated
                // here.
                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true,
                            ((SortModel)playlist).name + " " + SkinResources.getString("qobuz_has_been_subscription"));
                    }
                });
            }

            @Override
            public void onError(Throwable e, int httpCode) {
            }
        });
    }

    private void unfollowPlaylist() {
        QobuzApi.unsubscribePlaylist(playlist.id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                // Unless read-only, it announces Type_Delete_Playlist on the message bus and
                // leaves this page; in read-only mode nothing visible follows success.
                if (!readOnly) {
                    QobuzMessage message = new QobuzMessage(MessageType.Type_Delete_Playlist);
                    MessageBus.getInstance().post(message);

                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    }

                    FragmentNavigator.goBack(getActivity());
                }
            }

            @Override
            public void onError(Throwable e, int httpCode) {
                // Failure shows the action label followed by the localized fail text.
                showActionFailed(SkinResources.getString("qobuz_Unsubscribe"));
            }
        });
    }

    private void deletePlaylist() {
        QobuzApi.deletePlaylist(playlist.id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                // Completes the same way as unfollowPlaylist: it broadcasts the deletion and goes
                // back unless read-only.
                if (!readOnly) {
                    QobuzMessage message = new QobuzMessage(MessageType.Type_Delete_Playlist);
                    MessageBus.getInstance().post(message);

                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    }

                    FragmentNavigator.goBack(getActivity());
                }
            }

            @Override
            public void onError(Throwable e, int httpCode) {
                showActionFailed(SkinResources.getString("qobuz_Delete"));
            }
        });
    }

    private void applyRefreshMode() {
        String idType;
        String id;
        String idName;

        // Adds a favorite: the selected track under track_ids in track mode, otherwise the
        // playlist id under album_ids.
        if (isTrackMode) {
            idType = "track_ids";
            PlaylistDetailItem pitem = (PlaylistDetailItem)items.get(selectedIndex);
            id = pitem.id;
            idName = pitem.title;
        }
        else {
            idType = "album_ids";
            id = playlist.id;
            idName = playlist.name;
        }

        // Captured now so the later toast names the item chosen when the request started, even if
        // selectedIndex changes meanwhile.
        final String itemName = idName;

        QobuzApi.addFavorite(idType, id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                if (playModeHandler == null) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is the item name, a space, then the localized added-to and
                        // favorites strings joined by a space and lower-cased.
                        String s = itemName + " " +
                            (SkinResources.getString("qobuz_added_to") + " " + SkinResources.getString("qobuz_Favorites")).toLowerCase();
                        WAApplication.appInstance.showToast(getActivity(), true, s);
                    }
                });
            }

            @Override
            public void onError(Throwable e, int httpCode) {
                if (playModeHandler == null) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String s = itemName + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase();
                        WAApplication.appInstance.showToast(getActivity(), true, s);
                    }
                });
            }
        });
    }

    private void removeFromFavorites() {
        String idType;
        String id;

        if (isTrackMode) {
            idType = "track_ids";
            id = ((PlaylistDetailItem)items.get(selectedIndex)).id;
        }
        else {
            idType = "album_ids";
            id = playlist.id;
        }

        // Success is silent; only failure gives feedback, through showActionFailed.
        QobuzApi.deleteFavorite(idType, id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
            }

            @Override
            public void onError(Throwable e, int httpCode) {
                showActionFailed(SkinResources.getString("qobuz_Delete_from_Favorites"));
            }
        });
    }

    private void showActionFailed(final String action) {
        // Posted to the handler so it can be called from network callbacks; it closes whichever
        // loading indicator is in use before the toast.
        playModeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                }
                else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                WAApplication.appInstance.showToast(getActivity(), true, action + " " + SkinResources.getString("content_Fail"));
            }
        });
    }

    private void loadMoreTracks() {
        showEmptyView(false);

        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        }
        else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        // Requests 50 tracks starting at offset, and loadCallback receives the page. Example:
        // offset 100 asks for tracks 100 to 149.
        QobuzApi.getPlaylist("tracks", playlist.id, offset, 50, loadCallback);
    }

    /**
     * Shared by every page request; onSuccess closes the loading indicator itself, then
     * onTracksLoaded does the list work through the handler.
     */
    QobuzApi.LoadCallback loadCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> results) {
            if (AppConfig.useCustomDialog) {
                hideLoading();
            }
            else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            onTracksLoaded(results);
        }

        @Override
        public void onError(final Throwable e, int httpCode) {
            playModeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On failure, an empty list shows the empty view; otherwise the tracks already
                    // loaded are bound again, so the list stays as it was.
                    if (items == null || items.size() == 0) {
                        showEmptyView(true);
                    }
                    else {
                        showEmptyView(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    // Ends the pull-to-refresh state for this attempt, whether or not anything was
                    // loaded.
                    listView.onRefreshComplete();

                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    }
                    else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
        }
    };

    private void onTracksLoaded(final List<QobuzBaseItem> results) {
        if (playModeHandler == null) {
            return;
        }

        playModeHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();

                // The empty view appears only for an empty first page (offset 0); an empty later
                // page leaves the list as it is.
                if ((results == null || results.size() <= 0) && offset == 0) {
                    showEmptyView(true);
                }
                else {
                    showEmptyView(false);

                    // The first non-empty page replaces items with the result list itself; later
                    // pages are merged by appendTracks, which skips tracks already present.
                    if (items != null && items.size() > 0) {
                        appendTracks(results);
                    }
                    else {
                        items = results;
                    }
                }

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void appendTracks(List<QobuzBaseItem> results) {
        List<QobuzBaseItem> list = new ArrayList<>();
        int count = results.size();

        // Each result is compared by id with every loaded track, and results that are not
        // PlaylistDetailItem are dropped. Example: loaded A, B plus page B, C appends only C.
        // Duplicates inside one page are not compared with each other.
        for (int i = 0; i < count; i++) {
            QobuzBaseItem item = results.get(i);
            boolean existed = false;

            if (item instanceof PlaylistDetailItem) {
                int nsize = items.size();

                for (int n = 0; n < nsize; n++) {
                    QobuzBaseItem item1 = items.get(n);

                    if (item1 instanceof PlaylistDetailItem) {
                        PlaylistDetailItem pitem = (PlaylistDetailItem)item1;
                        PlaylistDetailItem pitem01 = (PlaylistDetailItem)item;

                        if (pitem.id.equals(pitem01.id)) {
                            existed = true;
                            break;
                        }
                    }
                }

                if (!existed) {
                    list.add(item);
                }
            }
        }

        // New tracks are added in one step after the scan, so the comparisons see only tracks
        // loaded before this page.
        items.addAll(list);
    }

    private void playTrack(final int nItem) {
        if (items == null || items.size() <= 0) {
            return;
        }

        final int nSel = nItem;
        QobuzBaseItem item = items.get(nItem);

        if (item instanceof PlaylistDetailItem) {
            PlaylistDetailItem pitem = (PlaylistDetailItem)item;

            // A track not marked displayable is not played; the toast puts the track title into
            // the localized message.
            if (!pitem.displayable) {
                String info = SkinResources.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
                info = String.format(info, pitem.title);
                WAApplication.appInstance.showToast(getActivity(), true, info);
                return;
            }
        }

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Qobuz";
        sourceItem.Name = ((SortModel)playlist).name;
        sourceItem.Quality = "" + AccountManager.getInstance().getQuality();
        // The player gets a URL for the first 500 tracks of the playlist; without user info the
        // token part is empty.
        sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s",
            ApiConstants.APP_ID, playlist.id, "tracks", 0, 500, AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().auth_token);

        if (AccountManager.getInstance().getUserInfo() != null) {
            sourceItem.userID = AccountManager.getInstance().getUserInfo().username;

            // isLogin is 1 only when the user info message is exactly "Auto_Define", and 0
            // otherwise.
            if (AccountManager.getInstance().getUserInfo().msg != null && AccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                sourceItem.isLogin = 1;
            }
            else {
                sourceItem.isLogin = 0;
            }
        }
        else {
            sourceItem.isLogin = 0;
        }

        sourceItem.sourceVersion = "1.0";
        List<AlbumInfo> list = new ArrayList<>();

        // Every row yields one AlbumInfo, with an empty placeholder for other types, so nSel still
        // points at the same track in the list sent to PlayService.
        for (int i = 0; i < items.size(); i++) {
            QobuzBaseItem track = items.get(i);

            if (track instanceof PlaylistDetailItem) {
                list.add(((PlaylistDetailItem)track).convertAlbums(track));
            }
            else {
                list.add(new AlbumInfo());
            }
        }

        PlayService.play(sourceItem, list, nSel, new Object[0]);
        onPlayStarted();
    }

    public void setPlaylist(QobuzPlaylistItem playlist, boolean readOnly) {
        // Stores the object parsed back from a JSON round trip rather than the argument, so the
        // rename applied by RenamePlaylistRunnable lands on that parsed object. It must be called
        // before the view is created.
        String json = JsonConverter.toJson(playlist);
        QobuzPlaylistItem item = JsonConverter.fromJson(json, QobuzPlaylistItem.class);
        this.playlist = item;
        this.readOnly = readOnly;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject)data;

            // When a fragment-hide message arrives, the list is redrawn through the handler;
            // nothing happens before the adapter exists.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (playModeHandler == null) {
                    return;
                }

                if (adapter == null) {
                    return;
                }

                playModeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void onEnterAnimationEnd() {
        // The first page is fetched 100 ms after the enter animation ends, while offset is still
        // 0.
        playModeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreTracks();
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showEmptyView(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            String text = SkinResources.getString("");
            emptyText.setText(text);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
