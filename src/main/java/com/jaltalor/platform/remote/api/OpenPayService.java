/*
 * Declares paid-content calls under the open_pay path. A nested PayOrderApi holds bought status
 * and order preparation, while the outer methods cover paid album tracks, paid track and album
 * batches, play info, bought albums and tag listings. Every method carries annotation a.
 * access_token and third_uid appear together in four methods, while albumsIdTracks takes
 * access_token alone.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.j;
import com.jaltalor.a.c.l;
import com.jaltalor.a.c.p;
import com.jaltalor.a.c.u;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.net.bean.response.list.album.TagAlbumsResponse;
import com.jaltalor.platform.remote.bean.response.open.pay.PlayInfo;
import com.jaltalor.platform.net.bean.response.list.album.track.TrackListResponse;
import com.jaltalor.platform.net.bean.response.pay.AlbumStatus;
import com.jaltalor.rxcore.Observable;

import java.util.List;

public interface OpenPayService {

    /**
     * Keeps the two order-side calls in their own nested interface, apart from the browse and
     * batch calls of OpenPayService.
     */
    interface PayOrderApi {

        /**
         * Returns an array rather than a List, unlike the other batch calls here.
         */
        @com.jaltalor.a.c.a
        @com.jaltalor.a.c.g(a = "open_pay/album_bought_status")
        Observable<AlbumStatus[]> openPayAlbumBoughtStatus(@u(a = "ids") String ids,
                                                           @u(a = "access_token") String accessToken,
                                                           @u(a = "third_uid") String uid);

        /**
         * The only method in this document that uses f and p instead of g, takes a header-style
         * Cookie value through j, and tags its other arguments with d rather than u. l carries
         * RedirectInterceptor:RedirectInfo. The int named token fills access_account_type,
         * accessToken2 fills third_token, resCode fills distribute_item_type and paySign fills
         * pay_content.
         */
        @com.jaltalor.a.c.a
        @com.jaltalor.a.c.f
        @l(a = "RedirectInterceptor:RedirectInfo")
        @p(a = "open_pay/v2/prepare_order")
        Observable<com.jaltalor.payment.model.PayResult> payAlbum(@j(a = "Cookie") String sessionId,
                                       @com.jaltalor.a.c.d(a = "access_account_type") int token,
                                       @com.jaltalor.a.c.d(a = "access_token") String accessToken,
                                       @com.jaltalor.a.c.d(a = "third_uid") String uid,
                                       @com.jaltalor.a.c.d(a = "third_token") String accessToken2,
                                       @com.jaltalor.a.c.d(a = "distribute_item_type") int resCode,
                                       @com.jaltalor.a.c.d(a = "pay_content") String paySign,
                                       @com.jaltalor.a.c.d(a = "return_url") String returnUrl,
                                       @com.jaltalor.a.c.d(a = "return_error_url") String errorUrl);

    }

    /**
     * order fills sort, the boolean fills contains_track_rich_intro, and the String named id2 is
     * paired with access_token; no third_uid is taken.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "open_pay/browse_paid_album_tracks_v2")
    Observable<TrackListResponse> albumsIdTracks(@u(a = "album_id") String id,
                                                 @u(a = "sort") String order,
                                                 @u(a = "contains_track_rich_intro") boolean isTrackRichIntro,
                                                 @u(a = "page") int pageNo,
                                                 @u(a = "count") int pageSize,
                                                 @u(a = "access_token") String id2);

    /**
     * Takes only ids, with no token or user id, unlike openPayBatchGetPlayInfo.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "open_pay/batch_get_paid_tracks")
    Observable<List<TrackSummary>> openPayBatchGetPaidTracks(@u(a = "ids") String ids);

    /**
     * The ids String is keyed track_ids here, not ids as in the other batch calls.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "open_pay/batch_get_play_info")
    Observable<List<PlayInfo>> openPayBatchGetPlayInfo(@u(a = "track_ids") String ids,
                                                       @u(a = "access_token") String accessToken,
                                                       @u(a = "third_uid") String uid);

    /**
     * Lists the albums bought by the user given by access_token and third_uid, with no paging
     * keys.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "open_pay/get_bought_albums")
    Observable<List<AlbumItem>> openPayGetBoughtAlbums(@u(a = "access_token") String accessToken,
                                                       @u(a = "third_uid") String uid);

    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "open_pay/batch_get_paid_albums")
    Observable<List<AlbumItem>> openPayBatchGetPaidAlbums(@u(a = "ids") String ids);

    /**
     * Pages with page and count; the tag name is a String under tag_name.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "open_pay/paid_albums_by_tag")
    Observable<TagAlbumsResponse> openPayPaidAlbumsByTag(@u(a = "tag_name") String tagName,
                                                               @u(a = "page") int pageNo,
                                                               @u(a = "count") int pageSize);
}
