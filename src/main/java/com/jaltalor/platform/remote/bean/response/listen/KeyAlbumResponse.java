package com.jaltalor.platform.remote.bean.response.listen;

/** The next track of a one-click channel. */
public class KeyAlbumResponse {
}
