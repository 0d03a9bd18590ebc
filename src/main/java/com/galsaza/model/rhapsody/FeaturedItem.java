package com.galsaza.model.rhapsody;

import java.util.List;

/** An editorial post (featured, staff pick) of the Napster web API, with what it presents. */
public class FeaturedItem {
    public String id = "";
    public String name = "";
    public String title = "";
    /** when the post was published, ms since 1970 */
    public long date;
    public String imageUrl = "";
    public List<Content> descriptions;
    public List<RhapsodyAlbum> albums;
    public List<Playlist> playlists;
    public List<FeaturedItem> relatedPosts;
}
