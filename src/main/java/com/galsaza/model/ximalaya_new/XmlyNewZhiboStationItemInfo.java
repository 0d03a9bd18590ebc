/*
 * A live Ximalaya station entry. covert2AlbumInfo turns it into a one-track AlbumInfo for the
 * speaker, streaming from rate64_aac_url.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/** A live station. */
public class XmlyNewZhiboStationItemInfo extends XmlyNewBaseItem {
    public long id;
    public String radio_name;
    public String program_name;
    public String cover_url_large;
    public String rate64_aac_url;

    /** The station as the speaker plays it; null without a stream address. */
    public static AlbumInfo covert2AlbumInfo(XmlyNewZhiboStationItemInfo item) {
        // Without a stream there is nothing to play, so callers must handle null.
        if (item.rate64_aac_url == null || item.rate64_aac_url.isEmpty()) return null;
        AlbumInfo info = new AlbumInfo();
        // The program name is the title when set, otherwise the station's name; the artist is
        // always the station.
        info.title = item.program_name == null ? item.radio_name : item.program_name;
        info.artist = item.radio_name;
        info.albumArtURI = item.cover_url_large == null ? "" : item.cover_url_large;
        info.playUri = item.rate64_aac_url;
        info.song_id = item.id;
        info.sourceType = "Ximalaya";
        return info;
    }
}
