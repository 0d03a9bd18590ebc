/*
 * Fetches one page of an album's audio list from the content API and sends the result to one of
 * two receivers. requestPage chooses the observer at call time. If a listener is set, it gets the
 * raw album and page. Otherwise the callback gets start, album-or-more-tracks and finish events.
 * Both paths store the server's total count in totalCount, which getTotalTrackCount reports.
 * setAlbumId should be called before requestPage, and nextPage moves the shared pageIndex forward
 * before requesting.
 */
package com.jaltalor.platform.album;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.response.album.AlbumResponse;
import com.jaltalor.platform.net.bean.response.album.AlbumResponse.AlbumInfo;
import com.jaltalor.platform.net.bean.response.album.AlbumResponse.PageInfo;
import com.jaltalor.platform.net.bean.response.album.AlbumResponse.ResponseData;
import com.jaltalor.platform.net.bean.response.album.AlbumResponse.TrackItem;
import com.jaltalor.platform.utils.paging.Pageable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.util.List;

public class AlbumAudioListPresenter implements Pageable {

    private String albumId;
    /**
     * pageIndex starts at 1 and changes only through setPageIndex and nextPage; responses never
     * overwrite it, so after nextPage the index stays advanced even if that request fails.
     */
    private int totalCount, pageIndex = 1;
    /**
     * Cleared at the start of each request and set again from the page that arrives.
     */
    private boolean hasMore = false;
    private boolean descending = false;

    private final SubscriptionEnable subscriptions;
    private AudioListCallback callback;
    private AudioListListener listener;

    public AlbumAudioListPresenter(SubscriptionEnable subscriptions, AudioListCallback callback) {
        this.subscriptions = subscriptions;
        this.callback = callback;
    }

    public AlbumAudioListPresenter setAlbumId(String albumId) {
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

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void requestPage() {
        // Reset while the request is in flight so the flag from the previous page no longer holds.
        hasMore = false;
        // The observer is picked now, so a listener set after this call does not redirect a
        // request that has already started.
        Subscription subscription = ApiProvider.Services.getContentApi().getAlbumAudioList(albumId, pageIndex)
                .subscribeOnMainUI(listener != null ? createListObserver() : createCallbackObserver());
        subscriptions.addSubscription(subscription);
    }

    public CommonObserver<AlbumResponse> createListObserver() {
        return new CommonObserver<AlbumResponse>() {
            @Override
            public void onNext(AlbumResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(String message) {
                listener.onLoadError(message);
            }

            public void handleResponse(AlbumResponse response) {
                if (!response.isSuccess()) {
                    listener.onLoadError(response.getMessage());
                    return;
                }
                ResponseData data = response.getData().getResponse();
                AlbumInfo album = data.getAlbum();
                PageInfo page = data.getPage();
                totalCount = page.getTotalCount();
                // More pages remain while the returned index is below the total: page 2 of 3 gives
                // true, page 3 of 3 gives false.
                if (page.getPageIndex() < page.getTotalPages()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                listener.onAlbumPageLoaded(album, page);
            }
        };
    }

    public CommonObserver<AlbumResponse> createCallbackObserver() {
        return new CommonObserver<AlbumResponse>() {
            @Override
            public void onNext(AlbumResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(String message) {
                // A transport error reaches the callback as null, unlike a server-reported failure
                // below, which passes the response's message.
                callback.onLoadError(null);
            }

            public void handleResponse(AlbumResponse response) {
                if (!response.isSuccess()) {
                    callback.onLoadError(response.getMessage());
                    return;
                }

                // Fires only after a successful response, ahead of the album or track events.
                callback.onLoadStarted();

                ResponseData data = response.getData().getResponse();
                AlbumInfo album = data.getAlbum();
                PageInfo page = data.getPage();
                totalCount = page.getTotalCount();
                // Page 1 also delivers the album and total count, while later pages only append
                // tracks; a null track list skips the track event but still reaches the finish
                // check.
                if (page.getPageIndex() == 1) {

                    callback.onAlbumLoaded(album, totalCount);

                    List<TrackItem> tracks = page.getTracks();
                    if (tracks != null) {
                        callback.onTracksLoaded(tracks);
                    }
                } else {
                    List<TrackItem> tracks = page.getTracks();
                    if (tracks != null) {
                        callback.onMoreTracksLoaded(tracks);
                    }
                }
                // Loading ends when the index reaches or passes the total page count, for example
                // page 3 of 3.
                if (page.getPageIndex() >= page.getTotalPages()) {
                    callback.onLoadFinished();
                    hasMore = false;
                } else {
                    hasMore = true;
                }
            }
        };
    }

    public void nextPage() {
        // Increments before requesting, so from pageIndex 2 the request asks for page 3.
        ++pageIndex;
        requestPage();
    }

    public void setListener(AudioListListener listener) {
        this.listener = listener;
    }

    /**
     * For a successful page the order is onLoadStarted, then onAlbumLoaded and onTracksLoaded for
     * page 1 or onMoreTracksLoaded otherwise, then onLoadFinished on the last page.
     */
    public interface AudioListCallback {

        void onLoadError(String message);

        void onLoadStarted();

        void onLoadFinished();

        void onAlbumLoaded(AlbumInfo album, int totalCount);

        void onTracksLoaded(List<TrackItem> tracks);

        void onMoreTracksLoaded(List<TrackItem> tracks);

    }

    /**
     * Receives the album and page unchanged; once set it replaces AudioListCallback for every
     * request started afterwards.
     */
    public interface AudioListListener {

        void onLoadError(String message);

        void onAlbumPageLoaded(AlbumInfo album, PageInfo page);

    }

}
