/*
 * Pages through paid albums for a tag, twenty per request, and reports to a PaidAlbumsCallback on
 * the main UI thread. setTag must be called first. loadPaidAlbums requests the current pageNumber,
 * and loadNextPage increments it before requesting. The response's page index, not pageNumber,
 * decides whether albums replace or append, and each subscription joins the owner's
 * SubscriptionEnable.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.response.list.album.TagAlbumsResponse;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.util.List;

public class PaidAlbumsByTagPresenter {

    private final SubscriptionEnable subscriptions;
    private PaidAlbumsCallback listener;
    private String tag;
    /**
     * Starts at 1 and only moves forward through loadNextPage; nothing resets it, so a new tag
     * continues from the current page number.
     */
    private int pageNumber = 1;

    public PaidAlbumsByTagPresenter(SubscriptionEnable subscriptions, PaidAlbumsCallback listener) {
        this.subscriptions = subscriptions;
        this.listener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void loadPaidAlbums() {
        Subscription subscription = ApiProvider.Services.getAlbumApi().openPayPaidAlbumsByTag(tag, pageNumber, 20).subscribeOnMainUI(new CommonObserver<TagAlbumsResponse>() {
            @Override
            public void onNext(TagAlbumsResponse o) {
                handleResponse(o);
            }

            @Override
            public void onError(String message) {
                listener.onLoadError(message);
            }

            public void handleResponse(TagAlbumsResponse response) {
                // Fires only for a successful response, before the albums are delivered.
                listener.onLoadStarted();
                if (response.getPageIndex() == 1) {
                    listener.onAlbumsLoaded(response.getAlbums());
                } else {
                    listener.onMoreAlbumsLoaded(response.getAlbums());
                }
                // onLoadFinished fires when the index reaches or passes the total page count, for
                // example page 4 of 4.
                if (response.getPageIndex() >= response.getTotalPages()) {
                    listener.onLoadFinished();
                }
            }
        });
        subscriptions.addSubscription(subscription);
    }

    public void loadNextPage() {
        // Incremented before the request, so from page 1 the call asks for page 2.
        ++pageNumber;
        loadPaidAlbums();
    }

    public interface PaidAlbumsCallback {

        void onLoadError(String message);

        void onLoadStarted();

        void onLoadFinished();

        void onAlbumsLoaded(List<AlbumItem> albums);

        void onMoreAlbumsLoaded(List<AlbumItem> albums);

    }

}
