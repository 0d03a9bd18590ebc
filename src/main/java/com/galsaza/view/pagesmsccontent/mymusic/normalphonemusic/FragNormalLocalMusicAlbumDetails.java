/*
 * Shows the tracks that match a search key as a list, under a banner header with a cover image and
 * a play toggle. onActivityCreated installs the adapter, builds a page request from the key and
 * starts a worker thread. That thread fetches one page from the media server, merges it into the
 * adapter's existing list, sorts it by track and publishes it as albumList through uiHandler. A
 * second thread, ArtUriLoader, then resolves each entry's art URI and posts ArtUriRefreshTask,
 * which refreshes the header and rebinds the adapter. albumList, uiHandler and the adapter are
 * shared by these threads and the UI. The header's play button either toggles the device's current
 * playback or starts the whole list from its first track.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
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

import com.pinyin.cache.PinyinCache;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.localmusic.LocalAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.dialog.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MediaServerClient;
import org.wireme.mediaserver.MediaServerInit;
import org.wireme.mediaserver.MusicSplitPageItem;

public class FragNormalLocalMusicAlbumDetails extends FragTabLocBase {
    /**
     * Maps each classify name (title, artist or album, chosen by pageItem.classify) to its pinyin
     * form. It is static and synchronized, so every instance and the worker threads share one map.
     * cacheClassifyArt adds a name only once.
     */
    public static final Map<String, String> classifyArtCache = Collections.synchronizedMap(new HashMap<String, String>());
    private Button backButton = null;
    private Button moreButton = null;

    private TextView titleView = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; the worker threads route all view updates through it.
     */
    protected Handler uiHandler = new Handler();
    /**
     * Null until the first page is loaded. It is written by loadAlbumPage on a worker thread,
     * filled in place by ArtUriLoader, and read by the header code on the UI thread.
     */
    List<AlbumInfo> albumList = null;
    /**
     * Shown as the title and used as the page query. It must be set through setSearchKey before
     * onCreateView and onActivityCreated run, or the empty default is used.
     */
    private String searchKey = "";
    /**
     * Request state for the media server fetch. Its page advances only after a non-empty fetch,
     * and it is cleared in onDestroy.
     */
    private MusicSplitPageItem pageItem = null;

    private View headerView = null;
    private ImageView headerBgView = null;
    private ImageView playView = null;
    private ImageView presetView = null;

    /**
     * A track counts as listed only if the device's current album info equals one entry on title,
     * album and artist together. For example, the same title and artist with a different album
     * gives false. It also returns false when no device is selected.
     */
    private boolean isPlayingAlbumListed() {
        DeviceItem curDevice = WAApplication.appInstance.currentDevice;
        if (curDevice == null)
            return false;

        DeviceInfoExt he = curDevice.devInfoExt;
        boolean isTarget = false;

        for (AlbumInfo item : albumList) {
            if (he.albumInfo.title.equals(item.title) && he.albumInfo.album.equals(item.album) && he.albumInfo.artist.equals(item.artist)) {
                isTarget = true;
                break;
            }
        }

        return isTarget;
    }

    /**
     * Once a header view is added, ListView wraps the adapter in a HeaderViewListAdapter, so the
     * wrapped LocalAlbumAdapter is unwrapped here. Returns null before the list exists or after
     * onDestroy.
     */
    private LocalAlbumAdapter getAlbumAdapter() {
        if (listView == null)
            return null;

        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            return (LocalAlbumAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else {
            return (LocalAlbumAdapter) listView.getAdapter();
        }
    }

    @Override
    public void initViews() {
        Resources resource = WAApplication.appInstance.getResources();
        rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the title bar, so the title layout does not shift.
        moreButton.setVisibility(View.INVISIBLE);
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        initPullToRefresh(rootView);

        titleView.setText(searchKey);

        initPageView(rootView);

        // onCreateView can run again with the retained rootView, and this check reuses the header
        // already attached to the list instead of inflating a second one.
        if (headerView == null)
            initHeaderView();

        setEmptyText(rootView, SkinResources.getString("search_NO_Result"));

        // The empty-state text stays hidden until the first page result decides it.
        setEmptyVisible(false);
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        // Header height is two fifths of the screen width; for example, a 1080-pixel-wide screen
        // gives a 432-pixel-tall header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth * 2 / 5));

        headerBgView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);

        playView = (ImageView) headerView.findViewById(R.id.vplay);
        presetView = (ImageView) headerView.findViewById(R.id.vpreset);

        // The preset icon is first hidden, keeping its space when keepPresetSpace is set and
        // collapsing it otherwise; presetEnabled then overrides either choice to VISIBLE.
        if (presetView != null) {
            if (AppConfig.keepPresetSpace) {
                presetView.setVisibility(View.INVISIBLE);
            } else {
                presetView.setVisibility(View.GONE);
            }

            if (AppConfig.presetEnabled) {
                presetView.setVisibility(View.VISIBLE);
            }
        }


        playView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClicked();
            }
        });

        // Called from initViews inside onCreateView, before onActivityCreated sets the adapter, so
        // the list wraps that adapter with this header.
        listView.addHeaderView(headerView);
    }

    private void onPresetClicked() {
    }

    /**
     * Runs on the worker thread started by loadAlbumsInBackground. The fetch and sort happen here,
     * and all view work is posted to uiHandler.
     */
    private void loadAlbumPage() {
        final LocalAlbumAdapter adapter = getAlbumAdapter();
        if (adapter == null)
            return;

        // A blocking fetch of the page described by pageItem. A null result leaves the merged list
        // unchanged apart from sorting.
        Collection<AlbumInfo> newPage = MediaServerClient.fetchPage(pageItem);
        List<AlbumInfo> dataList = adapter.getDataList();
        List<AlbumInfo> allList = new ArrayList<>();
        // When the adapter already holds rows, the new page is appended to that same list object
        // rather than to a copy; a null or empty list starts a fresh one.
        if (dataList != null && dataList.size() > 0) {
            allList = dataList;
        }

        if (newPage != null) {
            allList.addAll(newPage);

            cacheClassifyArt(newPage);
        }

        // A subclass that overrides createComparator and returns null keeps the list in fetch
        // order.
        Comparator<AlbumInfo> comparator = createComparator();
        if (comparator != null) {
            Collections.sort(allList, comparator);
        }
        albumList = allList;

        // The page counter moves only when rows arrived, so an empty or null fetch leaves it on
        // the same page.
        if (newPage != null && newPage.size() > 0) {
            if (pageItem != null)
                pageItem.page += 1;
        }

        adapter.setPaused(false);
        // Posted so the rebind runs on the UI thread. It hides the loading dialog shown by
        // loadAlbumsInBackground, skips the view work once onDestroy has cleared refreshLayout,
        // and sets the empty text from the final list size.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (refreshLayout == null)
                    return;
                adapter.setSelectedIndex(0);
                adapter.setDataList(albumList);
                adapter.notifyDataSetChanged();
                adapter.setPaused(false);
                refreshLayout.loadmoreCompleted();
                if (albumList != null && albumList.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });

        // The art thread starts after the post above, so its own post of ArtUriRefreshTask queues
        // behind the first rebind on the same handler.
        Thread albumArtThread = new Thread(new ArtUriLoader(this, adapter));
        albumArtThread.start();
    }

    /**
     * Orders entries by numeric track when both tracks parse as integers, and by string comparison
     * otherwise. For example, "2" against "10" gives 2 - 10 = -8, so "2" comes first. "A" against
     * "10" throws on parsing and falls back to string order, which puts "10" first because '1'
     * sorts before 'A'.
     */
    protected Comparator<AlbumInfo> createComparator() {
        Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                try {
                    int a1 = Integer.parseInt(lhs.track);
                    int a2 = Integer.parseInt(rhs.track);
                    return a1 - a2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return lhs.track.compareTo(rhs.track);
            }
        };

        return comparator;
    }

    private void loadAlbumsInBackground() {
        // The dialog is shown on the calling thread; the runnable that loadAlbumPage posts is what
        // hides it.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadAlbumPage();
            }
        }).start();
    }

    /**
     * Uses the first entry's art URI, or an empty string when the list is empty. On success the
     * bitmap is stretched with FIT_XY to fill the header background; on error CoverLoader shows
     * the banner drawable instead.
     */
    private void loadHeaderArt() {
        String artUrl = "";
        if (albumList != null && albumList.size() > 0) {
            artUrl = albumList.get(0).albumArtURI;
        }
        String strUrl = artUrl;

        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int)WAApplication.resourcesHolder.getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();

        GlideMgtUtil.loadBitmap(getContext(),strUrl,config,new BitmapLoadingListener() {
            @Override
            public void onError() {
                CoverLoader.load(headerBgView, getActivity(), R.drawable.global_banner);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                BitmapImageUtil.setBitmap(headerBgView, bitmap, ImageView.ScaleType.FIT_XY);
            }
        });
    }

    /**
     * Must run on the UI thread. An empty or null list removes the header from the list. Otherwise
     * the icon follows the device status only when the playing track is in this list, and is
     * treated as STOPPED when it is not. With no current device the method returns before loading
     * the cover.
     */
    final void refreshHeader() {
        if (albumList == null || albumList.size() == 0) {
            listView.removeHeaderView(headerView);
            return;
        }

        DeviceItem curDevice = WAApplication.appInstance.currentDevice;
        if (curDevice == null)
            return;

        DeviceInfoExt he = curDevice.devInfoExt;
        if (isPlayingAlbumListed()) {
            updatePlayIcon(he.getDlnaPlayStatus());
        } else {
            updatePlayIcon("STOPPED");
        }

        // load cover
        loadHeaderArt();
    }

    /**
     * 当fragment不可见的时候调用的动作
     */
    private void refreshOnFragmentHide() {
        // Runs when a fragment-hide message arrives through update.
        if (uiHandler == null)
            return;
        // Posted so the adapter and header are touched on the UI thread. The runnable also
        // unpauses the adapter that onStateChanged may have paused during scrolling.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalAlbumAdapter adapter = getAlbumAdapter();
                if (adapter == null)
                    return;

                refreshHeader();

                adapter.setPaused(false);
                adapter.notifyDataSetChanged();

                if (adapter.getDataList() != null && adapter.getDataList().size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    /**
     * 点击下面的播放的事件
     */
    private void togglePlayback() {
        DeviceItem curDevice = WAApplication.appInstance.currentDevice;
        if (curDevice == null)
            return;

        DeviceInfoExt he = curDevice.devInfoExt;

        // When the playing track belongs to this list, the button toggles playback: STOPPED goes
        // to PLAYING, PLAYING to PAUSED_PLAYBACK, and PAUSED_PLAYBACK to PLAYING. Any other status
        // is written back unchanged. The status is stored locally at once, so the icon changes
        // without waiting for the device to report.
        if (isPlayingAlbumListed()) {
            String playStatus = he.getDlnaPlayStatus();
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
            he.setDlnaPlayStatusByLocal(playStatus);
            updatePlayIcon(playStatus);
        } else {
            // When the playing track is not in this list, the whole adapter list is played from
            // index 0 and the player page is opened.
            List<AlbumInfo> list = getAlbumAdapter().getDataList();
            SourceItemBase item = new SourceItemBase();
            // Source and Name get the same value; the search URL is empty and the item is not a
            // radio.
            item.Source = item.Name = org.teleal.cling.c.a.a.z.a.b;
            item.SearchUrl = "";
            item.isRadio = false;
            PlayService.play(item, list, 0, new Object[0]);
            goToPlayer();
        }
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Both pull actions just end the gesture. Pulling is also turned off in onActivityCreated,
        // so only the first page is ever requested.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        listView.setOnScrollListener(new ListScrollListener() {

            @Override
            public void loadItemImage(AbsListView view, int position) {
                LocalAlbumAdapter adapter = getAlbumAdapter();
                if (adapter == null)
                    return;

                ImageView iconView = FragTabPTRBase.findImageView(listView, position, R.id.vicon);
                if (iconView == null) {
                    return;
                }

                AlbumInfo item = (AlbumInfo) adapter.getItem(position);
                if (item == null)
                    return;

                String uri = item.albumArtURI.replaceAll("http://##:" + MediaServerInit.port, "");
                // The thumbnail is decoded as a width_80 square, with the same drawable used as
                // placeholder and error image.
                int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize osize = new ImageLoadConfig.OverrideSize(size, size);

                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false).setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.sourcemanage_mymusic_007_an)
                        .setErrorResId(R.drawable.sourcemanage_mymusic_007_an)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(osize).build();

                GlideMgtUtil.loadStringRes(context, iconView, uri, config, null);
            }

            @Override
            public void onStateChanged(AbsListView view, int scrollState) {
                // Every scroll-state change pauses the adapter. loadAlbumPage and
                // refreshOnFragmentHide are where it is unpaused again.
                ListStateListener stateListener = getAlbumAdapter();
                if (stateListener == null)
                    return;
                stateListener.setPaused(true);
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void loadData() {
        // Nothing is fetched here; loading starts from onActivityCreated.
        onLoadComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header was already added in onCreateView, so getAdapter from now on returns the
        // HeaderViewListAdapter wrapper.
        listView.setAdapter(createAdapter());

        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);
        // The search key has each single quote doubled, the way SQL string literals escape it; for
        // example, Rock'n becomes Rock''n.
        pageItem = new MusicSplitPageItem(true, 50, 1, 1, searchKey.replace("'", "''"), true);
        loadAlbumsInBackground();
    }

    private LocalAlbumAdapter createAdapter() {
        // A row click plays from that row, and its more button opens the option menu through
        // onAlbumClicked.
        LocalAlbumAdapter adapter = new LocalAlbumAdapter(getActivity());
        adapter.setOnMoreClickListener(new LocalAlbumAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> list) {
                onAlbumClicked(position, list);
            }
        });
        adapter.setOnItemClickListener(new LocalAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> list) {
                // The dialog is shown and dismissed on the UI thread around the play call.
                LoadingDialog4 loading = new LoadingDialog4(getActivity());
                loading.show();
                playFromIndex(position, list);
                loading.dismiss();
            }
        });
        return adapter;
    }

    /**
     * Plays the given list starting at index, then asks the host activity to show its play view.
     * This requires the host to be a MusicContentPagersActivity.
     */
    protected void playFromIndex(int index, List<AlbumInfo> list) {
        SourceItemBase item = new SourceItemBase();
        item.Source = item.Name = org.teleal.cling.c.a.a.z.a.b;
        item.SearchUrl = "";
        item.isRadio = false;
        PlayService.play(item, list, index, new Object[0]);
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
    }

    private void onLoadComplete() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation. It is detached from its old parent first,
        // because an Android view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

        }

        // These three calls run on every onCreateView, including when rootView is reused.
        initViews();
        bindListeners();
        loadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the view and request references. After this, the runnable posted by loadAlbumPage
        // finds refreshLayout null and skips its view updates.
        super.onDestroy();
        loadingView = null;
        listView = null;
        pageItem = null;
        rootView = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        refreshLayout = null;
        emptyView = null;
        refreshLayout = null;
        listView = null;
        currentDevice = null;
        loadingView = null;
    }

    @Override
    public void onSkinChanged() {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observer callback: a fragment-hide menu message triggers refreshOnFragmentHide, and a
        // skin change calls onSkinChanged.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;

            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshOnFragmentHide();
            }
        } else if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    // Caches the converted name of each entry's classify field (2 = title, 0 = artist, 1 = album).
    private void cacheClassifyArt(Collection<AlbumInfo> list) {

        // Reads pageItem for each entry. A classify value other than 0, 1 or 2 leaves classifyName
        // null, and that entry is skipped.
        for (AlbumInfo albumInfo : list) {
            MusicSplitPageItem item = pageItem;

            if (item != null && albumInfo != null) {
                String classifyName = null;

                if (item.classify == 2) {
                    classifyName = albumInfo.title;
                } else if (item.classify == 0) {
                    classifyName = albumInfo.artist;
                } else if (item.classify == 1) {
                    classifyName = albumInfo.album;
                }

                // Names already in the map are skipped. The pinyin form is taken from PinyinCache
                // first; on a miss it is converted and stored there, and only non-null results
                // reach classifyArtCache.
                if (classifyName != null && !classifyArtCache.containsKey(classifyName)) {
                    String pinYinName = PinyinCache.get(classifyName);
                    if (pinYinName == null) {
                        pinYinName = PinyinConverter.toPinyin(classifyName, "");
                        if (pinYinName != null) {
                            PinyinCache.put(classifyName, pinYinName);
                        }
                    }

                    if (pinYinName != null) {
                        classifyArtCache.put(classifyName, pinYinName);
                    }
                }
            }
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Sets up the option menu for the clicked track with delete disabled. The artist and album
     * options are enabled only when the value is non-null, not blank, and not "<UNKNOWN>" in any
     * letter case, so "<unknown>" disables them.
     */
    public void onAlbumClicked(int position, List<AlbumInfo> list) {
        setOptionTracks(list, position);
        setDeleteEnabled(false);
        prepareOptionMenu();
        AlbumInfo albumInfo = list.get(position);
        if (albumInfo.artist != null && !albumInfo.artist.toUpperCase().equals("<UNKNOWN>") && albumInfo.artist.trim().length() != 0) {
            setArtistEnabled(true);
        } else {
            setArtistEnabled(false);
        }

        if (albumInfo.album != null && !albumInfo.album.toUpperCase().equals("<UNKNOWN>") && albumInfo.album.trim().length() != 0) {
            setAlbumEnabled(true);
        } else {
            setAlbumEnabled(false);
        }

        showOptionMenu(listView);
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both set the pause drawable, and PLAYING sets the play drawable;
     * any other status leaves the icon as it was.
     */
    private void updatePlayIcon(String playStatus) {

        // Returns before the header has been inflated, when playView does not exist yet.
        if (headerView == null)
            return;

        if (playStatus.equals("STOPPED")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }
}
