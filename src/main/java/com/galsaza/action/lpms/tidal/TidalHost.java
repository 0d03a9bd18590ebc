/*
 * Connects the Tidal pages to the app: sign-in and sign-out go through the Tidal API and user
 * store, and sound quality is read and set on the API. play turns a picked list into a Tidal
 * source and tracks for the current speaker. addPreset saves the list into a speaker preset. When
 * the header has a SearchUrl, play first fetches that URL and queues the tracks it returns,
 * falling back to the list's own tracks on error. Every start goes through start, which clamps the
 * first track and then tells queue observers that the current speaker's queue changed.
 */
package com.galsaza.action.lpms.tidal;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsdk.callback.AccountCallback;
import com.musicsdk.callback.QualityCallback;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.account.TidalUserStore;
import com.musicsdk.tidal.callback.ResultCallback;
import com.zalsabex.SkinResources;
import com.zentalia.baseui.MusicHost;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmstidal.bean.TidalPlayList;

import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the Tidal pages: sign-in and sign-out, leaving the pages, and what they
 * play handed to the current speaker as a Tidal source (its SearchUrl) with its tracks.
 */
public class TidalHost implements MusicHost {

    @Override
    public void login(String source, String code, AccountCallback callback) {
        // The source argument is not read.
        TidalApi.getInstance().login(code, callback);
    }

    @Override
    public void signOut(Fragment host, String source) {
        // The stored Tidal user is cleared before the pages close, so the next account check finds
        // no user and asks for sign-in again.
        TidalUserStore.clear();
        exit(host);
    }

    /**
     * Closes the Tidal pages: their root page leaves the main screen, or, where the source menu
     * holds them, the menu's pages close.
     */
    @Override
    public void exit(Fragment host) {
        if (host == null || host.getActivity() == null) return;
        // When the host sits directly in the activity's fragment manager, it is the root page and
        // is removed from the activity.
        if (host.getParentFragmentManager() == host.getActivity().getSupportFragmentManager()) {
            FragmentNavigator.removeFragment(host.getActivity(), host);
            return;
        }
        // Otherwise every child page is removed in one transaction. commitAllowingStateLoss lets
        // this run even after the activity has saved its state.
        FragmentTransaction close = host.getChildFragmentManager().beginTransaction();
        for (Fragment page : host.getChildFragmentManager().getFragments()) close.remove(page);
        close.commitAllowingStateLoss();
    }

    @Override
    public void goBack(Fragment host) {
        // A single back-stack entry is enough to go back one page; with none, the pages close.
        if (host != null && host.isAdded() && host.getChildFragmentManager().getBackStackEntryCount() > 0) {
            FragmentNavigator.goBack(host);
        } else {
            exit(host);
        }
    }

    @Override
    public void getQuality(String source, QualityCallback callback) {
        callback.onQuality(TidalApi.getInstance().getQuality());
    }

    @Override
    public void setQuality(String source, String quality) {
        // The quality arrives as text and is parsed as an integer, so text that is not a number
        // throws NumberFormatException.
        TidalApi.getInstance().setQuality(Integer.parseInt(quality));
    }

