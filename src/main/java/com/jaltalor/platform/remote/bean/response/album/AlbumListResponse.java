package com.jaltalor.platform.remote.bean.response.album;

/** A page of a category's albums from the content server. */
public class AlbumListResponse {
}
