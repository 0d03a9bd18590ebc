/*
 * Holds the host app's album-page hooks in static fields, so one AlbumDetailCallback and one
 * OnPlayEntranceClick are shared across the process. Each setter replaces the earlier value. The
 * getters return null until a setter has run.
 */
package com.jaltalor.platform.sdk.impl;

import com.jaltalor.platform.sdk.XmlyResource;

/** The host's hooks on the album page. */
public class AlbumCallbackRegistry {
    private static XmlyResource.AlbumDetailCallback albumDetailCallback;
    private static XmlyResource.OnPlayEntranceClick onPlayEntranceClick;

    public static void setAlbumDetailCallback(XmlyResource.AlbumDetailCallback callback) {
        albumDetailCallback = callback;
    }

    public static XmlyResource.AlbumDetailCallback getAlbumDetailCallback() {
        return albumDetailCallback;
    }

    public static void setOnPlayEntranceClick(XmlyResource.OnPlayEntranceClick callback) {
        onPlayEntranceClick = callback;
    }

    public static XmlyResource.OnPlayEntranceClick getOnPlayEntranceClick() {
        return onPlayEntranceClick;
    }
}
