/*
 * Shows one QingTing album's tracks in a list under a header with a cover banner and play and
 * preset buttons, fetching pages of 50 tracks on demand and letting the user play the album, start
 * from a chosen track, add it to a preset or pick it for an alarm. onCreateView runs initViews,
 * bindListeners and updateVisibility, then onActivityCreated sets the adapter and requests the
 * first page, so setAlbum must be called before the view is created because all these steps read
 * album. Each page arrives in loadCallback and is stamped with album metadata. It is appended to
 * trackList and handed to the adapter through uiHandler, after which refreshPlayState compares the
 * device's current track with the list to choose the play icon. The paging fields are shared by
 * the pull-to-load listener, loadNextPage and the callback.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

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
import android.widget.ListView;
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
import com.galsaza.model.model.StationConverter;
import com.galsaza.model.model.StationItem;
import com.galsaza.model.model.album.AlbumDetail;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import config.AppConfig;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * As an Observer it only reacts to fragment-hide menu messages, which refresh the play icon.
 */
public class FragQingTingSearchAlbumShowDetails extends FragTabQingTingBase implements Observer {
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView headerBackground = null;
    public ImageView playButton = null;
    public ImageView presetButton = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; list, button and
     * loading-dialog updates are posted through it.
     */
    public Handler uiHandler = new Handler();

    private AlbumDetail album = null;
    /**
     * Page number passed to getAlbumTracks, starting at 1. onLoadMore advances it only when the
     * previous page brought items, so an empty or failed page is requested again at the same
     * index.
     */
    private int pageIndex = 1;
    private boolean isLoading = false;
    private boolean hasLoadedItems = false;
    /**
     * Offset reported by the last successful callback. totalLoaded sums the item counts of every
     * successful page, and loadNextPage stops fetching once the two are equal and nonzero: for
     * example, an offset of 120 after pages totalling 120 items.
     */
    private int loadedOffset = 0;
    private int totalLoaded = 0;

    /**
     * Null until the first non-empty page. That page's own list object is kept and later pages are
     * appended to it, so the adapter keeps receiving the same list.
     */
    private List<StationItem> trackList = null;


    /**
     * Receives the result of each getAlbumTracks request. Loading flags and counters change at
     * once, while list and button changes are posted to uiHandler.
     */
    QingTingAction.LoadCallback loadCallback = new QingTingAction.LoadCallback() {
        @Override
        public void onSuccess(int offset, final List<StationItem> items) {
            FragQingTingSearchAlbumShowDetails.this.isLoading = false;
            finishRefresh();
            FragQingTingSearchAlbumShowDetails.this.loadedOffset = offset;
            // A null page counts as zero items, so totalLoaded is unchanged.
            FragQingTingSearchAlbumShowDetails.this.totalLoaded += items == null ? 0 : items.size();

            WAApplication.appInstance.showLoading(FragQingTingSearchAlbumShowDetails.this.getActivity(), false, null);

            TrackListAdapter adapter = getAlbumAdapter();
            // Without an adapter the page is neither stored nor shown, although the counters above
            // have already been updated.
            if (adapter == null) return;

            Handler ui = uiHandler;
            if (ui == null) return;

            ui.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        FragQingTingSearchAlbumShowDetails.this.hasLoadedItems = true;

                        // every track takes the album's cover and name
                        for (int i = 0, len = items.size(); i < len; ++i) {
                            StationItem station = items.get(i);
                            if (station != null) {
                                // Tracks get the album's "large_thumb" image here, while
                                // playAlbumFrom later replaces it with album.imageUrl.
                                station.imageUrl = album.thumbs.get("large_thumb");
                                station.album = album.title;
                                station.creator = album.title;
                                station.artist = album.title;
                            }
                        }

                        if (FragQingTingSearchAlbumShowDetails.this.trackList == null) {
                            FragQingTingSearchAlbumShowDetails.this.trackList = items;
                        } else {
                            FragQingTingSearchAlbumShowDetails.this.trackList.addAll(items);
                        }

                        presetButton.setEnabled(true);
                        playButton.setEnabled(true);
                        // updateAdapterData posts another runnable, so the adapter refresh runs
                        // after this one finishes.
                        updateAdapterData(trackList);
                    } else {
                        // An empty or null page disables play and preset only when no earlier
                        // pages are shown.
                        if (trackList == null || trackList.size() <= 0) {
                            showEmptyView(true);
                            presetButton.setEnabled(false);
                            playButton.setEnabled(false);
                        }
                        // Keeps pageIndex where it is, so the next pull asks for the same page
                        // again.
                        hasLoadedItems = false;
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable e) {
            // Clears isLoading so a later pull can retry, and clears hasLoadedItems so that retry
            // reuses the current pageIndex.
            FragQingTingSearchAlbumShowDetails.this.isLoading = false;
            hasLoadedItems = false;
            finishRefresh();

            WAApplication.appInstance.showLoading(getActivity(), false, null);
            String description = com.zalsabex.SkinResources.getString("qingtingfm_Fail");
            WAApplication.appInstance.showToast(getActivity(), true, description);

            if (trackList == null || trackList.size() <= 0) {
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
                showEmptyView(true);
            }

            // Re-sends whatever is already loaded, which may be null before the first page.
            updateAdapterData(trackList);
        }
    };

