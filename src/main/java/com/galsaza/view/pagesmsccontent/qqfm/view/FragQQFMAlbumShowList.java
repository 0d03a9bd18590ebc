/*
 * Shows the shows of one album under a header with its cover, a play button and a preset button,
 * loading them 30 at a time. A tapped show is either played on the current device or, in alarm
 * mode, handed to the alarm picker. setAlbum must be called before the view is created, because
 * initViews and loadShows read album. Each load turns the returned beans into AlbumInfo, appends
 * them to albumInfos and pushes the whole list to the adapter. UI changes from callbacks and
 * observer messages are posted through handler. The play icon follows the device's DLNA status
 * only while the device's current track matches one of the listed shows.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.qqfmlib.adapter.QQFMShowListAdapter;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMCallback;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMRequest;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumShowListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQQFMAlbumShowList extends FragQQFMBase {
    View rootView;
    Button backButton, moreButton;
    QQFMShowListAdapter adapter;

    TextView titleView = null;

    /**
     * Shown only when no playable show has been loaded.
     */
    private TextView emptyLabel = null;
    private ImageView headerImage;
    private Button presetButton;
    private ImageView playButton;

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper; request
     * callbacks and observer messages reach the views through it.
     */
    Handler handler = new Handler();
    /**
     * True when the last load added at least one playable show; onLoadMore advances page only when
     * this is set.
     */
    private boolean hasMore = false;

    /**
     * Zero-based page index; also goes into getShowListUrl and the preset's search_page.
     */
    private int page = 0;
    /**
     * Holds the playable shows of every page loaded so far; loads only append to it.
     */
    private List<AlbumInfo> albumInfos = new ArrayList<>();

    /**
     * Set through setAlbum before display; initViews, loadShows and toAlbumInfo dereference it.
     */
    private AlbumListResult.AlbumListBean album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with MenuSlideManager so that update() receives the menu's messages.
        setObserverEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frag_qqfm_albumshow, null);
        initViews();
        bindListeners();
        loadShows();
        return rootView;
    }

    private void loadShows() {
        // The request starts at the current page's first show (page * 30), as the show-list URL
        // used for the preset, alarm and playback does.
        int session = page * 30;

        // The loading dialog is shown before the request; both callbacks hide it and end the
        // refresh and load-more indicators.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        QQFMRequest.getShowList(album.getAlbum_id(), session, 30, new QQFMCallback() {
            @Override
            public void onSuccess(List<? extends QQFMBaseItem> items) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                finishRefresh();
                appendShows(items);
                // showAlbums and this method post to the same handler, so the adapter gets the new
                // list before the play-state check scans it.
                syncPlayStatus();
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                finishRefresh();
                // On failure the shows already loaded are shown again; if the first load fails,
                // the list is empty, so both buttons are disabled and the empty label appears.
                showAlbums(albumInfos);
            }
        });
    }

    private void refreshAdapter() {
        // Returns when no adapter has been created yet.
        if (adapter == null) return;

        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the check to the handler: if the device is playing one of these shows, its DLNA status
     * picks the icon; otherwise "STOPPED" is used, which shows the pause icon.
     */
    private void syncPlayStatus() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
            if (currentDevice == null) {
                return;
            }
            DeviceInfoExt devExt = currentDevice.devInfoExt;
            if (isCurrentPlaying()) {
                String playStatus = devExt.getDlnaPlayStatus();
                // updatePlayIcon posts again, so the icon changes one handler pass after this
                // check.
                updatePlayIcon(playStatus);
            } else {
                updatePlayIcon("STOPPED");
            }
        });
    }

    /**
     * PLAYING shows the play icon, TRANSITIONING starts the frame animation with its own
     * background, and any other status (STOPPED, PAUSED_PLAYBACK, others) shows the pause icon.
     */
    private void updatePlayIcon(String playStatus) {
        if (handler == null) return;
        handler.post(() -> {
            switch (playStatus) {
                case "PLAYING":
                    playButton.setImageResource(R.drawable.select_icon_mymusic_play);
                    // The background is cleared so the transitioning background does not stay
                    // under the static icon.
                    playButton.setBackground(null);
                    break;
                case "TRANSITIONING":
                    AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
                    playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
                    break;
                default:
                    playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
                    playButton.setBackground(null);
                    break;
            }
        });
    }

    /**
     * Does nothing when there are no shows or no device. When the device is already playing one of
     * these shows, STOPPED or PAUSED_PLAYBACK resumes play and PLAYING pauses. The new status is
     * stored on the device info at once, so the icon changes without waiting for the device to
     * report it.
     */
    private void togglePlayback() {
        if (adapter.getAlbumInfos() == null || adapter.getAlbumInfos().size() <= 0) {
            return;
        }
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice == null) {
            return;
        }
        DeviceInfoExt devExt = currentDevice.devInfoExt;
        if (isCurrentPlaying()) {
            String playStatus = devExt.getDlnaPlayStatus();
            if (playStatus.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                playStatus = "PLAYING";
                devExt.setDlnaPlayStatusByLocal(playStatus);
                updatePlayIcon(playStatus);
            } else if (playStatus.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                playStatus = "PAUSED_PLAYBACK";
                devExt.setDlnaPlayStatusByLocal(playStatus);
                updatePlayIcon(playStatus);
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                playStatus = "PLAYING";
                devExt.setDlnaPlayStatusByLocal(playStatus);
                updatePlayIcon(playStatus);
            } else if (!playStatus.equals("TRANSITIONING")) {
                // Any other status is stored and shown unchanged
                devExt.setDlnaPlayStatusByLocal(playStatus);
                updatePlayIcon(playStatus);
            }
            // Return so that a play or pause toggle does not restart the album from its first
            // show.
            return;
        }

        // The device is not playing this album, so playback starts at the first loaded show.
        playItem(0);
    }

    private void onPresetClick() {
        if (adapter == null) {
            return;
        }
        // Presets only when at least one show is loaded; the play and preset buttons are also
        // disabled when the list is empty.
        List<AlbumInfo> list = adapter.getAlbumInfos();
        if (list != null && list.size() > 0) {
            PresetModeItem item = new PresetModeItem();
            // The URL is for the page last requested with 30 shows per page, and page_count is
            // fixed at 1.
            String bUrl = QQFMRequest.getShowListUrl(albumId, page, 30);
            item.activity = getActivity();
            item.parent = rootView;
            item.search_id = 0L;
            item.searchUrl = bUrl;
            item.title = albumName;
            item.search_page = page;
            item.page_count = 1;
            item.strImgUrl = album.getAlbum_cover();
            item.albumlist = list;
            // The queue name is the album name followed by PresetModeItem's formatted local time.
            item.queueName = albumName + PresetModeItem.getLocalFormatTime();
            item.sourceType = "QQFM";
            item.isRadio = false;

            PubPresetFuc pubPres = new PubPresetFuc();
            pubPres.doPresetAlbums(item);
        }
    }

    /**
     * True when the device's current albumInfo matches any listed show on title, album and artist.
     * toAlbumInfo sets album and artist both to the album name, so a match needs the same show
     * name and album name.
     */
    private boolean isCurrentPlaying() {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice == null) {
            return false;
        }
        DeviceInfoExt devExt = currentDevice.devInfoExt;
        List<AlbumInfo> list = adapter.getAlbumInfos();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AlbumInfo info = list.get(i);
                if (devExt.albumInfo.title.equals(info.title) &&
                        devExt.albumInfo.album.equals(info.album) &&
                        devExt.albumInfo.artist.equals(info.artist)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initViews() {
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        titleView = rootView.findViewById(R.id.vtitle);
        moreButton.setVisibility(View.INVISIBLE);

        Context context = getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View headerView = layoutInflater.inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        // The header fills the screen width and is two fifths as tall; a 1080 px wide screen gives
        // a 432 px header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth * 2 / 5));
        headerImage = headerView.findViewById(R.id.vcontent_header_img);
        presetButton = headerView.findViewById(R.id.vpreset);
        playButton = headerView.findViewById(R.id.vplay);
        // Alarm mode hides play and preset, because a tap there picks the alarm source; preset is
        // also hidden when AppConfig.disablePreset is set.
        playButton.setVisibility(isAlarmMode ? View.GONE : View.VISIBLE);
        if (AppConfig.disablePreset || isAlarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }

        emptyLabel = rootView.findViewById(R.id.id_emptylable);

        initPageView(rootView);
        titleView.setText(album.getAlbum_name());

        // Must run before refreshListView and refreshLayout are used below and in bindListeners;
        // it finds them in this page's root.
        initRefreshViews(rootView);
        adapter = new QQFMShowListAdapter(context);

        // The header is added before setAdapter, as older ListView versions require.
        refreshListView.addHeaderView(headerView);
        refreshListView.setAdapter(adapter);

        emptyLabel.setText(SkinResources.getString("qqfm_No_Results"));
        // Kept hidden until a load result shows that there are no shows.
        emptyLabel.setVisibility(View.GONE);

        // Glide loads the album cover into the header asynchronously.
        Glide.with(context)
                .load(album.getAlbum_cover())
                .into(headerImage);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(v -> onBack());

        // In alarm mode a tap picks the alarm source; otherwise it plays the list from the tapped
        // position, which is used as an index into the adapter's albumInfos.
        adapter.setOnItemClickListener((position, list) -> {
            if (isAlarmMode) {
                addToAlarm(position);
            } else {
                playItem(position);
            }
        });

        // After a load that added nothing, the same page is requested again. For example, page 0
        // adds 30 shows, so the next pull requests page 1 at offset 30; if page 1 adds none, the
        // next pull asks for page 1 again.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Page advances only after a load that added playable shows. page feeds the request
                // and the URLs for preset, alarm and playback.
                if (hasMore) {
                    page += 1;
                }
                loadShows();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh only ends its indicator and reloads nothing.
                pullToRefreshLayout.refreshCompleted();
                adapter.setRefreshing(false);
            }
        });

        presetButton.setOnClickListener(v -> onPresetClick());
        playButton.setOnClickListener(v -> togglePlayback());
    }

    /**
     * Only the TYPE_FRAGMENT_HIDE message redraws the list and syncs the play icon again; other
     * messages go only to the superclass.
     */
    @Override
    public void update(Observable observable, Object object) {
        super.update(observable, object);
        if (object instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) object;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(() -> {
                    refreshAdapter();
                    syncPlayStatus();
                });
            }
        }
    }

    /**
     * The list is applied on the handler: a non-empty list enables play and preset and hides the
     * empty label, and an empty or null list does the opposite. The adapter is handed the same
     * accumulated list each time.
     */
    private void showAlbums(List<AlbumInfo> infos) {
        if (handler == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        handler.post(() -> {
            if (infos != null && infos.size() > 0) {
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
                emptyLabel.setVisibility(View.GONE);
            } else {
                playButton.setEnabled(false);
                presetButton.setEnabled(false);
                emptyLabel.setVisibility(View.VISIBLE);
            }
            adapter.setItems(infos);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Each item is cast to ShowListBean, so the callback must deliver that type. Shows without a
     * play URL are dropped; for example, 30 items with 2 lacking play_url add 28 shows and set
     * hasMore.
     */
    private void appendShows(List<? extends QQFMBaseItem> items) {
        List<AlbumInfo> albums = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                AlbumShowListResult.ShowListBean showListBean = (AlbumShowListResult.ShowListBean) items.get(i);
                AlbumInfo info = toAlbumInfo(showListBean);
                if (info != null) {
                    albums.add(info);
                }
            }
        }

        if (albums.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (albums.size() > 0) {
            albumInfos.addAll(albums);
        }

        showAlbums(albumInfos);
    }

    /**
     * The alarm's name is the show title, "-" and the album name. LastPlayIndex is one-based as a
     * string, so tapping index 4 stores "5". The activity cast holds in alarm mode, which is set
     * only when the attached context is AlarmMusicSelectActivity.
     */
    private void addToAlarm(int trackIndex) {
        if (adapter == null) {
            return;
        }
        List<AlbumInfo> albumInfos = adapter.getAlbumInfos();
        if (albumInfos != null && albumInfos.size() > 0) {
            SourceItemBase data = new SourceItemBase();
            data.Name = albumInfos.get(trackIndex).title + "-" + albumName;
            data.Source = "QQFM";
            data.SearchUrl = "";
            data.isRadio = false;
            data.SearchUrl = QQFMRequest.getShowListUrl(albumId, page, 30);
            data.LastPlayIndex = (trackIndex + 1) + "";

            AlarmSourceData alarmSourceData = new AlarmSourceData(data, albumInfos);
            AlarmContextItem alarmContextItem = new AlarmContextItem("QQFM", alarmSourceData);
            alarmContextItem.setName(data.Name);
            ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(alarmContextItem);
        }
    }

    /**
     * Hands the whole loaded list and the start index to PlayService, then calls the onPlayStarted
     * hook, which does nothing unless a subclass overrides it.
     */
    private void playItem(int trackIndex) {
        if (adapter == null) {
            return;
        }
        List<AlbumInfo> list = adapter.getAlbumInfos();
        if (list != null && list.size() > 0) {
            SourceItemBase data = new SourceItemBase();
            data.Name = albumName;
            data.Source = "QQFM";
            data.SearchUrl = "";
            data.isRadio = false;
            data.SearchUrl = QQFMRequest.getShowListUrl(albumId, page, 30);
            PlayService.play(data, list, trackIndex, new Object[]{});
            onPlayStarted();
        }
    }

    /**
     * Returns null when the bean has no play URL; otherwise it builds an XmlyNewAlbumInfo that
     * uses the URL's getMedium() value and the album's name and cover.
     */
    private AlbumInfo toAlbumInfo(AlbumShowListResult.ShowListBean bean) {
        AlbumInfo albumInfo = null;
        if (bean.getPlay_url() != null) {
            albumInfo = new XmlyNewAlbumInfo();
            // Sets the shared albumName from album again; preset, alarm and playback read it.
            albumName = album.getAlbum_name();
            albumInfo.title = bean.getShow_name();
            albumInfo.creator = albumName;
            albumInfo.artist = albumName;
            albumInfo.Singer_ID = 0L;
            albumInfo.album = albumName;
            albumInfo.sourceType = "QQFM";
            albumInfo.pick_count = 0;
            albumInfo.albumArtURI = album.getAlbum_cover();
            albumInfo.playUri = bean.getPlay_url().getMedium();
        }

        return albumInfo;
    }

    /**
     * With a null album, album becomes null while albumName and albumId keep their earlier values.
     */
    public void setAlbum(AlbumListResult.AlbumListBean album) {
        this.album = album;
        if (album != null) {
            albumName = album.getAlbum_name();
            albumId = album.getAlbum_id();
        }
    }
}
