/*
 * Plain holder with only getters, so its fields are filled from outside, for example by Gson
 * matching field names; fields missing from the JSON keep the Java defaults of 0, false or null.
 */
package com.jaltalor.platform.net.bean.item.album;

/** An album of the open API: its cover, intro, counts and, for a paid album, the ids of its try-listen tracks. */
public class AlbumItem {
    private long id;
    private String title;
    private String intro;
    private String richIntro;
    private String coverUrl;
    private String largeCoverUrl;
    private long playCount;
    private int trackCount;
    private boolean paid;
    /**
     * The try-listen ids arrive as one string and are not split here.
     */
    private String paidTrackIds;
    /**
     * Null when the answer has no announcer object, so callers check it before getNickname.
     */
    private Announcer announcer;

    public static class Announcer {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getRichIntro() {
        return richIntro;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getPaidTrackIds() {
        return paidTrackIds;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }
}
