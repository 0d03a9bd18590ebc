/*
 * Looks up one album through the paid-album batch API and delivers it as an XmlyAlbum to the
 * AlbumDetailPage given at construction. The API observable is created when query is called and
 * read inside the Observable passed to XmlyRequest.start.
 */
package com.jaltalor.platform.sdk.impl;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.sdk.XmlyResource;
import com.jaltalor.rxcore.Observable;

import java.util.List;

/** One album's details, from the paid-album lookup the album page uses too. */
public class AlbumDetailQuery {
    private final XmlyResource.AlbumDetailPage callback;

    public AlbumDetailQuery(XmlyResource.AlbumDetailPage callback) {
        this.callback = callback;
    }

    public XmlyRequest query(AlbumCore core) {
        final Observable<List<AlbumItem>> r = ApiProvider.Services.getAlbumApi().openPayBatchGetPaidAlbums(core.getAlbumId());
        return XmlyRequest.start(new Observable<>(() -> {
            List<AlbumItem> albums = r.blockingGet();
            // A null or empty result becomes an error for the callback; otherwise only the first
            // album is used.
            if (albums == null || albums.isEmpty()) throw new IllegalStateException("no such album");
            return new XmlyAlbum(albums.get(0));
        }), callback);
    }
}
