package com.galsaza.action.music.play;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlayService;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/** Plays a music source's list on the speaker the app drives. */
public class MusicPlayHelper {

    /**
     * Sends the list's entries to the speaker as a queue named after the list's account and plays
     * it from the entry at index; with showLoading the host's page shows the loading view meanwhile.
     */
    public static void playList(View anchor, LPPlayMusicList list, Fragment host, int index, boolean showLoading, Runnable onSent) {
        if (host.getActivity() == null || list == null) return;
        if (showLoading) WAApplication.appInstance.showLoading(host.getActivity(), true, null);
        LPAccount account = list.getAccount();
        SourceItemBase source = new SourceItemBase();
        source.Name = account == null ? "" : account.getUserName();
        source.Source = account == null ? "" : account.getSource();
        List<AlbumInfo> songs = new ArrayList<>();
        if (list.getList() != null) {
            for (LPPlayItem item : list.getList()) {
                AlbumInfo song = new AlbumInfo();
                song.title = item.getTrackName();
                song.artist = item.getTrackArtist();
                song.album = item.getAlbumName();
                song.albumArtURI = item.getTrackImage();
                song.playUri = item.getTrackUrl();
                song.sourceType = source.Source;
                songs.add(song);
            }
        }
        PlayService.play(source, songs, index);
        if (onSent != null) onSent.run();
    }
}
