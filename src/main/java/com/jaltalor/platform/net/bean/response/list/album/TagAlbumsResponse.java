/*
 * Holds one page of albums with its index and the page count, so a pager can tell whether more
 * pages remain.
 */
package com.jaltalor.platform.net.bean.response.list.album;

import com.jaltalor.platform.net.bean.item.album.AlbumItem;

import java.util.List;

/** One page of the paid albums of a tag. */
public class TagAlbumsResponse {
    private int pageIndex;
    private int totalPages;
    private List<AlbumItem> albums;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<AlbumItem> getAlbums() {
        return albums;
    }
}
