package com.galsaza.model.tidal;

/**
 * A browse entry of the Tidal pages: a menu row of the hub, a section (what's new, rising,
 * discovery, a genre or mood, an artist) with the kinds of lists it has.
 */
public class TiDalMainBaseItem {
    public String name = "";
    /** The section's path at the service (new, genres/pop ...) or the artist's id. */
    public String path = "";
    /** The artist's (or entry's) id at the service. */
    public long id;
    public int img_id;
    public String imgUrl = "";
    /** The hub's account row. */
    public boolean bLogitem = false;
    public boolean hasPlaylists;
    public boolean hasAlbums;
    public boolean hasTracks;
    public boolean hasArtists;

    /** A copy of the entry. */
    public static TiDalMainBaseItem covert2This(TiDalMainBaseItem item) {
        TiDalMainBaseItem copy = new TiDalMainBaseItem();
        if (item == null) return copy;
        copy.name = item.name;
        copy.path = item.path;
        copy.id = item.id;
        copy.img_id = item.img_id;
        copy.imgUrl = item.imgUrl;
        copy.bLogitem = item.bLogitem;
        copy.hasPlaylists = item.hasPlaylists;
        copy.hasAlbums = item.hasAlbums;
        copy.hasTracks = item.hasTracks;
        copy.hasArtists = item.hasArtists;
        return copy;
    }
}
