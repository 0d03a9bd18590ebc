/*
 * Turns a radio station group into the speaker's play queue: every station becomes an AlbumInfo,
 * the group becomes the queue's source, and PlayService starts at the chosen station.
 */
package com.musicsource.radioui.data;

import androidx.fragment.app.Fragment;

import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlayService;
import com.musicsource.config.GlobalConfig;
import com.musicsource.radio.RadioManager;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/** What the radio list does with a station picked: its group goes to the speaker from that station. */
public class RadioDataSource {

    private final Fragment host;

    public RadioDataSource(Fragment host) {
        this.host = host;
    }

    public Fragment getHost() {
        return host;
    }

    public void play(LPPlayMusicList group, int index) {
        List<AlbumInfo> albums = new ArrayList<>();
        // No station is skipped, so queue positions match group.getList() one to one and index can
        // go to PlayService unchanged; missing fields become empty strings.
        for (LPPlayItem item : group.getList()) {
            AlbumInfo a = new AlbumInfo();
            a.title = item.getTrackName() == null ? "" : item.getTrackName();
            a.artist = item.getTrackArtist() == null ? "" : item.getTrackArtist();
            a.albumArtURI = item.getTrackImage() == null ? "" : item.getTrackImage();
            a.playUri = item.getTrackUrl() == null ? "" : item.getTrackUrl();
            a.sourceType = RadioManager.SOURCE;
            albums.add(a);
        }
        SourceItemBase source = new SourceItemBase();
        // A group without a header is named after the radio source itself.
        source.Name = group.getHeader() == null ? RadioManager.SOURCE : group.getHeader().getHeadTitle();
        source.Source = RadioManager.SOURCE;
        source.SearchUrl = "";
        source.isRadio = true;
        // Set before playback is requested, so the shared setting already names the radio when
        // PlayService is called.
        GlobalConfig.currentSource = RadioManager.SOURCE;
        PlayService.play(source, albums, index);
    }
}
