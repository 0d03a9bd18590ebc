package com.galsaza.model.tidal;

/** A Tidal playlist shown as a list entry: its uuid names it at the service. */
public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
    public String uuid = "";
    /** Number of tracks in it. */
    public int numberOfTracks;
    /** USER for a playlist the account made. */
    public String mtype = "";
}
