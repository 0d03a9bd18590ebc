package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;

/** A track of an album page. */
public class NewReleaseDetailTracks extends QobuzBaseItem {
    public String id = "";
    public String performer_name = "";
    public long duration;
    public boolean displayable = true;

    /** The track as the speaker's queue takes it; the album page fills in the album's part. */
    public AlbumInfo convertAlbums(QobuzBaseItem item) {
        NewReleaseDetailTracks t = (NewReleaseDetailTracks) item;
        AlbumInfo info = new AlbumInfo();
        info.title = t.title;
        info.artist = t.performer_name;
        info.creator = t.performer_name;
        info.SongID = t.id;
        info.song_id = Long.parseLong(t.id);
        info.duration = t.duration * 1000;
        info.source = "Qobuz";
        info.sourceType = "Qobuz";
        return info;
    }
}
