package com.galsaza.model.vtuner;

import com.galsaza.model.AlbumInfo;

/** A vTuner station: its id, name, stream URL, description and logo. */
public class VTunerStationItem extends VTunerBaseItem {
    public long StationId;
    public String StationName = "";
    public String StationUrl = "";
    public String StationDesc = "";
    public String Logo = "";

    public VTunerStationItem() {
        ItemType = "Station";
    }

    /** The station as the one track of a radio queue; null when there is no station or stream. */
    public static AlbumInfo covert2AlbumInfo(VTunerStationItem item) {
        if (item == null || item.StationUrl == null || item.StationUrl.isEmpty()) return null;
        AlbumInfo info = new AlbumInfo();
        info.title = item.StationName;
        info.artist = item.StationDesc;
        info.albumArtURI = item.Logo;
        info.playUri = item.StationUrl;
        info.song_id = item.StationId;
        info.sourceType = "vTuner";
        return info;
    }
}
