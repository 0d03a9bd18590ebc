/*
 * Requests the albums related to a track id from the content API. It passes the response's reviews
 * field through XmlyAlbum.of to the callback given at construction. The request is created when
 * query runs and read inside the Observable passed to XmlyRequest.start.
 */
package com.jaltalor.platform.sdk.impl;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.remote.bean.response.album.RelativeAlbumResponse;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

/** The albums related to a track. */
public class TrackRelativeAlbumQuery {
    private final RelativeAlbum.RelativeAlbumCallback callback;

    public TrackRelativeAlbumQuery(RelativeAlbum.RelativeAlbumCallback callback) {
        this.callback = callback;
    }

    public XmlyRequest query(long trackId) {
        final Observable<RelativeAlbumResponse> r = ApiProvider.Services.getContentApi().v2TracksRelativeAlbum(trackId);
        return XmlyRequest.start(new Observable<>(() -> XmlyAlbum.of(r.blockingGet().reviews)), callback);
    }
}