    @Override
    public void play(Activity activity, final LPPlayMusicList list, String trackId) {
        if (list == null || list.getHeader() == null) {
            // With nothing new to queue, the current speaker resumes, or nothing happens when
            // there is no speaker.
            DeviceService service = current();
            if (service != null) service.play();
            return;
        }
        final LPPlayHeader header = list.getHeader();
        final SourceItemBase source = new SourceItemBase();
        source.Name = header.getHeadTitle() + "_" + header.getHeadId();
        source.Source = "Tidal";
        source.SearchUrl = TextUtils.isEmpty(header.getSearchUrl()) ? "" : header.getSearchUrl();
        source.Quality = header.getQuality() == null ? "" : header.getQuality();
        source.PicUrl = header.getImageUrl() == null ? "" : header.getImageUrl();
        // The list's own account wins over the one the API holds, and isLogin and userID follow
        // whichever is found.
        LPAccount account = list.getAccount() != null ? list.getAccount() : TidalApi.getInstance().getAccount();
        source.isLogin = account == null ? 0 : 1;
        source.userID = account == null ? "" : account.getUserId();
        source.LastPlayIndex = String.valueOf(Math.max(1, list.getIndex()));
        MusicConfig.mediaSource = "Tidal";
        MusicConfig.currentTrackId = trackId;
        // Without a SearchUrl, the list's tracks are queued as they are.
        if (TextUtils.isEmpty(source.SearchUrl)) {
            start(source, toAlbums(list.getList(), header), list.getIndex());
            return;
        }
        // the speaker's queue holds the tracks the SearchUrl lists
        TidalApi.getInstance().request(source.SearchUrl, new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                TidalPlayList page = JsonConverter.fromJson(src, TidalPlayList.class);
                // A reply that does not parse leaves tracks null, and toAlbums then yields an
                // empty list.
                List<LPPlayItem> tracks = page == null ? null
                        : page.getLPPlayMusicList(header.getHeadTitle(), "", "", 5).getList();
                start(source, toAlbums(tracks, header), list.getIndex());
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // A failed request still plays: the list's own tracks are queued instead.
                start(source, toAlbums(list.getList(), header), list.getIndex());
            }
        });
    }

    @Override
    public void playOnRemote(Fragment host, LPPlayMusicList list) {
        play(host.getActivity(), list, "");
    }

    /** Keeps the list in the first free preset slot of the speaker (the first slot when all are taken). */
    @Override
    public void addPreset(final Fragment host, final LPPlayMusicList list) {
        PlayService.loadPresets(new PlayService.PresetServiceCallback() {
            @Override
            public void onSuccess(List<b_2> presets) {
                // slot stays 0 when no preset has an empty a, so a full set overwrites the first
                // preset.
                int slot = 0;
                for (int i = 0; i < presets.size(); i++) {
                    if (TextUtils.isEmpty(presets.get(i).a)) {
                        slot = i;
                        break;
                    }
                }
                b_2 preset = presets.get(slot);
                LPPlayHeader header = list.getHeader();
                // The header's title, search URL and image, with nulls as empty, and the source
                // "Tidal" are written into the chosen preset.
                preset.a = header.getHeadTitle();
                preset.b = header.getSearchUrl() == null ? "" : header.getSearchUrl();
                preset.c = header.getImageUrl() == null ? "" : header.getImageUrl();
                preset.e_3 = "Tidal";
                // savePresets takes the slot 1-based, so a free preset at index 2 is saved as
                // number 3. The whole list is sent, and either outcome shows a toast.
                PlayService.savePresets(presets, slot + 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        WAApplication.appInstance.showToast(host.getActivity(), true, SkinResources.getString("tidal_Success"));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        WAApplication.appInstance.showToast(host.getActivity(), true, SkinResources.getString("tidal_Added_failed"));
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                // Loading the presets failed, so nothing is saved and the same failure toast
                // shows.
                WAApplication.appInstance.showToast(host.getActivity(), true, SkinResources.getString("tidal_Added_failed"));
            }
        });
    }

    private static void start(SourceItemBase source, List<AlbumInfo> albums, int index) {
        // The 1-based list index is turned 0-based and held within the tracks. Index 0 or 1 gives
        // 0, and index 9 over 4 tracks gives 3.
        PlayService.play(source, albums, Math.max(0, Math.min(albums.size() - 1, index - 1)));
        // Observers then hear that the current speaker's queue changed, with an empty id when no
        // speaker is current.
        LPDeviceObserverManager.getInstance().notify(new LPNotification(LPNotificationType.CURRENT_QUEUE_CHANGED,
                WAApplication.appInstance.currentDevice == null ? "" : WAApplication.appInstance.currentDevice.uuid, ""));
    }

    private static List<AlbumInfo> toAlbums(List<LPPlayItem> tracks, LPPlayHeader header) {
        List<AlbumInfo> albums = new ArrayList<>();
        // A null track list yields no albums, and null items are skipped.
        if (tracks == null) return albums;
        for (LPPlayItem t : tracks) {
            if (t == null) continue;
            AlbumInfo a = new AlbumInfo();
            a.title = t.getTrackName() == null ? "" : t.getTrackName();
            a.artist = t.getTrackArtist() == null ? "" : t.getTrackArtist();
            a.album = t.getAlbumName() == null ? "" : t.getAlbumName();
            a.albumArtURI = t.getTrackImage() == null ? "" : t.getTrackImage();
            a.playUri = t.getTrackUrl() == null ? "" : t.getTrackUrl();
            a.SongID = t.getTrackId();
            a.AlbumId = t.getAlbumId() == null ? "" : t.getAlbumId();
            // Durations are scaled by 1000, and every album carries the header's SearchUrl.
            a.duration = t.getTrackDuration() * 1000;
            a.sourceType = "Tidal";
            a.searchUrl = header.getSearchUrl() == null ? "" : header.getSearchUrl();
            albums.add(a);
        }
        return albums;
    }

    private static DeviceService current() {
        if (WAApplication.appInstance.currentDevice == null) return null;
        return DeviceServiceManager.getInstance().getService(WAApplication.appInstance.currentDevice.uuid);
    }
}
