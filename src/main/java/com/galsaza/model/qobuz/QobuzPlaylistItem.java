package com.galsaza.model.qobuz;

/** A Qobuz playlist (its name is the SortModel name): its id, owner, track count, privacy and cover. */
public class QobuzPlaylistItem extends QobuzBaseItem {
    public String id = "";
    public String owner_id = "";
    public String owner_name = "";
    public String tracks_count = "";
    public boolean is_public;
    public boolean is_collaborative;
    /** its covers (up to four albums' covers) */
    public String[] image_large = {""};
    /** its delete button was tapped (the playlists page's edit mode) */
    public boolean bClickedDel;

    public long getDuration() {
        return duration;
    }

    @Override
    public String getImageUrl() {
        return image_large.length == 0 ? "" : image_large[0];
    }

    @Override
    public String getId() {
        return id;
    }
}
