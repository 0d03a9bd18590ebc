/*
 * View contract for a bought-albums screen: a success state plus the album list, or a failure
 * carrying an exception.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.bean.item.album.AlbumItem;

import java.util.List;

public interface PaidAlbumsView {
    void showAdapterView(List<AlbumItem> albums);

    void showLoadFailedView(Exception e);

    void showLoadSuccessView();
}
