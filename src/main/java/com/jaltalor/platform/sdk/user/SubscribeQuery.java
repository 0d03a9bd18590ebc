/*
 * Keeps subscriptions only in memory, in the static SUBSCRIBED set shared with
 * SubscribedAlbumsQuery. Each method wraps its step in an Observable for XmlyRequest.start.
 * Checking reports membership, subscribing adds the id and reports true, and unsubscribing removes
 * it and reports false.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Subscriptions to albums, kept by the SDK for this process; each call answers whether the album is subscribed after it. */
public class SubscribeQuery {
    /**
     * LinkedHashSet keeps insertion order for the listing. The synchronized wrapper covers single
     * calls only, so iteration must lock the set itself.
     */
    static final Set<Long> SUBSCRIBED = Collections.synchronizedSet(new LinkedHashSet<Long>());

    public XmlyRequest checkSubscribed(final AlbumCore core, SubscribedAlbum.SubscribeCallback callback) {
        return XmlyRequest.start(new Observable<>(() -> SUBSCRIBED.contains(core.getId())), callback);
    }

    public XmlyRequest subscribe(final AlbumCore core, SubscribedAlbum.SubscribeCallback callback) {
        return XmlyRequest.start(new Observable<>(() -> {
            // Subscribing to an album already in the set keeps it at its first position.
            SUBSCRIBED.add(core.getId());
            return true;
        }), callback);
    }

    public XmlyRequest unsubscribe(final AlbumCore core, SubscribedAlbum.SubscribeCallback callback) {
        return XmlyRequest.start(new Observable<>(() -> {
            SUBSCRIBED.remove(core.getId());
            return false;
        }), callback);
    }
}
