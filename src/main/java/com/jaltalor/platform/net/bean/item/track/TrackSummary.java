package com.jaltalor.platform.net.bean.item.track;

/** A track of an album: free or paid, with a play URL when the account may play it. */
public class TrackSummary {
    private long id;
    private String title;
    private long playCount;
    private int duration;
    private boolean free;
    private String playUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isFree() {
        return free;
    }

    public boolean hasPlayUrl() {
        return playUrl != null;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
