package com.zentalia.lpmsspotify.bean;

import java.util.List;
import java.util.Map;

/** An object of Spotify's web API: a track, a playlist (or, in a playlist's page, a wrapped track). */
public class ItemBean {
    public String id;
    public String name;
    public String uri;
    public String type;
    public long duration_ms;
    public List<Map<String, Object>> artists;
    public Map<String, Object> album;
    public List<Map<String, Object>> images;
    public ItemBean track;
    public String href;

    /** The row for it; a playlist opens its tracks. */
    public SpotifyPlayItem createPlayItem() {
        if (track != null) return track.createPlayItem();
        if (id == null) return null;
        SpotifyPlayItem item = new SpotifyPlayItem();
        item.setTrackId(id);
        item.setTrackName(name);
        item.setUri(uri);
        item.setType(type);
        item.setHref(href);
        if (images != null && !images.isEmpty()) item.setTrackImage(String.valueOf(images.get(0).get("url")));
        if ("track".equals(type)) {
            item.setTrackDuration(duration_ms / 1000);
            if (artists != null && !artists.isEmpty()) item.setTrackArtist(String.valueOf(artists.get(0).get("name")));
            if (album != null) item.setAlbumName(String.valueOf(album.get("name")));
        } else if ("playlist".equals(type)) {
            item.setPath("playlists/" + id + "/tracks");
        }
        return item;
    }

    /** The row for it as found in its parent's list, at that position. */
    public SpotifyPlayItem createPlayItem(SpotifyPlayItem fatherItem, int position, String currentSearchUrl, String itemLayoutType) {
        SpotifyPlayItem item = createPlayItem();
        if (item == null) return null;
        item.setFatherItem(fatherItem);
        item.setPosition(position);
        item.setCurrentSearchUrl(currentSearchUrl);
        item.setItemLayoutType(itemLayoutType);
        return item;
    }
}
