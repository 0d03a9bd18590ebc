/*
 * Builds and maintains the My Music menu page. This is a list of source rows (phone, USB disk or
 * TF card, home music share, playlists, recently played, and blank spacers), rebuilt on every
 * resume and whenever a menu message asks for it. Row counts come from the media server client,
 * the playlist manager, the recent-play store and the device manager. A USB or TF row also loads
 * the device's current queue asynchronously, with retries. RxJava timers on the io scheduler run
 * periodic searches while on Wi-Fi and restart when a Wi-Fi network appears. Row clicks go through
 * an inner listener that stacks a detail fragment into the shared container and hides this page.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.NetworkUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.MusicDeleteAction;
import com.galsaza.action.PlaylistManager;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.MyMusicBarAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.ActivityCleanupUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;
import com.galsaza.view.pagesmsccontent.mymusic.usb.FragTabMusicUSBDiskRoot;
import com.galsaza.view.pagesmsccontent.mymusic.usb.USBQueueManager;

import config.AppConfig;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.wireme.mediaserver.MediaServerClient;

/**
 * Registers itself with the MenuSlideManager singleton in onCreate and removes itself in
 * onDestroy, so update() receives menu messages only between those two calls.
 */
public class FragTabMyMusicBar extends FragTabLocBase {

    View rootView;

    Button backButton;
    Button moreButton;

    TextView titleView;

    ListView listView;

    /**
     * The same list instance is handed to the adapter in initViews and is only cleared and
     * refilled by refreshBarItems, never reassigned.
     */
    List<MyMusicBarItem> barItems = new ArrayList<>();
    MyMusicBarAdapter adapter = null;

    ActionInitializer actionInitializer;
    PlaylistManager playlistManager;
    MusicDeleteAction recentManager;

    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class,
     * and it is shared by every instance. Background callbacks post adapter refreshes through it,
     * so the refresh runs on that looper rather than on the caller's thread.
     */
    static Handler barHandler = new Handler();

