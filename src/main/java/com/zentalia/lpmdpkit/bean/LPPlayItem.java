package com.zentalia.lpmdpkit.bean;

/** One playable entry of a music source's list: a track, album, artist or playlist. */
public class LPPlayItem {
    private String trackId;
    private String trackName;
    private String trackUrl;
    private String trackImage;
    private String trackArtist;
    private String artistId;
    private long trackDuration;
    private String albumName;
    private String albumId;
    private String createTime;
    /** what the entry is, as its source numbers it (a media server: 2 a folder, 5 a track) */
    private int mItemType;
    /** how playing it steps through its source: 1 a single track, 2 a list */
    private int mStepType;

    public String getTrackId() { return trackId; }
    public void setTrackId(String trackId) { this.trackId = trackId; }
    public String getTrackName() { return trackName; }
    public void setTrackName(String trackName) { this.trackName = trackName; }
    public String getTrackUrl() { return trackUrl; }
    public void setTrackUrl(String trackUrl) { this.trackUrl = trackUrl; }
    public String getTrackImage() { return trackImage; }
    public void setTrackImage(String trackImage) { this.trackImage = trackImage; }
    public String getTrackArtist() { return trackArtist; }
    public void setTrackArtist(String trackArtist) { this.trackArtist = trackArtist; }
    public String getArtistId() { return artistId; }
    public void setArtistId(String artistId) { this.artistId = artistId; }
    public long getTrackDuration() { return trackDuration; }
    public void setTrackDuration(long trackDuration) { this.trackDuration = trackDuration; }
    public String getAlbumName() { return albumName; }
    public void setAlbumName(String albumName) { this.albumName = albumName; }
    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = albumId; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public int getItemType() { return mItemType; }
    public void setItemType(int itemType) { mItemType = itemType; }
    public int getStepType() { return mStepType; }
    public void setStepType(int stepType) { mStepType = stepType; }
}
