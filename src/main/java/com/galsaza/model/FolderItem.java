package com.galsaza.model;

/** A playlist as a row of My Playlists: its name, icon and how many songs it holds. */
public class FolderItem {
    public String name;
    public int iconId;
    public int songCount;

    public FolderItem(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    public void setSongCount(int count) {
        songCount = count;
    }
}
