package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.QobuzBaseItem;

/** A genre of the genre filter: its id, name and whether it is chosen. */
public class GenresItem extends QobuzBaseItem {
    public String id = "";
    public boolean bChecked;
}
