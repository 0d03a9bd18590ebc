package com.zentalia.lpmsspotify.bean;

import java.util.List;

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
    private boolean yourLibraryPlaylists;
    private int icon;
    private String subTitle;
    /** the search page starts a play at the list's index + 1 - position (1: at the index itself) */
    private int position = 1;
    /** the entry's own API address (an episode's details) */
    private String href;
    /** the entry whose page lists this one */
    private SpotifyPlayItem fatherItem;
    /** the address of the list this entry was found in */
    private String currentSearchUrl;
    /** the URIs the speaker plays for this entry */
    private List<String> playUris;
    /** a playlist of the account's own, a recently played list, the library's saved episodes */
    private boolean myPlaylist;
    private boolean recentlyPlayed;
    private boolean yourLibraryEpisode;
    private AddToPlaylistTracksBean addToPlaylistItems;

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

    public boolean isYourLibraryPlaylists() { return yourLibraryPlaylists; }
    public void setYourLibraryPlaylists(boolean yourLibraryPlaylists) { this.yourLibraryPlaylists = yourLibraryPlaylists; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getItemLayoutType() { return itemLayoutType; }
    public void setItemLayoutType(String itemLayoutType) { this.itemLayoutType = itemLayoutType; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public boolean isTrack() {
        return "track".equals(type);
    }

    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }
    public SpotifyPlayItem getFatherItem() { return fatherItem; }
    public void setFatherItem(SpotifyPlayItem fatherItem) { this.fatherItem = fatherItem; }
    public String getCurrentSearchUrl() { return currentSearchUrl; }
    public void setCurrentSearchUrl(String currentSearchUrl) { this.currentSearchUrl = currentSearchUrl; }
    public List<String> getPlayUris() { return playUris; }
    public void setPlayUris(List<String> playUris) { this.playUris = playUris; }
    public boolean isMyPlaylist() { return myPlaylist; }
    public void setMyPlaylist(boolean myPlaylist) { this.myPlaylist = myPlaylist; }
    public boolean isRecentlyPlayed() { return recentlyPlayed; }
    public void setRecentlyPlayed(boolean recentlyPlayed) { this.recentlyPlayed = recentlyPlayed; }
    public boolean isYourLibraryEpisode() { return yourLibraryEpisode; }
    public void setYourLibraryEpisode(boolean yourLibraryEpisode) { this.yourLibraryEpisode = yourLibraryEpisode; }
    public AddToPlaylistTracksBean getAddToPlaylistItems() { return addToPlaylistItems; }
    public void setAddToPlaylistItems(AddToPlaylistTracksBean addToPlaylistItems) { this.addToPlaylistItems = addToPlaylistItems; }

    public boolean isPodcastEpisode() {
        return "episode".equals(type);
    }

    public boolean isPodcastShow() {
        return "show".equals(type);
    }
}
