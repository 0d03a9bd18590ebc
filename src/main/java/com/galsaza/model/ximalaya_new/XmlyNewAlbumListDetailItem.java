package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/** A track (of an album, or a voice found by search). */
public class XmlyNewAlbumListDetailItem extends XmlyNewBaseItem {
    public long id;
    public String track_title;
    public String album_title;
    public String nickname;
    public String cover_url_large;
    public String play_url_64;
    public long duration;

    /** The track as the speaker plays it; null without a play address. */
    public static AlbumInfo convert2AlbumInfo(XmlyNewAlbumListDetailItem item) {
        if (item.play_url_64 == null || item.play_url_64.isEmpty()) return null;
        AlbumInfo info = new AlbumInfo();
        info.title = item.track_title;
        info.artist = item.nickname == null ? "" : item.nickname;
        info.album = item.album_title == null ? "" : item.album_title;
        info.albumArtURI = item.cover_url_large == null ? "" : item.cover_url_large;
        info.playUri = item.play_url_64;
        info.song_id = item.id;
        info.duration = item.duration * 1000;
        info.sourceType = "Ximalaya";
        return info;
    }
}
