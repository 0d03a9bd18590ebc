package com.jaltalor.platform.remote.bean.response.open.search.album;

/** A page of albums (a rank, or album search results). */
public class AlbumPageResponse {
    public int totalCount;
    public int currentPage;
    public java.util.List<com.jaltalor.platform.net.bean.item.album.AlbumItem> albums;
}
