package com.jaltalor.platform.player.audio.entity;

/**
 * A track the phone-side player can play. type 0 plays url as it is; 4096 is a track whose url
 * is still to be asked from the server (free, or paid try-listen); 8192 is a local file.
 */
public class Playable {
    private String id;
    private String title;
    private String coverUrl;
    private String url;
    private int type;

    public Playable(String id, String title, String coverUrl) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
