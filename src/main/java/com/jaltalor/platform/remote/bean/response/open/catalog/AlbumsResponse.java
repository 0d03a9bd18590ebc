package com.jaltalor.platform.remote.bean.response.open.catalog;

/** A page of albums of a category, by tag or by metadata. */
public class AlbumsResponse {
    public int totalCount;
    public int currentPage;
    public java.util.List<com.jaltalor.platform.net.bean.item.album.AlbumItem> albums;
}
