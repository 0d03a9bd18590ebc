/*
 * Copies an AlbumItem's id, title, cover, intro, paid flag and track count into final fields for
 * the host app. of maps a list item by item, keeping its order.
 */
package com.jaltalor.platform.sdk;

import com.jaltalor.platform.net.bean.item.album.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/** An album as the SDK hands it to the host app. */
public class XmlyAlbum extends AlbumCore {
    public final String title;
    public final String coverUrl;
    public final String intro;
    public final boolean paid;
    public final int trackCount;

    public XmlyAlbum(AlbumItem item) {
        super(item.getId());
        title = item.getTitle();
        coverUrl = item.getCoverUrl();
        intro = item.getIntro();
        paid = item.isPaid();
        trackCount = item.getTrackCount();
    }

    public static List<XmlyAlbum> of(List<AlbumItem> items) {
        List<XmlyAlbum> albums = new ArrayList<>();
        // A null items list gives an empty, modifiable list instead of null.
        if (items != null) for (AlbumItem item : items) albums.add(new XmlyAlbum(item));
        return albums;
    }
}
