package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/** album/get as one row: the album and its tracks (NewReleaseDetailTracks). */
public class NewReleaseDetailItem extends QobuzBaseItem {
    public NewReleaseDetailAlbumInfoItem mAlbumInfoItem;
    public List<QobuzBaseItem> mTracksList = new ArrayList<>();
}
