/*
 * Shows the speaker's current play queue as a list, or a hint line when the play medium has no
 * song list or the queue comes back empty. A load starts from setUserVisibleHint, which every
 * onResume calls, and from observer messages. Each load asks PlayService for the queue, waits on
 * the callback's thread while FragMenuContentCT.panelTransitioning is set, stores the reply's
 * tracks and queue name, and rebuilds the adapter on uiHandler. Tapping a row plays that position
 * of the named queue, opens the play view and reports the track's source and its account state.
 * Observer messages are handled in update, each on a new thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.ContentObservable;
import com.stats.device.report.DeviceStatusReporter;
import com.zalsabex.SkinResources;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.CurrentQueueAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.service.DeviceService.QueueCallback;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.radionet.model.LoginStatus;
import com.galsaza.view.pagesmsccontent.radionet.util.RadioNetPrefs;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * Registered with AlbumInfoManager from onCreate until onDestroy. The fields adapter, trackList
 * and queueName are written by the queue callback and read by click handling and refreshes.
 */
public class FragMenuContentPlaceHolder extends FragTabBackBase {
    Button backButton;
    Button moreButton;
    TextView hintView;
    TextView titleView;
    ListView listView;
    TextView headerView = null;
    CurrentQueueAdapter adapter = null;
    String[] placeholderTexts = new String[0];
    /**
     * Cleared by a runnable 2000 ms after it is set, not when the reply arrives, so a slow reply
     * does not hold back requests made after that window.
     */
    private boolean isLoading = false;
    /**
     * Set from each queue reply on the callback thread before any UI work is posted. It is null
     * when the reply or its track list is null.
     */
    private List<AlbumInfo> trackList = new ArrayList<>();
    /** The queue the speaker plays, as its reply names it (its tracks carry no queue name of their own). */
    private String queueName = "";

    public FragMenuContentPlaceHolder() {
    }

    @Override
    protected int getLayoutResId() {
        return com.galsaza.R.layout.frag_menu_content_placeholder;
    }

