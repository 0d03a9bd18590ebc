/*
 * Declares search calls. The hot word list comes from a full address marked with annotation a
 * given the value 0. Hot words by category and the album and track searches use relative paths
 * with annotation a. searchAlbumsV2 and searchTracksV2 take the same arguments in the same order
 * and differ only in path and response type, so a caller can fill both from one set of values.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.response.open.search.HotWord;
import com.jaltalor.platform.remote.bean.response.open.search.HotWordListResponse;
import com.jaltalor.platform.remote.bean.response.open.search.album.AlbumPageResponse;
import com.jaltalor.platform.remote.bean.response.open.search.track.TrackPageResponse;
import com.jaltalor.rxcore.Observable;

import java.util.List;

public interface SearchService {

    /**
     * Takes six arguments under camelCase keys; sn and version are Strings, while industryId and
     * clientOsType are ints.
     */
    @com.jaltalor.a.c.a(a = 0)
    @com.jaltalor.a.c.g(a = "http://api.audio-platform.example/os-api/api/app/os/get_hot_word_list")
    Observable<HotWordListResponse> getHotWordList(@u(a = "industryId") int industryId,
                                                       @u(a = "appKey") String appKey,
                                                       @u(a = "clientOsType") int clientOsType,
                                                       @u(a = "deviceId") String deviceId,
                                                       @u(a = "sn") String sn,
                                                       @u(a = "version") String version);

    /**
     * top, category_id and industry_id are all ints; returns a bare List of HotWord.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "search/hot_words")
    Observable<List<HotWord>> categoryHotWords(@u(a = "top") int top,
                                               @u(a = "category_id") int categoryId,
                                               @u(a = "industry_id") int industryId);

    /**
     * The u annotation on title sets b to true, which only the two title arguments in this
     * document do. is_paid is a String, while desc is a boolean; order fills sort_by.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "v2/search/albums")
    Observable<AlbumPageResponse> searchAlbumsV2(@u(a = "title", b = true) String title,
                                                   @u(a = "is_paid") String isPaid,
                                                   @u(a = "page") int pageNo,
                                                   @u(a = "industry_id") int industryId,
                                                   @u(a = "desc") boolean desc,
                                                   @u(a = "sort_by") String order);

    /**
     * Same argument list as searchAlbumsV2, including the b = true flag on title; returns a
     * TrackPageResponse instead.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "v2/search/tracks")
    Observable<TrackPageResponse> searchTracksV2(@u(a = "title", b = true) String title,
                                                   @u(a = "is_paid") String isPaid,
                                                   @u(a = "page") int pageNo,
                                                   @u(a = "industry_id") int industryId,
                                                   @u(a = "desc") boolean desc,
                                                   @u(a = "sort_by") String order);
}
