/*
 * Appends a list's tracks to the end of the current speaker's queue. playLast builds one source
 * from the list's header and one AlbumInfo per item. append then sends the tracks one at a time
 * through PlayService.addTrack, starting each request from the previous one's callback.
 * isSupported tells callers whether the current speaker accepts such appends.
 */
package com.galsaza.action.media;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Play last: appends a list's tracks to the end of the queue the current speaker plays. */
public class PlayLastHelper {
    private static final PlayLastHelper INSTANCE = new PlayLastHelper();

    public static PlayLastHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the current speaker keeps a queue of network songs that tracks can be appended to. */
    public boolean isSupported(String source) {
        // The answer depends only on the current speaker, whose play media must include
        // SONGLIST-NETWORK; the source argument is not read.
        DeviceItem device = WAApplication.appInstance.currentDevice;
        return device != null && device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK");
    }

    public void playLast(final Activity activity, LPPlayMusicList list) {
        // A null or empty list appends nothing.
        if (list == null || list.getList() == null || list.getList().isEmpty()) return;
        LPPlayHeader header = list.getHeader();
        SourceItemBase source = new SourceItemBase();
        source.Source = header.getMediaSource();
        source.Name = header.getHeadTitle();
        source.SearchUrl = header.getSearchUrl() == null ? "" : header.getSearchUrl();
        source.Quality = header.getQuality();
        // isRadio is set false, and userID is the account's user name, left unset when the list
        // carries no account.
        source.isRadio = false;
        if (list.getAccount() != null) source.userID = list.getAccount().getUserName();
        List<AlbumInfo> tracks = new ArrayList<>();
        for (LPPlayItem item : list.getList()) {
            AlbumInfo track = new AlbumInfo();
            track.title = item.getTrackName() == null ? "" : item.getTrackName();
            track.artist = item.getTrackArtist() == null ? "" : item.getTrackArtist();
            track.album = item.getAlbumName() == null ? "" : item.getAlbumName();
            track.AlbumId = item.getAlbumId() == null ? "" : item.getAlbumId();
            track.albumArtURI = item.getTrackImage() == null ? "" : item.getTrackImage();
            track.playUri = item.getTrackUrl() == null ? "" : item.getTrackUrl();
            track.SongID = item.getTrackId();
            // Duration is scaled by 1000, and source and sourceType both take the header's media
            // source.
            track.duration = item.getTrackDuration() * 1000;
            track.source = source.Source;
            track.sourceType = source.Source;
            tracks.add(track);
        }
        append(source, tracks, 0);
    }

    /** Appends the tracks from index on, each once the one before it is done, so they keep their order. */
    private void append(final SourceItemBase source, final List<AlbumInfo> tracks, final int index) {
        // The chain ends once index passes the last track, so an empty list stops at once.
        if (index >= tracks.size()) return;
        PlayService.addTrack(source, tracks.get(index), 1, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                append(source, tracks, index + 1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed track is skipped rather than ending the chain, so the remaining tracks
                // still reach the queue in order.
                append(source, tracks, index + 1);
            }
        });
    }
}
