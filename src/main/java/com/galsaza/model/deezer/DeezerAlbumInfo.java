package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;

/**
 * What plays from Deezer, with the entry it was made from; on a Deezer station skiplimit is how
 * many skips are left to wait for (0: next may skip).
 */
public class DeezerAlbumInfo extends AlbumInfo {
    public int skiplimit;
    public DeezerEntry deezerEntry;

    /** A track (or album/playlist) entry as the speaker's track item. */
    public static DeezerAlbumInfo convert(DeezerEntry entry) {
        DeezerAlbumInfo info = new DeezerAlbumInfo();
        info.deezerEntry = entry;
        if (entry == null) return info;
        info.title = entry.title != null ? entry.title : "";
        if (entry.artist != null && entry.artist.title != null) {
            info.artist = info.creator = entry.artist.title;
        }
        if (entry.album != null && entry.album.title != null) info.album = entry.album.title;
        String image = entry.imageId != null ? entry.imageId : entry.album != null ? entry.album.imageId : null;
        info.albumArtURI = DeezerEntry.toImageUrl(image);
        info.playUri = entry.streamUrl != null ? entry.streamUrl : "";
        info.searchUrl = entry.url != null ? entry.url : "";
        info.source = "Deezer";
        info.duration = entry.duration * 1000L;
        return info;
    }
}
