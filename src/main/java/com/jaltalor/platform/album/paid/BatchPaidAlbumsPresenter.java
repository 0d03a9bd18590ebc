/*
 * Fetches album items for a string of album ids from the album API and passes the list to a
 * PaidAlbumsListener on the main UI thread. The request's subscription is registered with the
 * owner's SubscriptionEnable.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.util.List;

public class BatchPaidAlbumsPresenter {

    private final SubscriptionEnable subscriptions;
    private PaidAlbumsListener listener;

    public BatchPaidAlbumsPresenter(SubscriptionEnable subscriptions, PaidAlbumsListener listener) {
        this.listener = listener;
        this.subscriptions = subscriptions;
    }

    /**
     * albumIds is sent as a single string, so combining several ids is left to the caller.
     */
    public void loadPaidAlbums(String albumIds) {
        Subscription subscription = ApiProvider.Services.getAlbumApi().openPayBatchGetPaidAlbums(albumIds).subscribeOnMainUI(new CommonObserver<List<AlbumItem>>() {
            @Override
            public void onNext(List<AlbumItem> albums) {
                handleAlbums(albums);
            }

            @Override
            public void onError(String message) {
                // Errors reach the listener as null, not as the message.
                listener.onError(null);
            }

            public void handleAlbums(List<AlbumItem> albums) {
                listener.onAlbumsLoaded(albums);
            }
        });
        subscriptions.addSubscription(subscription);
    }

}
