/*
 * Connects the Spotify pages to the app. login trades the sign-in code through the Spotify API
 * manager, and signOut clears the stored account before closing the pages. play turns a picked
 * list into a Spotify source plus its tracks and starts them on the current speaker through
 * PlayService. Closing and going back act on the host fragment's own child pages.
 */
package com.galsaza.action.lpms.spotify;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.lpms.spotify.SpotifyApiManager;
import com.lpms.spotify.account.SpotifyAccountUtil;
import com.musicsdk.callback.AccountCallback;
import com.musicsdk.callback.QualityCallback;
import com.musicsdk.config.MusicConfig;
import com.zentalia.baseui.MusicHost;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the Spotify pages: sign-in (the code traded for the account's token) and
 * sign-out, leaving the pages, and the tracks they pick handed to the current speaker as a
 * Spotify source with its tracks. Spotify has no quality choice or presets here.
 */
public class SpotifyHost implements MusicHost {

    /** source: the app's client id the code was issued to. */
    @Override
    public void login(String source, String code, AccountCallback callback) {
        // source is not read here; the code and callback are passed unchanged to the Spotify API
        // manager.
        SpotifyApiManager.exchangeCode(code, callback);
    }

    @Override
    public void signOut(Fragment host, String source) {
        SpotifyAccountUtil.clear();
        exit(host);
    }

    /** Closes the Spotify pages: the page that holds them drops them all. */
    @Override
    public void exit(Fragment host) {
        // A host that is null or no longer attached is left alone, so a late call after the page
        // is gone does nothing.
        if (host == null || !host.isAdded()) return;
        FragmentNavigator.popAll(host);
    }

    @Override
    public void goBack(Fragment host) {
        // More than one back-stack entry is needed. With one page or none left, going back closes
        // the whole Spotify section through exit.
        if (host != null && host.isAdded() && host.getChildFragmentManager().getBackStackEntryCount() > 1) {
            FragmentNavigator.goBack(host);
        } else {
            exit(host);
        }
    }

    @Override
    public void getQuality(String source, QualityCallback callback) {
    }

    @Override
    public void setQuality(String source, String quality) {
    }

    @Override
    public void play(Activity activity, LPPlayMusicList list, String trackId) {
        // With no list or header there is nothing new to queue, so the current speaker just
        // resumes play. Nothing happens when no speaker is chosen.
        if (list == null || list.getHeader() == null) {
            if (WAApplication.appInstance.currentDevice == null) return;
            DeviceService service = DeviceServiceManager.getInstance().getService(WAApplication.appInstance.currentDevice.uuid);
            if (service != null) service.play();
            return;
        }
        LPPlayHeader header = list.getHeader();
        SourceItemBase source = new SourceItemBase();
        source.Name = header.getHeadTitle() + "_" + header.getHeadId();
        source.Source = "Spotify";
        source.SearchUrl = TextUtils.isEmpty(header.getSearchUrl()) ? "" : header.getSearchUrl();
        source.PicUrl = header.getImageUrl() == null ? "" : header.getImageUrl();
        SpotifyAccountUtil.SpotifyUserInfo account = SpotifyAccountUtil.getUserInfo();
        source.isLogin = account == null ? 0 : 1;
        source.userID = account == null || account.user == null ? "" : account.user.id;
        // The list's index is treated as 1-based: it is stored as at least 1, and the loop below
        // compares positions with index minus 1.
        source.LastPlayIndex = String.valueOf(Math.max(1, list.getIndex()));
        MusicConfig.mediaSource = "Spotify";
        MusicConfig.currentTrackId = trackId;
        List<AlbumInfo> albums = new ArrayList<>();
        // start stays Integer.MAX_VALUE if the chosen position is never reached, and the min at
        // the end then picks the last track.
        int start = Integer.MAX_VALUE, pos = 0;
        for (LPPlayItem t : list.getList()) {
            // start takes the album count at the chosen position, so it points at that item if it
            // is a track, or else at the next track. For example, index 3 over the items track,
            // non-track, track, track gives start 1, the second album.
            if (pos++ == Math.max(0, list.getIndex() - 1)) start = albums.size();
            // Only SpotifyPlayItems that are tracks are queued, but the other items still count
            // toward the position.
            if (!(t instanceof SpotifyPlayItem) || !((SpotifyPlayItem) t).isTrack()) continue;
            AlbumInfo a = new AlbumInfo();
            a.title = t.getTrackName() == null ? "" : t.getTrackName();
            a.artist = t.getTrackArtist() == null ? "" : t.getTrackArtist();
            a.album = t.getAlbumName() == null ? "" : t.getAlbumName();
            a.albumArtURI = t.getTrackImage() == null ? "" : t.getTrackImage();
            a.playUri = ((SpotifyPlayItem) t).getUri();
            a.SongID = t.getTrackId();
            a.duration = t.getTrackDuration() * 1000;
            a.sourceType = "Spotify";
            a.searchUrl = source.SearchUrl;
            albums.add(a);
        }
        // A list with no tracks sends nothing to the speaker.
        if (albums.isEmpty()) return;
        PlayService.play(source, albums, Math.min(albums.size() - 1, start));
    }

    @Override
    public void playOnRemote(Fragment host, LPPlayMusicList list) {
        play(host.getActivity(), list, "");
    }

    @Override
    public void addPreset(Fragment host, LPPlayMusicList list) {
    }
}
