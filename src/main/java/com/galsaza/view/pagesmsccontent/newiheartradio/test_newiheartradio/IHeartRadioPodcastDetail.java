/*
 * Shows a podcast's episode list in a pull-to-refresh list with a header image, and starts
 * playback of those episodes on the current device. The podcast arrives through setPodcast before
 * the view is built; onCreateView then builds views and listeners once, onActivityCreated requests
 * the first 50 episodes, and each pull up from the end of the list requests the next 50. Both
 * requests report to one shared LoadCallback, which replaces or extends the items list and feeds
 * the adapter. The header play button and item taps build a source item from a track and hand it
 * to PlayService, and isTrackPlaying compares tracks with the device's current album info to set
 * the play button's look.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.adapter.iheartradio.ItemAdapter;
import com.galsaza.app.WAApplication;
import com.zalsabex.SkinResources;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioTrack;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcastInfo;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioPodcastDetail extends IHeartRadioBase {
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    private View headerView = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;
    private ItemAdapter adapter;
    /**
     * Null until the first page loads and set back to null when a load returns nothing; the
     * adapter, paging, presets and playback all read it.
     */
    private List<IHeartRadioTrack> items = null;
    private IHeartRadioPodcastInfo podcast;
    ItemClickListener itemClickListener = null;
    /**
     * Only pulling up from the end does work; onResume sets the list to PULL_FROM_END, so the
     * empty pull-down handler is not reached then.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Nothing to page after, so the pull indicator is completed through the handler and no
            // request is sent.
            if (items == null || items.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
                return;
            }

            showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Loading____"), true, 5000L);
            // The callback is created lazily and shared with the first-page load in
            // onActivityCreated.
            if (loadCallback == null) loadCallback = new LoadCallback();
            // load the next page of 50, starting after the items already shown
            IHeartRadioApi.loadPodcastItems(deviceId, podcast.id, items == null ? 0 : items.size(), 50, true, loadCallback);
        }
    };
    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        // The more button shows a search icon and, in bindListeners, opens the search fragment.
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        moreButton.setVisibility(View.VISIBLE);



        // podcast must be set through setPodcast before onCreateView; without it the title stays
        // empty and addHeaderView2 builds no header.
        if (podcast != null) {
            titleView.setText(this.podcast.name);
        }

        addHeaderView2();

        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Builds the list header that holds the podcast image and the play and preset buttons, sized
     * to the screen width and the width_150 dimension.
     */
    private void addHeaderView2() {
        if (this.podcast == null) return;

        headerView = LayoutInflater.from(this.itemInfo.getFragmentActivity()).inflate(R.layout.iheartradio_header_layout, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);

        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);
        // The preset button is hidden, so its click listener in bindListeners cannot be reached
        // from this header.
        presetButton.setVisibility(View.GONE);

        // The header is added here, before initViews calls setAdapter, which ListView required on
        // older platform versions.
        listView.getRefreshableView().addHeaderView(headerView);
        loadHeaderImage();
    }
    private void loadHeaderImage() {
        String url = this.podcast.imageUrl;
        loadImage(headerImage, url);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IHeartRadioBase fragment = new IHeartRadioSearch();
                fragment.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });

        // The play and preset buttons stay null when addHeaderView2 returned early for a null
        // podcast, hence the null checks.
        if (playButton != null) playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupRefreshModes();
            }
        });

        if (presetButton != null) presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreset();
            }
        });

        // One listener instance is kept and reused if listeners are bound again.
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener();
        }
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void initExtras() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Loads the first page only when nothing is loaded yet, so a retained view does not
        // refetch. The false flag makes LoadCallback replace the list instead of appending.
        if (podcast == null) return;
        if (items == null || items.size() == 0) {
            showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Loading____"), true, 5000L);
            if (loadCallback == null) loadCallback = new LoadCallback();
            IHeartRadioApi.loadPodcastItems(deviceId, podcast.id, 0, 50, false, loadCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so returning to this fragment reuses it and does not rebuild
        // views or rebind listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_podcast_detail, null);
            initViews();
            bindListeners();
            initExtras();
            initPageView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.setJustScrolling(false);
        // Resets the pull mode each time the fragment resumes, because onFailure switches it to
        // BOTH and sets justScrolling.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    // Toggles playback if one of these tracks is playing, otherwise starts the first track
    private void setupRefreshModes() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) return;

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        // Toggle rule when one of the listed tracks is the device's current track: STOPPED and
        // PAUSED_PLAYBACK call play and become PLAYING, PLAYING calls pause and becomes
        // PAUSED_PLAYBACK. Any other status string is stored and shown unchanged.
        if (isAnyTrackPlaying(items)) {
            String state = deviceInfoExt.getDlnaPlayStatus();
            if (state.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                state = "PLAYING";
            } else if (state.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                state = "PAUSED_PLAYBACK";
            } else if (state.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                state = "PLAYING";
            }

            // The new status is written locally right away so the button reflects it before the
            // device reports back.
            deviceInfoExt.setDlnaPlayStatusByLocal(state);
            updatePlayButton(state);

            return;
        }

        if (items == null || items.size() == 0) return;

        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
        // A customRadio value of "0" shows the explicit-content dialog and starts nothing.
        if (userInfo != null && userInfo.customRadio.equals("0")) {
            showExplicitContentDialog();
            return;
        }

        IHeartRadioTrack item = items.get(0);

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = item.artist;
        sourceItem.Source = "iHeartRadio";
        // The first track's id is formatted into the search URL that identifies what to play.
        sourceItem.SearchUrl = String.format(IHeartRadioUrls.getSearchUrl(), item.trackId);
        sourceItem.isRadio = false;
        sourceItem.Quality = "0";
        sourceItem.hasMedia = false;
        userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
        // The login flag and user id are sent only when the account message is "Auto_Define";
        // otherwise isLogin is 0 and userID is left unset.
        if (userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
            sourceItem.isLogin = 1;
            sourceItem.userID = userInfo.name;
        } else {
            sourceItem.isLogin = 0;
        }
        // PlayService gets a one-element list holding an empty AlbumInfo, with index 0 as the
        // start position.
        List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
        PlayService.play(sourceItem, albumInfos, 0);
        setLoading(true);
    }

    @Override
    public void update(Observable observable, Object i) {
        if (i instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) i;
            // When the fragment-hide message arrives, the list and play button are refreshed on
            // the handler's thread; isAnyTrackPlaying is called only for its button update, and
            // its result is ignored.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            isAnyTrackPlaying(items);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps a play status to the button image: STOPPED and PAUSED_PLAYBACK show the pause-named
     * drawable, PLAYING shows the play-named drawable, and any other status leaves the image as it
     * is.
     */
    private void updatePlayButton(String state) {
        if (state.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (state.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (state.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    class ItemClickListener implements BaseAlbumAdapter.OnItemClickListener2<IHeartRadioTrack> {
        @Override
        public void onItemClick(int position, List<IHeartRadioTrack> items) {
            // In alarm mode a tap picks the track for the alarm, skipping the account check and
            // playback.
            if (isAlarmMode) {
                selectForAlarm(items.get(position));
                return;
            }

            NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
            if (userInfo != null && userInfo.customRadio.equals("0")) {
                showExplicitContentDialog();
                return;
            }

            IHeartRadioTrack item = items.get(position);
            if (item == null) return;

            // Tapping the track that is already playing only clears the loading state instead of
            // restarting it.
            if (isTrackPlaying(item)) {
                setLoading(false);
                return;
            }

            // Built the same way as in setupRefreshModes, but from the tapped track rather than
            // the first one.
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = item.artist;
            sourceItem.Source = "iHeartRadio";
            sourceItem.SearchUrl = String.format(IHeartRadioUrls.getSearchUrl(), item.trackId);
            sourceItem.isRadio = false;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
            if (userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
                sourceItem.isLogin = 1;
                sourceItem.userID = userInfo.name;
            } else {
                sourceItem.isLogin = 0;
            }
            List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
            PlayService.play(sourceItem, albumInfos, 0);
            setLoading(true);
        }
    }

    class LoadCallback implements IHeartRadioApi.ItemListCallback<IHeartRadioTrack> {
        @Override
        public void onSuccess(List<IHeartRadioTrack> items, boolean more) {
            if (more) {
                if (items != null && items.size() != 0) {
                    IHeartRadioPodcastDetail.this.items.addAll(items);
                }
            } else {
                // A first page that comes back empty clears the list and shows the no-results
                // view; a non-empty one replaces the list and hides that view.
                if (items == null || items.size() == 0) {
                    IHeartRadioPodcastDetail.this.items = null;
                    setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
                } else {
                    setEmptyView(rootView, false, null);
                    IHeartRadioPodcastDetail.this.items = items;
                }
            }

            listView.onRefreshComplete();
            adapter.setData(IHeartRadioPodcastDetail.this.items);
            isAnyTrackPlaying(IHeartRadioPodcastDetail.this.items);

            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Here items is the field. A failed page load keeps the pages already shown and clears
            // the list only when nothing was loaded yet.
            if (items == null || items.size() == 0) {
                IHeartRadioPodcastDetail.this.items = null;
                adapter.setData(null);
                setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            }
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
            listView.onRefreshComplete();

            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            // After a failure the list allows pulling both ways and is set to justScrolling until
            // onResume sets PULL_FROM_END again.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
        }
    }

    /**
     * Shared by the first-page and paging requests; created on first use.
     */
    LoadCallback loadCallback = null;

    /**
     * Saves the podcast as a preset that points at its first track's search URL, named after the
     * podcast, with zero paging fields and no image. It needs a podcast and at least one loaded
     * track.
     */
    private void savePreset() {
        if (podcast == null) return;
        if (items == null || items.size() == 0) return;

        PresetModeItem item = new PresetModeItem();
        item.activity = itemInfo.getFragmentActivity();
        item.parent = rootView;
        item.search_id = 0L;
        item.searchUrl = String.format(IHeartRadioUrls.getSearchUrl(), items.get(0).trackId);
        item.title = podcast.name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = "";
        item.albumlist = null;
        item.queueName = podcast.name;
        item.sourceType = "iHeartRadio";
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;

        new PubPresetFuc().doPresetAlbums(item);
    }

    /**
     * Builds an alarm item whose album info carries only the track's search URL and whose name is
     * the track title. It is handed over only when the host activity is AlarmMusicSelectActivity;
     * otherwise nothing happens.
     */
    private void selectForAlarm(IHeartRadioTrack item) {
        if (item == null) return;

        IHeartRadioAlbumInfo albumInfo = new IHeartRadioAlbumInfo();
        albumInfo.presetSearchUrl = String.format(IHeartRadioUrls.getSearchUrl(), item.trackId);
        AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", albumInfo);
        alarmItem.setName(item.title);

        if (itemInfo.getFragmentActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity)itemInfo.getFragmentActivity()).selectAlarmItem(alarmItem);
        }
    }

    /**
     * Must be called before the view is created, since initViews, addHeaderView2 and
     * onActivityCreated read the podcast then.
     */
    public void setPodcast(IHeartRadioPodcastInfo podcast) {
        this.podcast = podcast;
    }

    /**
     * True only when a device is present, its track source passes the b_2.c check, its album info
     * is an IHeartRadioAlbumInfo, and all four fields match.
     */
    protected boolean isTrackPlaying(IHeartRadioTrack item) {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) return false;

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (org.teleal.cling.c.a.a.z.b_2.c(deviceInfoExt.getDlnaTrackSource())) {
            IHeartRadioAlbumInfo albumInfo = null;
            if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                albumInfo = (IHeartRadioAlbumInfo)deviceInfoExt.albumInfo;
            }
            if (albumInfo != null) {
                // The numeric song_id is compared as text, so a song_id of 123 matches a trackId
                // of "123".
                if (item.stationId.equals(albumInfo.StationID) && item.trackId.equals(albumInfo.song_id + "") && item.title.equals(albumInfo.title) && item.artist.equals(albumInfo.artist)) {
                    return true;
                }
            }
        }

        return false;
    }

    // Also refreshes the play button from the device's current iHeartRadio state
    private boolean isAnyTrackPlaying(List<IHeartRadioTrack> items) {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) return false;

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        // Only a source string containing the service name is checked. An empty list sets the
        // button to STOPPED; otherwise the first matching track sets it from the device's status,
        // and with no match the button is left as it was.
        if (deviceInfoExt.getDlnaTrackSource().contains("iHeartRadio")) {
            if (items == null || items.size() == 0) {
                updatePlayButton("STOPPED");
                return false;
            }

            for (int i = 0; i < items.size(); i++) {
                if (isTrackPlaying(items.get(i))) {
                    String state = deviceInfoExt.getDlnaPlayStatus();
                    updatePlayButton(state);
                    return true;
                }
            }
        }

        return false;
    }
}
