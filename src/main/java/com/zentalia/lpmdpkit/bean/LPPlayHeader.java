/*
 * A mutable holder for a list's header, with one getter and one setter per field and no
 * validation. The string fields stay null and the ints stay 0 until set, so readers must allow for
 * headers that are only partly filled. Copying a header means copying every field.
 */
package com.zentalia.lpmdpkit.bean;

/** What a list is and where it comes from: its title, source, the URL the speaker loads it from. */
public class LPPlayHeader {
    private String headTitle;
    private String headId;
    private String mediaSource;
    private String mediaType;
    private String searchUrl;
    private String quality;
    private String imageUrl;
    /**
     * The total number of tracks is kept as text, not as a number, so the setter takes whatever
     * string it is given.
     */
    private String totalTracks;
    /**
     * The page size is 0 until it is set.
     */
    private int perPage;
    private int headType;

    public String getHeadTitle() { return headTitle; }
    public void setHeadTitle(String headTitle) { this.headTitle = headTitle; }
    public String getHeadId() { return headId; }
    public void setHeadId(String headId) { this.headId = headId; }
    public String getMediaSource() { return mediaSource; }
    public void setMediaSource(String mediaSource) { this.mediaSource = mediaSource; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public String getSearchUrl() { return searchUrl; }
    public void setSearchUrl(String searchUrl) { this.searchUrl = searchUrl; }
    public String getQuality() { return quality; }
    public void setQuality(String quality) { this.quality = quality; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getTotalTracks() { return totalTracks; }
    public void setTotalTracks(String totalTracks) { this.totalTracks = totalTracks; }
    public int getPerPage() { return perPage; }
    public void setPerPage(int perPage) { this.perPage = perPage; }
    public int getHeadType() { return headType; }
    public void setHeadType(int headType) { this.headType = headType; }
}
