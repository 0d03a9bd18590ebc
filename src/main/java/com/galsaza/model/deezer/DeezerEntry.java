package com.galsaza.model.deezer;

import java.util.List;

/**
 * A node of the Deezer web API's entry tree: its own url (fetching it gives the full node),
 * what it is, and the entries under it (content.items, paged by content.next). An action entry
 * (actions: favorite.insert/remove, playlist.insert/remove/delete) names its kind in action and
 * is run by fetching its url; the answer's message is shown. A track that can be played has a
 * streamUrl; an album lists its tracks in tracks.items.
 */
public class DeezerEntry {
    public String url;
    public String id;
    public String type;
    public String title;
    public String name;
    public String subtitle;
    public String picture;
    public String imageId;
    public String action;
    public String message;
    public String streamUrl;
    public int duration;
    public DeezerEntry artist;
    public DeezerEntry album;
    public DeezerEntryContent content;
    public DeezerEntryContent tracks;
    public List<DeezerEntry> actions;

    /** The image address of an image id (picture ids are served by the API's image path). */
    public static String toImageUrl(String imageId) {
        if (imageId == null || imageId.length() == 0) return "";
        if (imageId.startsWith("http")) return imageId;
        return com.galsaza.action.deezer.DeezerApi.baseUrl() + "images/" + imageId + ".png";
    }
}
