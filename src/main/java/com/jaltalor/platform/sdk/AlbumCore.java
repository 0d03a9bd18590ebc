package com.jaltalor.platform.sdk;

/** An album known by its id. */
public class AlbumCore {
    protected final long id;

    public AlbumCore(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getAlbumId() {
        return String.valueOf(id);
    }
}
