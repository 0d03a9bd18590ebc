/*
 * Shows one Deezer playlist as a pull-to-refresh track list under a header with the cover image, a
 * track count and total duration summary, a play button and a preset button. onCreateView builds
 * the views once through initViews, bindListeners and applyTheme, in that order. onResume fetches
 * the playlist detail when the adapter is empty, and loadPlaylist pushes the result into the
 * adapter, summary and cover. Play toggles and track taps build a SourceItemBase and pass it to
 * the alarm helper in alarmMode, or to PlayService otherwise. Menu actions look up an action URL
 * in the entry's actions and fetch it through DeezerApi, with callbacks that retry three times and
 * then call loginAndRun.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerPlaylistDetail extends FragDeezerBase {

    /**
     * Header widgets are assigned by addHeader and stay null until initViews has run.
     */
    private ImageView playlistImage = null;
    private TextView playlistInfoView = null;
    private TextView emptyView = null;

    /**
     * Set by setPlaylist before the views exist, then replaced by the fetched detail in
     * loadPlaylist; its url, title and imageId drive fetching, playback and presets.
     */
    private DeezerEntry playlist = null;
    private TrackListAdapter trackAdapter = null;

    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private Button presetButton;
    /**
     * This is the title bar (R.id.vheader). It is not the list header, which addHeader inflates
     * into a local variable of the same name.
     */
    View headerView;
    /**
     * playButton and presetButton belong to the list header, which is why bindListeners checks
     * them for null.
     */
    private ImageView playButton;

    /**
     * One listener serves all four buttons and picks the action by comparing the clicked view's
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                showPlaylistOptions(playlist);
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                addAlbumAsPreset();
            }
        }
    };

    /**
     * With no current device this does nothing. If the device is already playing one of these
     * tracks, it toggles play and pause. Otherwise it starts the playlist from its first track.
     */
    private void togglePlayback()
    {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if(device == null)
            return;
        DeviceInfoExt extInfo = device.devInfoExt;
        List<DeezerEntry> items = trackAdapter.getItems();

        // Example: status "PLAYING" calls pause, stores "PAUSED_PLAYBACK" locally, and
        // updatePlayIcon falls to its last branch and shows the pause drawable.
        if(isPlayingThisPlaylist(items)){
            String status = extInfo.getDlnaPlayStatus();

            // "TRANSITIONING" returns without storing anything. Any status not listed here falls
            // through and is stored back unchanged, and the icon is redrawn from it.
            if(status.equals("STOPPED")){
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            } else if(status.equals("PLAYING")){
                WAApplication.appInstance.getPlayController().pause();
                status = "PAUSED_PLAYBACK";
            }else if(status.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            } else if(status.equals("TRANSITIONING")) {
                return;
            }

            // Storing the status locally lets the icon and the next toggle reflect the change
            // before the device reports back.
            extInfo.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);
        } else if(items != null && items.size() != 0) {
            // Only the first track is checked, because playback here always starts at index 0.
            if(items.get(0).streamUrl == null){
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_"));
                return;
            }

            SourceItemBase tempMusicItem = new SourceItemBase();//当前播放的音源
            tempMusicItem.Name = playlist.title;
            tempMusicItem.Source = "Deezer";
            tempMusicItem.SearchUrl = playlist.url;
            // isLogin is 1 only when user info exists and its msg equals "Auto_Define". A missing
            // user or any other msg gives 0.
            if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                tempMusicItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define"))
                    tempMusicItem.isLogin = 1;
                else
                    tempMusicItem.isLogin = 0;
            } else
                tempMusicItem.isLogin = 0;
            tempMusicItem.sourceVersion = "1.0";

            // In alarm mode LastPlayIndex is one-based, so "1" selects the first track. The tap
            // handler below uses the same scheme with position + 1.
            if(alarmMode){
                tempMusicItem.LastPlayIndex = "1";
                AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity)getActivity(), tempMusicItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}));
            } else {
                // The queue holds a single empty AlbumInfo and the start index is 0.
                PlayService.play(
                        tempMusicItem, Arrays.asList(new AlbumInfo[]{ new AlbumInfo() }),
                        0);

                showPlayView(true);
            }
        }
    }

    /**
     * Works on the entry currently selected in the options dialog. It fetches the URL of the first
     * action whose name contains "playlist.delete", and DeletePlaylistCallback handles the reply.
     */
    @Override
    protected void deletePlaylist()
    {
        if(!isOperationAllowed())
            return;

        // albumList and selectedIndex come from the last setAlbumList call, made by
        // showPlaylistOptions or the long-click handler.
        AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if(info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerEntry deezerEntry = ((DeezerAlbumInfo)info).deezerEntry;
        if(deezerEntry == null || deezerEntry.actions == null || deezerEntry.actions.size() == 0)
            return;
        for(int i = 0; i < ((DeezerAlbumInfo)info).deezerEntry.actions.size(); i++)
        {
            DeezerEntry entry = ((DeezerAlbumInfo)info).deezerEntry.actions.get(i);
            if(entry.action.contains("playlist.delete"))
            {
                String deletePlaylistUrl = entry.url;
                DeezerApi.fetchEntry(deletePlaylistUrl, new DeletePlaylistCallback(deletePlaylistUrl));
                // The break means at most one delete request is sent, even when several actions
                // match.
                break;
            }
        }

        // The dialog is dismissed only when all guards above passed. Each early return leaves it
        // open.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    @Override
    protected void removeFromFavorites()
    {
        super.removeFromFavorites();
    }

    /**
     * Same lookup as deletePlaylist, but for "playlist.remove". The selected track entry goes to
     * the callback so matching rows can be dropped from the list on success.
     */
    @Override
    protected void removeFromPlaylist()
    {
        if(!isOperationAllowed())
            return;

        AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if(info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerEntry deezerEntry = ((DeezerAlbumInfo)info).deezerEntry;
        if(deezerEntry == null || deezerEntry.actions == null || deezerEntry.actions.size() == 0)
            return;
        for(int i = 0; i < ((DeezerAlbumInfo)info).deezerEntry.actions.size(); i++)
        {
            DeezerEntry entry = ((DeezerAlbumInfo)info).deezerEntry.actions.get(i);
            if(entry.action.contains("playlist.remove"))
            {
                String removeUrl = entry.url;
                DeezerApi.fetchEntry(removeUrl, new RemoveFromPlaylistCallback(removeUrl, ((DeezerAlbumInfo)info).deezerEntry));
                break;
            }
        }

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Order matters here: listView must be assigned before addHeader, which adds the header to it.
     * trackAdapter must exist before bindListeners attaches its listeners.
     */
    @Override
    public void initViews()
    {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        // The title comes from the playlist given to setPlaylist. loadPlaylist does not update it
        // later.
        titleView.setText(playlist == null ? "" : playlist.title);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        if(moreButton != null){
            // The more icon and its text are tinted with a state list built from the disabled and
            // pressed theme colours. If either the drawable or the list is null, the button keeps
            // its defaults.
            Drawable moreDrawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_more));
            ColorStateList textColor = SkinResources.createColorStateList(ThemeColors.disabledColor, ThemeColors.pressedColor);
            if(textColor != null && moreDrawable != null){
                moreDrawable = SkinResources.tintDrawable(moreDrawable, textColor);
                moreButton.setTextColor(textColor);
                moreButton.setBackground(moreDrawable);
            }
        }

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        ListView preparedListView = listView.getRefreshableView();
        preparedListView.setDivider(null);
        trackAdapter = new TrackListAdapter(this);
        listView.setAdapter(trackAdapter);

        // Tracks that already came with the playlist show at once. Otherwise the list stays empty
        // and onResume fetches them.
        if(playlist != null && playlist.content != null && playlist.content.items != null && playlist.content.items.size() > 0)
            trackAdapter.setItems(playlist.content.items);

        addHeader(playlist);
    }

    /**
     * The superclass runs first, then the operation guard. The preset is built from the playlist's
     * url, title and image with all search and page fields set to zero. The queue name is the
     * title followed by PresetModeItem.getLocalFormatTime().
     */
    @Override
    public void addAlbumAsPreset(){
        super.addAlbumAsPreset();

        if(!isOperationAllowed())
            return;

        PresetModeItem presetItem = new PresetModeItem();
        presetItem.activity = getActivity();
        presetItem.parent = rootView;
        presetItem.search_id = 0;
        presetItem.searchUrl = playlist.url;
        presetItem.title = playlist.title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = DeezerEntry.toImageUrl(playlist.imageId);
        presetItem.queueName = playlist.title + PresetModeItem.getLocalFormatTime();
        presetItem.sourceType = "Deezer";
        presetItem.Url = null;
        presetItem.Metadata = null;
        presetItem.isRadio = false;
        DeezerUserInfoItem userItem = DeezerAccountManager.getInstance().getUserInfo();
        // loginUserName stays unset when no Deezer user info is available.
        if(userItem != null)
            presetItem.loginUserName = userItem.user_name;
        PubPresetFuc pucPresetFuc = new PubPresetFuc();
        pucPresetFuc.doPresetAlbums(presetItem);
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        if(playButton != null)
            playButton.setOnClickListener(clickListener);
        if(presetButton != null)
            presetButton.setOnClickListener(clickListener);
        // A tap plays the whole playlist from the tapped row, or picks it as alarm music. Rows
        // without a streamUrl only show a toast.
        trackAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> items)
            {
                if(items.get(position) == null)
                    return;

                if(items.get(position).streamUrl == null){
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }

                if(position < 0 || position >= items.size())
                    return;

                SourceItemBase tempMusicItem = new SourceItemBase();//当前播放的音源
                tempMusicItem.Name = playlist.title;
                tempMusicItem.Source = "Deezer";
                tempMusicItem.SearchUrl = playlist.url;
                // The queue has one placeholder AlbumInfo per row, so the start index lines up.
                // Example: with 5 rows, tapping position 2 calls PlayService.play with 5
                // placeholders and index 2. In alarm mode LastPlayIndex becomes "3".
                List<AlbumInfo> queue = new ArrayList<>();
                for(int i = 0; i < items.size(); i++)
                    queue.add(new AlbumInfo());

                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    tempMusicItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define"))
                        tempMusicItem.isLogin = 1;
                    else
                        tempMusicItem.isLogin = 0;
                } else
                    tempMusicItem.isLogin = 0;
                tempMusicItem.sourceVersion = "1.0";

                if(alarmMode){
                    tempMusicItem.LastPlayIndex = position + 1 + "";
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity)getActivity(), tempMusicItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}));
                } else {
                    PlayService.play(tempMusicItem,
                            queue,
                            position);

                    showPlayView(true);
                }
            }
        });
        // A long press opens the options menu for a single track. Menu entries 6 and 7 are made
        // visible and the track's actions set the menu state.
        trackAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> items)
            {
                if(items == null || items.get(position) == null)
                    return;

                final DeezerEntry entry = items.get(position);
                setAlbumList(Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(entry)}), 0);
                setMenuVisible(true, 6, 7);
                updateMenuState(entry.actions);
                watchFavoriteStatus(items, position);
                // A track without a stream makes entry 5 visible but disabled. Otherwise
                // updateMenuVisibility decides what shows.
                if(entry.streamUrl == null){
                    setMenuVisible(true, new int[]{ 5 });
                    setMenuEnabled(5, false);
                }
                else
                    updateMenuVisibility();
                showOptionsPopup(rootView);
            }
        });
    }

    /**
     * Only the header summary text is themed. It is null before addHeader, hence the check.
     */
    @Override
    public void applyTheme()
    {
        if(playlistInfoView != null)
        {
            playlistInfoView.setTextColor(ThemeColors.titleColor);
        }
    }

    /**
     * rootView is cached, so inflation and setup happen only on the first call. Later calls return
     * the same views with the adapter contents intact.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();

            bindListeners();

            applyTheme();
        }
        return rootView;
    }

    /**
     * The detail is fetched only when the adapter has no tracks, with a loading indicator that
     * times out after 15 * 1000 = 15000 ms.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(playlist == null)
            return;
        if(trackAdapter.getItems() == null || trackAdapter.getItems().size() == 0) {
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15 * 1000);
            String detailUrl = playlist.url;
            // The value returned by fetchEntry goes to loadPlaylist with isRequestFromPlaying
            // true, so an empty value here keeps the loading indicator up. The later onSuccess
            // call passes false, which hides it.
            loadPlaylist(DeezerApi.fetchEntry(detailUrl, new PlaylistDetailCallback(detailUrl)), true);
        }
    }

    /**
     * Loads the playlist detail. A failure refetches the same URL, so there are at most four
     * attempts. After the fourth failure (retryCount 4 > 3) it hides the loading indicator, logs,
     * and calls loginAndRun(null).
     */
    class PlaylistDetailCallback implements DeezerApi.ResultCallback<DeezerEntry>
    {
        private int retryCount = 0;
        private String playlistUrl;
        public PlaylistDetailCallback(String url) {
            playlistUrl = url;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            // A null result is handled like an empty playlist: the empty text shows and the
            // loading indicator is hidden.
            if(result == null) {
                loadPlaylist(null, false);
                return;
            }
            retryCount = 0;
            loadPlaylist(result, false);
        }

        @Override
        public void onError(Throwable e) {
            // retry up to 3 times before giving up
            retryCount++;
            if(retryCount <= 3)
                DeezerApi.fetchEntry(playlistUrl, this);
            else{
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail中获取playlistDetail失败次数超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * Refreshes one entry's actions, such as its favourite state, while the options menu is open.
     * The reply is applied only if the menu is still relevant.
     */
    class FavoriteStateCallback implements DeezerApi.ResultCallback<DeezerEntry>
    {
        private int retryCount = 0;
        private int requestPosition;
        private DeezerEntry entry;
        public FavoriteStateCallback(DeezerEntry e, int position) {
            entry = e;
            requestPosition = position;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if(result == null)
                return;
            retryCount = 0;
            if(result.actions == null || result.actions.size() == 0)
                return;
            // A dialog that exists but is closed means the user has moved on. A null dialog does
            // not block the update.
            if(optionsDialog != null && !optionsDialog.isShowing())
                return;
            // currentIndex is set by checkFavoriteState. A reply for a different position is stale
            // and is dropped. Example: playlist options request position -1, so this reply is
            // ignored once currentIndex has changed.
            if(currentIndex != requestPosition)
                return;
            // The fetched actions are written into the entry object itself, so they stay on it
            // after the menu closes.
            entry.actions = result.actions;
            setAlbumList(Arrays.asList(new AlbumInfo[]{ DeezerAlbumInfo.convert(entry) }), 0);
            updateMenuState(entry.actions);
            showOptionsPopup(rootView);
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            if(retryCount <= 3)
                DeezerApi.fetchEntry(entry.url, this);
            else{
                AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail获取Playlist的Favorite状态失败次数超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * The header is square, with both sides equal to the screen width. The preset button shows
     * only when the config neither hides it nor disables presets. This must run after listView is
     * assigned.
     */
    private void addHeader(DeezerEntry playlist) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.deezer_playlist_header, null);
        headerView.findViewById(R.id.rl_header).setLayoutParams(new LinearLayout.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth));
        playlistImage = (ImageView) headerView.findViewById(R.id.playlist_image);
        playlistInfoView = (TextView) headerView.findViewById(R.id.playlist_info);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);

        if(!AppConfig.hidePresetButton && AppConfig.presetEnabled)
            presetButton.setVisibility(View.VISIBLE);

        emptyView = (TextView) headerView.findViewById(R.id.emtpy_textview);
        emptyView.setText(SkinResources.getString("Empty"));

        listView.getRefreshableView().addHeaderView(headerView);

        // With no playlist the header keeps no image or summary until loadPlaylist fills them.
        if(playlist == null){
            return;
        }

        loadImage(playlistImage, DeezerEntry.toImageUrl(playlist.imageId));
        if(playlist.content != null) {
            playlistInfoView.setText(buildSummary(playlist.content.items));
        }
    }

    /**
     * Opens the menu for the playlist itself. Entries 5, 6 and 7 are hidden, and the favourite
     * state is refetched with position -1.
     */
    private void showPlaylistOptions(DeezerEntry entry)
    {
        if(entry == null || entry.actions == null || entry.actions.size() == 0)
            return;

        setAlbumList(Arrays.asList(new AlbumInfo[]{ DeezerAlbumInfo.convert(entry) }), 0);
        updateMenuState(entry.actions);
        setMenuVisible(false, 5, 6, 7);
        checkFavoriteState(entry, -1);
        showOptionsPopup(rootView);
    }

    /**
     * "PLAYING" shows the play drawable and "TRANSITIONING" runs a frame animation on its own
     * background. Every other status, including "STOPPED", shows the pause drawable.
     */
    private void updatePlayIcon(String status)
    {
        if(playButton == null)
            return;

        if(status.equals("PLAYING")){
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
            playButton.setBackground(null);
        }
        else if(status.equals("TRANSITIONING")){
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
            playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        }
        else{
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
            playButton.setBackground(null);
        }
    }

    /**
     * On success it shows the server's message. When the page was opened from the playlists list,
     * it also removes the playlist there and navigates back. It retries like the other callbacks.
     */
    class DeletePlaylistCallback implements DeezerApi.ResultCallback<DeezerEntry>
    {
        private int retryCount = 0;
        private String playlistUrl;
        public DeletePlaylistCallback(String url) {
            playlistUrl = url;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if(result == null)
                return;
            retryCount = 0;
            WAApplication.appInstance.showToast(getActivity(), true, result.message);
            if(fromPlaylists && playlistsFragment != null){
                playlistsFragment.removeEntry(playlist);
                FragmentNavigator.goBack(getActivity());
            }
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            if(retryCount <= 3)
                DeezerApi.fetchEntry(playlistUrl, this);
            else{
                AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail中deletePlaylist失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * playlistId holds the remove action URL given by removeFromPlaylist, and playlistEntry is the
     * removed track.
     */
    class RemoveFromPlaylistCallback implements DeezerApi.ResultCallback<DeezerEntry>
    {
        private int retryCount = 0;
        private String playlistId;
        private DeezerEntry playlistEntry;
        public RemoveFromPlaylistCallback(String id, DeezerEntry entry){
            playlistId = id;
            playlistEntry = entry;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if(result == null)
                return;
            retryCount = 0;
            WAApplication.appInstance.showToast(getActivity(), true, result.message);

            // Every row whose action equals the removed track's action is dropped, then the
            // summary is rebuilt from what is left.
            if(playlistEntry != null){
                List<DeezerEntry> items = trackAdapter.getItems();
                if(items == null || items.size() == 0)
                    return;

                // The loop runs backwards so a removal never shifts rows not yet visited. Example:
                // [A, B, A] removing A: i=2 drops the last A, i=1 keeps B, i=0 drops the first A,
                // leaving [B].
                for(int i = items.size() - 1; i >= 0; i--){
                    if(items.get(i) != null && items.get(i).action.equals(playlistEntry.action))
                        items.remove(i);
                }

                trackAdapter.setItems(items);
                playlistInfoView.setText(buildSummary(trackAdapter.getItems()));

                // The playlist is refetched with no callback, so its result is not applied here.
                DeezerApi.fetchEntry(playlist.url, null);
            }
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            // Retries happen only while the URL is non-empty. With an empty URL, failures stop
            // quietly until the count passes 3.
            if(retryCount <= 3){
                if(!StringUtils.isEmpty(playlistId))
                    DeezerApi.fetchEntry(playlistId, this);
            }
            else{
                AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail中optionRemoveFromPlaylist失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * A null playlist, or one with the same url as the current playlist, is ignored. This keeps
     * the current object, including any content already loaded.
     */
    public void setPlaylist(DeezerEntry playlist) {
        if(playlist == null)
            return;
        if(this.playlist != null && this.playlist.url.equals(playlist.url))
            return;
        this.playlist = playlist;
    }

    /**
     * Splits seconds into hours, minutes and seconds with two-digit padding. Example: 3725 gives
     * h=1, m=125, min=2, s=5, so "01:02:05". 125 gives "00:02:05". Hours of 100 or more print with
     * three digits.
     */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600;
        long min = m / 60;
        long s = m % 60;

        if(h <= 0)
            return "00:" + (min < 10 ? "0" : "") + min + ":" + (s < 10 ? "0" : "") + s;

        return (h < 10 ? "0" : "") + h + ":" + (min < 10 ? "0" : "") + min + ":" + (s < 10 ? "0" : "") + s;
    }

    /**
     * Example: three tracks of 200, 180 and 245 seconds give 625, so "3 <tracks label> ·
     * 00:10:25". Null rows add to the count but not to the duration.
     */
    private String buildSummary(List<DeezerEntry> tracks)
    {
        if (tracks == null || tracks.size() == 0) {
            return "";
        }

        int trackCount = tracks.size();
        int duration = 0;
        for(int i = 0; i < tracks.size(); i++){
            DeezerEntry e = tracks.get(i);
            if(e != null)
                duration += e.duration;
        }

        return trackCount + " " + SkinResources.getString(WAApplication.appInstance, 0, "deezer_Tracks") + " · " + formatDuration(duration);
    }

    /**
     * Invalid detail (null, or no items) shows the empty text and hides the loading indicator only
     * for callback calls. Valid detail replaces the playlist, rows, summary and cover, hides
     * loading, and refreshes the play icon.
     */
    private void loadPlaylist(DeezerEntry detail, boolean isRequestFromPlaying)
    {
        boolean tracksValid = detail != null && detail.content != null
                && detail.content.items != null && detail.content.items.size() > 0;

        if (!tracksValid) {
            emptyView.setVisibility(View.VISIBLE);
            if(!isRequestFromPlaying)
                WAApplication.appInstance.showLoading(getActivity(), false, null);
        } else {
            emptyView.setVisibility(View.GONE);
            this.playlist = detail;

            trackAdapter.setItems(detail.content.items);

            playlistInfoView.setText(buildSummary(detail.content.items));

            loadImage(playlistImage, DeezerEntry.toImageUrl(detail.imageId));

            WAApplication.appInstance.showLoading(getActivity(), false, null);

            // The boolean result is ignored; the call is made only for its icon update.
            isPlayingThisPlaylist(detail.content.items);
        }
    }

    /**
     * Returns false when there is no device or the DLNA track source is not Deezer. An empty list
     * forces the stopped icon. Otherwise the first row that isCurrentTrack matches sets the icon
     * from the device's play status. With no match the icon is left unchanged.
     */
    private boolean isPlayingThisPlaylist(List<DeezerEntry> items)
    {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if(device == null)
            return false;
        DeviceInfoExt extInfo = device.devInfoExt;

        String trackSource = extInfo.getDlnaTrackSource();
        if (!trackSource.contains("Deezer")) {
            return false;
        }

        if(items == null || items.size() == 0){
            updatePlayIcon("STOPPED");
            return false;
        }

        for(int i = 0; i < items.size(); i++){
            if(isCurrentTrack(items.get(i))) {
                updatePlayIcon(extInfo.getDlnaPlayStatus());
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches only when some action contains "favorite.insert" or "favorite.remove"
     * (case-insensitive) and the entry has a URL. Only then is currentIndex updated, which the
     * callback later checks.
     */
    private void checkFavoriteState(DeezerEntry source, int position)
    {
        if(source == null)
            return;

        final DeezerEntry item = source;
        if(item == null || item.actions == null || item.actions.size() == 0)
            return;
        boolean isClipped = true;
        for(int i = 0; i < source.actions.size(); i++)
        {
            DeezerEntry entry = source.actions.get(i);
            if(entry.action.toLowerCase().contains("favorite.insert") || entry.action.toLowerCase().contains("favorite.remove")){
                isClipped = false;
            }
        }
        if(isClipped)
            return;

        if(StringUtils.isEmpty(item.url))
            return;
        currentIndex = position;
        DeezerApi.fetchEntry(item.url, new FavoriteStateCallback(item, position));
    }

    /**
     * When a fragment-hide message arrives, the rows are redrawn and the play icon is refreshed.
     * This is posted through handler rather than run inline.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuType type = ((MessageMenuObject) data).getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                            isPlayingThisPlaylist(trackAdapter.getItems());
                        }
                    }
                });
            }
        }
    }

    /**
     * Set through setPlaylistsSource and read only by DeletePlaylistCallback, to update the list
     * page after a delete.
     */
    private boolean fromPlaylists = false;
    private FragDeezerPlaylists playlistsFragment = null;
    public void setPlaylistsSource(boolean isFromPlaylists, FragDeezerPlaylists playlistsFrag){
        fromPlaylists = isFromPlaylists;
        playlistsFragment = playlistsFrag;
    }

    /**
     * A row matches the device's current Deezer track when its action contains the song_id as
     * text, its title is equal, and its artist title equals the playing artist. Example: song_id
     * 12345 matches any action containing "12345", so the title and artist checks narrow the
     * match.
     */
    protected boolean isCurrentTrack(DeezerEntry entry)
    {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if(device == null)
            return false;
        DeviceInfoExt extInfo = device.devInfoExt;

        String trackSource = extInfo.getDlnaTrackSource();
        if (trackSource == null || !trackSource.contains("Deezer")) {
            return false;
        }

        AlbumInfo currentAlbumInfo = extInfo.albumInfo;
        if(!(currentAlbumInfo instanceof DeezerAlbumInfo))
            return false;

        DeezerAlbumInfo playingTrack = (DeezerAlbumInfo) currentAlbumInfo;

        if (!entry.action.contains(playingTrack.song_id + "") || !entry.title.equals(playingTrack.title)) {
            return false;
        }

        DeezerEntry artistEntry = entry.artist;
        if(artistEntry == null || !artistEntry.title.equals(playingTrack.artist))
            return false;
        return true;
    }
}
