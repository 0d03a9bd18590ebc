/*
 * Shows one Tidal artist's page: a header image, favorite, preset and play buttons, and up to four
 * sections (tracks, albums, EPs and singles, appearances), each filled by its own request.
 * setArtist stores the artist and resets the request counters before the fragment is shown.
 * onCreateView inflates the layout once and runs initViews, bindListeners and refreshSkin, and
 * every onResume starts the four section requests plus a favorite-status query. loadDataCallback
 * counts the replies in static counters and calls showTrackSections after the fourth, which hides
 * empty sections and passes the lists to their adapters. Button clicks go through one shared
 * listener to navigation, favorite toggling, playback or preset saving, and network callbacks hand
 * their UI work to the handler created with the fragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.adapter.tidal.TidalGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.PlayService;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Also observes menu messages through update, refreshing the track rows and play button whenever a
 * fragment-hide message arrives.
 */
public class FragTidalArtistDetail extends FragTidalBase implements Observer {

    /**
     * Header widgets
     */
    private Button backButton = null;
    private Button moreButton = null;
    /**
     * Its text, the artist name set in initViews, is reused as the title for the sub-pages and as
     * the name of the playback source.
     */
    private TextView titleView = null;

    /**
     * Tracks section
     */
    private LinearLayout tracksContainer = null;
    private TextView tracksHeader = null;
    /**
     * Opens the full track list page for this artist; the other three "more" buttons open grid
     * pages for their sections.
     */
    private TextView tracksMoreButton = null;
    /**
     * Also used as the anchor view when the track options menu is shown.
     */
    private ExpendListView tracksList = null;

    /**
     * Albums section
     */
    private LinearLayout albumsContainer = null;
    private TextView albumsHeader = null;
    /**
     * Opens the grid page with the "ALBUMS" section key.
     */
    private TextView albumsMoreButton = null;
    private ExpendGridView albumsGrid = null;

    /**
     * EPs & Singles section
     */
    private LinearLayout epsContainer = null;
    private TextView epsHeader = null;
    /**
     * Opens the grid page with the "EPSANDSINGLES" section key.
     */
    private TextView epsMoreButton = null;
    private ExpendGridView epsGrid = null;

    /**
     * Appears On (Compilations) section
     */
    private LinearLayout appearsOnContainer = null;
    private TextView appearsOnHeader = null;
    /**
     * Opens the grid page with the "COMPILATIONS" section key.
     */
    private TextView appearsOnMoreButton = null;
    private ExpendGridView appearsOnGrid = null;

    /**
     * Content & empty state
     */
    private LinearLayout contentLayout = null;
    /**
     * Shown instead of contentLayout by showEmptyState when onResume finds no artist.
     */
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Header image & action buttons
     */
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    /**
     * Hidden in select mode or when AppConfig.hidePresetButton is set.
     */
    private Button presetButton = null;
    private Button playButton = null;

    /**
     * Data lists
     */
    private List<TiDalTracksBaseItem> albumList = null;
    /**
     * Filled by loadDataCallback from the "Tracks" reply and read by playback, preset saving and
     * play-status checks; null until that reply arrives.
     */
    private List<TiDalTracksBaseItem> trackList = null;
    private List<TiDalTracksBaseItem> epsList = null;
    private List<TiDalTracksBaseItem> compilationsList = null;

    /**
     * Adapters
     */
    private ContentListAdapter tracksAdapter = null;
    /**
     * The three grid adapters are built in initViews with the same section key strings the
     * requests use.
     */
    private TidalGridAdapter albumsAdapter = null;
    private TidalGridAdapter epsAdapter = null;
    private TidalGridAdapter appearsOnAdapter = null;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; callbacks use
     * it to move their UI updates off the network path.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Set by setArtist; when it is null, onResume shows the empty state instead of loading.
     */
    private TiDalMainBaseItem artistItem = null;
    /**
     * Only the value "artists" makes requestFavoriteStatus query favorites and makes the favorite
     * callbacks build a message for the bus.
     */
    private String itemType = "";

    /**
     * Sets up and shows the menu for a track of the list
     */
    ContentListAdapter.TracksLoadListener tracksLoadListener = new ContentListAdapter.TracksLoadListener() {
        // Converts every track from the adapter to AlbumInfo, dropping any that convert to null,
        // and hands that list with the tapped index to the menu; a null or empty list shows no
        // menu.
        public void onTracksLoaded(int index, List<TiDalTracksBaseItem> tracks) {
            if (tracks != null && tracks.size() > 0) {
                int count = tracks.size();
                List<AlbumInfo> albumInfoList = new ArrayList();
                for (int i = 0; i < count; i++) {
                    TiDalTracksBaseItem item = tracks.get(i);
                    AlbumInfo aif = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if (aif != null) {
                        albumInfoList.add(aif);
                    }
                }
                // The menu gets its tracks first, then the option flags, and refreshMenuOptions
                // applies the flags before showMenu opens it under the track list.
                setMenuTracks(albumInfoList, index);
                setRemoveOptionVisible(false);
                resetMenuOptions();
                setPresetOptionVisible(true);
                setPlayNextOptionVisible(true);
                setAddToQueueOptionVisible(true);
                refreshMenuOptions();
                showMenu(tracksList);
            }
        }
    };

