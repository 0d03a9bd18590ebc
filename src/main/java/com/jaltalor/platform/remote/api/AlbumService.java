/*
 * Declares album and track lookups as methods that each return an Observable of a typed response,
 * with every argument tagged by a u annotation key string. Each method also carries a g annotation
 * whose value is either a relative path under api/resource or a full address. The relative-path
 * methods use camelCase keys such as pageNo. The full-address methods also carry annotation a and
 * use snake_case keys such as page and count. The interface holds no state, so its methods can be
 * called in any order.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.net.bean.response.list.album.track.TrackListResponse;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.remote.bean.response.album.AlbumListResponse;
import com.jaltalor.platform.net.bean.response.album.AlbumResponse;
import com.jaltalor.platform.remote.bean.response.album.RelativeAlbumResponse;
import com.jaltalor.platform.remote.bean.response.open.CategoryList.CategoryItem;
import com.jaltalor.platform.remote.bean.response.open.catalog.AlbumsResponse;
import com.jaltalor.platform.remote.bean.response.open.metadata.MetadataItem;
import com.jaltalor.platform.remote.bean.response.open.search.album.AlbumPageResponse;
import com.jaltalor.rxcore.Observable;

import java.util.List;

public interface AlbumService {

    /**
     * Takes the album id as a String and a page number under pageNo; unlike
     * getAlbumListByCategoryId, no page size key is given.
     */
    @com.jaltalor.a.c.g(a = "api/resource/getAlbumAudioList")
    Observable<AlbumResponse> getAlbumAudioList(@u(a = "id") String id,
                                                @u(a = "pageNo") int pageNo);

    @com.jaltalor.a.c.g(a = "api/resource/getAlbumListByCategoryId")
    Observable<AlbumListResponse> getAlbumListByCategoryId(@u(a = "originCategoryId") String originCategoryId,
                                                           @u(a = "pageNo") int pageNo,
                                                           @u(a = "pageSize") int pageSize);

    /**
     * The int named appKey is paired with the key rank_list_id, so callers pass a rank list id in
     * that slot; paging uses page and count.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/v3/ranks/albums")
    Observable<AlbumPageResponse> getRanksAlbums(@u(a = "rank_list_id") int appKey,
                                                 @u(a = "page") int pageNo,
                                                 @u(a = "count") int pageSize);

    /**
     * Returns a bare List rather than a wrapper response. The String named uid is paired with
     * device_id and the boolean named pageSize with contains_paid, so the argument order is device
     * type, device id, like count, paid flag.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/v2/albums/guess_like")
    Observable<List<AlbumItem>> v2AlbumsGuessLike(@u(a = "device_type") int deviceType,
                                                  @u(a = "device_id") String uid,
                                                  @u(a = "like_count") int likeCount,
                                                  @u(a = "contains_paid") boolean pageSize);

    /**
     * Takes a numeric album id as a long, whereas getAlbumAudioList takes an album id as a String.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/v2/albums/relative_album")
    Observable<RelativeAlbumResponse> v2AlbumsRelativeAlbum(@u(a = "album_id") long id);

    /**
     * Shares its response type with v2AlbumsRelativeAlbum but is keyed by track_id instead of
     * album_id.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/v2/tracks/relative_album")
    Observable<RelativeAlbumResponse> v2TracksRelativeAlbum(@u(a = "track_id") long id);

    /**
     * All ids travel in one String, so the caller must join several ids into that single value
     * itself.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/tracks/get_batch")
    Observable<List<TrackSummary>> tracksGetBatch(@u(a = "ids") String ids);

    /**
     * order fills the sort key; the response type is the same TrackListResponse that
     * OpenPayService.albumsIdTracks returns.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/albums/browse")
    Observable<TrackListResponse> albumsBrowse(@u(a = "album_id") String id,
                                               @u(a = "sort") String order,
                                               @u(a = "page") int pageNo,
                                               @u(a = "uid") String uid);

    /**
     * Pages with page and count; calc_dimension takes an int and metadata_attributes a String.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/metadata/albums")
    Observable<AlbumsResponse> metadataAlbums(@u(a = "category_id") String id,
                                              @u(a = "metadata_attributes") String metadataAttributes,
                                              @u(a = "calc_dimension") int calcDimension,
                                              @u(a = "page") int pageNo,
                                              @u(a = "count") int pageSize);

    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/metadata/list")
    Observable<List<MetadataItem>> metadataList(@u(a = "category_id") String id);

    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/v2/albums/list")
    Observable<AlbumsResponse> v2AlbumsList(@u(a = "category_id") String categoryId,
                                            @u(a = "tag_name") String tagName,
                                            @u(a = "calc_dimension") int calcDimension,
                                            @u(a = "page") int pageNo,
                                            @u(a = "count") int pageSize);

    /**
     * Takes no arguments and returns the category list directly rather than inside a wrapper.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/categories/list")
    Observable<List<CategoryItem>> categoriesList();
}
