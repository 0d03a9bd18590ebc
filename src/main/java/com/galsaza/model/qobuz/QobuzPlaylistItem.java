package com.galsaza.model.qobuz;

/** A Qobuz playlist: its id, name, owner, track count, privacy and cover. */
public class QobuzPlaylistItem extends QobuzBaseItem {
    public String id = "";
    public String name = "";
    public String owner_id = "";
    public String owner_name = "";
    public String tracks_count = "";
    public boolean is_public;
    public boolean is_collaborative;
    public String image_large = "";
    public long duration;

    public long getDuration() {
        return duration;
    }

    @Override
    public String getImageUrl() {
        return image_large;
    }
}
