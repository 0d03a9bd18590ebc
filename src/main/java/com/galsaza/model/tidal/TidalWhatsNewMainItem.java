package com.galsaza.model.tidal;

import java.util.ArrayList;
import java.util.List;

/** A titled group of a Tidal list page: its kind (playlists, genres ...), how many it shows and its entries. */
public class TidalWhatsNewMainItem {
    public String mTrackType = "";
    /** How many entries the group shows; -1 for all. */
    public int mShowNum = -1;
    public List<TiDalMainBaseItem> mFeatureList = new ArrayList<>();
    public List<TiDalTracksBaseItem> mCurrList = new ArrayList<>();
}
