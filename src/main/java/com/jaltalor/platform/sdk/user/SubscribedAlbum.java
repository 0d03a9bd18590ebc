/*
 * Callback types: the list of subscribed albums as AlbumCore, and the Boolean subscribed state
 * after a check or a change.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyRequest;

import java.util.List;

/** Albums the listener subscribed to. */
public interface SubscribedAlbum {
    interface SubscribedAlbumCallback extends XmlyRequest.Result<List<AlbumCore>> {
    }

    interface SubscribeCallback extends XmlyRequest.Result<Boolean> {
    }
}
