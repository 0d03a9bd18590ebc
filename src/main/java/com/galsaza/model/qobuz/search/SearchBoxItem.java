package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

/** The search page's first row: the search box and its words. */
public class SearchBoxItem extends QobuzBaseItem {
    public String searchText = "";
    /** the search page's row kind */
    public int local_type;
}
