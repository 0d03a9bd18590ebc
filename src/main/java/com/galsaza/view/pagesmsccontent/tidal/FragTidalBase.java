package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the older Tidal pages: the speaker they browse for (deviceItem, its uuid userKey, whose
 * Tidal account TidalUserManager keeps), whether they pick an alarm's music (isSelectMode: the
 * host is AlarmMusicSelectActivity) instead of playing, the loading overlay's item, the page's
 * header (initPageView), empty view and pull-to-refresh list or grid (setupPullLayout), and a
 * track's options popup: setMenuTracks names the tracks and the chosen one, resetMenuOptions
 * hides every option, the set...Visible calls show some, showMenu shows them.
 * A page builds its views in its own onCreateView through the hooks initViews, bindListeners,
 * loadData and refreshSkin. Pages observe MenuSlideManager's messages through update.
 */
public class FragTidalBase extends Fragment implements Observer {

    /** The options of a track's popup, in the order it lists them. */
    private static final int OPT_PLAY_NEXT = 0, OPT_QUEUE = 1, OPT_PLAYLIST = 2, OPT_PRESET = 3, OPT_ALBUM = 4,
            OPT_ARTIST = 5, OPT_FAVORITE = 6, OPT_DELETE = 7;
    private static final String[] OPTION_KEYS = {"tidal_Play_Next", "tidal_Add_to_queue", "tidal_Add_to_playlist",
            "tidal_Preset", "tidal_Album", "tidal_Artist", "tidal_Add_to_My_Music", "tidal_Delete"};

    protected View rootView;
    protected DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
    protected String userKey = deviceItem == null ? "" : deviceItem.uuid;
    protected boolean isSelectMode;
    /** The speaker's Tidal account was signed out from this page. */
    protected boolean loggedOut;
    /** The loading overlay's state, as showProgressDialog takes it. */
    protected CusDialogProgItem progressItem = new CusDialogProgItem();

    protected PullToRefreshLayout refreshLayout;
    protected PullableListViewWithControl listView;
    protected PTRGridView gridView;
    protected PTRListView ptrListView;

    /** The tracks a track's options act on, and the chosen one. */
    public static class SongOptions {
        public List<AlbumInfo> items = new ArrayList<>();
        public int position;
    }

    protected final SongOptions songOptions = new SongOptions();
    private final List<SongOptionItem> menuOptions = new ArrayList<>();
    private SongOptionsDialog optionsDialog;
    private boolean removeVisible;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isSelectMode = activity instanceof AlarmMusicSelectActivity;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        MenuSlideManager.getInstance().deleteObserver(this);
        if (optionsDialog != null) optionsDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    // ---- the page's hooks: its own onCreateView calls them ----

    public void initViews() {
    }

    public void bindListeners() {
    }

    public void loadData() {
    }

    public void refreshSkin() {
    }

    public void initUtils() {
    }

    // ---- header, empty view, lists ----

    /** Takes the page's root view. */
    public void initPageView(View view) {
        if (view != null && rootView == null) rootView = view;
    }

    /** Puts the text in the page's empty view (R.id.emtpy_layout under root). */
    public void initEmptyView(View root, String text) {
        View empty = root.findViewById(R.id.emtpy_layout);
        if (!(empty instanceof ViewGroup)) return;
        TextView label = empty.findViewWithTag("empty_text");
        if (label == null) {
            label = new TextView(root.getContext());
            label.setTag("empty_text");
            ((ViewGroup) empty).addView(label);
        }
        label.setText(text);
    }

    /** Finds the page's list or grid (setupPullLayout) and gives its empty view a label. */
    public void initEmptyView(View root) {
        setupPullLayout(root);
        initEmptyView(root, "");
    }

