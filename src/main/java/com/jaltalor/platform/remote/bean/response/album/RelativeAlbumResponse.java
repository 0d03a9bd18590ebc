package com.jaltalor.platform.remote.bean.response.album;

/** The albums related to an album or a track. */
public class RelativeAlbumResponse {
    public java.util.List<com.jaltalor.platform.net.bean.item.album.AlbumItem> reviews;
}
