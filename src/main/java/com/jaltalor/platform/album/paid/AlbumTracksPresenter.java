/*
 * Loads pages of an album's tracks, twenty per page, from the album API after getting an access
 * token. loadTracks chooses its observer when called. A set AlbumTracksListener gets the raw
 * response; otherwise the TrackListView gets start, tracks-or-more-tracks and finish events. Only
 * the view path records totalCount, totalPages and pageIndex from the response, and loadNextTracks
 * builds on that recorded index. The descending flag selects "desc" or "asc" order for later
 * requests.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.response.list.album.track.TrackListResponse;
import com.jaltalor.platform.sdk.exception.JaltalorException;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.platform.utils.paging.Pageable;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Observer;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.functions.Func1;

public class AlbumTracksPresenter implements Pageable {

    private final SubscriptionEnable subscriptions;
    private TrackListView view;
    private AlbumTracksListener listener;
    private String albumId;
    private boolean descending = false;
    /**
     * These hold the values from the last response shown through the view; while a listener is set
     * they keep their previous values.
     */
    private int totalCount, totalPages, pageIndex = 1;

    public AlbumTracksPresenter(SubscriptionEnable subscriptions, TrackListView view) {
        this.view = view;
        this.subscriptions = subscriptions;
    }

    public AlbumTracksPresenter setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    @Override
    public boolean isDescending() {
        return descending;
    }

    @Override
    public int getTotalTrackCount() {
        return totalCount;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public void loadTracks(final int page) {
        // The album request waits for the access token, then sends it with the album id, order,
        // page and page size.
        Subscription subscription = AccountManager.getInstance().getAccessToken(false).flatMap(new Func1<String, Observable<TrackListResponse>>() {
            @Override
            public Observable<TrackListResponse> call(final String accessToken) {
                return fetchTracks(accessToken);
            }

            public Observable<TrackListResponse> fetchTracks(String accessToken) {
                return ApiProvider.Services.getAlbumApi().albumsIdTracks(albumId, descending ? "desc" : "asc", false, page, 20, accessToken);
            }
        }).subscribeOnMainUI(listener != null ? createListObserver() : new CommonObserver<TrackListResponse>() {
            @Override
            public void onNext(TrackListResponse response) {
                handleTracks(response);
            }

            @Override
            public void onError(String message) {
                // The view receives null rather than the error message.
                view.showError(null);
            }

            public void handleTracks(TrackListResponse response) {
                view.showLoadStarted();
                totalCount = response.getTotalCount();
                totalPages = response.getTotalPages();
                // Taking the index from the response keeps paging in step with the server: a reply
                // for page 2 makes loadNextTracks request page 3.
                pageIndex = response.getPageIndex();
                if (response.getPageIndex() == 1) {
                    view.showTracks(response.getTracks());
                } else {
                    view.showMoreTracks(response.getTracks());
                }
                // A page at or past the total page count ends loading, for example page 5 of 5.
                if (response.getPageIndex() >= response.getTotalPages()) {
                    view.showLoadFinished();
                }
            }
        });
        subscriptions.addSubscription(subscription);
    }

    public Observer<TrackListResponse> createListObserver() {
        return new CommonObserver<TrackListResponse>() {
            @Override
            public void onNext(TrackListResponse response) {
                handleResult(response);
            }

            @Override
            public void onError(String message) {
                // The error message is wrapped in a JaltalorException for the listener.
                listener.onLoadError(new JaltalorException(message));
            }

            public void handleResult(TrackListResponse response) {
                listener.onTracksLoaded(response);
            }
        };
    }

    public void loadNextTracks() {
        // Builds on pageIndex, which only the view path updates from responses.
        loadTracks(pageIndex + 1);
    }

    public void reloadTracks() {
        // The index is reset before loading, so a loadNextTracks issued before the reply arrives
        // asks for page 2.
        pageIndex = 1;
        loadTracks(pageIndex);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setListener(AlbumTracksListener listener) {
        this.listener = listener;
    }

    public interface AlbumTracksListener {
        void onTracksLoaded(TrackListResponse response);

        void onLoadError(Exception exception);
    }

}