    /**
     * True from onResume until onPause or onBack. The 15-second poller reads it from an io thread
     * to skip searches while the page is not in front.
     */
    private boolean resumed = false;
    /**
     * Holds both polling subscriptions; startPolling clears it before adding new ones, and
     * onDestroy disposes it for good.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered in onCreate for Wi-Fi transport only and unregistered in onDestroy. Its methods
     * run on the connectivity manager's callback thread, not the UI thread.
     */
    final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Restarting drops the running timers and begins a fresh burst of searches for the
            // newly available network.
            startPolling();
        }

        @Override
        public void onLost(Network network) {
            DeviceManager.getInstance().refreshDevices();
        }
    };

    private void findContentLayout() {
        RelativeLayout contentLayout = rootView.findViewById(R.id.vcontent);
    }

    /**
     * Runs from onCreateView before bindListeners, which dereferences the adapter created here.
     */
    @Override
    public void initViews() {
        Resources resources = WAApplication.appInstance.getResources();
        View headerView = rootView.findViewById(R.id.vheader);

        listView = rootView.findViewById(R.id.vlist);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);

        String strMymusic = SkinResources.getString("mymusic_My_Music");
        titleView.setText(strMymusic);

        initPageView(rootView);

        moreButton.setText(SkinResources.getString("mymusic_Edit"));
        // INVISIBLE rather than GONE keeps the button's space in the header, so the title stays
        // where the layout puts it.
        moreButton.setVisibility(View.INVISIBLE);
        adapter = new MyMusicBarAdapter(getActivity(), barItems);
        listView.setAdapter(adapter);
    }

    /**
     * Wires the back button to onBack and routes every row click to MyMusicBarClickHandler.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        adapter.setListener(new MyMusicBarClickHandler());
    }

    @Override
    public void initData() {
        findContentLayout();
    }

    /**
     * The row list is rebuilt on each resume, so counts that changed while another page was on
     * top, such as new playlists or recent plays, show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        refreshBarItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Tears down in the reverse of onCreate's setup: the timers, the Wi-Fi callback and the menu
     * observer registration. unregisterNetworkCallback throws if the callback was never
     * registered; onCreate always registers it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        WAApplication.appInstance.connectivityManager.unregisterNetworkCallback(networkCallback);
        MenuSlideManager.getInstance().deleteObserver(this);
        ActivityCleanupUtil.cleanup(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.frag_menu_mymusic_bar, null);
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    /**
     * The three managers are created here because refreshBarItems reads all of them and first runs
     * in onResume. Polling starts at once. Registering the callback can also trigger onAvailable
     * for an already connected Wi-Fi network, which restarts polling rather than doubling it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistManager = new PlaylistManager();
        recentManager = new MusicDeleteAction();
        actionInitializer = new ActionInitializer();

        MenuSlideManager.getInstance().addObserver(this);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 10 is the value that onRequestPermissionsResult checks.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
        startPolling();

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        WAApplication.appInstance.connectivityManager.registerNetworkCallback(request, networkCallback);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty result arrays
        if (requestCode == 10 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Shared by the recently-played and last-played row clicks. When the fragment is detached it
     * returns without navigating; otherwise it stacks the history page into the container and
     * hides this page.
     */
    private void openRecentlyPlayed() {
        String title = SkinResources.getString( WAApplication.appInstance,0, "mymusic_Recently_Played");
        FragTabMusicHistory f_recent = new FragTabMusicHistory();
        if (getActivity() == null) {
            return;
        }
        f_recent.setTitle(title);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_recent, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Rebuilds rows in display order: phone, USB or TF, share (unless hidden by config), spacer,
     * zero to two single-playlist rows, all-playlists, spacer, recently played, spacer. For
     * example, with one playlist and sharing shown, this gives nine rows, and the all-playlists
     * row shows a count of 1.
     */
    private void refreshBarItems() {
        String strPhone = SkinResources.getString("content_Phone");
        MyMusicBarItem phoneBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_LOCAL_PHONE,
                strPhone ,R.drawable.icon_mymusic_phone,"icon_mymusic_phone");

        String strUSB = SkinResources.getString("mymusic_USB_Disk");
        MyMusicBarItem usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK ,strUSB,R.drawable.icon_mymusic_usb,"icon_mymusic_usb");

        String strWiFi = SkinResources.getString("mymusic_Home_Music_Share");
        MyMusicBarItem wifiBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_WLAN ,strWiFi,R.drawable.icon_mymusic_wlan,"icon_mymusic_wlan");

        MyMusicBarItem emptyBarItem1 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY ,"",R.drawable.icon_local_more_n,"icon_local_more_n");

        String strdefinedplaylist = SkinResources.getString("mymusic_My_Playlists");
        MyMusicBarItem localSongListBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST ,strdefinedplaylist,R.drawable.icon_mymusic_define_song,"icon_mymusic_define_song");

        String strdefinedplaylist2 = SkinResources.getString("mymusic_My_Playlists");
        MyMusicBarItem localSongListBarItem2 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST ,strdefinedplaylist2,R.drawable.icon_mymusic_define_song,"icon_mymusic_define_song");

        String strdefinedplaylist3 = SkinResources.getString("mymusic_My_Playlists");
        MyMusicBarItem defineItem = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_ALL ,strdefinedplaylist3,R.drawable.icon_mymusic_define_song,"icon_mymusic_define_song");

        MyMusicBarItem emptyBarItem2 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY ,"",R.drawable.icon_local_more_n,"icon_local_more_n");

        String strPlay = SkinResources.getString( WAApplication.appInstance,0, "mymusic_Recently_Played");
        MyMusicBarItem lastPlayedItem = new MyMusicBarItem(MyMusicBarType.TYPE_LAST_PLAYED ,strPlay,R.drawable.icon_mymusic_lastplayed,"icon_mymusic_lastplayed");

        MyMusicBarItem emptyBarItem3 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY ,"",R.drawable.icon_local_more_n,"icon_local_more_n");

        // The list is cleared only after every candidate row exists, then filled in display order.
        barItems.clear();
        barItems.add(phoneBarItem);

        // With no current device the default USB row is added as built, with its validity and
        // capacity left untouched.
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null) {
            String strUSB2 = SkinResources.getString("mymusic_USB_Disk");
            // When both modes are on, the TF check runs second, so if both markers match, the TF
            // card row replaces the USB row. If neither marker matches, the default USB row stays,
            // with its validity unchanged.
            if (device.usbMode && device.tfMode) {//usb&tf
                if (device.usbResult.contains("AXX+USB+001")) {
                    usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK ,strUSB2,R.drawable.icon_mymusic_usb,"icon_mymusic_usb");
                    usbBarItem.valid = true;
                }
                if (device.tfResult.contains("AXX+MMC+001")) {
                    String strTf = SkinResources.getString("mymusic_TF_Card");
                    usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD,strTf,R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                    usbBarItem.valid = true;
                }
            } else if (device.usbMode && !device.tfMode) {//usb
                usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK,strUSB2,R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                usbBarItem.valid = true;
            } else if (!device.usbMode && device.tfMode) {//tf
                String strTf = SkinResources.getString("mymusic_TF_Card");
                usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, strTf ,R.drawable.icon_mymusic_tf,"icon_mymusic_tf");
                usbBarItem.valid = true;
            } else {
                usbBarItem.valid = false;
            }

            // The play-medium checks run after the mode checks and override them: the first value
            // forces a valid USB row, the second a valid TF row.
            if(device.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")){
                String strUsb = SkinResources.getString("mymusic_USB_Disk");
                usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK,strUsb,R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                usbBarItem.valid = true;
            }
            if(device.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")){
                String strTfCard = SkinResources.getString("mymusic_TF_Card");
                usbBarItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD,strTfCard,R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                usbBarItem.valid = true;
            }
            // Set to -1 for every connected device. onUsbClick's folder branch opens only when the
            // capacity is positive.
            usbBarItem.barCapacity = -1;

        }

        barItems.add(usbBarItem);
        if (!AppConfig.hideHomeMusicShare) {
            barItems.add(wifiBarItem);
        }
        emptyBarItem1.setValid(true);
        barItems.add(emptyBarItem1);
        // Individual rows appear only for exactly one or two playlists. With zero or three or
        // more, only the all-playlists row is shown. Each individual row is named after its
        // playlist, and its capacity is that playlist's song count.
        List<String> playlists = playlistManager.getPlaylistNames();
        if (playlists.size() == 1) {
            localSongListBarItem.barName = playlists.get(0);
            localSongListBarItem.setBarCapacity(actionInitializer.getSongCount(localSongListBarItem.barName));
            localSongListBarItem.setValid(true);
            barItems.add(localSongListBarItem);
        } else if (playlists.size() == 2) {
            localSongListBarItem.barName = playlists.get(0);
            localSongListBarItem2.barName = playlists.get(1);
            localSongListBarItem.setBarCapacity(actionInitializer.getSongCount(localSongListBarItem.barName));
            localSongListBarItem2.setBarCapacity(actionInitializer.getSongCount(localSongListBarItem2.barName));
            localSongListBarItem.setValid(true);
            localSongListBarItem2.setValid(true);
            barItems.add(localSongListBarItem);
            barItems.add(localSongListBarItem2);

        }

        defineItem.setValid(true);
        emptyBarItem2.setValid(true);

        barItems.add(defineItem);
        barItems.add(emptyBarItem2);


        lastPlayedItem.setValid(true);

        emptyBarItem3.setValid(true);
        barItems.add(lastPlayedItem);
        barItems.add(emptyBarItem3);

        phoneBarItem.setBarCapacity(MediaServerClient.getLocalSongCount());
        phoneBarItem.setValid(true);


        // The all-playlists row counts playlists, not songs. For example, three names give a
        // capacity of 3 and no individual rows.
        defineItem.setBarCapacity(playlistManager.getPlaylistNames().size());

        lastPlayedItem.setBarCapacity(recentManager.getRecentCount());

        // The share row is enabled only when at least one media server is known; a count of 0
        // disables it.
        if (!AppConfig.hideHomeMusicShare) {
            int wlanCount = DeviceManager.getInstance().getMediaServerCount();
            wifiBarItem.setBarCapacity(wlanCount);
            if (wlanCount == 0) {
                wifiBarItem.setValid(false);
            } else {
                wifiBarItem.setValid(true);
            }
        }

        // The list is shown before the queue load below finishes; the load posts its own refresh
        // when its callback completes.
        adapter.refresh();

        // The queue is requested only when the device reports USB or TF mode. A row made valid
        // only by the play-medium override therefore gets no queue load.
        if (device != null) {
            if (device.usbMode || device.tfMode) {
                if (usbBarItem.isValid()) {
                    loadUsbQueue(usbBarItem);
                }
            }
        }
    }

    /**
     * Updates just the share row without rebuilding the list. The row lookup and count happen on
     * the thread that delivered the message, and only the adapter refresh is posted. Any exception
     * is printed and swallowed.
     */
    private void refreshWlanBarItem() {
        try {
            if (adapter != null) {
                List<MyMusicBarItem> barItems = adapter.getItems();
                MyMusicBarItem wlanBarItem = null;
                for (MyMusicBarItem barItem : barItems) {
                    // Stops at the first share row; if none is present, nothing is refreshed.
                    if (barItem.musicBarType == MyMusicBarType.TYPE_WLAN) {
                        wlanBarItem = barItem;
                        break;
                    }
                }
                if (wlanBarItem != null) {
                    int wlanCount = DeviceManager.getInstance().getMediaServerCount();
                    wlanBarItem.setBarCapacity(wlanCount);
                    if (!AppConfig.hideHomeMusicShare) {
                        wlanBarItem.setValid(wlanCount > 0);
                    }
                    barHandler.post(() -> adapter.refresh());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSkinChanged() {

    }

    /**
     * Two message types are handled. A media server change updates only the share row. A bar
     * message rebuilds the whole list on the handler's looper, because the rebuild touches the
     * adapter.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageObj = (MessageMenuObject) data;

            if (messageObj.getType() == MessageMenuType.TYPE_MDS_CHANGED) {
                refreshWlanBarItem();
            } else if (messageObj.getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
                barHandler.post(() -> refreshBarItems());
            } else if (data instanceof SkinChangeMessage) {
                onSkinChanged();
            }
        }
    }

    /**
     * Clearing the flag here stops the 15-second searches as soon as the user leaves, before
     * onPause runs.
     */
    @Override
    public void onBack() {
        super.onBack();
        resumed = false;
    }

    /**
     * Each handler builds the target fragment, returns without navigating when this fragment is
     * detached, then stacks the target into the container and hides this page.
     */
    private class MyMusicBarClickHandler implements MyMusicBarAdapter.MyMusicBarListener {
        @Override
        public void onShareClick(MyMusicBarItem item) {
            String title = SkinResources.getString("mymusic_Home_Music_Share");
            FragTabMusicRemote f_remote = new FragTabMusicRemote();
            if (getActivity() == null) {
                return;
            }
            f_remote.setTitle(title);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_remote, true);
            FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicBar.this);
        }

        @Override
        public void onPlaylistClick(MyMusicBarItem item) {
            String my_lists = SkinResources.getString("mymusic_My_Playlists");
            FragTabMyLocalFolder f_playlist = new FragTabMyLocalFolder();

            if (getActivity() == null) {
                return;
            }
            f_playlist.setTitle(my_lists);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_playlist, true);
            FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicBar.this);
        }

        @Override
        public void onPhoneMusicClick(MyMusicBarItem item) {
            FragNormalLocalPhoneMusicMain f_phone = new FragNormalLocalPhoneMusicMain();
            // Folder mode is on by default and switched off only when the config flag disables
            // phone music folders.
            f_phone.setFolderModeEnabled(true);
            if (AppConfig.disablePhoneMusicFolders) {
                f_phone.setFolderModeEnabled(false);
            }

            if (getActivity() == null) {
                return;
            }
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_phone, true);
            FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicBar.this);
        }

        @Override
        public void onUsbClick(MyMusicBarItem item) {
            // In root mode, the row's albums go to the USBQueueManager singleton and the root
            // fragment is given a null track list. Without root mode, only a row with positive
            // capacity opens the folder page, so a click on a -1 or 0 row does nothing.
            if (AppConfig.useUsbDiskRoot) {
                FragTabMusicUSBDiskRoot f_usb_root = new FragTabMusicUSBDiskRoot();
                if (getActivity() == null) {
                    return;
                }
                USBQueueManager.getInstance().setTracks(item.albumInfos);
                f_usb_root.setTrackList((List) null);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_usb_root, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicBar.this);
                return;
            }
            if (item.barCapacity > 0) {
                FragTabMusicUSBFolder f_usb = new FragTabMusicUSBFolder();

                if (getActivity() == null) {
                    return;
                }
                f_usb.setTrackList(item.albumInfos);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_usb, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicBar.this);
            }
        }

        @Override
        public void onFolderClick(MyMusicBarItem item) {
            // The row name serves as the folder path, title and name alike; a row without a name
            // is ignored.
            String folder_path = item.barName;
            if (folder_path == null) {
                return;
            }

            if (folder_path != null) {
                FragTabMusicFolderList f_folder_list = new FragTabMusicFolderList();

                if (getActivity() == null) {
                    return;
                }
                f_folder_list.setFolderPath(folder_path);
                f_folder_list.setFolderTitle(folder_path);
                f_folder_list.setFolderName(folder_path);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f_folder_list, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicBar.this);
            }
        }

        @Override
        public void onRecentlyPlayedClick(MyMusicBarItem item) {
            openRecentlyPlayed();
        }

        @Override
        public void onLastPlayedClick(MyMusicBarItem item) {
            openRecentlyPlayed();
        }
    }

    // searches five times right away, then every 15 seconds while the page is shown
    public void startPolling() {
        // Disposes the previous subscriptions so that the calls from onCreate and each onAvailable
        // never leave two sets of timers running.
        disposables.clear();
        // Emits ticks 0 to 4, the first at once and then one per second. A tick triggers a search
        // only if Wi-Fi is connected, the network is connected and the UPnP service exists at that
        // moment.
        disposables.add(Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                .filter(t -> NetworkUtils.isWifiConnected())
                .filter(t -> NetworkUtils.isConnected())
                .filter(t -> WAApplication.appInstance.upnpService != null)
                .subscribe(n -> WAApplication.appInstance.upnpService.c().search()));

        // The first tick comes after 15 seconds. Besides the network checks, this timer also
        // requires the page to be visible and resumed, so hidden or paused pages make no searches.
        disposables.add(Flowable.interval(15, 15, TimeUnit.SECONDS, Schedulers.io())
                .filter(t -> NetworkUtils.isWifiConnected())
                .filter(t -> NetworkUtils.isConnected())
                .filter(t -> WAApplication.appInstance.upnpService != null)
                .filter(t -> isVisible() && resumed)
                .subscribe(n -> WAApplication.appInstance.upnpService.c().search()));
    }

    /**
     * Shared by every loadUsbQueue call and reset only on success. After a give-up, the first
     * failure of any later load stops at once until a success resets it.
     */
    private int retryCount = 0;

    // on failure retries once a second, giving up after five attempts
    private void loadUsbQueue(final MyMusicBarItem barItem) {
        // Without a play controller, no load happens and the row keeps the validity
        // refreshBarItems gave it.
        DeviceService service = WAApplication.appInstance.getPlayController();
        if (service == null) return;
        service.getCurrentQueue(new DeviceService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                // A success restores the full retry budget for later loads.
                retryCount = 0;
                List<AlbumInfo> tracks = queue.tracksList;
                if (tracks != null) {
                    if (tracks.size() > 0) {
                        // A non-empty queue marks the row valid. An empty list leaves validity as
                        // it was, but it still replaces the row's albums.
                        barItem.setValid(true);
                    }
                    for (AlbumInfo track : tracks) {
                        // Every track is tagged with the same source type before the list is
                        // attached to the row.
                        track.sourceType = "USBDiskQueue";
                    }
                    barItem.setAlbumInfos(tracks);
                }
                barHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's looper even when the queue is null, so the rows
                        // drawn earlier are redrawn with any new albums.
                        adapter.refresh();
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                // On the fifth consecutive failure, the row is zeroed and disabled. Before that,
                // each failure sleeps for one second on the callback's thread and then calls
                // loadUsbQueue again from inside the callback.
                retryCount++;
                if (retryCount >= 5) {
                    barItem.setBarCapacity(0);
                    barItem.valid = false;

                    barHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refresh();
                        }
                    });
                } else {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    loadUsbQueue(barItem);
                }
            }
        });
    }
}
