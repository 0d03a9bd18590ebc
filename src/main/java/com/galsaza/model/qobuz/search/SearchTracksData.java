package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/** The tracks a search found: one page of them and how many there are in all. */
public class SearchTracksData extends QobuzBaseItem {
    public int total;
    public List<SearchTracksItem> mTracksItemList = new ArrayList<>();
}
