/*
 * Receives the result of a batch album lookup: either the loaded albums or an error string.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.bean.item.album.AlbumItem;

import java.util.List;

public interface PaidAlbumsListener {
    void onError(String error);

    void onAlbumsLoaded(List<AlbumItem> albums);
}
