package com.jaltalor.platform.sdk;

/** A track as the host app reports it played. */
public class XmlyTrack {
    public final long id;
    public final long albumId;
    public final String title;

    public XmlyTrack(long id, long albumId, String title) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
    }
}
