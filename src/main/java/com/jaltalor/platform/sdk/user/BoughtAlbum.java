/*
 * Callback types for the bought-album queries: a list of XmlyAlbum for the bought list, and a
 * Boolean for a single album.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;

import java.util.List;

/** The paid albums the account has bought. */
public interface BoughtAlbum {
    interface BoughtAlbumCallback extends XmlyRequest.Result<List<XmlyAlbum>> {
    }

    interface HasBoughtAlbumCallback extends XmlyRequest.Result<Boolean> {
    }
}
