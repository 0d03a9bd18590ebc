package com.zentalia.lpmstidal.bean;

import com.musicsdk.common.util.JsonConverter;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One entry of a Tidal list. Its public fields are filled by TidalPlayList.getLPPlayMusicList.
 */
public class TidalPlayItem extends LPPlayItem implements Cloneable {
    public int itemType,position,numberOfTracks;
    public boolean isVideo,explicit,isMaster,publicPlaylist,isNullHeader;
    public String currentSearchUrl,type,uuid;


    // Deep copy through a JSON round trip; falls back to this instance on failure
    @Override
    public TidalPlayItem clone() {
        TidalPlayItem clone = JsonConverter.fromJson(JsonConverter.toJson(this),TidalPlayItem.class);
        if (clone == null) return this;
        return clone;
    }
}
