/*
 * Shows one album or playlist from the user's library: a header cover, its track list, an optional
 * grid of the artist's other albums, and heart, preset and play buttons. setupData must run first,
 * because view setup and every load read the item, list type and request count it stores.
 * onActivityCreated starts the track request, the artist-albums request when sub-albums are on,
 * and the favorites fetch that sets the heart. The two list callbacks count completions in static
 * counters and refresh the views once all have finished. Playback and presets turn the tracks into
 * an AlbumInfo queue plus a TidalUrlBuilder URL.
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
import com.galsaza.adapter.tidal.TidalGridAdapter;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.PlayService;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Observer hook: update reruns refreshTrackViews when a TYPE_FRAGMENT_HIDE menu message arrives,
 * so the lists are redrawn after an overlaying fragment goes away.
 */
public class FragTabMyMusicTracksDetail extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Found in initViews and hidden there at once; this screen shows no tab strip.
     */
    private LinearLayout tabHostLayout = null;

    /**
     * Sized in initViews to the full screen width and two fifths of it in height.
     */
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;

    private ExpendListView tracksListView = null;
    /**
     * Feeds albumsGridView with albumTracks; item taps open that album through openAlbumDetail.
     */
    private TidalGridAdapter albumsAdapter = null;

    private LinearLayout albumsContainer = null;
    private TextView albumsTitle = null;
    private TextView moreAlbumsText = null;
    private ExpendGridView albumsGridView = null;

    /**
     * Other albums by the same artist, filled by albumListCallback with the current album removed.
     * openAlbumDetail indexes it by grid position, and the more link hands it on.
     */
    private List<TiDalTracksBaseItem> albumTracks = null;
    /**
     * Tracks of the shown album or playlist, set by trackDetailCallback and pushed into
     * tracksAdapter by refreshTrackViews.
     */
    private List<TiDalTracksBaseItem> otherTracks = null;

    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; callbacks
     * route view updates through it.
     */
    private Handler handler = new Handler();

    private TidalTracksAdapter tracksAdapter = null;
    /**
     * The album or playlist on screen. Depending on listType it is cast to AlbumInfo or
     * TiDalPlaylistsTracksItem, so setupData must be given the matching subtype.
     */
    private TiDalTracksBaseItem currentItem = null;
    /**
     * Compared both exactly and ignoring case. Lower-case "albums" reads album_id, while "ALBUMS",
     * "EPSANDSINGLES" and "COMPILATIONS" read song_id.
     */
    private String listType = "";
    /**
     * Static and never reassigned in this class, so every request and URL built here passes 0 for
     * it.
     */
    private static int pageIndex = 0;

    private Resources resources = null;
    /**
     * Only decides whether the per-track menu offers the remove option.
     */
    private boolean shouldLoadAlbums = false;
    /**
     * Set from the favorites list in listCallback and flipped after each successful add or remove;
     * it picks both the heart icon and which request a heart tap sends.
     */
    private boolean isFavorite = false;
    /**
     * When true, the artist's albums are loaded, the albums grid may be shown and totalRequests is
     * 2 instead of 1.
     */
    private boolean hasSubAlbums = false;
    // The views are refreshed once completedRequests reaches totalRequests.
    private static int totalRequests = 0;
    /**
     * Incremented once by each completion of trackDetailCallback or albumListCallback, whether it
     * succeeds or fails, and reset to 0 in setupData. Both counters are static, so every instance
     * of this fragment shares them.
     */
    private static int completedRequests = 0;
    /**
     * Read in initViews; loadAlbumsList dereferences it, so initViews has to run before that
     * posted request executes.
     */
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * The last favorites list checked by isItemInList.
     */
    private List<TiDalTracksBaseItem> existingItems = null;

    /**
     * Last step of removing a playlist track, called once deletePlaylistTrack answers.
     */
    private TidalApi.StringResultCallback deleteCallback = new TidalApi.StringResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (handler == null) {
                return;
            }
            // Both outcomes post to handler so the progress dialog and the toast are handled on
            // its looper, not on the thread that delivered the result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // AppConfig.useCustomDialog chooses between the fragment's own progress dialog
                    // and the app-wide loading overlay. The same switch appears wherever progress
                    // is shown or hidden in this class.
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_fail"));
                }
            });
        }

        @Override
        public void onSuccess(String response) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_success"));
                    if (tracksAdapter == null) {
                        return;
                    }
                    List<TiDalTracksBaseItem> data = tracksAdapter.getTracks();
                    if (data == null) {
                        // A null track list is shown as the empty state instead of removing
                        // anything.
                        setEmptyVisible(true);
                        return;
                    }

                    // Removes the row at songOptions.position, the same index sent to
                    // deletePlaylistTrack, so the list matches the server. Deleting the third row,
                    // for example, removes index 2 from both.
                    data.remove(songOptions.position);
                    tracksAdapter.notifyDataSetChanged();
                    // Tells TidalMessageBus observers that the user's playlists changed.
                    MessageItem messageItem = new MessageItem(MessageType.Type_My_Music_Playlists);
                    TidalMessageBus.getInstance().post(messageItem);

                    refreshTrackViews();
                }
            });
        }
    };

    /**
     * Receives the string fetched by getPlaylistEtag in loadData and starts the actual deletion.
     */
    TidalApi.StringResultCallback removeFromPlaylistCallback = new TidalApi.StringResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (handler == null) {
                return;
            }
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

        @Override
        public void onSuccess(String response) {
            String sessionId = TidalUserManager.getInstance().getUserInfo(userKey).sessionId;
            // The response string from the etag request is passed through as-is. The cast requires
            // currentItem to be a playlist, and the row index again comes from
            // songOptions.position.
            TidalApi.deletePlaylistTrack(((TiDalPlaylistsTracksItem) currentItem).uuid, songOptions.position, sessionId, response, deleteCallback);
        }
    };

    /**
     * One listener for all header buttons and the more-albums link; it tells them apart by view
     * identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // The custom progress dialog is closed before leaving, so it does not stay up over
                // the previous screen.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                // Opens search in the R.id.vfrag container and hides this fragment instead of
                // destroying it.
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicTracksDetail.this);
            } else if (v == heartButton) {
                // The current favorite state decides the request: a favorite gets removed,
                // anything else gets added.
                if (isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else if (v == presetButton) {
                openPlayQueue();
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == moreAlbumsText) {
                FragTabOtherAlbumsMoreInfo frag = new FragTabOtherAlbumsMoreInfo();
                // Hands the other-albums list and the current list type to the screen that shows
                // them all.
                frag.setData(albumTracks, listType);
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Result of addFavorite. A success tells the library screens to reload and switches the heart
     * to its selected icon.
     */
    private TidalApi.StringResultCallback addFavoriteCallback = new TidalApi.StringResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (handler == null) {
                return;
            }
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

        @Override
        public void onSuccess(String response) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        MessageItem messageItem;
                        // Only an exact "playlists" type sends the playlists message; every other
                        // type sends the album message.
                        if (listType.equals("playlists")) {
                            messageItem = new MessageItem(MessageType.Type_My_Music_Playlists);
                        } else {
                            messageItem = new MessageItem(MessageType.Type_My_Music_Album);
                        }
                        TidalMessageBus.getInstance().post(messageItem);
                    }
                    // Flips the flag instead of setting it, so it relies on isFavorite having been
                    // false when the add was sent.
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
    };

    /**
     * Result of removeFavorite. A success notifies the same bus message as adding and resets the
     * heart icon.
     */
    private TidalApi.StringResultCallback removeFavoriteCallback = new TidalApi.StringResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (handler == null) {
                return;
            }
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

        @Override
        public void onSuccess(String response) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        MessageItem messageItem;
                        if (listType.equals("playlists")) {
                            messageItem = new MessageItem(MessageType.Type_My_Music_Playlists);
                        } else {
                            messageItem = new MessageItem(MessageType.Type_My_Music_Album);
                        }
                        TidalMessageBus.getInstance().post(messageItem);
                    }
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
    };

    /**
     * Result of the favorites fetch in loadAlbumsList; it decides whether the shown item already
     * belongs to the user's library.
     */
    TidalApi.TracksCallback listCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String requestId, final int totalCount, final List<TiDalTracksBaseItem> items) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // isItemInList may copy song_id into album_id on currentItem, so later
                    // album_id-based calls use the matched id.
                    isFavorite = isItemInList(items);
                    updateFavoriteIcon();
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            // On failure isFavorite keeps its value, false unless set before, and the icon is
            // redrawn from it.
            updateFavoriteIcon();
        }
    };

    /**
     * Result of loadTrackDetails. It is one of the totalRequests requests counted by
     * completedRequests.
     */
    TidalApi.TracksCallback trackDetailCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String requestId, final int totalCount, final List<TiDalTracksBaseItem> items) {
            // Counted before the handler check, so the completion is recorded even if the method
            // then returns early.
            completedRequests++;
            if (handler == null) {
                return;
            }
            otherTracks = items;
            // Example: with hasSubAlbums, totalRequests is 2. The first finishing request makes
            // completedRequests 1 and waits; the second makes it 2 and triggers the refresh.
            // refreshTrackViews posts its own view changes, so calling it from this thread is
            // allowed.
            if (completedRequests >= totalRequests) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                refreshTrackViews();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failure still counts as completed, so the other request's success can still
            // refresh the views; otherTracks keeps its previous value.
            completedRequests++;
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
                    // A null adapter means initViews has not run yet, so there is nothing to
                    // refresh.
                    if (tracksAdapter == null) {
                        return;
                    }
                    if (completedRequests >= totalRequests) {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        refreshTrackViews();
                    }
                }
            });
        }
    };

    /**
     * Result of loadArtistAlbums: the artist's albums for the other-albums grid.
     */
    TidalApi.TracksCallback albumListCallback = new TidalApi.TracksCallback() {
        @Override
        public void onSuccess(String requestId, final int totalCount, final List<TiDalTracksBaseItem> items) {
            completedRequests++;

            if (handler == null) {
                return;
            }

            // Copies each item's song_id into album_id and drops the entry equal to the shown
            // album. For example, with current album_id 42 and ids 10, 42, 77, the list becomes
            // 10, 77. Removing inside the indexed loop is allowed because the loop breaks at once,
            // which also leaves later items' album_id untouched.
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AlbumInfo item = (AlbumInfo) items.get(i);
                    item.album_id = item.song_id;
                    if (item.album_id == ((AlbumInfo) currentItem).album_id) {
                        items.remove(item);
                        break;
                    }
                }
            }

            albumTracks = items;

            if (completedRequests >= totalRequests) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                refreshTrackViews();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Same counting as the track callback: a failed album fetch still lets the other
            // request complete the refresh, and albumTracks stays as it was.
            completedRequests++;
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
                    if (tracksAdapter == null) {
                        return;
                    }
                    if (completedRequests >= totalRequests) {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        refreshTrackViews();
                    }
                }
            });
        }
    };

    /**
     * Play button. In select mode, or when the device is playing something not in this list, it
     * starts the list from its first track. Otherwise it cycles the device's status.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        if (isSelectMode) {
            playTrack(0);
            return;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (isPlayingInList()) {
            String dlnaPlayStatus = deviceInfoExt.getDlnaPlayStatus();
            // STOPPED and PAUSED_PLAYBACK resume and PLAYING pauses. Any other status sends
            // nothing and is stored back unchanged.
            if (dlnaPlayStatus.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                dlnaPlayStatus = "PLAYING";
            } else if (dlnaPlayStatus.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                dlnaPlayStatus = "PAUSED_PLAYBACK";
            } else if (dlnaPlayStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                dlnaPlayStatus = "PLAYING";
            }

            // Stores the expected status on the device info and redraws the button at once,
            // without waiting for the device.
            deviceInfoExt.setDlnaPlayStatusByLocal(dlnaPlayStatus);
            updatePlayButton(dlnaPlayStatus);
        } else {
            playTrack(0);
        }
    }

    /**
     * Starts removing the item from the user's favorites; the answer arrives in
     * removeFavoriteCallback.
     */
    private void removeFavorite() {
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
        // Fallback that hides the progress after 15 seconds whether or not the request has
        // answered.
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
        String userId = TidalUserManager.getInstance().getUserInfo(userKey).userId;
        String sessionId = TidalUserManager.getInstance().getUserInfo(userKey).sessionId;
        String type = "";
        String favoriteId = "";
        // Album kinds ignore case and send album_id; playlists send the uuid. Any other listType,
        // such as artists, sends an empty type and id.
        if (listType.equalsIgnoreCase("albums") || listType.equalsIgnoreCase("EPSANDSINGLES") || listType.equalsIgnoreCase("COMPILATIONS")) {
            favoriteId = "" + ((AlbumInfo) currentItem).album_id;
            type = "albums";
        } else if (listType.equalsIgnoreCase("playlists")) {
            favoriteId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
            type = "playlists";
        }
        TidalApi.removeFavorite(userId, type, favoriteId, sessionId, removeFavoriteCallback);
    }

    /**
     * Preset button: builds the same queue and URL as playTrack and passes them to the preset
     * dialog instead of playing. It does nothing when the list is missing or empty.
     */
    private void openPlayQueue() {
        if (tracksAdapter == null) {
            return;
        }
        List<TiDalTracksBaseItem> data = tracksAdapter.getTracks();
        if (data != null && data.size() > 0) {
            int size = data.size();
            List<AlbumInfo> queue = new ArrayList<>();
            // Tracks that covert2AlbumInfo cannot convert are left out of the queue.
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem item = data.get(i);
                AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(item);
                if (album != null) {
                    queue.add(album);
                }
            }
            String songId = "";
            // Picks the id for the URL: a playlist uses its uuid, lower-case "albums" uses
            // album_id, and every other type uses song_id.
            if (currentItem instanceof TiDalPlaylistsTracksItem) {
                songId = ((TiDalPlaylistsTracksItem) (currentItem)).uuid;
            } else if(listType.equals("albums")){
                songId = "" + ((AlbumInfo) (currentItem)).album_id;
            } else if (listType.equals("ALBUMS") || listType.equals("EPSANDSINGLES") || listType.equals("COMPILATIONS")) {
                songId = "" + currentItem.song_id;
            } else {
                songId = "" + currentItem.song_id;
            }

            String url = "";
            if (listType.equals("playlists")) {
                // Playlists get a playlist URL with offset 0; everything else gets an album URL.
                // Both pass currentItem.track.
                url = TidalUrlBuilder.buildPlaylistUrl("playlists", songId, 0, currentItem.track);
            } else {
                url = TidalUrlBuilder.buildAlbumUrl(songId, pageIndex, currentItem.track);
            }

            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = tracksListView;
            item.search_id = 0;
            item.searchUrl = url;
            item.title = ((AlbumInfo) (currentItem)).title;
            item.search_page = 0;
            item.page_count = 0;
            AlbumInfo albumInfo = (AlbumInfo) currentItem;
            item.strImgUrl = albumInfo.albumArtURI;
            item.albumlist = queue;
            // The queue name is the album title with PresetModeItem's local time string appended.
            item.queueName = ((AlbumInfo)(currentItem)).title + PresetModeItem.getLocalFormatTime();
            item.sourceType = "Tidal";
            item.isRadio = false;
            item.loginUserName = TidalUserManager.getInstance().getUserInfo(userKey).username;

            showPresetDialog(item);
        }
    }

    /**
     * Starts adding the shown item to the user's favorites; the answer arrives in
     * addFavoriteCallback.
     */
    private void addFavorite() {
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
        }, 15000);

        setEmptyVisible(false);
        String userId = TidalUserManager.getInstance().getUserInfo(userKey).userId;
        String sessionId = TidalUserManager.getInstance().getUserInfo(userKey).sessionId;
        String type = "";
        String favoriteId = "";
        // The request names the id under "albumId" by default and under "uuid" for playlists.
        String idKey = "albumId";
        // Playlist detection here uses the item's runtime type, not listType. Every non-playlist
        // item is sent as "albums", whatever the list type.
        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            favoriteId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
            type = "playlists";
            idKey = "uuid";
        } else {
            if (listType.equals("albums")) {
                favoriteId = "" + ((AlbumInfo) currentItem).album_id;
                type = "albums";
            } else if (listType.equals("ALBUMS") || listType.equals("EPSANDSINGLES") || listType.equals("COMPILATIONS")) {
                favoriteId = "" + currentItem.song_id;
                type = "albums";
            } else {
                favoriteId = "" + currentItem.song_id;
                type = "albums";
            }
        }

        TidalApi.addFavorite(userId, type, idKey, favoriteId, sessionId, addFavoriteCallback);
    }

    /**
     * True when the track the device reports now playing has the same title, album and artist as a
     * row in this list. It returns false when there is no device. tracksAdapter and its track list
     * must be non-null.
     */
    private boolean isPlayingInList() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        List<TiDalTracksBaseItem> data = tracksAdapter.getTracks();
        boolean playingInList = false;
        for (int i = 0; i < data.size(); i++) {
            AlbumInfo item = (AlbumInfo) data.get(i);
            if (deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist)) {
                playingInList = true;
                break;
            }
        }
        return playingInList;
    }

    /**
     * Shows or hides the other-albums grid and the track list according to whether albumTracks and
     * otherTracks hold anything.
     */
    private void refreshTrackViews() {

        boolean isAlbumsPartInvisible = false;
        boolean isTracksPartInvisible = false;

        if (albumTracks == null || (albumTracks != null && albumTracks.size() == 0)) {
            isAlbumsPartInvisible = true;
        }

        if (otherTracks == null || (otherTracks != null && otherTracks.size() == 0)) {
            isTracksPartInvisible = true;
        }

        // When both lists are empty it only clears the progress and leaves the views as they were.
        if (isAlbumsPartInvisible && isTracksPartInvisible) {
            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }

        if (handler == null) {

            return;
        }

        // Copies of the two flags, which are reassigned above and so cannot be captured by the
        // anonymous Runnable directly.
        boolean d = isAlbumsPartInvisible;
        boolean f = isTracksPartInvisible;
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The grid appears only when sub-albums are on and albumTracks is non-empty;
                // otherwise it stays hidden.
                if (hasSubAlbums) {
                    if (d) {
                        albumsContainer.setVisibility(View.GONE);
                    } else {
                        albumsContainer.setVisibility(View.VISIBLE);
                        albumsAdapter.setData(albumTracks);
                        albumsAdapter.notifyDataSetChanged();
                    }
                } else {
                    albumsContainer.setVisibility(View.GONE);
                }

                if (f) {
                    tracksListView.setVisibility(View.GONE);
                } else {
                    tracksListView.setVisibility(View.VISIBLE);
                    tracksAdapter.setTracks(otherTracks);
                    tracksAdapter.notifyDataSetChanged();
                    // Run after the new tracks are set, so the play button reflects whether the
                    // device's current track is in the new list.
                    updateTrackStatus();
                }
            }
        });
    }

    /**
     * Requests the albums of the shown item's artist by Singer_ID with the "ALBUMS" filter;
     * results go to albumListCallback.
     */
    private void loadArtistAlbums() {
        TidalApi.getTracks("artists", "" + currentItem.Singer_ID, "160x160", "ALBUMS", 0, 50, albumListCallback);
    }

    /**
     * Fetches the user's playlists or favorite albums or artists, by list type, so listCallback
     * can set the heart. Any other list type sends no request.
     */
    private void loadAlbumsList() {
        if (handler == null) {
            return;
        }
        // Posted, so it runs after onActivityCreated returns; userInfo must already be set by
        // initViews.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listType.equalsIgnoreCase("playlists")) {
                    TidalApi.getUserPlaylists(userInfo.userId, "playlists", userInfo.sessionId, "320x214", 0, 9999, listCallback);
                } else if (listType.equalsIgnoreCase("albums") || listType.equalsIgnoreCase("EPSANDSINGLES") ||
                        listType.equalsIgnoreCase("COMPILATIONS")) {
                    TidalApi.getUserFavorites(userInfo.userId, "albums", userInfo.sessionId, "160x160", 0, 9999, listCallback);
                } else if (listType.equalsIgnoreCase("artists")) {
                    TidalApi.getUserFavorites(userInfo.userId, "artists", userInfo.sessionId, "320x214", 0, 9999, listCallback);
                }
            }
        });
    }

    /**
     * Loads the tracks of the shown album or playlist into trackDetailCallback, behind a progress
     * indicator with a 15-second fallback hide.
     */
    private void loadTrackDetails() {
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
        }, 15000);

        setEmptyVisible(false);
        String albumId = "";
        // Same id choice as addFavorite: a playlist uuid, album_id for lower-case "albums",
        // song_id otherwise.
        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            albumId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
        } else {
            if (listType.equals("albums")) {
                albumId = "" + ((AlbumInfo) currentItem).album_id;
            } else if (listType.equals("ALBUMS") || listType.equals("EPSANDSINGLES") || listType.equals("COMPILATIONS")) {
                albumId = "" + currentItem.song_id;
            } else {
                albumId = "" + currentItem.song_id;
            }
        }
        // Only an exact "playlists" type uses the playlist endpoint; all other types load album
        // tracks.
        if (listType.equals("playlists")) {
            TidalApi.getTracks("playlists", albumId, "320x320", "", pageIndex, currentItem.track, trackDetailCallback);
        } else {
            TidalApi.getAlbumTracks(albumId, "320x320", "", pageIndex, currentItem.track, trackDetailCallback);
        }
    }

    /**
     * Redraws the heart from isFavorite on the handler's looper.
     */
    private void updateFavoriteIcon() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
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
     * Tints the other-albums icon and the more icon with theme colors and colors their text.
     */
    private void applyTheme() {
        int titleTextRes = config.ThemeColors.titleColor;
        int titleColorRes = config.ThemeColors.iconColor;

        Drawable titleIcon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        titleIcon = SkinResources.tintDrawable(WAApplication.appInstance, titleIcon, titleColorRes);
        if (titleIcon != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its intrinsic minimum size first. The icon is skipped if tinting returns null.
            titleIcon.setBounds(0, 0, titleIcon.getMinimumWidth(), titleIcon.getMinimumHeight());
            albumsTitle.setCompoundDrawables(titleIcon, null, null, null);
        }
        albumsTitle.setTextColor(titleTextRes);

        Drawable moreIcon = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        moreIcon = SkinResources.tintDrawable(WAApplication.appInstance, moreIcon, config.ThemeColors.titleColor);
        if (moreIcon != null) {
            moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
            moreAlbumsText.setCompoundDrawables(null, null, moreIcon, null);
        }
        moreAlbumsText.setTextColor(titleTextRes);
    }

    /**
     * Looks up and configures every view and creates both adapters. bindListeners and applyTheme
     * use these fields, so this must run first.
     */
    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();

        headerView = rootView.findViewById(R.id.content_header);
        int width = WAApplication.appInstance.screenWidth;
        // Header height is two fifths of the screen width; for example, 1080 px wide gives 432 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (width * 2) / 5);
        headerView.setLayoutParams(params);
        headerImage = (ImageView)rootView.findViewById(R.id.vcontent_header_img);
        heartButton = (Button)rootView.findViewById(R.id.vheart);
        presetButton = (Button)rootView.findViewById(R.id.vpreset);
        playButton = (Button)rootView.findViewById(R.id.vplay);

        // In select mode the heart and the preset button are hidden; config flags can hide them as
        // well.
        int nHeart = (!isSelectMode) ? View.VISIBLE : View.INVISIBLE ;
        heartButton.setVisibility(nHeart);

        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        if (isSelectMode || AppConfig.hidePresetButton) {
            if(presetButton != null)
             presetButton.setVisibility(View.INVISIBLE);
        }

        if (AppConfig.hideFavoriteButton){
            heartButton.setVisibility(View.INVISIBLE);
        }

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.GONE);

        tracksListView = (ExpendListView) rootView.findViewById(R.id.vtracks);

        albumsContainer = (LinearLayout) rootView.findViewById(R.id.content_albums);
        RelativeLayout albumsTitleLayout = (RelativeLayout) rootView.findViewById(R.id.vtitle_albums);
        albumsTitle = (TextView) rootView.findViewById(R.id.grounp_albums);
        moreAlbumsText = (TextView) rootView.findViewById(R.id.vmore_albums);
        albumsGridView = (ExpendGridView) rootView.findViewById(R.id.vgrid_albums);
        // A new adapter is created on every onCreateView, which drops any albums shown before
        // until refreshTrackViews refills it.
        albumsAdapter = new TidalGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGridView.setAdapter(albumsAdapter);

        albumsTitle.setText(SkinResources.getString("tidal_OTHER_ALBUMS").toUpperCase());
        albumsContainer.setVisibility(View.GONE);

        moreAlbumsText.setText(SkinResources.getString("tidal_More"));

        if (currentItem != null) {
            // Assumes currentItem is an AlbumInfo; the title comes from it.
            AlbumInfo item = (AlbumInfo) currentItem;
            titleView.setText(item.title);
        }

        initPageView(rootView);
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        userInfo = TidalUserManager.getInstance().getUserInfo(userKey);
        tracksAdapter = new TidalTracksAdapter(getActivity(), -1);
        tracksAdapter.setSelectMode(isSelectMode);

        // Upper-casing both sides makes this a case-insensitive test. Album kinds list their
        // tracks without covers; playlists and other types show covers.
        if (listType.toUpperCase().equals("albums".toUpperCase()) || listType.toUpperCase().equals("EPSANDSINGLES".toUpperCase()) || listType.toUpperCase().equals("COMPILATIONS".toUpperCase()) || listType.toUpperCase().equals("ALBUMS".toUpperCase())) {
            tracksAdapter.setShowCover(false);
        } else {
            tracksAdapter.setShowCover(true);
        }
        tracksListView.setAdapter(tracksAdapter);
    }

    // Fetches the playlist's etag; removeFromPlaylistCallback then deletes the selected track.
    @Override
    public void loadData() {
        // Shows the deleting progress with a 15-second fallback before the etag request starts.
        super.loadData();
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

        // Valid only on playlist screens, because of the cast. The row to delete is read later
        // from songOptions.position.
        TidalApi.getPlaylistEtag("playlists", ((TiDalPlaylistsTracksItem) currentItem).uuid, pageIndex, currentItem.track, removeFromPlaylistCallback);
    }

    /**
     * Wires the header buttons and both adapters; it needs the views and adapters that initViews
     * creates.
     */
    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsText.setOnClickListener(clickListener);

        albumsAdapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                openAlbumDetail(position);
            }
        });

        tracksAdapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });

        // The track's add action converts the tracks to AlbumInfo and shows the per-track menu for
        // that position. The remove option is offered only when shouldLoadAlbums is set.
        tracksAdapter.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {
            @Override
            public void onItemAdd(int position, List<TiDalTracksBaseItem> arrayTracks) {
                if (arrayTracks != null && arrayTracks.size() > 0) {
                    int size = arrayTracks.size();
                    List<AlbumInfo> list = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        AlbumInfo item = TiDalTracksBaseItem.covert2AlbumInfo(arrayTracks.get(i));
                        if (item != null) {
                            list.add(item);
                        }
                    }
                    setMenuTracks(list, position);

                    if (shouldLoadAlbums) {
                        setRemoveOptionVisible(true);
                    } else {
                        setRemoveOptionVisible(false);
                    }
                    resetMenuOptions();
                    setAddToPlaylistVisible(true);
                    setPresetOptionVisible(true);
                    setFavoriteOptionVisible(true);
                    refreshMenuOptions();
                    showMenu(tracksListView);
                }
            }
        });
    }

    /**
     * Reapplies the base skin and then the tint and colors of the albums header.
     */
    @Override
    public void refreshSkin() {
        super.refreshSkin();
        applyTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an item from setupData there is nothing to load, so no cover, track or favorites
        // request is made.
        if (currentItem == null) {
            return;
        }
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        // Loads the item's cover into the header; on error the default header drawable is loaded
        // instead.
        GlideMgtUtil.loadBitmap(getContext(), currentItem.albumArtURI, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                CoverLoader.load(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                BitmapImageUtil.setBitmap(headerImage, bitmap);
            }
        });
        // Starts the counted track request, the counted artist-albums request when enabled, and
        // the uncounted favorites check.
        loadTrackDetails();
        if (hasSubAlbums) {
            loadArtistAlbums();
        }
        loadAlbumsList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across recreations. Before it is returned again it is detached
        // from its old parent, because Android throws if a view that already has a parent is added
        // to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        initViews();
        bindListeners();
        refreshSkin();
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshTrackViews();
            }
        }
    }

    /**
     * Sets the play button from the device status when its current track is in this list, or to
     * the stopped look otherwise, then redraws the rows. tracksAdapter must already hold a
     * non-null track list.
     */
    public void updateTrackStatus() {
        if (tracksAdapter == null) {
            return;
        }
        if (tracksAdapter.getTracks().size() > 0) {
            DeviceItem devItem = WAApplication.appInstance.currentDevice;
            if (devItem == null) {
                return;
            }
            DeviceInfoExt deviceInfoExt = devItem.devInfoExt;
            if (isPlayingInList()) {
                updatePlayButton(deviceInfoExt.getDlnaPlayStatus());
            } else {
                updatePlayButton("STOPPED");
            }
        }
        tracksAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the list starting at position. In select mode it hands the source to selectSource
     * instead of starting playback. Nothing happens when the list is missing or empty.
     */
    private void playTrack(int position) {
        List<TiDalTracksBaseItem> data = tracksAdapter.getTracks();
        if (data != null && data.size() > 0) {
            int size = data.size();
            List<AlbumInfo> queue = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TiDalTracksBaseItem item = data.get(i);
                AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(item);
                if (album != null) {
                    queue.add(album);
                }
            }

            String songId = "";
            if (currentItem instanceof TiDalPlaylistsTracksItem) {
                songId = ((TiDalPlaylistsTracksItem) (currentItem)).uuid;
            } else if(listType.equals("albums")){
                songId = "" + ((AlbumInfo) (currentItem)).album_id;
            } else if (listType.equals("ALBUMS") || listType.equals("EPSANDSINGLES") || listType.equals("COMPILATIONS")) {
                songId = "" + currentItem.song_id;
            } else {
                songId = "" + currentItem.song_id;
            }

            String url = "";
            if (listType.equals("playlists")) {
                url = TidalUrlBuilder.buildPlaylistUrl("playlists", songId, 0, currentItem.track);
            } else {
                url = TidalUrlBuilder.buildAlbumUrl(songId, pageIndex, currentItem.track);
            }

            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = ((AlbumInfo)(currentItem)).title;
            sourceItem.Source = "Tidal";
            sourceItem.SearchUrl = url;
            sourceItem.isRadio = false;

            if (isSelectMode) {
                // In select mode the source is named as track title, a dash, then album title.
                sourceItem.Name = data.get(position).title + " - " + ((AlbumInfo) (currentItem)).title;
                selectSource(sourceItem, queue, position);
            } else {
                TiDalGetUserInfoItem userItem = TidalUserManager.getInstance().getUserInfo();
                // The source is marked as logged in, with the user id, only when the stored user
                // message is "Auto_Define".
                if (userItem != null && userItem.msg != null && userItem.msg.equals("Auto_Define")) {
                    sourceItem.isLogin = 1;
                    sourceItem.userID = userItem.userId;
                } else {
                    sourceItem.isLogin = 0;
                }
                PlayService.play(sourceItem, queue, position);
                onPlayStarted();
            }
        }
    }

    /**
     * Changes the play button icon for a device status; in select mode it does nothing.
     */
    private void updatePlayButton(final String status) {
        if (isSelectMode) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // STOPPED and PAUSED_PLAYBACK show the same drawable and PLAYING shows the other;
                // any other status leaves the icon as it is.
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
     * Opens the tapped album from the other-albums grid as an "albums" detail page.
     */
    private void openAlbumDetail(int index) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = albumTracks.get(index);
        // Copies song_id into album_id on the shared albumTracks entry, since the detail page is
        // opened with type "albums".
        item.album_id = item.song_id;
        frag.setSourceItem(item, "albums");
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Must be called before the fragment is shown, because initViews and onActivityCreated read
     * what it stores.
     */
    public void setupData(TiDalTracksBaseItem item, String type, boolean shouldLoadAlbums, boolean hasSubAlbums) {
        currentItem = item;
        listType = type;
        this.shouldLoadAlbums = shouldLoadAlbums;
        this.hasSubAlbums = hasSubAlbums;
        // Sets how many list requests onActivityCreated will start: the track request, plus the
        // artist-albums request when hasSubAlbums is true. completedRequests is reset to match.
        if (hasSubAlbums) {
            totalRequests = 2;
        } else {
            totalRequests = 1;
        }
        completedRequests = 0;
    }

    /**
     * Returns true when the shown item appears in the fetched list, comparing by list type.
     * Playlists match by uuid and artists by Singer_ID; the album kinds compare album ids, as the
     * branches below show.
     */
    private boolean isItemInList(List<TiDalTracksBaseItem> items) {

        existingItems = items;
        if (existingItems == null) {
            return false;
        }
        int size = existingItems.size();

        for (int i = 0; i < size; i++) {
            AlbumInfo item = (AlbumInfo) existingItems.get(i);
            if (listType.equalsIgnoreCase("playlists")) {
                if (((TiDalPlaylistsTracksItem) currentItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                    return true;
                }
            } else if (listType.equalsIgnoreCase("albums")) {
                // For "albums" a non-zero album_id must match. Otherwise a match on song_id is
                // taken, and song_id is then copied into album_id. Example: album_id 0, song_id 55
                // and an entry with album_id 55 returns true and leaves album_id 55 for
                // removeFavorite.
                if (((AlbumInfo) currentItem).album_id == item.album_id && ((AlbumInfo) currentItem).album_id != 0) {
                    ((AlbumInfo) currentItem).album_id = ((AlbumInfo) currentItem).album_id;
                    return true;
                } else if (((AlbumInfo) currentItem).song_id == item.album_id) {
                    ((AlbumInfo) currentItem).album_id = ((AlbumInfo) currentItem).song_id;
                    return true;
                }
            } else if (listType.equalsIgnoreCase("EPSANDSINGLES")) {
                ((AlbumInfo) currentItem).album_id = ((AlbumInfo) currentItem).song_id;
                // For EPs and compilations song_id is copied into album_id before every
                // comparison, so album_id always ends up equal to song_id.
                if (((AlbumInfo) currentItem).album_id == item.album_id) {
                    return true;
                }
            } else if (listType.equalsIgnoreCase("COMPILATIONS")) {
                ((AlbumInfo) currentItem).album_id = ((AlbumInfo) currentItem).song_id;
                if (((AlbumInfo) currentItem).album_id == item.album_id) {
                    return true;
                }
            } else if (listType.equalsIgnoreCase("artists")) {
                if (currentItem.Singer_ID == item.Singer_ID) {
                    return true;
                }
            }
        }
        return false;
    }
}