    @Override
    public void initUtils() {
        applyHintColor();
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Goes through the visibility path on every resume, so the queue is reloaded or the hint
        // is shown even if the pager never changed visibility.
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isSongListMedium()) {
            // For media without a song list no queue is requested. After a 10 ms delay the hint is
            // shown and the adapter data cleared, so a queue from an earlier medium is not left on
            // screen.
            this.uiHandler.postDelayed(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    if (FragMenuContentPlaceHolder.this.hintView != null) {
                        FragMenuContentPlaceHolder.this.hintView.setVisibility(View.VISIBLE);
                    }
                    FragMenuContentPlaceHolder.this.setEmptyVisible(true);
                    FragMenuContentPlaceHolder.this.setLoadFinished(true);
                    if (FragMenuContentPlaceHolder.this.adapter != null) {
                        FragMenuContentPlaceHolder.this.adapter.setData((List<AlbumInfo>) null);
                        FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
                    }
                }
            }, 10);
            return;
        }
        // Ignore repeated requests while a load was started less than two seconds ago
        if (this.isLoading) {
            return;
        }
        this.isLoading = true;
        loadCurrentQueue();
        // The flag is reset after a fixed 2000 ms, whether or not the queue reply has arrived by
        // then.
        this.uiHandler.postDelayed(new Runnable() {

            @Override // java.lang.Runnable
            public void run() {
                FragMenuContentPlaceHolder.this.isLoading = false;
            }
        }, 2000);
    }

    /**
     * Does nothing when no device is selected, or when the device's play medium is SPOTIFY in any
     * letter case. Otherwise the callback below updates shared state and posts its UI work to
     * uiHandler.
     */
    private void loadCurrentQueue() {
        DeviceItem masterDev = WAApplication.appInstance.currentDevice;
        if (masterDev != null && !masterDev.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
            PlayService.getCurrentQueue(false, new QueueCallback() {

                @Override // com.galsaza.service.DeviceService.QueueCallback
                public void onSuccess(SourceCurrentQueueItem item) {
                    // Polls the shared panelTransitioning flag every 100 ms and blocks the
                    // callback thread until it clears. The UI update below therefore starts only
                    // after any panel transition ends.
                    while (FragMenuContentCT.panelTransitioning) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-empty queue name goes through e.a and replaces
                    // AMGlobals.currentPlaylistName. ContentObservable is notified only when the
                    // result differs ignoring case, so repeated replies for the same playlist
                    // trigger no further notifications.
                    if (!(item == null || TextUtils.isEmpty(item.Name))) {
                        String playListName = org.teleal.cling.c.a.a.z.e.a(item.Name);
                        if (!playListName.equalsIgnoreCase(AMGlobals.currentPlaylistName)) {
                            AMGlobals.currentPlaylistName = playListName;
                            ContentObservable.getInstance().notifyChanged("");
                        }
                    }
                    final List<AlbumInfo> trackList = item == null ? null : item.tracksList;
                    FragMenuContentPlaceHolder.this.trackList = trackList;
                    // A null reply or an empty track list is handled as a failure: the hint is
                    // shown and the list hidden.
                    if (trackList == null || trackList.size() <= 0) {
                        onFailure((Throwable) null);
                    } else if (FragMenuContentPlaceHolder.this.uiHandler != null) {
                        FragMenuContentPlaceHolder.this.uiHandler.post(new Runnable() {

                            @Override // java.lang.Runnable
                            public void run() {
                                if (FragMenuContentPlaceHolder.this.listView.getChildCount() > 0) {
                                    FragMenuContentPlaceHolder.this.listView.removeHeaderView(FragMenuContentPlaceHolder.this.headerView);
                                }
                                // A new adapter is built for every successful reply. createAdapter
                                // also replaces the adapter field, so clicks and refreshes use
                                // this one from now on.
                                FragMenuContentPlaceHolder.this.listView.setAdapter(FragMenuContentPlaceHolder.this.createAdapter());
                                FragMenuContentPlaceHolder.this.adapter.setData(trackList);
                                // Set only on success, so a click plays from the queue named in
                                // the last reply that had tracks.
                                FragMenuContentPlaceHolder.this.queueName = item.Name;
                                // LastPlayIndex is a string. A non-numeric value selects row 0,
                                // and a null value leaves the adapter's default selection.
                                if (item.LastPlayIndex != null) {
                                    try {
                                        FragMenuContentPlaceHolder.this.adapter.setSelectedIndex(Integer.parseInt(item.LastPlayIndex));
                                    } catch (Exception e) {
                                        FragMenuContentPlaceHolder.this.adapter.setSelectedIndex(0);
                                    }
                                }
                                FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
                                FragMenuContentPlaceHolder.this.setLoadFinished(true);
                                if (FragMenuContentPlaceHolder.this.hintView != null) {
                                    FragMenuContentPlaceHolder.this.hintView.setVisibility(View.INVISIBLE);
                                }
                                if (FragMenuContentPlaceHolder.this.listView != null) {
                                    FragMenuContentPlaceHolder.this.listView.setVisibility(View.VISIBLE);
                                    DeviceItem masterDev = WAApplication.appInstance.currentDevice;
                                    if (masterDev != null) {
                                        // Scrolls so the playing track shows two rows below the
                                        // top. A track found at position 5 selects row 3, and any
                                        // position below 2, negatives included, selects row 0.
                                        int pos = FragMenuContentPlaceHolder.this.adapter.getTrackPosition(masterDev.devInfoExt.getDlnaTrackURI());
                                        if (pos >= 2) {
                                            FragMenuContentPlaceHolder.this.listView.setSelection(pos - 2);
                                        } else {
                                            FragMenuContentPlaceHolder.this.listView.setSelection(0);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override // com.galsaza.service.DeviceService.QueueCallback
                public void onFailure(Throwable e) {
                    // Also called directly from onSuccess with a null throwable. The throwable is
                    // never inspected.
                    if (FragMenuContentPlaceHolder.this.uiHandler != null) {
                        FragMenuContentPlaceHolder.this.uiHandler.post(new Runnable() {

                            @Override // java.lang.Runnable
                            public void run() {
                                FragMenuContentPlaceHolder.this.setEmptyVisible(true);
                                FragMenuContentPlaceHolder.this.setLoadFinished(true);
                                if (FragMenuContentPlaceHolder.this.hintView != null) {
                                    FragMenuContentPlaceHolder.this.hintView.setVisibility(View.VISIBLE);
                                }
                                if (FragMenuContentPlaceHolder.this.listView != null) {
                                    FragMenuContentPlaceHolder.this.listView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Rows report clicks by position. The returned adapter is the same object now held in the
     * field.
     */
    private CurrentQueueAdapter createAdapter() {
        this.adapter = new CurrentQueueAdapter(getActivity());
        this.adapter.setOnItemClickListener(new CurrentQueueAdapter.OnItemClickListener() {

            @Override // com.galsaza.adapter.CurrentQueueAdapter.OnItemClickListener
            public void onItemClick(int position, List<AlbumInfo> listData) {
                FragMenuContentPlaceHolder.this.playAlbumAt(position);
            }
        });
        return this.adapter;
    }

    /**
     * Returns false when no device is selected. It returns true when the medium is exactly
     * SONGLIST-LOCAL or SONGLIST-NETWORK, or when b_2.f returns true for the medium. A medium of
     * SPOTIFY in any case forces the song flag off, but that flag can still be overridden by
     * b_2.f.
     */
    private boolean isSongListMedium() {
        DeviceItem masterDev = WAApplication.appInstance.currentDevice;
        if (masterDev == null) {
            return false;
        }
        String mediumString = masterDev.devInfoExt.getDlnaPlayMedium();
        boolean isSGLocal = mediumString.equals("SONGLIST-LOCAL");
        boolean isSong = isSGLocal || mediumString.equals("SONGLIST-NETWORK");
        boolean isSpotifySource = !masterDev.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY");
        if (!isSpotifySource) {
            isSong = false;
        }
        if (org.teleal.cling.c.a.a.z.b_2.f(mediumString)) {
            return true;
        }
        return isSong;
    }

    private void playAlbumAt(int position) {
        // position indexes the speaker's queue for the play call and the current adapter's data for
        // the report. The cast below requires the host activity to be a MusicContentPagersActivity.
        PlayService.playQueue(this.queueName, position);
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
        // Reports after playback is requested. The position must be in range of the adapter's
        // current data.
        reportSourceUser(this.adapter.getData().get(position).source);
    }

    /**
     * Sends one report per call. Status is 1 when the source's account manager holds user info
     * whose msg is Auto_Define, or for RadioNet when the stored login state is LOGGED_IN.
     * Otherwise status is 0, and the name is empty except for Qobuz and Deezer.
     */
    private void reportSourceUser(String mSource) {
        String name;
        String uuid;
        int status = 1;
        DeviceItem masterdev = WAApplication.appInstance.currentDevice;
        if (masterdev != null) {
            uuid = masterdev.devStatus.uuid;
        } else {
            uuid = "unknow";
        }
        // The uuid is resolved first, but a null source ends the call before anything is reported.
        if (mSource == null) {
            return;
        }
        if ("iHeartRadio".equals(mSource)) {
            NIHeartRadioGetUserInfoItem amazaonInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
            if (amazaonInfo != null && amazaonInfo.msg != null && amazaonInfo.msg.equals("Auto_Define")) {
                name = amazaonInfo.name;
            } else {
                status = 0;
                name = "";
            }
        } else if ("Qobuz".equals(mSource)) {
            // Qobuz and Deezer keep the username even when msg is not Auto_Define, and report it
            // with status 0.
            if (AccountManager.getInstance().getUserInfo() != null) {
                name = AccountManager.getInstance().getUserInfo().username;
                if (AccountManager.getInstance().getUserInfo().msg == null || !AccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                    status = 0;
                }
            } else {
                status = 0;
                name = "";
            }
        } else if ("Deezer".equals(mSource)) {
            if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                name = DeezerAccountManager.getInstance().getUserInfo().user_name;
                if (DeezerAccountManager.getInstance().getUserInfo().msg == null || !DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                    status = 0;
                }
            } else {
                status = 0;
                name = "";
            }
        } else if ("Rhapsody".equals(mSource) || "AldiLife".equals(mSource)) {
            RhapsodyGetUserInfoItem rhapsdyAmazaonInfo = RhapsodyAccountManager.getInstance().getUserInfo(mSource);
            if (rhapsdyAmazaonInfo != null && rhapsdyAmazaonInfo.msg != null && rhapsdyAmazaonInfo.msg.equals("Auto_Define")) {
                name = rhapsdyAmazaonInfo.username;
            } else {
                status = 0;
                name = "";
            }
        } else if ("Tidal".equals(mSource)) {
            TiDalGetUserInfoItem tidalinfo = TidalUserManager.getInstance().getUserInfo();
            if (tidalinfo != null && tidalinfo.msg != null && tidalinfo.msg.equals("Auto_Define")) {
                name = tidalinfo.userId;
            } else {
                status = 0;
                name = "";
            }
        } else if ("RadioNet".equals(mSource)) {
            // RadioNet reads its login state and user map from preferences through the activity. A
            // detached fragment reports status 0 with an empty name.
            if (getActivity() != null) {
                String loginStatus = RadioNetPrefs.getLoginStatus(getActivity());
                HashMap<String, String> map = RadioNetPrefs.getUserInfo(getActivity());
                if (loginStatus.equals(LoginStatus.LOGGED_IN)) {
                    name = map.get("username");
                } else {
                    status = 0;
                    name = "";
                }
            } else {
                status = 0;
                name = "";
            }
        } else {
            status = 0;
            name = "";
        }
        // Every branch that passes the null check ends here with the status, the device uuid, the
        // name, the fixed value "1" and the source string.
        DeviceStatusReporter.getInstance().report(status, uuid, name, "1", mSource);
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        rootView.findViewById(com.galsaza.R.id.vheader);
        this.backButton = (Button) rootView.findViewById(com.galsaza.R.id.vback);
        this.moreButton = (Button) rootView.findViewById(com.galsaza.R.id.vmore);
        this.hintView = (TextView) rootView.findViewById(com.galsaza.R.id.vhint);
        this.titleView = (TextView) rootView.findViewById(com.galsaza.R.id.vtitle);
        this.listView = (ListView) rootView.findViewById(com.galsaza.R.id.vlist);
        // The more button is hidden on this page. Only the back button gets a listener, in
        // bindListeners.
        this.moreButton.setVisibility(View.INVISIBLE);
        String hintText = "";
        // Each entry ends with a newline. With the single entry set in onCreate, the hint is that
        // text followed by one newline.
        for (int i = 0; i < this.placeholderTexts.length; i++) {
            hintText = hintText + this.placeholderTexts[i] + "\n";
        }
        this.hintView.setText(hintText);
        // Starts hidden. onActivityCreated then shows it and hides the list until a load finishes.
        this.hintView.setVisibility(View.GONE);
        this.titleView.setText(SkinResources.getString("playview_Current"));
        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        bindBackButton(this.backButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hint stays visible and the list invisible until a queue load succeeds.
        // setLoadFinished(false) is later set back to true by the success, failure and
        // no-song-list paths.
        this.hintView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.INVISIBLE);
        setLoadFinished(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy. Without it, update would not receive the
        // album-info messages handled below.
        AlbumInfoManager.getInstance().addObserver(this);
        // Filled here so initViews can build the hint text from it.
        this.placeholderTexts = new String[]{SkinResources.getString("playview_No_playlist_info_available")};
    }

    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);
        new Thread() {

            @Override // java.lang.Thread
            public void run() {
                while (FragMenuContentCT.panelTransitioning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Object message = data;
                if (message instanceof MessageMenuObject) {
                    MessageMenuObject menuObject = (MessageMenuObject) message;
                    MessageMenuType type = menuObject.getType();
                    // Play-queue changes can arrive wrapped in a MessageMenuObject or on their
                    // own, and both reach onPlayQueueChanged. A fragment-hide message only redraws
                    // the existing adapter.
                    if (type == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
                        FragMenuContentPlaceHolder.this.onPlayQueueChanged((PlayQueueMessage) menuObject.getMessage());
                    } else if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                        FragMenuContentPlaceHolder.this.refreshAdapter();
                    }
                } else if (message instanceof PlayQueueMessage) {
                    FragMenuContentPlaceHolder.this.onPlayQueueChanged((PlayQueueMessage) message);
                } else if (message instanceof SkinChangeMessage) {
                    FragMenuContentPlaceHolder.this.applyTheme();
                } else if (message instanceof AlbumInfoMessage
                        && ((AlbumInfoMessage) message).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                    // Album-info updates reload the queue through the UI handler. Play-queue
                    // messages instead call loadCurrentQueue on this background thread.
                    FragMenuContentPlaceHolder.this.uiHandler.post(() -> FragMenuContentPlaceHolder.this.loadCurrentQueue());
                }
            }
        }.start();
    }

    /**
     * Reloads only when the message's uuid matches the selected device, and only for current-index
     * or playlist-name changes. Unlike setUserVisibleHint, this path is not gated by isLoading, so
     * several loads can run at once.
     */
    private void onPlayQueueChanged(PlayQueueMessage msg) {
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev != null && msg.getDeviceUuid().equals(dev.uuid)) {
            PlayQueueMessage.PlayQueueMessageType type = msg.getType();
            if (type == PlayQueueMessage.PlayQueueMessageType.CurrentIndex || type == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName) {
                loadCurrentQueue();
            }
        }
    }

    /**
     * Posts to the UI thread because it is called from update's background thread. It does nothing
     * when uiHandler is null or no adapter has been created yet.
     */
    private void refreshAdapter() {
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    BaseAdapter currentAdapter = FragMenuContentPlaceHolder.this.adapter;
                    if (currentAdapter != null) {
                        currentAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Dereferences hintView, so it relies on initViews having found the view before initUtils
     * runs.
     */
    private void applyHintColor() {
        this.hintView.setTextColor(ThemeColors.titleColor);
    }
}
