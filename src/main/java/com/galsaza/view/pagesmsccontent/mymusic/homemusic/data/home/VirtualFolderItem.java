/*
 * Serializable holder of a title and an icon resource id; both are set once in the constructor and
 * only read afterwards, since there are no setters.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home;

import java.io.Serializable;

public class VirtualFolderItem implements Serializable {
    private String mTitle;
    private int mIconResId;

    public VirtualFolderItem(int iconResId, String title) {
        this.mIconResId = iconResId;
        this.mTitle = title;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getTitle() {
        return mTitle;
    }
}
