package com.galsaza.model.albuminfo;

/** A change that AlbumInfoManager passes to its observers, with what changed and its data. */
public class AlbumInfoMessage {

    private final MessageAlbumType type;
    private final Object data;

    public AlbumInfoMessage(MessageAlbumType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public MessageAlbumType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