    /**
     * Converts every non-null track in the adapter to an AlbumInfo, skipping those
     * StationConverter returns null for. It then describes the album as a preset entry whose queue
     * name is the album title plus a fixed suffix.
     */
    private void addAlbumToPreset() {
        TrackListAdapter adapter = getAlbumAdapter();
        if (adapter == null) return;

        int count = (adapter.getData() == null) ? 0 : adapter.getData().size();

        List<AlbumInfo> arrayList = new ArrayList<>();

        for (int i = 0; i < count; ++i) {
            StationItem station = adapter.getData().get(i);
            if (station != null) {
                AlbumInfo albumInfo = StationConverter.toAlbumInfo(station);
                if (albumInfo != null) arrayList.add(albumInfo);
            }
        }

        PresetModeItem presetItem = new PresetModeItem();
        // The URL points at the current pageIndex with a page size of 50, the same query
        // loadNextPage uses.
        String queryURL = QingTingUrlBuilder.getAlbumTracksUrl(ConfigManager.getInstance().getConfig().token, this.album.albumId, this.pageIndex, 50);

        presetItem.activity = FragQingTingSearchAlbumShowDetails.this.getActivity();
        presetItem.parent = this.rootView;
        presetItem.search_id = 0;
        presetItem.searchUrl = queryURL;
        presetItem.title = album.title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = album.imageUrl;
        presetItem.albumlist = arrayList;
        presetItem.queueName = album.title + "_#~qingting";
        presetItem.sourceType = "Qingtingfm";
        presetItem.isRadio = false;

        addToPreset(presetItem);
    }

