package com.galsaza.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the My Music page: its kind, name and icon (by id, and by name for skins), how many
 * entries it holds (barCapacity, -1 while unknown), whether it can be opened, and for the USB
 * disk the tracks of its queue.
 */
public class MyMusicBarItem {
    public MyMusicBarType musicBarType;
    public String barName;
    public int iconId;
    public String iconName;
    public int barCapacity;
    public boolean valid;
    public List<AlbumInfo> albumInfos = new ArrayList<>();

    public MyMusicBarItem(MyMusicBarType type, String name, int iconId, String iconName) {
        this.musicBarType = type;
        this.barName = name;
        this.iconId = iconId;
        this.iconName = iconName;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setBarCapacity(int capacity) {
        barCapacity = capacity;
    }

    /** The queue's tracks; the row counts them. */
    public void setAlbumInfos(List<AlbumInfo> tracks) {
        albumInfos = tracks;
        barCapacity = tracks == null ? 0 : tracks.size();
    }
}
