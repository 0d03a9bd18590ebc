/*
 * Shows the tracks of one QingTing FM album, given as a StationItem through setCurrentItem, under
 * a header image with play and preset buttons, and loads them in pages of 50. onCreateView builds
 * and wires the views, onActivityCreated sets the adapter, loads the header bitmap and calls
 * loadData, whose request returns through loadCallback. The callback tags each track with album
 * metadata and appends it to the shared items list, and updateItems pushes that list into the
 * adapter, after which refreshPlayState matches the play icon to the device status. Playing builds
 * an AlbumInfo list and a SourceItemBase and sends them to PlayService, or in alarm mode to the
 * alarm selection activity. The fields isLoading, pageIndex, currentOffset, loadedCount and items
 * carry the paging state between calls.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.action.ConfigManager;
import com.galsaza.action.action.QingTingAction;
import com.galsaza.action.qingting.QingTingUrlBuilder;
import com.galsaza.adapter.qingting.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qingting.StationAlbumInfo;
import com.galsaza.model.model.StationItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;
import com.zalsabex.SkinResources;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 蜻蜓FM > 专辑详情页
 * 支持播放、预设、分页加载
 */
public class FragQingTingdianBoCategoriesShowDetails extends FragTabQingTingBase implements Observer {

    /**
     * Header views are filled by initViews and headerView is added to the list as its first row,
     * so they are null until onCreateView has run once.
     */
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView headerBackground = null;
    public ImageView playButton = null;
    public ImageView presetButton = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; the callback and refresh code use it to move UI work onto that thread.
     */
    private Handler mainHandler = new Handler();
    private StationItem currentItem = null;

    /**
     * Posted by loadData with a 15000 ms delay, so the loading dialog is hidden even if the
     * request never answers; onSuccess and onFailure remove it when an answer comes first.
     */
    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            // The page may already be detached when the delay runs out, and showLoading needs a
            // live activity.
            if (getActivity() == null)
                return;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * One-based page number passed to QingTingAction.loadStations and to
     * QingTingUrlBuilder.buildStationsUrl; onLoadMore raises it only while hasMore is true.
     */
    private int pageIndex = 1;

    /**
     * Set before a request starts and cleared by the callback or by the all-loaded branch, so a
     * second pull cannot start a parallel request.
     */
    private boolean isLoading = false;
    private boolean hasMore = false;
    /**
     * currentOffset holds the offset reported by the last successful page, and loadedCount is the
     * running total of tracks received; loadData treats them as equal and non-zero as "whole album
     * loaded".
     */
    private int currentOffset = 0;
    private int loadedCount = 0;

