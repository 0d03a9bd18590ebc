/*
 * Shows the signed-in user's Tidal favorites in four tabs (playlists, artists, albums and tracks),
 * picked through a radio group. Picking a tab sets tabIndex, rebuilds the container through
 * setupContentView (a grid for tabs 1 and 2, a list for tabs 0 and 3, with a header for tab 3),
 * then shows the cached list or requests it through TidalApi.getUserFavorites. The shared
 * callbacks check tabIndex and the category before using a result, so responses for a tab the user
 * has left are dropped. Results go through handler to showTabItems, which routes them into the
 * current adapter. Each request shows a progress indicator, which a result or a delayed timeout
 * runnable dismisses.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.MusicAdapters.MyMusicAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import com.zalsabex.SkinResources;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabMyMusicMain extends FragTidalBase implements Observer {

    /**
     * Static caches shared by every instance of this fragment.
     */
    public static List<TiDalTracksBaseItem> cachedAlbums;
    public static List<TiDalTracksBaseItem> cachedTracks;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;

    private RelativeLayout container = null;
    private LinearLayout tabLayout;


    private boolean loadingMore = false;

    private RadioGroup radioGroup = null;
    private RadioButton radioPlaylists = null;
    private RadioButton radioArtists = null;
    private RadioButton radioAlbums = null;
    private RadioButton radioTracks = null;

    /**
     * Current tab: 0 playlists, 1 artists, 2 albums, 3 tracks. Both the view builder and every
     * network callback read it at run time, not at request time.
     */
    private int tabIndex = 0;

    /**
     * Holds the list returned by getUserFavorites for "playlists". The playlists tab shows it
     * after favoritePlaylists.
     */
    private List<TiDalTracksBaseItem> userPlaylists = null;
    /**
     * Holds the list returned by fetchPlaylistCovers. It is placed before userPlaylists whenever
     * the two are combined.
     */
    private List<TiDalTracksBaseItem> favoritePlaylists = null;
    private List<TiDalTracksBaseItem> artistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;
    /**
     * Read once per initViews from TidalUserManager for userKey. When it is null, requests send
     * empty user and session ids.
     */
    private TiDalGetUserInfoItem userInfo = null;


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment. It also schedules the progress timeouts.
     */
    private Handler handler = new Handler();

    /**
     * One listener shared by the title-bar buttons and the tracks-header buttons, told apart by
     * identity against the stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // With the custom dialog, a visible progress dialog would outlive this page, so it
                // is closed before going back.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // The search page is added on top, and this fragment is only hidden, so its cached
                // lists and views remain for the return trip.
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                        fragment, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicMain.this);
            } else if (v == heartButton) {
                // the heart button has no action here
            } else if (v == presetButton) {
                showPresetMenu(v);
            } else if (v == playButton) {
                togglePlayback();
            }
        }
    };

    /**
     * Tinted selection background built on first use in updateTabSelection and then reused for
     * every tab.
     */
    Drawable radioDrawable = null;

    /**
     * Returns the adapter of the last container child that holds a grid. setupContentView
     * empties the container before adding one layout, so there is at most one. Also zeroes the
     * grid spacing as a side effect. Reached only through updateGridItems, which serves the grid
     * tabs 1 and 2.
     */
    private MyMusicAdapter getCurrentGridAdapter() {
        MyMusicAdapter musicAdapter = null;
        if (container == null)
            return null;
        int count = container.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = container.getChildAt(i);
            GridView gridView = (GridView) v.findViewById(android.R.id.list);
            if (gridView != null) {
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
            } else {
                continue;
            }

            // Keeps overwriting, so the adapter of the last matching child wins.
            // HeaderViewListAdapter wrapping is undone in unwrapGridAdapter.
            musicAdapter = unwrapGridAdapter(gridView);
        }

        return musicAdapter;
    }

    /**
     * Returns the adapter of the last container child that has a ListView under content_view, with
     * any header wrapper removed. It returns null when the container is not set or no child
     * matches, as happens while a grid tab is shown.
     */
    private MyMusicAdapter getCurrentListAdapter() {
        MyMusicAdapter musicAdapter = null;
        if (container == null)
            return null;
        int count = container.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = container.getChildAt(i);
            ListView listView = (ListView) v.findViewById(R.id.content_view);
            if (listView == null) {
                continue;
            }
            musicAdapter = unwrapListAdapter(listView);

        }

        return musicAdapter;
    }

    /**
     * True when the device's current album info matches some tracks-tab entry on title, album and
     * artist all together. It stops at the first match. Because it iterates trackItems directly,
     * the tracks list must be loaded before this runs.
     */
    private boolean isAlbumOnDevice() {
        // With no current device, nothing can be playing from this list.
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null)
            return false;
        DeviceInfoExt extInfo = deviceItem.devInfoExt;
        List<TiDalTracksBaseItem> items = this.trackItems;
        boolean bRet = false;
        for (int i = 0; i < items.size(); i++) {
            AlbumInfo info = items.get(i);
            if (extInfo.albumInfo.title.equals(info.title)
                    && extInfo.albumInfo.album.equals(info.album)
                    && extInfo.albumInfo.artist.equals(info.artist)) {
                bRet = true;
                break;
            }
        }

        return bRet;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The "more" button opens the search page, so it is forced visible on this screen.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);

        container = (RelativeLayout) rootView.findViewById(R.id.vcontainer);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioPlaylists = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioArtists = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioAlbums = (RadioButton) rootView.findViewById(R.id.radio_three);
        radioTracks = (RadioButton) rootView.findViewById(R.id.radio_four);

        radioPlaylists.setText(SkinResources.getString("tidal_Playlists"));
        radioArtists.setText(SkinResources.getString("tidal_Artists"));
        radioAlbums.setText(SkinResources.getString("tidal_Albums"));
        radioTracks.setText(SkinResources.getString("tidal_Tracks"));
        titleView.setText(SkinResources.getString("tidal_My_Music"));

        // The empty view starts hidden. Callbacks show it only when both the fresh result and the
        // cache are empty.
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        // Fetched here so later requests made from this view use the user bound to userKey.
        userInfo = TidalUserManager.getInstance().getUserInfo(userKey);
        setupContentView();
    }

    /**
     * Builds the tracks-tab header. Its height is two fifths of the screen width, e.g. 1080 px
     * wide gives 432 px. It fills headerImage, heartButton, presetButton and playButton, so those
     * fields stay null until tab 3 has been shown once. loadHeaderImage and updatePlayButton
     * depend on them.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_album_header_001, null);
        WAApplication app = WAApplication.appInstance;
        headerView.setLayoutParams(new AbsListView.LayoutParams(app.screenWidth, app.screenWidth * 2 / 5));

        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) headerView.findViewById(R.id.vheart);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);

        // INVISIBLE rather than GONE keeps the preset slot's space, so the other header buttons do
        // not shift.
        if (isSelectMode || AppConfig.hidePreset) {
            if (presetButton != null)
                presetButton.setVisibility(View.INVISIBLE);
        }

        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        heartButton.setVisibility(View.GONE);
        heartButton.setOnClickListener(clickListener);

        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        return headerView;
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets tabIndex before setupContentView, because the builder picks
                // grid or list from it and the item-click handlers read it later.
                if (checkedId == radioPlaylists.getId()) {
                    tabIndex = 0;
                    setupContentView();

                    // Cached playlists are reused. The combined list is built fresh each time,
                    // because showTabItems inserts the "create new playlist" row at the front of
                    // the list it is given.
                    if (userPlaylists != null && userPlaylists.size() > 0) {
                        List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
                        if (favoritePlaylists != null) {
                            items.addAll(favoritePlaylists);
                        }
                        if (userPlaylists != null)
                            items.addAll(userPlaylists);
                        showTabItems(items);
                    } else {
                        // Only userPlaylists decides here. An empty fetchPlaylistCovers result
                        // alone does not force a reload.
                        loadCategory("playlists");
                    }
                } else if (checkedId == radioArtists.getId()) {
                    tabIndex = 1;
                    setupContentView();
                    if (artistItems != null && artistItems.size() > 0) {
                        showTabItems(artistItems);
                    } else {
                        fetchTabItems("artists", "320x214");
                    }
                } else if (checkedId == radioAlbums.getId()) {
                    tabIndex = 2;
                    setupContentView();
                    // Albums are refetched on every visit, even when albumItems already holds
                    // data.
                    fetchTabItems("albums", "160x160");
                } else if (checkedId == radioTracks.getId()) {
                    tabIndex = 3;
                    setupContentView();
                    if (trackItems != null && trackItems.size() > 0) {
                        // The header exists only after setupContentView has run for tab 3, which
                        // happened just above.
                        loadHeaderImage(trackItems.get(0).albumArtURI);
                        showTabItems(trackItems);
                    } else {
                        fetchTabItems("tracks", "320x320");
                    }
                }
                // The radio background is moved by hand. The tinted drawable marks only the chosen
                // button.
                updateTabSelection(tabIndex);
            }
        });

    }

    @Override
    public void loadData() {
        loadingMore = false;
        applyTheme();

    }

    private void applyTextColors() {
        radioPlaylists.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.buttonGradientStart));
        radioArtists.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.buttonGradientStart));
        radioAlbums.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.buttonGradientStart));
        radioTracks.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.buttonGradientStart));
    }

    /**
     * Colors the title and every tab area with the theme background. container can still be null,
     * so it is guarded, unlike tabLayout and radioGroup.
     */
    private void applyTheme() {
        setTitleColor(rootView, ThemeColors.titleColor);
        if (container != null)
            container.setBackgroundColor(ThemeColors.contentBgColor);
        tabLayout.setBackgroundColor(ThemeColors.contentBgColor);

        radioGroup.setBackgroundColor(ThemeColors.contentBgColor);
        applyTextColors();
        updateTabSelection(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userPlaylists = null;
        favoritePlaylists = null;
        loadCategory("playlists");
    }

    InputDialog createPlaylistDialog = null;


    /**
     * Asks for a playlist name. Confirming with an empty name only closes the dialog, and any
     * other name goes to createPlaylist.
     */
    private void showCreatePlaylistDialog() {
        createPlaylistDialog = new InputDialog(getActivity(), R.style.CustomDialog);
        createPlaylistDialog.setTitle(SkinResources.getString("tidal_Create_New_Playlist"));
        createPlaylistDialog.setMessage(SkinResources.getString("tidal_Enter_a_name_for_the_new_playlist"));

        createPlaylistDialog.setCancelButton(SkinResources.getString("tidal_Cancel"), ThemeColors.buttonGradientStart);
        createPlaylistDialog.setConfirmButton(SkinResources.getString("tidal_Create"), ThemeColors.buttonGradientStart);
        createPlaylistDialog.setInputVisible(true);
        createPlaylistDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String text) {
                // The dialog is dismissed before the request so the progress indicator from
                // createPlaylist is not hidden behind it.
                createPlaylistDialog.dismiss();
                if (StringUtils.isEmpty(text))
                    return;
                createPlaylist(text);
            }

            @Override
            public void onCancel() {
                createPlaylistDialog.dismiss();
            }
        });
        createPlaylistDialog.setTextListener(new InputDialog.InputDialogTextListener() {
            @Override
            public void onTextChanged(CharSequence cs, Button btn) {

            }

        });
        createPlaylistDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_mymisic_main, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void deleteTrack() {
        super.deleteTrack();
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Deleting____"));
        }
        // Fallback: if no callback arrives within 20 seconds, the indicator is closed anyway. A
        // later callback closes it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 20000);

        AlbumInfo info = songOptions.items.get(songOptions.position);
        String userid = "";
        TiDalGetUserInfoItem userInfo = TidalUserManager.getInstance().getUserInfo(userKey);
        if (userInfo != null)
            userid = userInfo.userId;
        String sessionId = TidalUserManager.getInstance().getUserInfo(userKey).sessionId;
        TidalApi.removeFavorite(userid, "tracks", "" + info.song_id, sessionId, deleteCallback);
    }

    /**
     * On success the content view is rebuilt, and the same position is removed from the cached
     * tracks, so the cache stays in the order the menu indexed. On failure only a toast is shown.
     */
    private TidalApi.StringResultCallback deleteCallback = new TidalApi.StringResultCallback() {

        @Override
        public void onSuccess(String eTag) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_success"));
                    // setupContentView runs before showTabItems so the posted update reaches the
                    // new adapter, not the one just dropped from the container.
                    setupContentView();
                    if (trackItems != null)
                        trackItems.remove(songOptions.position);
                    if (trackItems == null || trackItems.isEmpty()) {
                        setEmptyVisible(true);
                    } else {
                        loadHeaderImage(trackItems.get(0).albumArtURI);
                        showTabItems(trackItems);
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_fail"));
                }
            });

        }
    };


    /**
     * Syncs the header play button with the device, then redraws the list. If the device's current
     * album info matches a cached track, its DLNA status is used. Otherwise the button is drawn as
     * "STOPPED". trackItems.size() is called directly, so trackItems must be set when this runs.
     */
    public void refreshList() {
        if (trackItems.size() > 0) {
            DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
            if (deviceItem == null)
                return;
            DeviceInfoExt extInfo = deviceItem.devInfoExt;
            boolean bOnDevice = isAlbumOnDevice();
            if (bOnDevice) {
                updatePlayButton(extInfo.getDlnaPlayStatus());
            } else {
                String status = "STOPPED";
                updatePlayButton(status);
            }
        }

        // The list adapter is redrawn even when the track check above is skipped. This call does
        // nothing while a grid tab is shown, because no ListView matches.
        BaseAdapter adapter = getCurrentListAdapter();
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the two-step playlists load: getUserFavorites (items 0 to 999, covers 320x214) into
     * loadCallback, which chains fetchPlaylistCovers into tabListCallback. The request is posted
     * to handler, so it starts after the current message finishes.
     */
    private void loadCategory(final String category) {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));
        }
        // Fallback dismissal after 20 seconds, in case neither callback ever closes the indicator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 20000);

        setEmptyVisible(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String userId = "";
                String sessionId = "";
                if (userInfo != null) {
                    userId = userInfo.userId;
                    sessionId = userInfo.sessionId;
                }
                TidalApi.getUserFavorites(userId, category, sessionId, "320x214", 0, 999, loadCallback);
            }
        });
    }

    /**
     * First step of the playlists load. Results are kept only while tab 0 is showing. Success
     * stores the list and requests the second list. Failure shows whatever is cached, or the empty
     * view.
     */
    private TidalApi.TracksCallback loadCallback = new TidalApi.TracksCallback() {

        @Override
        public void onSuccess(String category, int totalCount, List<TiDalTracksBaseItem> items) {
            if (tabIndex != 0) {
                return;
            } else {
                userPlaylists = items;
                String userId = "";
                String sessionId = "";
                if (userInfo != null) {
                    userId = userInfo.userId;
                    sessionId = userInfo.sessionId;
                }
                // category comes back from the request, here "playlists", which is what
                // tabListCallback's tab-0 branch requires.
                TidalApi.fetchPlaylistCovers(userId, sessionId, category, "320x214", tabListCallback);
            }

        }

        @Override
        public void onFailure(Throwable error) {
            if (tabIndex != 0) {
                return;
            } else {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        if (userPlaylists != null && userPlaylists.size() > 0) {
                            List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
                            if (favoritePlaylists != null) {
                                items.addAll(favoritePlaylists);
                            }
                            if (userPlaylists != null)
                                items.addAll(userPlaylists);
                            showTabItems(items);
                        } else {
                            setEmptyVisible(true);
                        }
                    }
                });

            }

        }

    };

    /**
     * Handles getUserFavorites for tabs 1 to 3 and the second playlists step. A result is used
     * only when its category matches the tab now shown. Example: an "artists" reply arriving after
     * the user switched to tab 0 fails the "playlists" check and is dropped. An empty reply leaves
     * an existing cache on screen and shows the empty view only when the cache is empty too.
     */
    private TidalApi.TracksCallback tabListCallback = new TidalApi.TracksCallback() {

        @Override
        public void onSuccess(String category, int totalCount, List<TiDalTracksBaseItem> items) {
            if (tabIndex == 0) {

                if (!category.equals("playlists"))
                    return;
                // On tab 0, an empty second list is acceptable when userPlaylists has entries. The
                // combined list is then just userPlaylists.
                if (items == null || items.size() <= 0) {
                    if (userPlaylists == null || userPlaylists.size() <= 0) {
                        setEmptyVisible(true);
                        return;
                    }
                }
                // The tab-0 path does not dismiss progress here. showTabItemsToAdapter does that
                // when it fills the list.
                setEmptyVisible(false);
                favoritePlaylists = items;
                List<TiDalTracksBaseItem> entries = new ArrayList<TiDalTracksBaseItem>();
                if (favoritePlaylists != null)
                    entries.addAll(favoritePlaylists);
                if (userPlaylists != null)
                    entries.addAll(userPlaylists);
                showTabItems(entries);
            } else if (tabIndex == 1) {
                if (!category.equals("artists"))
                    return;
                // For tabs 1 to 3, progress closes as soon as a reply for the shown tab arrives,
                // before the empty check.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                if (items == null || items.size() <= 0) {
                    if (artistItems == null || artistItems.size() <= 0)
                        setEmptyVisible(true);
                    return;
                }

                setEmptyVisible(false);
                artistItems = items;
                showTabItems(artistItems);
            } else if (tabIndex == 2) {
                if (!category.equals("albums"))
                    return;
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                if (items == null || items.size() <= 0) {
                    if (albumItems == null || albumItems.size() <= 0)
                        setEmptyVisible(true);
                    return;
                }

                setEmptyVisible(false);
                albumItems = items;
                showTabItems(albumItems);
            } else if (tabIndex == 3) {

                if (!category.equals("tracks"))
                    return;
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                if (items == null || items.size() <= 0) {
                    if (trackItems == null || trackItems.size() <= 0)
                        setEmptyVisible(true);
                    return;
                }

                setEmptyVisible(false);
                // Replaces the cache entirely. A fetch always asks for items 0 to 9999, so later
                // pages are not appended.
                trackItems = items;
                // update GUI
                if (trackItems != null && trackItems.size() > 0) {
                    loadHeaderImage(trackItems.get(0).albumArtURI);
                }
                showTabItems(trackItems);
            }

        }

        @Override
        public void onFailure(Throwable error) {
            if (tabIndex == 0) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        if (userPlaylists != null && userPlaylists.size() > 0) {
                            List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
                            if (favoritePlaylists != null) {
                                items.addAll(favoritePlaylists);
                            }
                            if (userPlaylists != null)
                                items.addAll(userPlaylists);
                            showTabItems(items);
                        } else {
                            setEmptyVisible(true);
                        }
                    }
                });

            } else if (tabIndex == 1) {

                // Without a handler nothing can be posted, so only the indicator is closed.
                if (handler == null) {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (artistItems != null && artistItems.size() > 0) {
                            showTabItems(artistItems);
                        } else {
                            if (AppConfig.useCustomDialog) {
                                dismissProgress();
                            } else {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                            }

                            setEmptyVisible(true);
                        }

                    }
                });

            } else if (tabIndex == 2) {
                if (handler == null) {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albumItems != null && albumItems.size() > 0) {
                            showTabItems(albumItems);
                        } else {
                            if (AppConfig.useCustomDialog) {
                                dismissProgress();
                            } else {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                            }
                            setEmptyVisible(true);
                        }

                    }
                });

            } else if (tabIndex == 3) {
                if (handler == null) {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackItems != null && trackItems.size() > 0) {
                            showTabItems(trackItems);
                        } else {
                            if (AppConfig.useCustomDialog) {
                                dismissProgress();
                            } else {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                            }
                            setEmptyVisible(true);
                        }

                    }
                });

            }
        }

    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // Only the tracks tab is redrawn, and only when its list adapter exists.
                if (tabIndex == 3) {
                    MyMusicAdapter adapter = getCurrentListAdapter();
                    if (adapter == null)
                        return;
                    if (trackItems != null && trackItems.size() > 0) {
                        showTabItems(trackItems);
                        return;
                    }
                }

            }
        } else if (data instanceof MessageItem) {

            MessageItem item = (MessageItem) data;
            if (item.getType() == MessageType.Type_My_Music_Playlists) {
                // The caches are cleared in place, so any combined list built earlier from them
                // keeps its own copy of the entries.
                if (userPlaylists != null) {
                    userPlaylists.clear();
                }
                if (favoritePlaylists != null) {
                    favoritePlaylists.clear();
                }
                loadCategory("playlists");
                return;
            } else if (item.getType() == MessageType.Type_My_Music_Artist) {
                if (artistItems != null) {
                    artistItems.clear();
                }
                fetchTabItems("artists", "320x214");
                return;
            } else if (item.getType() == MessageType.Type_My_Music_Album) {
                if (albumItems != null) {
                    albumItems.clear();
                }
                fetchTabItems("albums", "160x160");
                return;
            } else if (item.getType() == MessageType.Type_My_Music_Tracks) {

            }
        }
    }

    /**
     * Header play button. In select mode it hands the tracks over starting at index 0. If the
     * device's current album matches a cached track, it steps the device: STOPPED plays, PLAYING
     * pauses, PAUSED_PLAYBACK plays. Otherwise it starts the list from the first track.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null)
            return;

        if (isSelectMode) {
            playTracks(0);
            return;
        }

        DeviceInfoExt extInfo = deviceItem.devInfoExt;
        boolean bOnDevice = isAlbumOnDevice();
        if (bOnDevice) {
            String status = extInfo.getDlnaPlayStatus();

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

            // The new status is stored locally right after the command, so the icon and the next
            // toggle do not wait for the device to report it.
            extInfo.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);

        } else {
            playTracks(0);
        }
    }

    /**
     * Replaces the whole content area with a fresh adapter and layout for the current tab. The
     * container is emptied first, so the adapter lookups find at most one layout. Every call also
     * replaces the item-click and refresh listeners.
     */
    private void setupContentView() {
        final MyMusicAdapter adapter = new MyMusicAdapter(getActivity());
        adapter.setLocalMode(isSelectMode);
        if (container != null)
            container.removeAllViews();

        if (tabIndex == 1 || tabIndex == 2) {
            // Grid tabs use the grid layout. The sub-layout is added first, then setupPullLayout
            // gets rootView, and only after that are the inherited gridView and refreshLayout
            // fields used.
            View subView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_gridview_downrefresh_base, null);
            TextView loadingText = (TextView) subView
                    .findViewById(R.id.vptr_hint_loading);
            if (loadingText != null) {
                loadingText.setText(SkinResources
                        .getString("tidal_Loading____"));
            }
            container.addView(subView);
            setupPullLayout(rootView);
            gridView.setBackgroundColor(ThemeColors.contentBgColor);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions map straight to the cached lists, since a grid has no header
                    // rows.
                    if (tabIndex == 1) {
                        if (artistItems == null || artistItems.size() <= 0) {
                            return;
                        }
                        AlbumInfo media = artistItems.get(position);
                        if (media == null)
                            return;

                        FragTidalArtistDetail artistDetail = new FragTidalArtistDetail();

                        // Artist detail gets a TiDalMainBaseItem built from the entry's artist
                        // name, Singer_ID and art URI.
                        TiDalMainBaseItem item = new TiDalMainBaseItem();
                        item.name = media.artist;
                        item.id = media.Singer_ID;
                        item.imgUrl = media.albumArtURI;
                        String category = "artists";
                        artistDetail.setArtist(item, category);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                                artistDetail, true);
                    } else if (tabIndex == 2) {
                        FragTabMyMusicTracksDetail tracksDetail = new FragTabMyMusicTracksDetail();
                        String category = "albums";
                        TiDalTracksBaseItem media = albumItems
                                .get(position);
                        // The album is passed with category "albums" and the two flags false and
                        // true.
                        tracksDetail.setupData(media, category, false, true);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                                tracksDetail, true);
                    }
                    // Reached after either tab's detail page is added, so this page is hidden
                    // beneath it and keeps its state.
                    FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicMain.this);
                }
            });

        } else if (tabIndex == 0 || tabIndex == 3) {
            View subView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_xmly_pagesearch_base, null);
            TextView loadingText = (TextView) subView
                    .findViewById(R.id.vptr_hint_loading);
            if (loadingText != null) {
                loadingText.setText(SkinResources
                        .getString("tidal_Loading____"));
            }
            container.addView(subView);
            setupPullLayout(rootView);

            // Only the tracks tab gets the header. Adding it makes the ListView wrap the adapter
            // in a HeaderViewListAdapter, which unwrapListAdapter undoes.
            if (tabIndex == 3) {
                View v = createHeaderView();
                listView.addHeaderView(v);
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (tabIndex == 0) {
                        FragTabMyMusicTracksDetail fragTabDetail = new FragTabMyMusicTracksDetail();
                        // Tab 0 has no header, so the position indexes the adapter's items
                        // directly. Position 0 is the synthetic "create new playlist" row.
                        TiDalTracksBaseItem entry = adapter.getItems().get(position);
                        if (entry.bCreateNewPlaylist) {
                            showCreatePlaylistDialog();
                            return;
                        }

                        String category = "playlists";
                        // Every other playlists row is cast to TiDalPlaylistsTracksItem. The third
                        // argument is true when its mtype equals "USER", compared after
                        // upper-casing both sides.
                        fragTabDetail.setupData(entry, category, ((TiDalPlaylistsTracksItem) entry).mtype.toUpperCase().equals("USER".toUpperCase()), false);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                                fragTabDetail, true);
                        FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicMain.this);
                    } else if (tabIndex == 3 && position > 0) {
                        // the header view takes the first list position
                        playTracks(position - 1);
                    }
                }
            });

            // Row-menu callback. Items are converted to AlbumInfo, and entries that convert to
            // null are skipped. position matches the converted list only when none are skipped.
            adapter.setListener(new MyMusicAdapter.MyMusicAdapterListener() {
                @Override
                public void onItemClick(int position, List<TiDalTracksBaseItem> items) {
                    if (items == null || items.size() <= 0) {
                        return;
                    }
                    int count = items.size();
                    List albums = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        AlbumInfo media = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
                        if (media != null) {
                            albums.add(media);
                        }
                    }

                    setMenuTracks(albums, position);

                    setRemoveOptionVisible(true);
                    resetMenuOptions();
                    setPlayNextOptionVisible(true);
                    setAddToQueueOptionVisible(true);
                    setAddToPlaylistVisible(true);
                    refreshMenuOptions();
                    showMenu((View) listView);
                }
            });

        }

        // Pull-down only completes the gesture. Load-more completes it at once and, on the tracks
        // tab with tracks loaded, refetches the whole favorites list through fetchTabItems.
        this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout p) {
                p.loadmoreCompleted();
                if (tabIndex == 3 && trackItems != null && trackItems.size() > 0) {
                    loadingMore = true;
                    fetchTabItems("tracks", "320x320");
                }

            }

            @Override
            public void onRefresh(PullToRefreshLayout p) {
                p.refreshCompleted();
            }
        });

    }

    /**
     * Loads the tracks-header art as a bitmap, using disk caching of the source, with a
     * placeholder and error image. A Glide error falls back to the default Tidal header drawable.
     * It needs headerImage, so the tracks header must already exist.
     */
    private void loadHeaderImage(String imgUrl) {
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();

        BitmapLoadingListener listener = new BitmapLoadingListener() {

            @Override
            public void onError() {
                CoverLoader.load(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }

            @Override
            public void onSuccess(Bitmap bmp) {
                BitmapImageUtil.setBitmap(headerImage, bmp);
            }
        };

        GlideMgtUtil.loadBitmap(getContext(), imgUrl, config, listener);

    }

    /**
     * Converts all cached tracks to AlbumInfo and wraps them in a "Tidal" SourceItemBase titled My
     * Music. index addresses trackItems, and null conversions are skipped in the list sent along.
     * Select mode passes the source to selectSource instead of playing.
     */
    private void playTracks(int index) {
        if (trackItems == null || trackItems.size() <= 0)
            return;

        int count = trackItems.size();
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (int i = 0; i < count; i++) {
            AlbumInfo media = TiDalTracksBaseItem.covert2AlbumInfo(trackItems.get(i));
            if (media != null)
                albums.add(media);
        }

        String userId = userInfo == null ? "" : userInfo.userId;
        String search_id = TidalUrlBuilder.buildSearchUrl(userId);
        String title = SkinResources
                .getString("tidal_My_Music");
        SourceItemBase sourceBase = new SourceItemBase();
        sourceBase.Name = title;
        sourceBase.Source = "Tidal";
        sourceBase.SearchUrl = search_id;
        sourceBase.isRadio = false;
        if (isSelectMode) {
            // In select mode the source name becomes "<track title> - My Music", e.g. "Song - My
            // Music".
            sourceBase.Name = ((AlbumInfo) trackItems.get(index)).title + " - " + title;
            selectSource(sourceBase, albums, index);
            return;
        }

        // pass the login state of a user signed in through the device
        TiDalGetUserInfoItem usrItem = TidalUserManager.getInstance().getUserInfo();
        // isLogin is 1 only when the global user info carries the message "Auto_Define".
        if (usrItem != null && usrItem.msg != null && usrItem.msg.equals("Auto_Define")) {
            sourceBase.isLogin = 1;
            sourceBase.userID = usrItem.userId;
        } else {
            sourceBase.isLogin = 0;
        }

        PlayService.play(sourceBase, albums, index, new Object[0]);
        onPlayStarted();
    }

    /**
     * Requests one favorites category (items 0 to 9999 at the given image size) into
     * tabListCallback. It shows progress with a 15-second fallback dismissal and hides the empty
     * view while waiting. loadingMore is reset after the request is sent.
     */
    private void fetchTabItems(final String category, final String size) {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.
                    getString("tidal_Loading____"));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000);
        setEmptyVisible(false);
        if (loadingMore) {
            List<TiDalTracksBaseItem> items = trackItems;
            if (items != null)
                items.size();
        }
        String userId = userInfo == null ? "" : userInfo.userId;
        String sessionId = userInfo == null ? "" : userInfo.sessionId;
        TidalApi.getUserFavorites(userId, category, sessionId, size, 0, 9999, tabListCallback);
        loadingMore = false;
    }

    /**
     * Posts the display work so it runs on the handler's thread. The tab is read when the runnable
     * runs. Grid tabs go to updateGridItems, and list tabs to showTabItemsToAdapter.
     */
    private void showTabItems(final List<TiDalTracksBaseItem> items) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tabIndex == 1 || tabIndex == 2) {
                    updateGridItems(tabIndex, items);
                } else if (tabIndex == 0 || tabIndex == 3) {
                    if (tabIndex == 0) {
                        // first row of the playlists tab creates a new playlist
                        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                        item.bCreateNewPlaylist = true;
                        item.title = SkinResources.getString("tidal_Create_New_Playlist");
                        if (items != null) {
                            // The row is inserted into the list passed in. The playlist paths pass
                            // a freshly combined list so no cache gains the row. A null list gets
                            // no row.
                            items.add(0, item);
                        }
                    }
                    showTabItemsToAdapter(tabIndex, items);
                }
            }
        });
    }


    /**
     * Puts the items of the given tab into the list adapter.
     *
     * @param position the tab index
     */

    private void showTabItemsToAdapter(final int position, final List<TiDalTracksBaseItem> items) {
        // The adapter is looked up now and captured. A later setupContentView does not redirect
        // this update to a newer adapter.
        final MyMusicAdapter adapter = getCurrentListAdapter();
        if (adapter == null)
            return;
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                adapter.setTabItems(position, items);
                adapter.notifyDataSetChanged();
                // After the tracks are in place, refreshList syncs the header play icon with the
                // device.
                if (tabIndex == 3) {
                    refreshList();
                }
            }
        });
    }


    /**
     * Creates a playlist with the given name. It shows progress with a 15-second fallback, and
     * userInfo must be set, since its fields are read directly. Success shows a toast and reloads
     * the playlists tab through loadCategory. Failure only shows a toast.
     */
    private void createPlaylist(String title) {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources
                    .getString("tidal_Loading____"));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000);
        String sessionId = userInfo.sessionId;
        TidalApi.addPlaylist(userInfo.userId, title, sessionId, new TidalApi.StringResultCallback() {

            @Override
            public void onSuccess(String eTag) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (AppConfig.useCustomDialog) {
                            dismissProgress();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Success"));
                        loadCategory("playlists");
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Added_failed"));
                    }
                });

            }
        });
    }

    /**
     * Builds a PresetModeItem from the cached tracks for the header's preset button. It returns
     * early when there are no tracks. Its image is the first converted track's art, and its queue
     * name is "My Music" followed by PresetModeItem's formatted local time.
     */
    private void showPresetMenu(View v) {
        List<TiDalTracksBaseItem> items = trackItems;
        if (items == null || items.size() <= 0) {
            return;
        }
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            AlbumInfo media = TiDalTracksBaseItem.covert2AlbumInfo(trackItems.get(i));
            if (media != null) {
                albums.add(media);
            }
        }

        String userId = userInfo == null ? "" : userInfo.userId;
        String search_id = TidalUrlBuilder.buildSearchUrl(userId);
        String title = SkinResources
                .getString("tidal_My_Music");
        PresetModeItem item2 = new PresetModeItem();
        item2.activity = getActivity();
        item2.parent = v;
        item2.search_id = 0;
        item2.searchUrl = search_id;
        item2.title = title;
        item2.search_page = 0;
        item2.page_count = 0;
        item2.strImgUrl = albums.get(0).albumArtURI;

        item2.albumlist = albums;
        item2.queueName = title + PresetModeItem.getLocalFormatTime();
        item2.sourceType = "Tidal";
        item2.isRadio = false;
        // This local variable shadows the userInfo field and is read again for userKey to fill
        // loginUserName.
        TiDalGetUserInfoItem userInfo = TidalUserManager.getInstance().getUserInfo(userKey);
        item2.loginUserName = userInfo.username;
        showPresetDialog(item2);
    }

    /**
     * Puts the items of the given tab into the grid adapter.
     *
     * @param position the tab index
     */

    public void updateGridItems(final int position, final List<TiDalTracksBaseItem> items) {
        final MyMusicAdapter adapter;
        adapter = getCurrentGridAdapter();
        if (adapter == null)
            return;
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                // Runs on the handler, so the adapter swaps data and redraws in one step on that
                // thread.
                adapter.setTabItems(position, items);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * A GridView or ListView wraps its adapter in HeaderViewListAdapter once a header or footer is
     * added. The wrapped adapter is returned in that case. Any adapter that is not a
     * MyMusicAdapter makes the cast throw ClassCastException, and null input or no adapter gives
     * null.
     */
    public MyMusicAdapter unwrapGridAdapter(GridView gridView) {
        if (gridView == null) return null;
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            return (MyMusicAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            return (MyMusicAdapter) listAdapter;
        }
    }

    /**
     * Same unwrapping for the list. It matters on the tracks tab, whose header view makes the
     * ListView wrap the adapter.
     */
    public MyMusicAdapter unwrapListAdapter(ListView listView) {
        if (listView == null) return null;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            return (MyMusicAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            return (MyMusicAdapter) listAdapter;
        }
    }

    /**
     * Maps a DLNA status to the header icon: STOPPED and PAUSED_PLAYBACK draw the pause image, and
     * PLAYING draws the play image. Any other string leaves the icon unchanged. Select mode never
     * changes it, and playButton comes from the tracks header.
     */
    private void updatePlayButton(final String status) {
        if (isSelectMode)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (status.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (status.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * The tinted drawable is built once and cached in radioDrawable. Every button's background is
     * cleared, then the one for index gets it. An index outside 0 to 3 leaves all four cleared.
     */
    private void updateTabSelection(int index) {

        if (radioDrawable == null) {
            radioDrawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            radioDrawable = SkinResources.tintDrawable(radioDrawable, ThemeColors.textColorPrimary);
        }
        radioPlaylists.setBackground(null);
        radioArtists.setBackground(null);
        radioAlbums.setBackground(null);
        radioTracks.setBackground(null);

        if (radioDrawable != null) {
            if (index == 0) {
                radioPlaylists.setBackground(radioDrawable);
            } else if (1 == index) {
                radioArtists.setBackground(radioDrawable);
            } else if (2 == index) {
                radioAlbums.setBackground(radioDrawable);
            } else if (3 == index) {
                radioTracks.setBackground(radioDrawable);
            }
        }
    }
}
