/*
 * Shows one Deezer album as a pull-to-refresh track list under a square header with cover art,
 * track count and total length, an artist row, and play and preset buttons. setAlbum must supply
 * the album before the view is created, because initViews, the header and the play, preset and
 * track handlers all read the album field. When resumed with an empty list, the fragment fetches
 * the album through DeezerApi with a reusable retrying callback. updateAlbum then stores the
 * result, fills the adapter, rebinds the header and syncs the play button with the current device.
 * To play, a SourceItemBase is built and sent to PlayService, or to AlarmMusicHelper when the
 * fragment runs in alarm mode.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.EntryAdapter;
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
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerAlbumDetail extends FragDeezerBase {

    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    /**
     * The top bar found by initViews, which is not the same view as the list header that
     * addHeaderView inflates into a local variable of the same name.
     */
    View headerView;
    private ImageView playButton;
    private Button presetButton;

    /**
     * A value of 1, together with AppConfig.isMusicMode, makes the back button go back through
     * MusicContentPagersActivity; any other value uses FragmentNavigator.
     */
    private int pageMode;

    private ImageView albumImage = null;
    /**
     * Holds the last cover URL that bindHeader passed to loadImage; artistImageUrl does the same
     * for the artist picture.
     */
    private String albumImageUrl = "";

    private TextView albumInfoView = null;

    private RelativeLayout artistLayout = null;
    private RoundImageView artistImage = null;
    private String artistImageUrl = "";
    private TextView artistNameView = null;

    /**
     * Set by setAlbum before the view exists, and replaced by updateAlbum only when a fetched
     * album has at least one track.
     */
    private DeezerEntry album = null;
    private EntryAdapter adapter = null;

    /**
     * One listener serves every button and the artist row, and it picks the branch by comparing
     * the clicked view with the stored fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == backButton) {
                if (AppConfig.isMusicMode && pageMode == 1) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            } else if (v == moreButton) {
                // The more button does not play anything; it opens the options popup for the whole
                // album.
                playAlbum(album);
            }  else if (v == artistLayout) {
                // Tapping the artist row does nothing when the album or its artist is unknown.
                if (album == null || album.artist == null) {
                    return;
                }

                FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                frag.setArtist(album.artist);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == playButton) {
                onPlayClicked();
            } else if (v == presetButton) {
                onPageReset();
            }
        }
    };


    /**
     * Acts as a play/pause toggle when the device is already playing one of these tracks;
     * otherwise it starts the album from its first track. For example, if the device reports
     * PLAYING, the controller pauses, the local status becomes PAUSED_PLAYBACK, and
     * updateDlnaPlayState falls into its default branch.
     */
    private void onPlayClicked() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt dMediaInfo = deviceItem.devInfoExt;
        List<DeezerEntry> entries = adapter.getItems();
        // isPlayingInList also refreshes the play button icon as a side effect.
        if (isPlayingInList(entries)) {
            String status = dMediaInfo.getDlnaPlayStatus();

            if (status.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            } else if (status.equals("TRANSITIONING")) {
                // While the device is between states, taps are ignored and neither the stored
                // status nor the icon changes. A status not listed above passes through unchanged.
                return;
            }

            // The new status is recorded locally so the icon changes at once, without waiting for
            // the device to report it.
            dMediaInfo.setDlnaPlayStatusByLocal(status);
            updateDlnaPlayState(status);
        } else {
            if (entries == null || entries.size() == 0) {
                return;
            }
            // Only the first entry is checked because playback starts at index 0.
            if (entries.get(0).streamUrl == null) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_"));
                return;
            }
            SourceItemBase source = new SourceItemBase();
            source.Name = album.title;
            source.Source = "Deezer";
            source.SearchUrl = album.url;
            // isLogin is 1 only when user info exists and its msg equals "Auto_Define". It is 0
            // when msg is anything else and when there is no user info at all.
            if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                source.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                if (DeezerAccountManager.getInstance().getUserInfo().msg == null
                        || !DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                    source.isLogin = 0;
                } else {
                    source.isLogin = 1;
                }
            } else {
                source.isLogin = 0;
            }
            source.sourceVersion = "1.0";

            // In alarm mode nothing plays. The selection goes to the alarm picker, and
            // LastPlayIndex "1" is the one-based position of the first track.
            if (alarmMode) {
                source.LastPlayIndex = "1";
                AlarmMusicHelper.selectMusic(
                        (AlarmMusicSelectActivity) getActivity(),
                        source,
                        java.util.Arrays.asList(new AlbumInfo[]{new AlbumInfo()})
                );
                return;
            }

            // The queue holds a single placeholder AlbumInfo and starts at index 0; the album
            // itself is identified by the source's SearchUrl.
            PlayService.play(
                    source,
                    java.util.Arrays.asList(new AlbumInfo[]{new AlbumInfo()}),
                    0);

            showPlayView(true);
        }
    }

    /**
     * Inflates the list header and sizes it to the screen width in both directions, so it is
     * always square. This must run after initViews has created listView. bindHeader fills it at
     * once if an album is already set.
     */
    private void addHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.deezer_album_header, null);
        int width = WAApplication.appInstance.screenWidth;
        int height = width;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        headerView.setLayoutParams(params);

        albumImage = (ImageView) headerView.findViewById(R.id.album_image);
        albumInfoView = (TextView) headerView.findViewById(R.id.album_info);

        artistLayout = (RelativeLayout) headerView.findViewById(R.id.artist_layout);
        artistImage = (RoundImageView) headerView.findViewById(R.id. artist_image);
        artistNameView = (TextView) headerView.findViewById(R.id. artist_name);

        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        // The preset button is shown only when presets are both not hidden and enabled; otherwise
        // it keeps the visibility set in the layout.
        if (!AppConfig.hidePreset) {
            if (AppConfig.presetEnabled) {
                presetButton.setVisibility(View.VISIBLE);
            }
        }

        // The artist row gets its listener here because it exists only after this inflation. The
        // play and preset buttons get theirs later, in bindListeners.
        artistLayout.setOnClickListener(clickListener);

        ListView lv = listView.getRefreshableView();
        lv.addHeaderView(headerView);

        bindHeader(album);
    }

    /**
     * Finds the top bar, list and adapter. It then adds the header, which needs listView, so the
     * header comes last.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // The title comes from the album passed to setAlbum, or is empty if there is none.
        titleView.setText(album == null ? "" : album.title);

        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // The more icon is wrapped and tinted with the theme's disabled and pressed colours. If
        // either the drawable or the colour list comes back null, the button keeps its layout
        // look.
        if (moreButton != null) {
            Drawable img = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_more);
            img = SkinResources.wrapDrawable(img);
            ColorStateList tsl = SkinResources.createColorStateList(ThemeColors.disabledColor, ThemeColors.pressedColor);
            if (tsl != null && img != null) {
                img = SkinResources.tintDrawable(img, tsl);
                moreButton.setTextColor(tsl);
                moreButton.setBackground(img);
            }
        }

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);

        // If the album passed in already carries tracks, they are shown at once, and onResume then
        // skips the fetch because the adapter is not empty.
        if (album != null && album.tracks != null && album.tracks.items != null && album.tracks.items.size() > 0) {
            adapter.setItems(album.tracks.items);
        }

        addHeaderView();
    }

    /**
     * Runs from the preset button and saves the album as a non-radio Deezer preset through
     * PubPresetFuc. It needs album to be set and stops early when isOperationAllowed is false. The
     * queue name is the title plus the local formatted time, so repeated presets of one album get
     * different names.
     */
    @Override
    public void onPageReset() {
        super.onPageReset();

        if (!isOperationAllowed()) {
            return;
        }
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;
        item.search_id = 0;
        item.searchUrl = album.url;
        item.title = album.title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = DeezerEntry.toImageUrl(album.imageId);
        item.queueName = album.title + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Deezer";
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;

        DeezerUserInfoItem info = DeezerAccountManager.getInstance().getUserInfo();
        if (info != null) {
            item.loginUserName = info.user_name;
        }

        new PubPresetFuc().doPresetAlbums(item);
    }


    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        if (playButton != null) {
            playButton.setOnClickListener(clickListener);
        }
        if (presetButton != null) {
            presetButton.setOnClickListener(clickListener);
        }

        // A tap on a row plays the whole album from that row. One placeholder AlbumInfo is built
        // per list item so that pos lines up with the queue; tapping the third of 12 tracks sends
        // 12 placeholders with start index 2.
        adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {

            @Override
            public void onItemClick(final int pos, final List<DeezerEntry> items) {
                if (items.get(pos) == null) {
                    return;
                }
                if (items.get(pos).streamUrl == null) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }
                SourceItemBase source = new SourceItemBase();
                source.Name = album.title;
                source.Source = "Deezer";
                source.SearchUrl = album.url;
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                for (int i = 0 ; i < items.size(); i++) {
                    albums.add(new AlbumInfo());
                }

                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    source.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg == null
                            || !DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        source.isLogin = 0;
                    } else {
                        source.isLogin = 1;
                    }
                } else {
                    source.isLogin = 0;
                }
                source.sourceVersion = "1.0";

                if (alarmMode) {
                    // The alarm index is one-based, so pos 2 becomes "3".
                    source.LastPlayIndex = (pos + 1) + "";
                    AlarmMusicHelper.selectMusic(
                            (AlarmMusicSelectActivity) getActivity(),
                            source,
                            java.util.Arrays.asList(new AlbumInfo[]{new AlbumInfo()})
                    );
                    return;
                }

                PlayService.play(
                        source,
                        albums,
                        pos);

                showPlayView(true);
            }
        });

        // A long press opens the options popup for one track. The track is converted to an
        // AlbumInfo and given the album's cover image.
        adapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int pos, final List<DeezerEntry> items) {
                if (items == null || items.get(pos) == null) {
                    return;
                }

                DeezerEntry item = items.get(pos);

                AlbumInfo playingItem = DeezerAlbumInfo.convert(item);
                playingItem.albumArtURI = DeezerEntry.toImageUrl(album.imageId);

                List<AlbumInfo> playingItems = java.util.Arrays.asList(playingItem);
                setAlbumList(playingItems, 0);

                setMenuVisible(true, 6);
                updateMenuState(item.actions);

                watchFavoriteStatus(items, pos);
                // A track without a stream URL still shows entry 5, but disabled, so the option is
                // visible yet cannot be used; otherwise updateMenuVisibility decides.
                if (item.streamUrl == null) {
                    setMenuVisible(true, 5);
                    setMenuEnabled(5, false);
                } else {
                    updateMenuVisibility();
                }

                showOptionsPopup(rootView);
            }
        });
    }

    /**
     * Only the header text colours are themed. The null checks cover a call made before the header
     * exists.
     */
    @Override
    public void applyTheme() {
        if (albumInfoView != null) {
            albumInfoView.setTextColor(ThemeColors.titleColor);
        }
        if (artistNameView != null) {
            artistNameView.setTextColor(ThemeColors.titleColor);
        }
    }

    /**
     * The root view is cached. Setup runs only when it is first inflated, so a view recreated from
     * the same instance keeps its listeners and list. bindListeners must follow initViews because
     * it uses the buttons and adapter created there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    /**
     * Created lazily in onResume and reused for later fetches and for its own retries.
     */
    AlbumDetailCallback albumDetailCallback = null;

    @Override
    public void onResume() {
        super.onResume();

        if (album == null) {
            return;
        }

        // A fetch happens only while the list is empty. The loading indicator times out after 15 *
        // 1000 = 15000 ms.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            // The callback is reused across resumes; its errorCount is reset when it gives up.
            if (albumDetailCallback == null) {
                albumDetailCallback = new AlbumDetailCallback();
            }

            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15 * 1000);
            // Whatever fetchEntry returns synchronously goes to updateAlbum with isLoadMore true.
            // A null or trackless return therefore leaves the loading indicator up, and the
            // callback later settles it.
            updateAlbum(DeezerApi.fetchEntry(album.url, albumDetailCallback), true);
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            // When a menu fragment hides, the rows and the play button icon are refreshed through
            // the handler.
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();

                            isPlayingInList(adapter.getItems());
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds up the durations of non-null tracks, while the count includes every item. For example,
     * 12 tracks totalling 2730 seconds give "12 " plus the localized tracks word plus " ·
     * 00:45:30".
     */
    private String buildSubtitle(DeezerEntry album) {
        if (album == null || album.tracks == null
                || album.tracks.items == null || album.tracks.items.size() == 0) {
            return "";
        }
        int tracks = album.tracks.items.size();

        int seconds = 0;
        for (int i = 0; i < album.tracks.items.size(); i++) {
            DeezerEntry item = album.tracks.items.get(i);
            if (item == null) {
                continue;
            }
            seconds += item.duration;
        }
        String time = formatTime(seconds);
        return tracks + " " + SkinResources.getString(WAApplication.appInstance, 0, "deezer_Tracks") + " · " + time;
    }

    /**
     * The artist picture and name are set only when the album has an artist; otherwise only the
     * name is hidden.
     */
    private void bindHeader(DeezerEntry item) {
        if (item == null) {
            return;
        }
        albumInfoView.setText(buildSubtitle(item));

        String url = DeezerEntry.toImageUrl(item.imageId);
        albumImageUrl = url;
        loadImage(albumImage, url);

        if (item.artist != null) {
            String artistUrl = DeezerEntry.toImageUrl(item.artist.imageId);
            artistImageUrl = artistUrl;
            loadImage(artistImage, artistUrl);
            artistNameView.setText(item.artist.title);
            artistNameView.setVisibility(View.VISIBLE);
        } else {
            artistNameView.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a DLNA status to the play button: PLAYING and TRANSITIONING each have their own look,
     * and every other status, such as STOPPED or PAUSED_PLAYBACK, gets the pause drawable.
     */
    private void updateDlnaPlayState(String status) {
        if (playButton == null) {
            return;
        }
        if (status.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
            playButton.setBackground(null);
        } else if (status.equals("TRANSITIONING")) {
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
            playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
            playButton.setBackground(null);
        }
    }

    /**
     * Ignores null, and ignores an album with the same URL as the current one, so an
     * already-fetched album keeps its tracks.
     */
    public void setAlbum(DeezerEntry album) {
        if (album == null) {
            return;
        }

        if (this.album != null && this.album.url.equals(album.url)) {
            return;
        }

        this.album = album;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Opens the same single-track popup as a long press, but leaves menu visibility unchanged.
     */
    @Override
    protected void showEntryAt(List<DeezerEntry> items, int position) {
        if (items == null || items.get(position) == null) {
            return;
        }

        DeezerEntry entry = items.get(position);

        AlbumInfo playingItem = DeezerAlbumInfo.convert(entry);
        playingItem.albumArtURI = DeezerEntry.toImageUrl(album.imageId);

        List<AlbumInfo> playingItems = java.util.Arrays.asList(playingItem);
        setAlbumList(playingItems, 0);

        updateMenuState(entry.actions);

        showOptionsPopup(rootView);
    }


    /**
     * An inner class, so it reads the fragment's current album and calls its methods directly.
     */
    class AlbumDetailCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        private int errorCount = 0;

        @Override
        public void onSuccess(DeezerEntry data) {
            // A null result is ignored: errorCount is not reset and the loading indicator stays
            // up.
            if (data == null) {
                return;
            }

            errorCount = 0;
            updateAlbum(data, false);
        }

        @Override
        public void onFailure(Throwable error) {
            // retry up to three times before giving up
            errorCount ++;
            // Failures 1 to 3 each trigger another request, so at most four requests are sent. The
            // fourth failure hides the progress dialog and goes to login. errorCount is reset by a
            // successful non-null response or on giving up.
            if (errorCount <= 3) {
                // Each retry uses the album URL as it stands at that moment.
                DeezerApi.fetchEntry(album.url, this);
            } else {
                errorCount = 0;
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.log("MUZO-UI",
                        "FragDeezerAlbumDetail中获取AlbumDetail失败次数超过3次");
                // After giving up, control passes to loginAndRun with no follow-up action.
                loginAndRun(null);
            }
        }
    }


    /**
     * Returns true only when the device's track source contains "Deezer" and some entry passes
     * isNowPlaying. In that case the icon is set from the device's own status. An empty list under
     * a Deezer source shows the STOPPED icon, and a non-Deezer source leaves the icon untouched.
     */
    private boolean isPlayingInList(List<DeezerEntry> entries) {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt dMediaInfo = deviceItem.devInfoExt;
        String source = dMediaInfo.getDlnaTrackSource();
        if (source.contains("Deezer")) {
            if (entries == null || entries.size() == 0) {
                updateDlnaPlayState("STOPPED");
                return false;
            }

            for (int i = 0; i < entries.size(); i++) {
                if (isNowPlaying(entries.get(i))) {
                    updateDlnaPlayState(dMediaInfo.getDlnaPlayStatus());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always produces at least hh:mm:ss with zero padding, and hours of 100 or more print in full.
     * For example, 3725 gives "01:02:05" and 59 gives "00:00:59".
     */
    public static String formatTime(long seconds) {
        long hour = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long second = (seconds % 3600) % 60;

        if (hour <= 0) {
            return "00:" +
                    (minutes < 10 ? "0" : "") + minutes +
                    ":" +
                    (second < 10 ? "0" : "") + second;
        } else {
            return (hour < 10 ? "0" : "") + hour +
                    ":" +
                    (minutes < 10 ? "0" : "") + minutes +
                    ":" +
                    (second < 10 ? "0" : "") + second;
        }
    }


    /**
     * A match needs the device's album info to be a DeezerAlbumInfo. The entry id must contain the
     * song_id as text, and the title and artist title must be equal.
     */
    protected boolean isNowPlaying(DeezerEntry entry) {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt dMediaInfo = deviceItem.devInfoExt;
        String source = dMediaInfo.getDlnaTrackSource();
        if (source != null && source.contains("Deezer")) {
            if (!(dMediaInfo.albumInfo instanceof DeezerAlbumInfo)) {
                return false;
            }

            DeezerAlbumInfo info = (DeezerAlbumInfo) dMediaInfo.albumInfo;
            if (entry.id.contains(info.song_id + "")
                    && entry.title.equals(info.title)
                    && entry.artist != null && entry.artist.title.equals(info.artist)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the options popup for the album as a whole, with entries 5, 6 and 7 hidden. Nothing
     * happens if the album has no actions.
     */
    private void playAlbum(DeezerEntry album) {
        if (album == null || album.actions == null || album.actions.size() == 0) {
            return;
        }

        AlbumInfo albumInfo = DeezerAlbumInfo.convert(album);

        List<AlbumInfo> playingItems = java.util.Arrays.asList(albumInfo);
        setAlbumList(playingItems, 0);

        updateMenuState(album.actions);

        setMenuVisible(false, 5, 6, 7);
        showOptionsPopup(rootView);
    }

    /**
     * isLoadMore is true for the synchronous result handed over by onResume and false for callback
     * results. On the callback path the loading indicator is always hidden. On the direct path it
     * is hidden only when tracks arrive. A response with no tracks keeps the previous album.
     */
    private void updateAlbum(DeezerEntry album, boolean isLoadMore) {
        if (album == null) {
            if (!isLoadMore) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }

        final boolean hasData = album.tracks != null
                && album.tracks.items != null
                && album.tracks.items.size() > 0;

        if (!hasData) {
            if (!isLoadMore) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        } else {
            this.album = album;

            adapter.setItems(album.tracks.items);

            bindHeader(album);

            WAApplication.appInstance.showLoading(getActivity(), false, null);

            isPlayingInList(album.tracks.items);
        }
    }
}