    /**
     * Accumulated track list across pages; the first non-empty page's list object itself becomes
     * this list, and later pages are appended to it.
     */
    private List<StationItem> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so initViews and its header insertion
        // run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
            initViews();
        } else {
            // A reused root may still be attached to the previous container, and a view can have
            // only one parent, so it is detached before being returned again.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Listeners and visibility are reapplied on every call, including when the cached root is
        // reused.
        bindListeners();
        updateVisibility();
        return rootView;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // currentItem must be set through setCurrentItem before the view is created; its title
        // fills the bar here and its id and thumbs are read later.
        titleView.setText(currentItem.title);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albumdetail_head_layout, null);
        // Header height is two fifths of the screen width, e.g. 1080 px wide gives 1080 * 2 / 5 =
        // 432 px; AbsListView params are used because the header lives inside the list.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth * 2 / 5));
        headerBackground = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);

        initListView(rootView);

        // The header is added here, before onActivityCreated calls setAdapter, the order that
        // older ListView versions require for header views.
        listView.addHeaderView(headerView);

        initEmptyView(rootView, SkinResources.getString("content_No_Playlist"));
    }

    @Override
    public void bindListeners() {
        // Opens the QingTing search page on top of this one in the R.id.vfrag container.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                // Hidden under the pushed page, this page gets TYPE_FRAGMENT_HIDE in update() when
                // that page goes away, and the play icon is refreshed then.
                FragmentNavigator.hideFragment(getActivity(), FragQingTingdianBoCategoriesShowDetails.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In alarm mode the header button only picks the album from its first track as the
                // alarm sound; otherwise it toggles or starts playback on the device.
                if (isAlarmMode) {
                    playFromIndex(0);
                } else {
                    togglePlayback();
                }
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPresets();
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout view) {
                view.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout view) {
                view.refreshCompleted();
            }
        });

        // On pull-up the page number grows only while hasMore is true, so after an empty or failed
        // page the same pageIndex is requested again; loadData itself skips the request once every
        // track is loaded.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (hasMore) {
                    pageIndex++;
                }
                loadData();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down does not reload: it cancels pending work and closes the refresh
                // indicator at once.
                cancelPendingLoad();
                refreshLayout.refreshCompleted();
                if (getListAdapter() == null) {
                    return;
                }
            }
        });
    }

    @Override
    public void updateVisibility() {
        // The preset button is hidden when the app config says so and always in alarm mode.
        if (AppConfig.hidePresetButton || isAlarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared here because a new adapter is attached and loading starts afresh for this view.
        isLoading = false;
        listView.setAdapter(createAdapter());

        // Header bitmap is requested at screen width by the width_150 dimension, from the album's
        // large_thumb; memory cache stays on and the source image is cached on disk.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int)getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig
                .parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size).build();
        GlideMgtUtil.loadBitmap(getContext(),
                currentItem.thumbs.get("large_thumb"),
                config, new BitmapLoadingListener() {
                    @Override
                    public void onError() {
                        // On a failed download the header falls back to the same banner drawable
                        // used as placeholder.
                        CoverLoader.load(headerBackground, getActivity(), R.drawable.global_banner);
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        BitmapImageUtil.setBitmap(headerBackground, bitmap);
                    }
                });
        // First page load; later pages come from onLoadMore.
        loadData();
    }

    /**
     * Each row shows the album's small_thumb and title; the row action button starts playback from
     * that row's position.
     */
    private TrackListAdapter createAdapter() {
        TrackListAdapter adapter = new TrackListAdapter(getActivity());
        adapter.setCoverUrl(currentItem.thumbs.get("small_thumb"));
        adapter.setAlbumName(currentItem.title);
        adapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<StationItem> data) {
                onItemClicked(position, data);
            }
        });

        adapter.setOnItemActionListener(new TrackListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, List<StationItem> data) {
                playFromIndex(position);
            }
        });

        return adapter;
    }

    public void onItemClicked(int position, List<StationItem> data) {
    }

    private void cancelPendingLoad() {
    }

    private void loadData() {
        // Drops the call while a request or the all-loaded shortcut is still in progress.
        if (isLoading)
            return;

        cancelPendingLoad();
        isLoading = true;

        // The dialog is shown before the request, and the timeout is re-posted so only one pending
        // timeout exists at a time.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qingtingfm_Loading____"));
        mainHandler.removeCallbacks(loadingTimeout);
        mainHandler.postDelayed(loadingTimeout, 15000);

        showEmptyView(false);
        // every item of the album is already loaded
        if(currentOffset == loadedCount && currentOffset != 0){
            if(mainHandler == null){
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                finishRefresh();
            } else {
                // removeCallbacksAndMessages(null) also drops the just-posted loading timeout, so
                // the posted runnable is the one that clears isLoading and hides the dialog.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        isLoading = false;
                        finishRefresh();
                    }
                });
            }
        } else {
            // Requests page pageIndex of 50 tracks for the album id from the device address in the
            // app config; the answer arrives in loadCallback.
            QingTingAction.loadStations(ConfigManager.getInstance().getConfig().ip, currentItem.id, pageIndex, 50, loadCallback);
        }
    }

    QingTingAction.LoadCallback loadCallback = new QingTingAction.LoadCallback() {
        @Override
        public void onSuccess(int offset, final List<StationItem> items) {
            // Bookkeeping and the loading dialog are handled before the adapter check, so a page
            // that arrives after the view is gone still releases the loading flag.
            mainHandler.removeCallbacks(loadingTimeout);
            isLoading = false;
            finishRefresh();
            currentOffset = offset;
            // A null page counts as zero tracks, so loadedCount only grows by tracks really
            // received.
            loadedCount += items == null ? 0 : items.size();

            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (getListAdapter() == null) {
                return;
            }
            if (mainHandler == null) {
                return;
            }
            // List and button changes are posted to the main handler, since the callback thread is
            // not guaranteed to be the UI thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A non-empty page sets hasMore and enables the buttons; an empty page shows
                    // the empty view and disables them, even when earlier pages are still in the
                    // list.
                    if(items != null && items.size() > 0){
                        hasMore = true;
                        presetButton.setEnabled(true);
                        playButton.setEnabled(true);
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                            StationItem item = items.get(i);
                            if (item != null) {
                                // Every track gets the album's large thumb and the album title as
                                // album, creator and artist; isCurrentAlbumPlaying later matches
                                // on these values.
                                item.albumArtUrl = currentItem.thumbs.get("large_thumb");
                                item.album = currentItem.title;
                                item.creator = currentItem.title;
                                item.artist = currentItem.title;
                            }
                        }
                        if (FragQingTingdianBoCategoriesShowDetails.this.items == null) {
                            FragQingTingdianBoCategoriesShowDetails.this.items = items;
                        } else {
                            FragQingTingdianBoCategoriesShowDetails.this.items.addAll(items);
                        }
                        // The adapter always receives the whole accumulated list, not just the new
                        // page.
                        updateItems(FragQingTingdianBoCategoriesShowDetails.this.items);
                    } else {
                        showEmptyView(true);
                        presetButton.setEnabled(false);
                        playButton.setEnabled(false);
                        hasMore = false;
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable throwable) {
            // The failure path clears the same state as success and sets hasMore to false, so the
            // next pull-up retries the same page.
            mainHandler.removeCallbacks(loadingTimeout);
            isLoading = false;
            hasMore = false;
            finishRefresh();
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            String message = SkinResources.getString("qingtingfm_Fail");
            WAApplication.appInstance.showToast(getActivity(), true, message);
            // Here items is the fragment's accumulated list; the empty view and disabled buttons
            // appear only when nothing was loaded before.
            if(items == null || items.size() <= 0){
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
                showEmptyView(true);
            }
            updateItems(FragQingTingdianBoCategoriesShowDetails.this.items);
        }
    };

    private void togglePlayback() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null)
            return;
        DeviceInfoExt devInfoExt = device.devInfoExt;
        // Only when a track of this album is current does the button act as play/pause; otherwise
        // it starts the album from its first track.
        if (isCurrentAlbumPlaying()) {
            String status = devInfoExt.getDlnaPlayStatus();
            // STOPPED and PAUSED_PLAYBACK resume, PLAYING pauses; any other status sends nothing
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
            // The expected new status is stored locally and shown at once instead of waiting for
            // the device to report it.
            devInfoExt.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);
        } else {
            playFromIndex(0);
        }
    }

    private void refreshViews() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reacts only to TYPE_FRAGMENT_HIDE menu messages, and refreshes on the main handler.
        if (arg instanceof MessageMenuObject) {
            MessageMenuObject ms = (MessageMenuObject) arg;
            if (ms.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayState();
                    }
                });
            }
        }
    }

    public TrackListAdapter getListAdapter() {
        if (listView == null)
            return null;
        // addHeaderView makes the ListView wrap the adapter in a HeaderViewListAdapter, so the
        // TrackListAdapter has to be unwrapped from it.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
            return (TrackListAdapter) adapter.getWrappedAdapter();
        }
        return (TrackListAdapter) listView.getAdapter();
    }

    public void refreshPlayState() {
        if (mainHandler == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TrackListAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }
                List<StationItem> list = adapter.getData();
                // The icon is synced only when the list has tracks and a device is selected, but
                // the adapter is redrawn in every case that has an adapter, so rows can update
                // their own play marks.
                if (list != null && list.size() > 0) {
                    DeviceItem device = WAApplication.appInstance.currentDevice;
                    if (device == null)
                        return;
                    DeviceInfoExt devInfoExt = device.devInfoExt;
                    if (isCurrentAlbumPlaying()) {
                        updatePlayIcon(devInfoExt.getDlnaPlayStatus());
                    } else {
                        updatePlayIcon("STOPPED");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private boolean isCurrentAlbumPlaying() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null)
            return false;
        DeviceInfoExt devInfoExt = device.devInfoExt;
        TrackListAdapter adapter = getListAdapter();
        if (adapter == null) {
            return false;
        }

        List<StationItem> list = adapter.getData();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                StationItem item = list.get(i);
                // A loaded track matches the device's current track when title, album and artist
                // are all equal; because album and artist are set to the album title, this amounts
                // to the track title plus album title.
                if (devInfoExt.albumInfo.title.equals(item.title)
                        && devInfoExt.albumInfo.album.equals(item.album)
                        && devInfoExt.albumInfo.artist.equals(item.artist)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updatePlayIcon(String status) {
        // In alarm mode the play icon keeps its default image.
        if (isAlarmMode) {
            return;
        }
        // STOPPED and PAUSED_PLAYBACK share the pause drawable and PLAYING uses the play drawable;
        // other statuses leave the icon as it is.
        if (status.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Returns a new list that starts at position and wraps around, e.g. position 2 of [A, B, C, D]
     * gives [C, D, A, B]; position 0 gives a copy, and a null list or position at or past the size
     * gives null.
     */
    public static List<AlbumInfo> rotateList(int position, List<AlbumInfo> list) {
        if (list == null || position >= list.size())
            return null;
        List<AlbumInfo> result = new ArrayList<AlbumInfo>();
        result.addAll(list.subList(position, list.size()));
        result.addAll(list.subList(0, position));
        return result;
    }

    private void playFromIndex(int position) {
        TrackListAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }
        // Nothing is played while no tracks have been loaded.
        int size = (adapter.getData() == null) ? 0 : adapter.getData().size();
        if (size == 0)
            return;
        List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
        for (int i = 0; i < size; i++) {
            StationItem item = adapter.getData().get(i);
            if (item != null) {
                item.albumArtUrl = currentItem.thumbs.get("large_thumb");
                // The cast requires every loaded StationItem to be a StationAlbumInfo; null items
                // and null conversions are skipped, so albumList can be shorter than the adapter
                // data.
                AlbumInfo albumInfo = StationAlbumInfo.convert((StationAlbumInfo) item);
                if (albumInfo != null) {
                    albumInfo.album = currentItem.title;
                    albumInfo.creator = albumInfo.album;
                    albumInfo.artist = albumInfo.album;
                    albumList.add(albumInfo);
                }
            }
        }

        // The queue's search URL points at the current page of 50, the same URL loadData requests.
        String strUrl = QingTingUrlBuilder.buildStationsUrl(ConfigManager.getInstance().getConfig().ip, currentItem.id, pageIndex, 50);
        SourceItemBase source = new SourceItemBase();
        source.Name = currentItem.title;
        source.Source = "Qingtingfm";
        source.SearchUrl = strUrl;
        source.isRadio = false;
        source.SrcParent = source.Name;
        source.PicUrl = currentItem.thumbs.get("large_thumb");

        // In alarm mode the source is handed to the alarm picker instead of the player, and
        // onPlayStarted is not called.
        if (isAlarmMode) {
            setAlarmSource(source, albumList, position);
            return;
        }
        PlayService.play(source, albumList, position);
        onPlayStarted();
    }

    public void setCurrentItem(StationItem item) {
        currentItem = item;
    }

    private void setAlarmSource(SourceItemBase source, List<AlbumInfo> list, int position) {
        // The list is rotated so the chosen track comes first in the alarm queue, while the
        // display name is read from the unrotated list at the same position.
        List<AlbumInfo> temp = rotateList(position, list);
        AlarmSourceData data = new AlarmSourceData(source, temp);
        AlarmContextItem content = new AlarmContextItem("Qingtingfm", data);
        content.setName(list.get(position).title);
        // This cast requires the page to be hosted by AlarmMusicSelectActivity whenever
        // isAlarmMode is true.
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.selectAlarmItem(content);
    }

    private void addToPresets() {
        TrackListAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }
        // An empty or null adapter list still creates a preset, just with an empty album list.
        int size = (adapter.getData() == null) ? 0 : adapter.getData().size();

        List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
        for (int i = 0; i < size; i++) {
            StationItem info = adapter.getData().get(i);
            if(info != null){
                AlbumInfo albumInfo = StationAlbumInfo.convert((StationAlbumInfo) info);
                if(albumInfo != null){
                    albumList.add(albumInfo);
                }
            }
        }
        PresetModeItem presetInfo = new PresetModeItem();
        String strUrl = QingTingUrlBuilder.buildStationsUrl(ConfigManager.getInstance().getConfig().ip, currentItem.id, pageIndex, 50);
        presetInfo.activity = getActivity();
        presetInfo.parent = rootView;
        // Search id, page and page count are zero for this source; the stations URL of the current
        // page carries the album instead.
        presetInfo.search_id = 0L;
        presetInfo.searchUrl = strUrl;
        presetInfo.title = currentItem.title;
        presetInfo.search_page = 0;
        presetInfo.page_count = 0;

        presetInfo.strImgUrl = currentItem.thumbs.get("large_thumb");
        presetInfo.albumlist = albumList;
        // The queue name is the album title plus a fixed QingTing suffix, and the preset is handed
        // to addToPreset with the inflated root as its parent view.
        presetInfo.queueName = currentItem.title + "_#~qingting";
        presetInfo.sourceType = "Qingtingfm";
        presetInfo.isRadio = false;
        addToPreset(presetInfo);
    }

    public void updateItems(final List<StationItem> items) {
        if (mainHandler == null){
            return;
        }
        // The adapter update is posted to the main handler; refreshPlayState then posts once more,
        // so the icon is synced after the new data is in place.
        mainHandler.post(
                new Runnable() {

                    @Override
                    public void run() {
                        TrackListAdapter adapter = getListAdapter();
                        if (adapter == null) {
                            return;
                        }
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                        refreshPlayState();
                    }
                });
    }

}