    /**
     * If the device is already playing a track from this list, the status cycles: STOPPED and
     * PAUSED_PLAYBACK resume playback, and PLAYING pauses it. Any other status is stored and shown
     * unchanged. Otherwise the album starts from its first track.
     */
    private void togglePlayback() {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice == null) return;

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (isAlbumPlaying()) {
            String playStatus = devInfoExt.getDlnaPlayStatus();
            if (playStatus.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                playStatus = "PLAYING";
            } else if (playStatus.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                playStatus = "PAUSED_PLAYBACK";
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                playStatus = "PLAYING";
            }

            // The status is recorded locally and the icon updated at once, without waiting for the
            // device to report the change.
            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updatePlayIcon(playStatus);
        } else {
            playAlbumFrom(0);
        }
    }

    private void onPullRefresh() {

    }

    private void onPageReset() {

    }

    /**
     * The isLoading guard stops overlapping requests. It is cleared by either callback or by the
     * end-of-list branch.
     */
    private void loadNextPage() {
        if (isLoading) return;
        isLoading = true;

        WAApplication.appInstance.showLoading(getActivity(), true, com.zalsabex.SkinResources.getString("qingtingfm_Loading____"));
        // hide the loading dialog after a timeout in any case
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        // The empty view is hidden while loading, and the callbacks show it again only if nothing
        // is loaded.
        showEmptyView(false);

        // nothing left to load
        if (this.loadedOffset == this.totalLoaded && this.loadedOffset != 0) {
            Handler ui = this.uiHandler;
            if (ui == null) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }

            // Removes every pending runnable on uiHandler, including the 15-second timeout above
            // and any queued adapter updates, before hiding the dialog and clearing isLoading.
            ui.removeCallbacksAndMessages(null);
            ui.post(new Runnable() {
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    isLoading = false;
                    finishRefresh();
                }
            });

        } else {
            // Requests 50 tracks for pageIndex; the result goes to loadCallback.
            QingTingAction.getAlbumTracks(ConfigManager.getInstance().getConfig().token, this.album.albumId, this.pageIndex, 50, this.loadCallback);
        }
    }

    /**
     * Gives the adapter the album's cover URL and name. Item clicks forward to onItemsLoaded, and
     * item actions start playback at the reported position.
     */
    private TrackListAdapter createAdapter() {
        TrackListAdapter adapter = new TrackListAdapter(getActivity());
        adapter.setCoverUrl(album.imageUrl);
        adapter.setAlbumName(album.title);
        adapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {
            public void onItemClick(int pageSize, List<StationItem> foo) {
                FragQingTingSearchAlbumShowDetails.this.onItemsLoaded(pageSize, foo);
            }
        });
        adapter.setOnItemActionListener(new TrackListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, List<StationItem> foo) {
                playAlbumFrom(position);
            }
        });

        return adapter;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        this.titleView = (TextView) this.rootView.findViewById(R.id.vtitle);
        this.backButton = (Button) this.rootView.findViewById(R.id.vback);
        this.moreButton = (Button) this.rootView.findViewById(R.id.vmore);

        titleView.setText(album.title);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(this.rootView);

        this.initListView(rootView);

        // The header is added once, before onActivityCreated first sets the adapter. Older ListView
        // versions accept headers only before setAdapter.
        if (this.listView.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            this.headerView = inflater.inflate(R.layout.item_albumdetail_head_layout, null);
            // The header fills the screen width at two fifths of it in height: a 1080-pixel screen
            // gives a 432-pixel header.
            this.headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth * 2 / 5));
            this.listView.addHeaderView(this.headerView);
        }
        // When the header already exists, these lookups use the headerView kept from the earlier
        // call on this instance.
        this.headerBackground = (ImageView) this.headerView.findViewById(R.id.vhead_favorite_bg);
        this.playButton = (ImageView) this.headerView.findViewById(R.id.vplay);
        this.presetButton = (ImageView) this.headerView.findViewById(R.id.vpreset);

        this.initEmptyView(rootView, com.zalsabex.SkinResources.getString("content_No_Playlist"));
    }

    /**
     * A ListView with header views wraps its adapter in a HeaderViewListAdapter, so the real
     * TrackListAdapter is unwrapped here. Returns null when there is no list or no adapter has
     * been set yet.
     */
    public TrackListAdapter getAlbumAdapter() {
        ListView listView = this.listView;
        if (listView == null) {
            return null;
        }

        if (this.listView.getAdapter() instanceof HeaderViewListAdapter) {
            return (TrackListAdapter) ((HeaderViewListAdapter) this.listView.getAdapter()).getWrappedAdapter();
        }

        return (TrackListAdapter) this.listView.getAdapter();
    }

    public void onItemsLoaded(int pageSize, List<StationItem> foo) {}

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search page on top of this one in the vfrag container.
                FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(FragQingTingSearchAlbumShowDetails.this.getActivity(), R.id.vfrag, frag, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(FragQingTingSearchAlbumShowDetails.this.getActivity());
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchAlbumShowDetails.this.togglePlayback();
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchAlbumShowDetails.this.addAlbumToPreset();
            }
        });

        this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
        });

        this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Moves to the next page only after a page that returned items; after an empty or
                // failed page the same page is fetched again.
                if (FragQingTingSearchAlbumShowDetails.this.hasLoadedItems) {
                    FragQingTingSearchAlbumShowDetails.this.pageIndex++;
                }

                FragQingTingSearchAlbumShowDetails.this.loadNextPage();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                FragQingTingSearchAlbumShowDetails.this.onPullRefresh();
                pullToRefreshLayout.refreshCompleted();

                TrackListAdapter adapter = getAlbumAdapter();
                if (adapter == null) return;
            }
        });
    }

    @Override
    public void updateVisibility() {
        // The global hidePreset flag removes the preset button from layout entirely.
        if (AppConfig.hidePreset) {
            this.presetButton.setVisibility(View.GONE);
        } else {
            this.presetButton.setVisibility(View.VISIBLE);
        }

        onPageReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.isLoading = false;
        // The adapter is created only when none is set, so returning to this fragment keeps the
        // adapter already attached to the list.
        if (getAlbumAdapter() == null) {
            this.listView.setAdapter(createAdapter());
        }

        int minSize = (int) getResources().getDimension(R.dimen.width_150);
        // The banner is requested at screen width by the width_150 dimension in height.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, minSize);

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();
        GlideMgtUtil.loadBitmap(getContext(), album.imageUrl, config, new BitmapLoadingListener() {
            // On a failed download the header falls back to the global_banner drawable.
            public void onError() {
                CoverLoader.load(headerBackground,
                        FragQingTingSearchAlbumShowDetails.this.getActivity(),
                        R.drawable.global_banner);
            }

            public void onSuccess(Bitmap bitmap) {
                BitmapImageUtil.setBitmap(headerBackground, bitmap);
            }
        });

        // Requests the next page each time the activity is created.
        loadNextPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, and it is detached from its previous
        // parent first because Android does not allow a view to be added to a second parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }

        initViews();
        bindListeners();
        updateVisibility();

        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object foo) {
        // Only TYPE_FRAGMENT_HIDE messages trigger a refresh, and the refresh is posted to
        // uiHandler.
        if ((foo instanceof MessageMenuObject)) {
            MessageMenuObject menuObject = (MessageMenuObject) foo;

            if (menuObject.getType() != MessageMenuType.TYPE_FRAGMENT_HIDE) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPlayState();
                }
            });
        }
    }

    /**
     * True when the device's current track matches a listed track by title, album and artist.
     * Because loaded tracks have album and artist set to the album title, a match needs the track
     * title plus that album title on the device.
     */
    private boolean isAlbumPlaying() {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice == null) return false;

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        TrackListAdapter adapter = getAlbumAdapter();
        if (adapter == null) return false;

        List<StationItem> list = adapter.getData();
        if (list == null || list.size() <= 0) return false;

        for (int i = 0; i < list.size(); ++i) {
            StationItem station = list.get(i);

            if (devInfoExt.albumInfo.title.equals(station.title)
                    && devInfoExt.albumInfo.album.equals(station.album)
                    && devInfoExt.albumInfo.artist.equals(station.artist)) {
                return true;
            }
        }

        return false;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK show the pause drawable and PLAYING shows the play drawable; any
     * other value leaves the icon as it is.
     */
    private void updatePlayIcon(String playStatus) {
        if (playStatus.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Shows the device status when this album is playing and STOPPED otherwise. The adapter is
     * notified even when the list is empty.
     */
    public void refreshPlayState() {
        TrackListAdapter adapter = getAlbumAdapter();
        if (adapter == null) return;

        List<StationItem> list = adapter.getData();
        if (list != null && list.size() > 0) {
            DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
            if (currentDevice == null) return;
            DeviceInfoExt devInfoExt = currentDevice.devInfoExt;

            if (isAlbumPlaying()) {
                updatePlayIcon(devInfoExt.getDlnaPlayStatus());
            } else {
                updatePlayIcon("STOPPED");
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list starting at position and wrapping round: position 2 on [a, b, c, d] gives
     * [c, d, a, b], and position 0 gives a copy. Returns null for a null list or a position at or
     * beyond its size.
     */
    public static List<AlbumInfo> rotateAlbumList(int position, List<AlbumInfo> list) {
        if (list == null || position >= list.size()) return null;

        List<AlbumInfo> rotated = new ArrayList<>();
        rotated.addAll(list.subList(position, list.size()));
        rotated.addAll(list.subList(0, position));

        return rotated;
    }

    /**
     * Builds the queue from every non-null track in the adapter, with album, creator and artist
     * set to the album title. It then either hands the queue to the alarm picker or plays it from
     * position. Nothing happens when the adapter has no tracks.
     */
    private void playAlbumFrom(int position) {
        TrackListAdapter adapter = getAlbumAdapter();
        if (adapter == null) return;
        int total = (adapter.getData() == null ? 0 : adapter.getData().size());
        if (total == 0) return;

        List<AlbumInfo> list = new ArrayList<>();

        for (int i = 0; i < total; i++) {
            StationItem station = adapter.getData().get(i);

            if (station != null) {
                // This changes the adapter's own track objects, replacing the "large_thumb" URL
                // set when the page loaded.
                station.imageUrl = album.imageUrl;
                AlbumInfo albumInfo = StationConverter.toAlbumInfo(station);

                if (albumInfo != null) {
                    albumInfo.album = album.title;
                    albumInfo.creator = album.title;
                    albumInfo.artist = album.title;
                    list.add(albumInfo);
                }
            }
        }

        // The source records the current page's URL at page size 50, matching the query used for
        // loading.
        String searchUrl = QingTingUrlBuilder.getAlbumTracksUrl(ConfigManager.getInstance().getConfig().token, this.album.albumId, this.pageIndex, 50);
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = album.title;
        sourceItem.Source = "Qingtingfm";
        sourceItem.SearchUrl = searchUrl;
        sourceItem.isRadio = false;
        sourceItem.SrcParent = sourceItem.Name;
        sourceItem.PicUrl = album.imageUrl;

        // In alarm mode the selection goes to the alarm instead of starting playback.
        if (isAlarmMode) {
            addToAlarm(sourceItem, list, position);
        } else {
            PlayService.play(sourceItem, list, position, new Object[0]);
            onPlayStarted();
        }
    }

    public void setAlbum(AlbumDetail album) {
        this.album = album;
    }

    /**
     * Rotates the queue so the chosen track comes first and names the alarm after that track. The
     * hosting activity must be an AlarmMusicSelectActivity, or the cast fails.
     */
    private void addToAlarm(SourceItemBase source, List<AlbumInfo> list, int position) {
        List<AlbumInfo> rotated = rotateAlbumList(position, list);
        AlarmSourceData alarmSourceData = new AlarmSourceData(source, rotated);

        AlarmContextItem alarmContext = new AlarmContextItem("Qingtingfm", alarmSourceData);
        alarmContext.setName(list.get(position).title);
        ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(alarmContext);
    }

    /**
     * Posts the update, so the adapter receives the given list, even a null one, on uiHandler's
     * thread, and the play icon is refreshed straight afterwards.
     */
    public void updateAdapterData(final List<StationItem> items) {
        Handler ui = uiHandler;
        if (ui == null) return;

        ui.post(new Runnable() {
            @Override
            public void run() {
                TrackListAdapter adapter = getAlbumAdapter();
                if (adapter == null) return;

                adapter.setData(items);
                adapter.notifyDataSetChanged();
                refreshPlayState();
            }
        });
    }

}
