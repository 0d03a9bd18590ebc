package com.jaltalor.platform.player.audio.entity;

/** What a playlist was made from (an album, its page and its page type); the tag tells playlists apart. */
public class PlayerExtra {
    private final Object source;
    private final PlaylistPage page;
    private final String id;
    private final byte type;

    public PlayerExtra(Object source, String id, byte type) {
        this(source, null, id, type);
    }

    public PlayerExtra(Object source, PlaylistPage page, String id, byte type) {
        this.source = source;
        this.page = page;
        this.id = id;
        this.type = type;
    }

    public Object getSource() {
        return source;
    }

    public PlaylistPage getPage() {
        return page;
    }

    public String getTag() {
        return type + ":" + id;
    }
}
