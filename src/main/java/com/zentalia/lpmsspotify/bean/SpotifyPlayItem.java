package com.zentalia.lpmsspotify.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * A row of the Spotify pages: a track to play, or an entry (playlist, menu entry) whose page loads
 * its API path. The menu's own entries say whether they are Your Library, a browse-all grid or
 * the liked songs.
 */
public class SpotifyPlayItem extends LPPlayItem {
    private String path;
    private String uri;
    private String type;
    private boolean yourLibrary;
    private boolean browseAll;
    private boolean likedSongs;
    private String itemLayoutType;
    /** the search page starts a play at the list's index + 1 - position (1: at the index itself) */
    private int position = 1;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isYourLibrary() { return yourLibrary; }
    public void setYourLibrary(boolean yourLibrary) { this.yourLibrary = yourLibrary; }
    public boolean isBrowseAll() { return browseAll; }
    public void setBrowseAll(boolean browseAll) { this.browseAll = browseAll; }
    public boolean isLikedSongs() { return likedSongs; }
    public void setLikedSongs(boolean likedSongs) { this.likedSongs = likedSongs; }

    public String getItemLayoutType() { return itemLayoutType; }
    public void setItemLayoutType(String itemLayoutType) { this.itemLayoutType = itemLayoutType; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public boolean isTrack() {
        return "track".equals(type);
    }
}