    /** Shows the page's empty view or hides it. */
    public void setEmptyVisible(boolean visible) {
        View empty = rootView == null ? null : rootView.findViewById(R.id.emtpy_layout);
        if (empty != null) empty.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the page's pull-to-refresh layout (refresh_view) and its list (content_view), or its
     * pull-to-refresh grid (vgrid) and list (vlist).
     */
    public void setupPullLayout(View root) {
        View v = root.findViewById(R.id.refresh_view);
        if (v instanceof PullToRefreshLayout) refreshLayout = (PullToRefreshLayout) v;
        v = root.findViewById(R.id.content_view);
        if (v instanceof PullableListViewWithControl) listView = (PullableListViewWithControl) v;
        v = root.findViewById(R.id.vgrid);
        if (v instanceof PTRGridView) gridView = (PTRGridView) v;
        v = root.findViewById(R.id.vlist);
        if (v instanceof PTRListView) ptrListView = (PTRListView) v;
    }

    /** Ends the pull-to-refresh gestures of the page's list or grid once a load is answered. */
    public void completeRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshCompleted();
            refreshLayout.loadmoreCompleted();
        }
        if (gridView != null) gridView.onRefreshComplete();
        if (ptrListView != null) ptrListView.onRefreshComplete();
    }

    /** Colours the text of the page's empty view. */
    public void setEmptyViewColor(View root, int color) {
        View empty = root == null ? null : root.findViewById(R.id.emtpy_layout);
        TextView label = empty == null ? null : (TextView) empty.findViewWithTag("empty_text");
        if (label != null) label.setTextColor(color);
    }

    /** Colours the page's title (vtitle). */
    public void setTitleColor(View root, int color) {
        View title = root == null ? null : root.findViewById(R.id.vtitle);
        if (title instanceof TextView) ((TextView) title).setTextColor(color);
    }

    // ---- loading overlay ----

    /** Shows or hides the shared loading indicator as the overlay's item says. */
    public void showProgressDialog(CusDialogProgItem item) {
        WAApplication.appInstance.showLoading(getActivity(), item.visible, item.message);
    }

    /** Hides the loading indicator once a request is answered. */
    public void dismissProgress() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    // ---- playing ----

    /** Closes the page. */
    public void goBack() {
        FragmentNavigator.goBack(getActivity());
    }

    /** After something was handed to the speaker to play: the host shows its play view. */
    public void onPlayStarted() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showPlayView(true);
        }
    }

    /** In select mode: the list (source) from the entry at pos becomes the alarm's music. */
    public void selectSource(SourceItemBase source, List<AlbumInfo> albums, int pos) {
        if (!(getActivity() instanceof AlarmMusicSelectActivity)) return;
        org.teleal.cling.support.playqueue.callback.model.a queueContext = new org.teleal.cling.support.playqueue.callback.model.a();
        queueContext.c = source.SearchUrl;
        queueContext.f = pos + 1;
        AlarmContextItem contextItem = new AlarmContextItem(source.Source, queueContext);
        contextItem.setName(source.Name);
        ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(contextItem);
    }

    /** Keeps the item's tracks in a preset slot of the speaker. */
    public void showPresetDialog(PresetModeItem item) {
        new PubPresetFuc().doPresetAlbums(item);
    }

    // ---- a track's options ----

    /** The tracks the options act on, and the chosen one. */
    public void setMenuTracks(List<AlbumInfo> tracks, int index) {
        songOptions.items = tracks == null ? new ArrayList<>() : tracks;
        songOptions.position = index;
    }

    /**
     * Every option hidden, before the page shows the ones it offers; delete as the page set it
     * before (setRemoveOptionVisible).
     */
    public void resetMenuOptions() {
        menuOptions.clear();
        for (int i = 0; i < OPTION_KEYS.length; i++) {
            SongOptionItem option = new SongOptionItem();
            option.strTitle = SkinResources.getString(OPTION_KEYS[i]);
            option.option_Type = (byte) i;
            option.bEnable = true;
            option.bVisible = i == OPT_DELETE && removeVisible;
            menuOptions.add(option);
        }
    }

    private void setOptionVisible(int index, boolean visible) {
        if (menuOptions.isEmpty()) resetMenuOptions();
        menuOptions.get(index).bVisible = visible;
    }

    public void setPlayNextOptionVisible(boolean visible) {
        setOptionVisible(OPT_PLAY_NEXT, visible);
    }

    public void setAddToQueueOptionVisible(boolean visible) {
        setOptionVisible(OPT_QUEUE, visible);
    }

    public void setAddToPlaylistVisible(boolean visible) {
        setOptionVisible(OPT_PLAYLIST, visible);
    }

    public void setPresetOptionVisible(boolean visible) {
        setOptionVisible(OPT_PRESET, visible);
    }

    public void setAlbumVisible(boolean visible) {
        setOptionVisible(OPT_ALBUM, visible);
    }

    public void setArtistVisible(boolean visible) {
        setOptionVisible(OPT_ARTIST, visible);
    }

    public void setFavoriteOptionVisible(boolean visible) {
        setOptionVisible(OPT_FAVORITE, visible);
    }

    public void setRemoveOptionVisible(boolean visible) {
        removeVisible = visible;
        setOptionVisible(OPT_DELETE, visible);
    }

    /** Disables the options the page's mode rules out: in select mode none but the album and artist act. */
    public void refreshMenuOptions() {
        for (SongOptionItem option : menuOptions) {
            option.bEnable = !isSelectMode || option.option_Type == OPT_ALBUM || option.option_Type == OPT_ARTIST;
        }
    }

    /** Shows the visible options at the bottom of the page; the chosen one acts on the chosen track. */
    public void showMenu(View anchor) {
        if (getActivity() == null || anchor == null || songOptions.position < 0 || songOptions.position >= songOptions.items.size()) return;
        if (optionsDialog == null) optionsDialog = new SongOptionsDialog(getActivity());
        List<SongOptionItem> visible = new ArrayList<>();
        for (SongOptionItem option : menuOptions) if (option.bVisible && option.bEnable) visible.add(option);
        optionsDialog.albumList = songOptions.items;
        optionsDialog.selectedIndex = songOptions.position;
        optionsDialog.setOptions(visible);
        optionsDialog.setOnOptionSelectedListener((position, options) -> {
            optionsDialog.dismiss();
            onMenuOption(options.get(position).option_Type, songOptions.items.get(songOptions.position));
        });
        optionsDialog.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void onMenuOption(int option, final AlbumInfo track) {
        final TiDalGetUserInfoItem user = TidalUserManager.getInstance().getUserInfo(userKey);
        switch (option) {
            case OPT_PLAY_NEXT:
            case OPT_QUEUE:
                SourceItemBase queue = new SourceItemBase();
                queue.Name = "CurrentQueue";
                queue.Source = "Tidal";
                queue.SearchUrl = "";
                queue.isRadio = false;
                PlayService.addTrack(queue, track, 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        toast(SkinResources.getString("tidal_Added_successfully"));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        toast(SkinResources.getString("tidal_Added_failed"));
                    }
                });
                break;
            case OPT_PLAYLIST:
                // the account's playlists, as the song options page opens them for a Tidal song
                startActivity(new Intent(getActivity(), TabTidalMgtActivity.class).putExtra("ADD_TO_PLAYLIST", track));
                break;
            case OPT_PRESET:
                PresetModeItem preset = new PresetModeItem();
                preset.activity = getActivity();
                preset.parent = rootView;
                preset.title = track.title;
                preset.queueName = track.title + PresetModeItem.getLocalFormatTime();
                preset.sourceType = "Tidal";
                preset.strImgUrl = track.albumArtURI;
                preset.loginUserName = user.username;
                preset.albumlist = new ArrayList<>(songOptions.items);
                showPresetDialog(preset);
                break;
            case OPT_ALBUM:
                com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail album =
                        new com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail();
                com.galsaza.model.tidal.TiDalTracksBaseItem albumItem = new com.galsaza.model.tidal.TiDalTracksBaseItem();
                albumItem.song_id = track.album_id;
                albumItem.album_id = track.album_id;
                albumItem.title = track.album;
                albumItem.artist = track.artist;
                albumItem.Singer_ID = track.Singer_ID;
                album.setSourceItem(albumItem, "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, album, true);
                break;
            case OPT_ARTIST:
                com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail artist =
                        new com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail();
                com.galsaza.model.tidal.TiDalMainBaseItem artistItem = new com.galsaza.model.tidal.TiDalMainBaseItem();
                artistItem.id = track.Singer_ID;
                artistItem.name = track.artist;
                artist.setArtist(artistItem, "artists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, artist, true);
                break;
            case OPT_FAVORITE:
                TidalApi.addFavorite(user.userId, "tracks", "trackIds", String.valueOf(track.song_id), user.sessionId, resultToast());
                break;
            case OPT_DELETE:
                deleteTrack();
                break;
            default:
                break;
        }
    }

    /** The options' delete: takes the chosen track out of the account's favourite tracks. */
    public void deleteTrack() {
        if (songOptions.position < 0 || songOptions.position >= songOptions.items.size()) return;
        TiDalGetUserInfoItem user = TidalUserManager.getInstance().getUserInfo(userKey);
        TidalApi.removeFavorite(user.userId, "tracks", String.valueOf(songOptions.items.get(songOptions.position).song_id), user.sessionId, resultToast());
    }

    private TidalApi.StringResultCallback resultToast() {
        return new TidalApi.StringResultCallback() {
            @Override
            public void onFailure(Throwable error) {
                toast(SkinResources.getString("tidal_Failed"));
            }

            @Override
            public void onSuccess(String result) {
                toast(SkinResources.getString("tidal_Success"));
            }
        };
    }

    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> WAApplication.appInstance.showToast(getActivity(), true, text));
    }
}
