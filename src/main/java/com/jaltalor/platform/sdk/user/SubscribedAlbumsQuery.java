/*
 * Lists the ids in SubscribeQuery's shared set as AlbumCore objects, in the order they were first
 * added.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

import java.util.ArrayList;
import java.util.List;

/** The albums subscribed to, oldest first. */
public class SubscribedAlbumsQuery {
    public XmlyRequest query(SubscribedAlbum.SubscribedAlbumCallback callback) {
        return XmlyRequest.start(new Observable<>(() -> {
            List<AlbumCore> list = new ArrayList<>();
            // Iterating a synchronized set needs its lock, so a concurrent subscribe cannot change
            // it during the loop.
            synchronized (SubscribeQuery.SUBSCRIBED) {
                for (Long id : SubscribeQuery.SUBSCRIBED) list.add(new AlbumCore(id));
            }
            return list;
        }), callback);
    }
}