    /**
     * One listener is shared by every button; it picks a branch by comparing the clicked view's
     * identity with each field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backButton) {
                // With the custom dialog in use, any open progress dialog is dismissed before
                // leaving so it does not outlive the page.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // The search page is pushed on the back stack and this page is hidden, not
                // removed, so going back returns to it.
                FragTiDalSearchMain search = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(FragTidalArtistDetail.this.getActivity(), R.id.vfrag, search, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == epsMoreButton) {
                FragTabMyMusicGridViewTracks epsFrag = new FragTabMyMusicGridViewTracks();
                // Wraps the artist in a one-element list and passes the page title and the section
                // key, which tells the grid page which section to load.
                epsFrag.setData(Arrays.asList(new TiDalMainBaseItem[] { artistItem }), titleView.getText().toString(), "EPSANDSINGLES");
                FragmentNavigator.addFragment(FragTidalArtistDetail.this.getActivity(), R.id.vfrag, epsFrag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == appearsOnMoreButton) {
                FragTabMyMusicGridViewTracks compFrag = new FragTabMyMusicGridViewTracks();
                compFrag.setData(Arrays.asList(new TiDalMainBaseItem[] { artistItem }), titleView.getText().toString(), "COMPILATIONS");
                FragmentNavigator.addFragment(FragTidalArtistDetail.this.getActivity(), R.id.vfrag, compFrag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == albumsMoreButton) {
                FragTabMyMusicGridViewTracks albumFrag = new FragTabMyMusicGridViewTracks();
                albumFrag.setData(Arrays.asList(new TiDalMainBaseItem[] { artistItem }), titleView.getText().toString(), "ALBUMS");
                FragmentNavigator.addFragment(FragTidalArtistDetail.this.getActivity(), R.id.vfrag, albumFrag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == tracksMoreButton) {
                FragTabMyMusicListViewTracks trackFrag = new FragTabMyMusicListViewTracks();
                // Tracks use the list page instead of the grid page, with setTabData and the key
                // "Tracks".
                trackFrag.setTabData(Arrays.asList(new TiDalMainBaseItem[] { artistItem }), titleView.getText().toString(), "Tracks");
                FragmentNavigator.addFragment(FragTidalArtistDetail.this.getActivity(), R.id.vfrag, trackFrag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == heartButton) {
                // The current favorite flag decides whether the heart removes or adds the artist.
                if (isFavorite) {
                    removeFromFavorites();
                } else {
                    addToFavorites();
                }
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                saveAsPreset();
            }
        }
    };

    /**
     * Without a connected device nothing happens. In select mode it always calls
     * playTrackWithStatus(0). Otherwise, if the device's current track belongs to this artist's
     * list, it steps the state: STOPPED to PLAYING with play, PLAYING to PAUSED_PLAYBACK with
     * pause, PAUSED_PLAYBACK to PLAYING with play; any other state is written back unchanged. If
     * the device is playing something else, playback starts from the first track.
     */
    private void togglePlayback() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            return;
        }
        if (isSelectMode) {
            playTrackWithStatus(0);
        } else {
            DeviceInfoExt devExt = device.devInfoExt;
            if (isCurrentPlaylistPlaying()) {
                String state = devExt.getDlnaPlayStatus();
                if (state.equals("STOPPED")) {
                    state = "PLAYING";
                    WAApplication.appInstance.getPlayController().play();
                } else if (state.equals("PLAYING")) {
                    state = "PAUSED_PLAYBACK";
                    WAApplication.appInstance.getPlayController().pause();
                } else if (state.equals("PAUSED_PLAYBACK")) {
                    state = "PLAYING";
                    WAApplication.appInstance.getPlayController().play();
                }
                // Records the new state on the device object locally and updates the button right
                // away, without waiting for the device to report back.
                devExt.setDlnaPlayStatusByLocal(state);
                setPlayButtonState(state);
            } else {
                playTrackWithStatus(0);
            }
        }
    }

    /**
     * Returns true as soon as any track in trackList has the same title, album and artist as the
     * device's current album info; no device or no tracks gives false.
     */
    private boolean isCurrentPlaylistPlaying() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            return false;
        }
        DeviceInfoExt devExt = device.devInfoExt;
        if (trackList != null && trackList.size() > 0) {
            for (int i = 0; i < trackList.size(); i++) {
                AlbumInfo info = (AlbumInfo) trackList.get(i);
                AlbumInfo devInfo = devExt.albumInfo;
                if (devInfo.title.equals(info.title) && devInfo.album.equals(info.album) && devInfo.artist.equals(info.artist)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a progress indicator, schedules a 15 second timeout that hides it even if no reply
     * arrives, then asks TidalApi to remove this artist from the user's favorite artists with the
     * session from userInfo, which initViews fills.
     */
    private void removeFromFavorites() {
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
        // The timeout hides progress only; it does not cancel the request, so the callback can
        // still arrive and show its toast later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000L);
        completeRefresh();
        String typeId = "" + artistItem.id;
        TiDalGetUserInfoItem iteminfo = userInfo;
        // The artist id is turned into a string by concatenation, for example id 123 becomes
        // "123".
        TidalApi.removeFavorite(iteminfo.userId, "artists", typeId, iteminfo.sessionId, removeFavoriteCallback);
    }

    /**
     * On success the work is posted to the handler: while the activity exists a My Music artist
     * message goes on the bus so other pages can refresh, the favorite flag flips, the heart gets
     * the default icon, progress is hidden and a success toast shows.
     */
    private TidalApi.StringResultCallback removeFavoriteCallback = new TidalApi.StringResultCallback() {
        public void onSuccess(final String url) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        MessageItem msgItem = null;
                        if (itemType.equals("artists")) {
                            msgItem = new MessageItem(MessageType.Type_My_Music_Artist);
                        }
                        TidalMessageBus.getInstance().post(msgItem);
                    }
                    // Toggled rather than set; the click handler only starts a removal while
                    // isFavorite is true.
                    isFavorite = !isFavorite;
                    heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_success"));
                }
            });
        }

        // On failure only progress is hidden and a failure toast shows; the favorite flag and
        // heart icon keep their current state.
        public void onFailure(Throwable arg1) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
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
     * Does nothing without tracks. Otherwise converts the tracks, drops nulls and fills a
     * PresetModeItem with the artist search URL, the artist name as title and the first converted
     * track's cover as image, then passes it to PubPresetFuc.
     */
    private void saveAsPreset() {
        if (trackList != null && trackList.size() > 0) {
            List<AlbumInfo> albumInfoList = new ArrayList();
            int count = trackList.size();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = trackList.get(i);
                AlbumInfo aif = TiDalTracksBaseItem.covert2AlbumInfo(item);
                if (aif != null) {
                    albumInfoList.add(aif);
                }
            }
            String typeId = "" + artistItem.id;
            // Built with the same arguments that playTrack and playTrackWithStatus use, so a
            // preset and playback refer to the same artist request.
            String searchUrl = TidalUrlBuilder.buildSearchUrl("artists", typeId, 0, 50);
            String source = "Tidal";
            String title = artistItem.name;
            PresetModeItem pItem = new PresetModeItem();
            pItem.activity = this.getActivity();
            pItem.parent = contentLayout;
            pItem.search_id = 0L;
            pItem.searchUrl = searchUrl;
            pItem.title = title;
            pItem.search_page = 0;
            pItem.page_count = 0;
            pItem.strImgUrl = albumInfoList.get(0).albumArtURI;
            pItem.albumlist = albumInfoList;
            // The queue name is the artist name with the string from getLocalFormatTime appended.
            pItem.queueName = title + PresetModeItem.getLocalFormatTime();
            pItem.sourceType = source;
            pItem.isRadio = false;
            // The login name comes from the user manager entry for this fragment's userKey.
            pItem.loginUserName = TidalUserManager.getInstance().getUserInfo(userKey).username;

            new PubPresetFuc().doPresetAlbums(pItem);
        }
    }

    /**
     * Follows the same steps as removeFromFavorites, with the same 15 second progress timeout, but
     * calls addFavorite, which also receives the field name "artistId".
     */
    private void addToFavorites() {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Please_wait"));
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
        }, 15000L);
        completeRefresh();
        String typeId = "" + artistItem.id;
        TidalApi.addFavorite(userInfo.userId, "artists", "artistId", typeId, userInfo.sessionId, addFavoriteCallback);
    }

    /**
     * On success the flag flips and the heart gets the selected icon; the bus message is built and
     * posted the same way as after a removal.
     */
    private TidalApi.StringResultCallback addFavoriteCallback = new TidalApi.StringResultCallback() {
        @Override
        public void onSuccess(final String url) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        MessageItem msgItem = null;
                        if (itemType.equals("artists")) {
                            msgItem = new MessageItem(MessageType.Type_My_Music_Artist);
                        }
                        TidalMessageBus.getInstance().post(msgItem);
                    }
                    isFavorite = !isFavorite;
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Added_successfully"));
                }
            });
        }

        // On failure progress is hidden and a failure toast shows, with the favorite state left
        // unchanged.
        public void onFailure(Throwable arg1) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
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
    };

    /**
     * Sets the default header picture first, so the header is never blank while the request runs;
     * with no artist it stops there.
     */
    private void fetchArtistImage() {
        {
            headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
            if (artistItem == null) {
                return;
            }
            // On success the URL is saved on the artist item and loaded through Glide on the
            // handler thread; on failure the default picture is set again.
            TidalApi.getArtistImage("" + artistItem.id, new TidalApi.StringResultCallback() {
                public void onSuccess(final String url) {
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            artistItem.imgUrl = url;
                            loadHeaderImage(url);
                        }
                    });
                }

                public void onFailure(Throwable arg0) {
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                        }
                    });

                }
            });
        }
    }

    /**
     * Decides per section whether it has data. When all four lists are null or empty, it only
     * hides the progress indicator and leaves each container as it was. Otherwise each empty
     * section is hidden and each filled one is shown with its list passed to its adapter, and
     * progress is hidden at the end.
     */
    private void showTrackSections() {
        boolean epsEmpty = epsList == null || epsList.size() == 0;
        boolean compilationsEmpty = compilationsList == null || compilationsList.size() == 0;
        boolean albumsEmpty = albumList == null || albumList.size() == 0;
        boolean tracksEmpty = trackList == null || trackList.size() == 0;

        if (epsEmpty && compilationsEmpty && albumsEmpty && tracksEmpty) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }

        if (tracksEmpty) {
            tracksContainer.setVisibility(View.GONE);
        } else {
            tracksContainer.setVisibility(View.VISIBLE);
            tracksAdapter.setData(trackList);
            tracksAdapter.notifyDataSetChanged();
            // Once the track rows exist, the play button is synced with whatever the device is
            // currently playing.
            refreshPlayStatus();
        }

        if (albumsEmpty) {
            albumsContainer.setVisibility(View.GONE);
        } else {
            albumsContainer.setVisibility(View.VISIBLE);
            albumsAdapter.setData(albumList);
            albumsAdapter.notifyDataSetChanged();
        }

        if (epsEmpty) {
            epsContainer.setVisibility(View.GONE);
        } else {
            epsContainer.setVisibility(View.VISIBLE);
            epsAdapter.setData(epsList);
            epsAdapter.notifyDataSetChanged();
        }

        if (compilationsEmpty) {
            appearsOnContainer.setVisibility(View.GONE);
        } else {
            appearsOnContainer.setVisibility(View.VISIBLE);
            appearsOnAdapter.setData(compilationsList);
            appearsOnAdapter.notifyDataSetChanged();
        }

        if (AppConfig.useCustomDialog) {
            dismissProgress();
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Posted to the handler so the request starts after the current UI work; it only runs for the
     * "artists" type.
     */
    private void requestFavoriteStatus() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (itemType.equals("artists")) {
                    // Asks for the user's favorite artists with the paging arguments 0 and 100;
                    // the reply goes to artistFavoriteCallback.
                    TidalApi.getUserFavorites(userInfo.userId, "artists", userInfo.sessionId, "320x214", 0, 100, artistFavoriteCallback);
                }
            }
        });
    }

    /**
     * With an artist set, shows progress with a 15 second timeout, then fires four requests that
     * share loadDataCallback; the type string of each request ("Tracks", "ALBUMS",
     * "EPSANDSINGLES", "COMPILATIONS") decides which list its reply fills.
     */
    private void loadArtistContent() {
        if (artistItem == null) {
            return;
        }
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000L);
        completeRefresh();
        // The reset is needed because every resume reloads. After one full load the count is 4,
        // and without it the first reply of the next load would make it 5, pass the check and show
        // sections built from old lists.
        completedRequestCount = 0;
        TidalApi.getTracks("artists", "" + artistItem.id, "320x320", "Tracks", 0, 50, loadDataCallback);
        TidalApi.getTracks("artists", "" + artistItem.id, "160x160", "ALBUMS", 0, 50, loadDataCallback);
        TidalApi.getTracks("artists", "" + artistItem.id, "160x160", "EPSANDSINGLES", 0, 50, loadDataCallback);
        TidalApi.getTracks("artists", "" + artistItem.id, "160x160", "COMPILATIONS", 0, 50, loadDataCallback);
    }

    /**
     * On success it decides on the handler thread whether this artist is among the favorites and
     * updates the heart. On failure it only redraws the heart from the current flag.
     */
    TidalApi.TracksCallback artistFavoriteCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String type, int totalCount, final List<TiDalTracksBaseItem> tracks) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    isFavorite = isArtistInList(tracks);
                    refreshFavoriteButton();
                }
            });
        }

        public void onFailure(Throwable arg0) {
            refreshFavoriteButton();
        }
    };

    /**
     * Posts the icon change so callers on any thread can use it; selected icon when favorite,
     * default icon otherwise.
     */
    private void refreshFavoriteButton() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (isFavorite) {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                } else {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                }
            }
        });
    }

    /**
     * Headers get an icon tinted with the accent color and text in the title color. The tracks
     * header uses its own icon, and the other three share a second icon that is tinted again for
     * each header.
     */
    private void applyThemeColors() {
        int normalColor = ThemeColors.titleColor;
        int selectedColor = ThemeColors.accentColor;

        Drawable iconDrawable = SkinResources.tintDrawable(WAApplication.appInstance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_010), selectedColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            tracksHeader.setCompoundDrawables(iconDrawable, null, null, null);
        }
        tracksHeader.setTextColor(normalColor);

        // One tinted "more" drawable is created and set on all four more buttons; its bounds come
        // from its own minimum size.
        Drawable moreDrawable = SkinResources.tintDrawable(WAApplication.appInstance, resources.getDrawable(R.drawable.select_icon_menu_local_more), ThemeColors.titleColor);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMoreButton.setCompoundDrawables(null, null, moreDrawable, null);
        }
        tracksMoreButton.setTextColor(normalColor);

        iconDrawable = SkinResources.tintDrawable(WAApplication.appInstance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), selectedColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            albumsHeader.setCompoundDrawables(iconDrawable, null, null, null);
        }
        albumsHeader.setTextColor(normalColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMoreButton.setCompoundDrawables(null, null, moreDrawable, null);
        }
        albumsMoreButton.setTextColor(normalColor);

        iconDrawable = SkinResources.tintDrawable(WAApplication.appInstance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), selectedColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            epsHeader.setCompoundDrawables(iconDrawable, null, null, null);
        }
        epsHeader.setTextColor(normalColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            epsMoreButton.setCompoundDrawables(null, null, moreDrawable, null);
        }
        epsMoreButton.setTextColor(normalColor);

        iconDrawable = SkinResources.tintDrawable(WAApplication.appInstance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), selectedColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            appearsOnHeader.setCompoundDrawables(iconDrawable, null, null, null);
        }
        appearsOnHeader.setTextColor(normalColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            appearsOnMoreButton.setCompoundDrawables(null, null, moreDrawable, null);
        }
        appearsOnMoreButton.setTextColor(normalColor);
    }

    /**
     * Expects rootView to be inflated. userInfo is read first because the favorite actions rely on
     * it, and the title comes from artistItem, so setArtist must run before the view is built for
     * the name to show. Every section starts hidden until its data arrives.
     */
    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();
        userInfo = TidalUserManager.getInstance().getUserInfo(userKey);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        if (artistItem != null) {
            titleView.setText(artistItem.name);
        }

        tracksContainer = (LinearLayout) rootView.findViewById(R.id.content_tracks);
        RelativeLayout tracksTitleContainer = (RelativeLayout) rootView.findViewById(R.id.vtitle_tracks);
        tracksHeader = (TextView) rootView.findViewById(R.id.grounp_tracks);
        tracksMoreButton = (TextView) rootView.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) rootView.findViewById(R.id.vgrid_tracks);
        tracksHeader.setText(SkinResources.getString("tidal_Tracks"));
        tracksMoreButton.setText(SkinResources.getString("tidal_More"));

        tracksAdapter = new ContentListAdapter(getActivity(), 3);
        tracksAdapter.setSelectMode(isSelectMode);
        tracksList.setAdapter(tracksAdapter);
        // Overwrites the earlier header text with the uppercase form; the other three sections do
        // the same.
        tracksHeader.setText(SkinResources.getString("tidal_Tracks").toUpperCase());
        tracksContainer.setVisibility(View.GONE);

        albumsContainer = (LinearLayout) rootView.findViewById(R.id.content_albums);
        RelativeLayout albumsTitleContainer = (RelativeLayout) rootView.findViewById(R.id.vtitle_albums);
        albumsHeader = (TextView) rootView.findViewById(R.id.grounp_albums);
        albumsMoreButton = (TextView) rootView.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_albums);
        albumsHeader.setText(SkinResources.getString("tidal_Albums"));
        albumsMoreButton.setText(SkinResources.getString("tidal_More"));

        albumsAdapter = new TidalGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumsAdapter);
        albumsHeader.setText(SkinResources.getString("tidal_Albums").toUpperCase());
        albumsContainer.setVisibility(View.GONE);

        epsContainer = (LinearLayout) rootView.findViewById(R.id.content_eps_singles);
        RelativeLayout epsTitleContainer = (RelativeLayout) rootView.findViewById(R.id.vtitle_eps_singles);
        epsHeader = (TextView) rootView.findViewById(R.id.grounp_eps_singles);
        epsMoreButton = (TextView) rootView.findViewById(R.id.vmore_eps_singles);
        epsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_eps_singles);
        epsHeader.setText(SkinResources.getString("tidal_EPS___SINGLES"));
        epsMoreButton.setText(SkinResources.getString("tidal_More"));

        epsAdapter = new TidalGridAdapter(getActivity(), "EPSANDSINGLES", 4);
        epsGrid.setAdapter(epsAdapter);
        epsHeader.setText(SkinResources.getString("tidal_EPS___SINGLES").toUpperCase());
        epsContainer.setVisibility(View.GONE);

        appearsOnContainer = (LinearLayout) rootView.findViewById(R.id.content_appears_on);
        RelativeLayout appearsOnTitleContainer = (RelativeLayout) rootView.findViewById(R.id.vtitle_appears_on);
        appearsOnHeader = (TextView) rootView.findViewById(R.id.grounp_appears_on);
        appearsOnMoreButton = (TextView) rootView.findViewById(R.id.vmore_appears_on);
        appearsOnGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_appears_on);
        appearsOnHeader.setText(SkinResources.getString("tidal_APPEARS_ON"));
        appearsOnMoreButton.setText(SkinResources.getString("tidal_More"));

        appearsOnAdapter = new TidalGridAdapter(getActivity(), "COMPILATIONS", 4);
        appearsOnGrid.setAdapter(appearsOnAdapter);
        appearsOnHeader.setText(SkinResources.getString("tidal_APPEARS_ON").toUpperCase());
        appearsOnContainer.setVisibility(View.GONE);

        // Header image
        headerView = rootView.findViewById(R.id.content_header);
        // The header is as wide as the screen and two fifths as tall; for a 1080 px wide screen
        // the integer math gives 1080 * 2 / 5 = 432 px.
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth * 2 / 5);
        headerView.setLayoutParams(rlp);

        headerImage = (ImageView) rootView.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) rootView.findViewById(R.id.vheart);
        presetButton = (Button) rootView.findViewById(R.id.vpreset);
        playButton = (Button) rootView.findViewById(R.id.vplay);

        // In select mode the heart is hidden; AppConfig.hideFavoriteButton can hide it below as
        // well.
        heartButton.setVisibility(isSelectMode ? View.INVISIBLE : View.VISIBLE);

        // The artist image request starts during view setup, before any section data is loaded.
        fetchArtistImage();

        if (isSelectMode || AppConfig.hidePresetButton) {
            if (presetButton != null) {
                presetButton.setVisibility(View.INVISIBLE);
            }
        }

        if (AppConfig.hideFavoriteButton) {
            if (heartButton != null) {
                heartButton.setVisibility(View.INVISIBLE);
            }
        }

        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinResources.getString("tidal_NO_Result"));
    }

    @Override
    public void bindListeners() {
        // Needs the views and adapters created by initViews, which onCreateView always calls
        // first.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        tracksMoreButton.setOnClickListener(clickListener);
        albumsMoreButton.setOnClickListener(clickListener);
        epsMoreButton.setOnClickListener(clickListener);
        appearsOnMoreButton.setOnClickListener(clickListener);

        // Tapping a track row plays from that row; long-press style menu requests arrive through
        // tracksLoadListener below.
        tracksAdapter.setOnTrackClickListener(new ContentListAdapter.TrackClickListener() {
            public void onTrackClick(int index) {
                playTrack(index);
            }
        });
        tracksAdapter.setTracksLoadListener(tracksLoadListener);

        // Each grid tap opens the tapped item of that section in a detail page.
        albumsAdapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int itemIndex) {
                openAlbum(itemIndex);
            }
        });

        epsAdapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int itemIndex) {
                openEpsSingle(itemIndex);
            }
        });

        appearsOnAdapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int itemIndex) {
                openCompilation(itemIndex);
            }
        });

        heartButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
    }

    @Override
    public void refreshSkin() {
        super.refreshSkin();
        applyThemeColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vGroup, Bundle bundle) {
        // The layout is inflated and set up only once; when the view is created again the same
        // rootView is returned, so listeners are not bound twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_artist_detail, null);
            initViews();
            bindListeners();
            refreshSkin();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume reloads all sections and the favorite state. Without an artist only the
        // empty state is shown.
        super.onResume();
        if (artistItem != null) {
            loadArtistContent();
            requestFavoriteStatus();
        } else {
            showEmptyState(true);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (arg instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) arg;
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                        refreshPlayStatus();
                    }
                });
            }
        }
    }

    /**
     * Does nothing without tracks or a device. When the device is playing one of this artist's
     * tracks the button follows the device state, otherwise it is drawn as "STOPPED".
     */
    public void refreshPlayStatus() {
        if (trackList == null || trackList.size() <= 0) {
            return;
        }
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            return;
        }
        DeviceInfoExt devExt = device.devInfoExt;
        if (isCurrentPlaylistPlaying()) {
            setPlayButtonState(devExt.getDlnaPlayStatus());
        } else {
            setPlayButtonState("STOPPED");
        }
    }

    /**
     * Ignored in select mode. "STOPPED" and "PAUSED_PLAYBACK" show the drawable named pause,
     * "PLAYING" shows the one named play, and any other string leaves the button unchanged.
     */
    private void setPlayButtonState(final String state) {
        if (isSelectMode) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (state.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (state.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (state.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * A track counts as current only when title, album and artist all equal the device's album
     * info exactly; with no device the answer is false.
     */
    private boolean isCurrentTrack(TiDalTracksBaseItem item) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            return false;
        }
        DeviceInfoExt devExt = device.devInfoExt;
        return devExt.albumInfo.title.equals(item.title)
                && devExt.albumInfo.album.equals(item.album)
                && devExt.albumInfo.artist.equals(item.artist);
    }

    /**
     * Does nothing without tracks. Outside select mode, tapping the track already on the device
     * only shows the play view instead of restarting it. Otherwise it converts all tracks, builds
     * a Tidal source named after the page title with the artist search URL, and either hands it to
     * selectSource in select mode or starts it with PlayService and shows a 3 second loading
     * indicator.
     */
    private void playTrack(int index) {
        if (trackList == null || trackList.size() <= 0) {
            return;
        }
        if (!isSelectMode && isCurrentTrack(trackList.get(index))) {
            setLoading(false);
            return;
        }

        int count = trackList.size();
        List<AlbumInfo> albumInfoList = new ArrayList();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem item = trackList.get(i);
            AlbumInfo aif = TiDalTracksBaseItem.covert2AlbumInfo(item);
            if (aif != null) {
                albumInfoList.add(aif);
            }
        }

        String typeId = "" + artistItem.id;
        String requestUrl = TidalUrlBuilder.buildSearchUrl("artists", typeId, 0, 50);
        String title = titleView.getText().toString();

        SourceItemBase source = new SourceItemBase();
        source.Name = title;
        source.Source = "Tidal";
        source.SearchUrl = requestUrl;
        source.isRadio = false;

        if (isSelectMode) {
            TiDalTracksBaseItem current = trackList.get(index);
            // In select mode the source is named after the tapped track, for example track "Intro"
            // on page "Band" gives "Intro - Band".
            source.Name = current.title + " - " + title;
            selectSource(source, albumInfoList, index);
        } else {
            TiDalGetUserInfoItem iteminfo = TidalUserManager.getInstance().getUserInfo();
            // The source is marked as logged in and carries the user id only when the user info
            // message equals "Auto_Define"; in every other case isLogin is 0.
            if (iteminfo != null && iteminfo.msg != null && iteminfo.msg.equals("Auto_Define")) {
                source.isLogin = 1;
                source.userID = iteminfo.userId;
            } else {
                source.isLogin = 0;
            }
            PlayService.play(source, albumInfoList, index);
            setLoading(true);
        }
    }

    /**
     * Toggles between the section content and the empty layout; exactly one of the two is visible
     * afterwards.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void setLoading(boolean show) {
        // Always brings up the activity's play view; only with show set does it also show a
        // progress indicator, which a 3000 ms timeout hides again.
        MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
        activity.showPlayView(true);
        if (show) {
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
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            }, 3000L);
        }
    }

    private void loadHeaderImage(String imageUrl) {
        // Based on the default Glide config, with memory cache on, bitmap output, the same
        // placeholder and error image, and the SOURCE disk cache strategy.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();

        // On error CoverLoader puts the default artist picture back; on success the bitmap is
        // placed into the header image.
        GlideMgtUtil.loadBitmap(getContext(), imageUrl, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                CoverLoader.load(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                BitmapImageUtil.setBitmap(headerImage, bitmap);
            }
        });
    }

    public void setArtist(TiDalMainBaseItem item, String type) {
        // A null item is ignored and the previous artist stays. Otherwise it stores the type and
        // artist and sets the expected reply count to 4, matching the four requests in
        // loadArtistContent; both counters are static and so shared by every instance of this
        // class.
        if (item == null) {
            return;
        }
        itemType = type;
        pendingRequestTotal = 4;
        completedRequestCount = 0;
        artistItem = item;
    }

    // Click handlers for grids (opening detail pages)

    private void openEpsSingle(int index) {
        // Opens the tapped EP or single in a track detail page. song_id is copied into album_id
        // first, and since the item is the list's own object, the list entry itself is changed.
        FragTabMyMusicTracksDetail detailFrag = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem epsItem = new TiDalTracksBaseItem();
        epsItem = epsList.get(index);
        epsItem.album_id = epsItem.song_id;
        detailFrag.setupData(epsItem, "EPSANDSINGLES", false, true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFrag, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    private void openAlbum(int index) {
        // Opens the tapped album in a track detail page after copying its song_id into album_id;
        // this page is hidden so back returns here.
        FragTabMyMusicTracksDetail detailFrag = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem albumItem = new TiDalTracksBaseItem();
        albumItem = albumList.get(index);
        albumItem.album_id = albumItem.song_id;
        detailFrag.setupData(albumItem, "ALBUMS", false, true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFrag, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    private void openCompilation(int index) {
        // Opens the tapped compilation the same way, with the "COMPILATIONS" key passed to the
        // detail page.
        FragTabMyMusicTracksDetail detailFrag = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem compItem = new TiDalTracksBaseItem();
        compItem = compilationsList.get(index);
        compItem.album_id = compItem.song_id;
        detailFrag.setupData(compItem, "COMPILATIONS", false, true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFrag, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Follows the same steps as playTrack but without the check for the current track, and outside
     * select mode it calls onPlayStarted instead of setLoading; togglePlayback always passes index
     * 0.
     */
    private void playTrackWithStatus(int index) {
        if (trackList == null || trackList.size() <= 0) {
            return;
        }
        int count = trackList.size();
        List<AlbumInfo> albumInfoList = new ArrayList();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem item = trackList.get(i);
            AlbumInfo aif = TiDalTracksBaseItem.covert2AlbumInfo(item);
            if (aif != null) {
                albumInfoList.add(aif);
            }
        }

        String typeId = "" + artistItem.id;
        String requestUrl = TidalUrlBuilder.buildSearchUrl("artists", typeId, 0, 50);
        String title = titleView.getText().toString();

        SourceItemBase source = new SourceItemBase();
        source.Name = title;
        source.Source = "Tidal";
        source.SearchUrl = requestUrl;
        source.isRadio = false;

        if (isSelectMode) {
            TiDalTracksBaseItem current = trackList.get(index);
            source.Name = current.title + " - " + title;
            selectSource(source, albumInfoList, index);
        } else {
            TiDalGetUserInfoItem iteminfo = TidalUserManager.getInstance().getUserInfo();
            if (iteminfo != null && iteminfo.msg != null && iteminfo.msg.equals("Auto_Define")) {
                source.isLogin = 1;
                source.userID = iteminfo.userId;
            } else {
                source.isLogin = 0;
            }
            PlayService.play(source, albumInfoList, index);
            onPlayStarted();
        }
    }

    /**
     * Keeps the given list in pendingTracks and returns true when the type is "artists" and any
     * item's Singer_ID equals the artist id; a null list gives false.
     */
    private boolean isArtistInList(List<TiDalTracksBaseItem> list) {
        pendingTracks = list;
        if (pendingTracks == null) {
            return false;
        }
        int count = pendingTracks.size();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem item = pendingTracks.get(i);
            if (itemType.equals("artists") && artistItem.id == item.Singer_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the answers of the four section requests and shows the sections once all have answered
     */
    TidalApi.TracksCallback loadDataCallback = new TidalApi.TracksCallback() {
        // Every reply increments the count first, so failures count as well. Its type string picks
        // the list it fills, and once the count reaches pendingRequestTotal the sections are
        // shown. For example, three successes and one failure reach 4 and show the sections, with
        // the failed section keeping its earlier list, which is null on the first load.
        public void onSuccess(final String type, int totalCount, final List<TiDalTracksBaseItem> tracks) {
            completedRequestCount++;
            if (handler == null) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                return;
            }

            // The type strings match those passed in loadArtistContent; a reply with any other
            // type is counted but stored nowhere.
            if (type.equals("Tracks")) {
                trackList = tracks;
            } else if (type.equals("ALBUMS")) {
                albumList = tracks;
            } else if (type.equals("EPSANDSINGLES")) {
                epsList = tracks;
            } else if (type.equals("COMPILATIONS")) {
                compilationsList = tracks;
            }

            if (completedRequestCount >= pendingRequestTotal) {
                showTrackSections();
            }
        }

        // A failure stores nothing, but it still counts toward the total, so one failed request
        // does not stop the other sections from showing.
        public void onFailure(Throwable arg0) {
            completedRequestCount++;
            if (handler == null) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                return;
            }

            if (completedRequestCount >= pendingRequestTotal) {
                showTrackSections();
            }
        }
    };

    /**
     * Static, so every instance of this page shares the expected and completed reply counts.
     */
    private static int pendingRequestTotal;
    private static int completedRequestCount;
    /**
     * Set from the favorites query and flipped by each successful add or remove; it decides the
     * heart icon and the heart click branch.
     */
    private boolean isFavorite = false;

    /**
     * Filled in initViews from the user manager; the favorite requests read its userId and
     * sessionId.
     */
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * Holds the last favorites list checked by isArtistInList.
     */
    private List<TiDalTracksBaseItem> pendingTracks = null;
}
