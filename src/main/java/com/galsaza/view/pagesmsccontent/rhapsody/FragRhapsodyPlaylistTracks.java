/*
 * Shows the tracks of one playlist in a pull-to-refresh list whose header holds the cover image
 * and the play, preset and option buttons. A host sets the playlist, and optionally preloaded
 * tracks and the owning my-playlists fragment, before the view is created. onCreateView then
 * builds the views and binds listeners once, and loadContent fetches the tracks after a short
 * delay unless some were supplied. Every track list that is fetched or edited passes through
 * showTracks, which stores it in the shared tracks field, feeds the adapter and redraws the play
 * icon from the current device's DLNA state. Row taps and the play button either hand a playlist
 * source item to PlayService or, in alarm mode, pass it to the alarm selection activity. Edits go
 * through NapsterApi, and most callbacks are created lazily once and then reused.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.SingleResultCallback;
import com.galsaza.adapter.rhapsody.RhapsodyPageLoader;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.rhapsody.popup.GenrePopupWindow;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyPlaylistTracks extends FragRhapsodyBase {
    /**
     * Top bar taken from the root layout; initViews makes it visible.
     */
    View headerView;
    private LayoutInflater layoutInflater = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Null until setPlaylist is called; most actions return early while it is null.
     */
    private Playlist playlist = null;
    /**
     * List header row; it stays hidden until showTracks receives a non-empty list.
     */
    private View listHeaderView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private ImageView playButton = null;
    private ImageView headerImage = null;
    private TrackListAdapter adapter = null;
    /**
     * Current track list. It may be preloaded through setTracks, is replaced by showTracks and
     * RemoveCallback, and the options dialog's selectedIndex points into it.
     */
    private List<RhapsodyTrack> tracks = null;
    /**
     * Set only through setEditMode; it gates track removal and playlist deletion and chooses which
     * menu slots are shown.
     */
    private boolean editMode = false;
    /**
     * Told to drop the playlist after a successful delete; may stay null.
     */
    private FragRhapsodyMyPlaylists myPlaylists = null;

    /**
     * Builds and shows the option menu for the track at index. Every loaded track is converted, so
     * index points into the same list that setAlbumList receives.
     */
    RhapsodyPageLoader.PageLoadListener adapterListener = new RhapsodyPageLoader.PageLoadListener() {
        @Override
        public void onPageLoaded(int index, List<RhapsodyTrack> tracks) {
            // An empty or missing page shows no menu.
            if (tracks == null || tracks.size() == 0) {
                return;
            }

            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (RhapsodyTrack track : tracks) {
                AlbumInfo info = RhapsodyAlbumInfo.convert(track, getSourceName());
                albums.add(info);
            }
            setAlbumList(albums, index);

            // Menu slots are toggled by index; slot 3 follows editMode, so it appears only while
            // editing.
            setMenuItemVisible(0, false);
            setMenuItemVisible(1, false);
            setMenuItemVisible(2, true);
            setMenuItemVisible(3, editMode);
            // The same index picks the track for every preset and library lookup, so it must lie
            // inside the received list.
            updateTrackPresetMenu(tracks.get(index));
            updateTrackLibraryMenu(tracks.get(index));
            loadTrackPresetState(tracks.get(index));
            loadTrackLibraryState(tracks.get(index));
            updateSongListOption();
            setMenuItemVisible(9, true);
            setMenuItemVisible(10, true);
            showOptionsPopup(rootView);
        }
    };

    /**
     * Dispatches by comparing the clicked view with the stored button fields, so initViews and
     * initHeader must have assigned them before any click arrives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());

            } else if (v == moreButton) {
                FragRhapsodySearch searchFragment = new FragRhapsodySearch();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, searchFragment, true);

            } else if (v == optionButton) {
                saveToMyMusic();

            } else if (v == playButton) {
                togglePlayback();

            } else if (v == presetButton) {
                addToPresets();
            }
        }
    };

    /**
     * Takes one of three paths. In alarm mode it sends the whole playlist to the alarm. If the
     * device is already playing one of these tracks over DLNA, it toggles play and pause.
     * Otherwise it starts the playlist on the device.
     */
    private void togglePlayback() {
        if (alarmMode) {
            if (playlist == null) {
                return;
            }
            SourceItemBase item = new SourceItemBase();
            item.Name = playlist.name;
            item.Source = getSourceName();
            // The search URL is the tracks format filled with the playlist id and a fixed second
            // argument; the preset and row-click paths build the same URL.
            item.SearchUrl = String.format(ApiUrls.getPlaylistTracksFormat(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            addToAlarm(item, 0);
            return;
        }

        DeviceItem selDev = WAApplication.appInstance.currentDevice;
        if (selDev == null) {
            return;
        }

        DeviceInfoExt devInfo = selDev.devInfoExt;
        // isDlnaPlaying also redraws the icon as a side effect when it finds a playing track.
        if (isDlnaPlaying(tracks)) {
            String status = devInfo.getDlnaPlayStatus();
            // STOPPED and PAUSED_PLAYBACK both lead to play and PLAYING, and PLAYING leads to
            // pause and PAUSED_PLAYBACK. Any other status, such as TRANSITIONING, sends no command
            // and is written back unchanged.
            if (status.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            }
            // The status is stored locally at once, so the icon changes before the device reports
            // its new state.
            devInfo.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);

        } else {
            // 当前DLNA未在播放列表，通过DLNA播放rhapsody
            if (isPlaybackBlocked()) {
                return;
            }
            if (playlist == null) {
                return;
            }

            NapsterSourceItem naItem = new NapsterSourceItem();
            naItem.Name = playlist.name;
            naItem.Source = getSourceName();
            // The login user name comes from the page-scoped user info, while isLogin below comes
            // from the source-wide lookup.
            naItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
            naItem.SearchUrl = String.format(ApiUrls.getPlaylistTracksFormat(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
            if (userInfo != null) {
                String msg = userInfo.msg;
                // isLogin becomes 1, with userID set, only when the message is exactly
                // "Auto_Define"; any other message or missing user info gives 0.
                if (msg != null && msg.equals("Auto_Define")) {
                    naItem.isLogin = 1;
                    naItem.userID = userInfo.username;
                } else {
                    naItem.isLogin = 0;
                }
            } else {
                naItem.isLogin = 0;
            }

            // The list holds one empty AlbumInfo and the index is 0, so playback starts at the
            // first entry and the list carries no track data.
            List<AlbumInfo> list = Arrays.asList(new AlbumInfo());
            PlayService.play(naItem, list, 0);
            showLoading(true);
        }
    }

    /**
     * Describes the playlist as a preset. Title and queue name come from the playlist name, the
     * image is the same montage cover as the header, and the paging fields are zeroed. There is no
     * album list, URL or metadata, and it is not a radio. PubPresetFuc then performs the preset.
     */
    private void addToPresets() {
        if (playlist == null) {
            return;
        }
        PresetModeItem modeItem = new PresetModeItem();
        modeItem.activity = getActivity();
        modeItem.parent = rootView;
        modeItem.search_id = 0;
        modeItem.searchUrl = String.format(ApiUrls.getPlaylistTracksFormat(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        modeItem.title = playlist.name;
        modeItem.search_page = 0;
        modeItem.page_count = 0;
        modeItem.strImgUrl = String.format("https://api.napster.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlist.id);
        modeItem.albumlist = null;
        modeItem.queueName = playlist.name;
        modeItem.sourceType = getSourceName();
        modeItem.Url = null;
        modeItem.Metadata = null;
        modeItem.isRadio = false;
        modeItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;

        PubPresetFuc mFucControl = new PubPresetFuc();
        mFucControl.doPresetAlbums(modeItem);
    }

    /**
     * The header is inflated without a parent, so its layout params are set explicitly: the full
     * screen width and the width_150 dimension as height. It is added before setAdapter, since
     * older ListView versions accept header views only before an adapter is attached.
     */
    private void initHeader() {
        listHeaderView = layoutInflater.inflate(R.layout.rhapsody_header_layout, null);
        listHeaderView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImage = (ImageView) listHeaderView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) listHeaderView.findViewById(R.id.voption);
        // In alarm mode the option button is made INVISIBLE and keeps its space, while the preset
        // button below is removed with GONE.
        optionButton.setVisibility(alarmMode ? View.INVISIBLE : View.VISIBLE);
        presetButton = (Button) listHeaderView.findViewById(R.id.vpreset);
        playButton = (ImageView) listHeaderView.findViewById(R.id.vplay);
        if (AppConfig.hidePresetButton || alarmMode) {
            presetButton.setVisibility(View.GONE);
        }

        listView.getRefreshableView().addHeaderView(listHeaderView);
        listHeaderView.setVisibility(View.GONE);

        adapter = new TrackListAdapter(this);
        adapter.setAlarmMode(alarmMode);
        adapter.setPageLoadListener(adapterListener);
        listView.setAdapter(adapter);

        loadHeaderImage();
    }

    /**
     * Wraps the whole playlist as a single AlbumInfo at index 0. Slot 0 shows outside edit mode
     * and slot 1 inside it, and slots 2 through 14 are hidden.
     */
    private void saveToMyMusic() {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        AlbumInfo album = RhapsodyAlbumInfo.convert(playlist);
        albums.add(album);
        this.setAlbumList(albums, 0);

        setMenuItemVisible(1, editMode);
        setMenuItemVisible(0, !editMode);
        setMenuItemsVisible(false, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        showOptionsPopup(rootView);
    }

    /**
     * Runs only from initHeader, so a playlist set after the view was created gets no header
     * image.
     */
    private void loadHeaderImage() {
        if (playlist == null) {
            return;
        }
        String url = String.format("https://api.napster.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlist.id);
        loadImage(headerImage, url);
    }

    /**
     * Defers the work by 150 ms through the handler. Tracks preloaded by setTracks are shown
     * directly without a request, and an empty or missing list triggers a fetch whose result
     * reaches TracksCallback.
     */
    @Override
    protected void loadContent() {
        super.loadContent();
        if (playlist == null) {
            return;
        }
        showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tracks == null || tracks.size() == 0) {
                    if (tracksCallback == null) {
                        tracksCallback = new TracksCallback();
                    }

                    NapsterApi.getPlaylistTracks(playlist.id, tracksCallback, true);

                } else {
                    showTracks(tracks);
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 150);
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) rootView.findViewById(R.id.vback);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title is left untouched when the name is empty.
        if (playlist != null && !TextUtils.isEmpty(playlist.name)) {
            titleView.setText(playlist.name);
        }

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        // listView must be set before initHeader, which adds the header to it and attaches the
        // adapter.
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        initPageView(rootView);

        // With a divider height of 0, no divider line is drawn between rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        listView.getRefreshableView().setDividerHeight(0);

        initHeader();
    }

    /**
     * Three guards must pass first: the base class allows the operation, edit mode is on, and a
     * playlist is set. Only then is the confirmation dialog shown.
     */
    @Override
    public void onDeletePlaylist() {
        if (!isOperationAllowed()) {
            return;
        }
        if (!editMode) {
            return;
        }
        if (playlist == null) {
            return;
        }

        confirmDeletePlaylist(playlist);
    }

    /**
     * The target is captured as final, so the delete applies to the playlist that was current when
     * the dialog opened.
     */
    private void confirmDeletePlaylist(final Playlist target) {
        GenrePopupWindow.showDialog(getActivity(),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Delete_Playlist"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Are_you_sure_you_want_to_delete_this_playlist_"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Cancel"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Delete"),
                new AlertDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The dialog is closed before the request is sent; the response arrives
                        // later in DeleteCallback.
                        GenrePopupWindow.dismissDialog();

                        if (deleteCallback == null) {
                            deleteCallback = new DeleteCallback();
                        }
                        NapsterApi.deletePlaylist(pageTag, target.id, deleteCallback);
                    }

                    @Override
                    public void onCancel() {
                        GenrePopupWindow.dismissDialog();
                    }
                });
    }

    /**
     * Sends the server the full track list minus the selected row. For example, with tracks [A, B,
     * C] and selectedIndex 1, the remaining list is [A, C] and B is the removed track.
     */
    @Override
    public void onRemoveTrack() {
        if (!isOperationAllowed()) {
            return;
        }
        if (!editMode) {
            return;
        }
        if (tracks == null || tracks.size() == 0) {
            return;
        }

        final int index = optionsDialog.selectedIndex;
        final List<RhapsodyTrack> list = new ArrayList<RhapsodyTrack>();
        RhapsodyTrack removed = null;
        for (int i = 0; i < tracks.size(); i++) {
            if (index == i) {
                removed = tracks.get(i);
            } else {
                list.add(tracks.get(i));
            }
        }
        // removing the last track clears the playlist instead of rewriting its track list
        if (list.size() == 0) {
            NapsterApi.clearPlaylist(pageTag, playlist.id, new RemoveCallback(list, removed));
        } else {
            NapsterApi.setPlaylistTracks(pageTag, list, playlist.id, new RemoveCallback(list, removed));
        }

        // The options dialog closes as soon as the request is sent, without waiting for the
        // result.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    DeleteCallback deleteCallback;

    /**
     * Posts its work to the handler, so the dialog, the parent list and the navigation are all
     * updated on the handler's thread. It removes the playlist from the my-playlists fragment
     * before going back.
     */
    class DeleteCallback extends ResultCallback {
        @Override
        public void onSuccess(Object object) {
            // Once the handler is gone, a late success changes nothing.
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (optionsDialog != null && optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                    if (myPlaylists != null) {
                        myPlaylists.removePlaylist(playlist);
                    }
                    FragmentNavigator.goBack(getActivity());
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
        }
    }

    /**
     * Saving happens in two steps. First a new playlist with the same name is created, then
     * PlaylistCallback copies the current tracks into it through copyPlaylist.
     */
    @Override
    public void onSavePlaylist() {
        if (!isOperationAllowed()) {
            return;
        }
        if (playlist == null) {
            return;
        }

        if (playlistCallback == null) {
            playlistCallback = new PlaylistCallback();
        }
        NapsterApi.createPlaylist(pageTag, playlist.name, playlistCallback);
    }

    PlaylistCallback playlistCallback;

    /**
     * A null result stops the copy, and so does an empty track list.
     */
    class PlaylistCallback implements SingleResultCallback<Playlist> {
        @Override
        public void onSuccess(Playlist target) {
            if (target == null) {
                return;
            }

            if (tracks != null && tracks.size() != 0) {
                copyPlaylist(tracks, target);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // On failure the only visible effect is closing the options dialog on the handler's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (optionsDialog != null && optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The tracks parameter shadows the field. The dialog is closed through the handler, and the
     * tracks are written to the new playlist's id.
     */
    private void copyPlaylist(List<RhapsodyTrack> tracks, Playlist target) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                }
            }
        });

        if (copyCallback == null) {
            copyCallback = new CopyCallback();
        }
        NapsterApi.setPlaylistTracks(pageTag, tracks, target.id, copyCallback);
    }

    CopyCallback copyCallback = null;

    /**
     * On success it shows a toast saying the playlist was saved.
     */
    class CopyCallback extends ResultCallback {
        @Override
        public void onSuccess(Object object) {
            String message = SkinResources.getString(WAApplication.appInstance, 0, "napster_Playlist_saved_to_My_Music");
            WAApplication.appInstance.showToast(getActivity(), true, message);
        }

        @Override
        public void onFailure(Exception e) {
        }
    }

    /**
     * Keeps the remaining list and the removed track for one request, so each removal creates its
     * own instance instead of reusing a field.
     */
    class RemoveCallback extends ResultCallback {
        private List<RhapsodyTrack> remainingTracks;
        private RhapsodyTrack removedTrack;

        public RemoveCallback(List<RhapsodyTrack> tracks, RhapsodyTrack removed) {
            this.remainingTracks = tracks;
            this.removedTrack = removed;
        }

        @Override
        public void onSuccess(Object object) {
            // The field is assigned here because showTracks stores only non-empty lists; without
            // this, removing the last track would leave the old list in the field.
            tracks = remainingTracks;
            showTracks(tracks);

            if (tracksCallback == null) {
                tracksCallback = new TracksCallback();
            }
            // After the local list is shown, the tracks are fetched again so the view matches the
            // server.
            NapsterApi.getPlaylistTracks(playlist.id, tracksCallback, false);

            // The toast text is the track name, the "remove from" string and the uppercased
            // playlists string, joined by spaces.
            String message = removedTrack.name + " " + SkinResources.getString(WAApplication.appInstance, 0, "napster_remove_from")
                    + " " + SkinResources.getString(WAApplication.appInstance, 0, "napster_Playlists").toUpperCase();
            WAApplication.appInstance.showToast(getActivity(), true, message);
        }

        @Override
        public void onFailure(Exception e) {
        }
    }

    TracksCallback tracksCallback = null;

    /**
     * Hides the loading indicator on both outcomes. failureCount counts consecutive failures and
     * is reset by any success.
     */
    class TracksCallback implements ListCallback<RhapsodyTrack> {
        private int failureCount = 0;

        @Override
        public void onFailure(Throwable t) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            failureCount++;
            if (failureCount >= 3) {
            }
        }

        @Override
        public void onSuccess(List<RhapsodyTrack> list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            failureCount = 0;
            showTracks(list);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The root view is built once and kept. When the fragment returns from the back stack the same
     * views are reused and listeners are not bound twice. initViews must run before bindListeners
     * because it creates the header buttons they attach to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            layoutInflater = LayoutInflater.from(getActivity());
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isPlaybackBlocked()) {
                    return;
                }

                // Row positions include header rows, so subtracting getHeaderViewsCount gives the
                // track index. With one header, a tap at position 3 selects track 2.
                position = position - listView.getRefreshableView().getHeaderViewsCount();
                // Taps on headers or beyond the loaded tracks are ignored.
                if (position < 0 || position >= tracks.size()) {
                    return;
                }
                if (playlist == null) {
                    return;
                }

                NapsterSourceItem naItem = new NapsterSourceItem();
                naItem.Name = playlist.name;
                naItem.Source = getSourceName();
                naItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
                naItem.SearchUrl = String.format(ApiUrls.getPlaylistTracksFormat(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                // In alarm mode the source item and the row index go to the alarm, and the login
                // fields are not filled.
                if (alarmMode) {
                    addToAlarm(naItem, position);
                    return;
                }

                RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
                if (userInfo != null) {
                    String msg = userInfo.msg;
                    if (msg != null && msg.equals("Auto_Define")) {
                        naItem.isLogin = 1;
                        naItem.userID = userInfo.username;
                    } else {
                        naItem.isLogin = 0;
                    }
                } else {
                    naItem.isLogin = 0;
                }

                // One empty AlbumInfo is added per track so that position indexes into a list of
                // the same size; with 12 tracks and a tap on the third, the list has 12 entries
                // and position is 2.
                List<AlbumInfo> albums = new ArrayList<>();
                for (int i = 0; i < tracks.size(); i++) {
                    AlbumInfo album = new AlbumInfo();
                    albums.add(album);
                }

                PlayService.play(naItem, albums, position);
                showLoading(true);
            }
        });
    }

    @Override
    public void update(final Observable observable, final Object data) {
        super.update(observable, data);
        // Only the fragment-hide message is handled. The adapter rows are redrawn, and
        // isDlnaPlaying is called only for its side effect on the play icon.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        isDlnaPlaying(tracks);
                    }
                });
            }
        }
    }

    /**
     * The background is cleared first so the transitioning background does not stay behind.
     * TRANSITIONING runs a frame animation on its own background. Every status other than PLAYING
     * and TRANSITIONING shows the same image as STOPPED.
     */
    private void updatePlayIcon(String status) {
        if (alarmMode) {
            return;
        }

        playButton.setBackground(null);
        if (status.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("TRANSITIONING")) {
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
            playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    public void setEditMode(boolean flag) {
        this.editMode = flag;
    }

    /**
     * Returns true only when a device is selected, its DLNA track source contains this source
     * name, and isTrackPlaying matches one of the given tracks. In that case the icon is set from
     * the device status. An empty list with a matching source shows the STOPPED icon. With another
     * source the icon is left alone.
     */
    private boolean isDlnaPlaying(List<RhapsodyTrack> tracks) {
        DeviceItem selDev = WAApplication.appInstance.currentDevice;
        if (selDev == null) {
            return false;
        }

        DeviceInfoExt devInfo = selDev.devInfoExt;
        String from = devInfo.getDlnaTrackSource();
        if (!from.contains(getSourceName())) {
            return false;
        }

        if (tracks == null || tracks.size() == 0) {
            updatePlayIcon("STOPPED");
            return false;
        }

        for (int i = 0; i < tracks.size(); i++) {
            RhapsodyTrack irt = tracks.get(i);
            if (isTrackPlaying(irt.id)) {
                updatePlayIcon(devInfo.getDlnaPlayStatus());
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null list hides the header, shows the empty message and clears the adapter, but
     * leaves the tracks field as it was. A non-empty list replaces the field and is handed to the
     * adapter.
     */
    private void showTracks(List<RhapsodyTrack> list) {
        if (list == null || list.size() == 0) {
            listHeaderView.setVisibility(View.GONE);
            showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_No_tracks_in_this_playlist"));
            if (adapter != null) {
                adapter.setData((List<RhapsodyTrack>) null);
            }
            isDlnaPlaying((List<RhapsodyTrack>) null);

        } else {
            listHeaderView.setVisibility(View.VISIBLE);
            showEmptyView(rootView, false, null);
            tracks = list;
            if (adapter != null) {
                adapter.setData(tracks);
            }
            isDlnaPlaying(tracks);
        }
    }

    /**
     * Must be called before onCreateView, because the title and the header image are read while
     * the views are built.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Preloaded tracks let loadContent show them without a request.
     */
    public void setTracks(List<RhapsodyTrack> tracks) {
        this.tracks = tracks;
    }

    public void setMyPlaylists(FragRhapsodyMyPlaylists fragRhapsodyMyPlaylists) {
        this.myPlaylists = fragRhapsodyMyPlaylists;
    }

    /**
     * Copies the search URL and pos + 1 into the queue context, so the first row (pos 0) is stored
     * as 1. The host activity must be an AlarmMusicSelectActivity, because the result is cast to
     * it.
     */
    private void addToAlarm(SourceItemBase naItem, int pos) {
        org.teleal.cling.support.playqueue.callback.model.a queueContext = new org.teleal.cling.support.playqueue.callback.model.a();
        queueContext.c = naItem.SearchUrl;
        queueContext.f = pos + 1;

        AlarmContextItem contextItem = new AlarmContextItem(getSourceName(), queueContext);
        contextItem.setName(naItem.Name);
        ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(contextItem);
    }

    @Override
    public void initData() {
    }
}
