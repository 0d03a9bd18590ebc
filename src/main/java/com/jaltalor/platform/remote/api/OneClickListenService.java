/*
 * Declares one-click listening calls. Two full-address calls marked with annotation a cover
 * channels and next tracks, and one relative-path call without annotation a fetches FM channels by
 * app key.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.response.listen.FmChannelListResponse;
import com.jaltalor.platform.remote.bean.response.listen.KeyAlbumResponse;
import com.jaltalor.rxcore.Observable;

import java.util.List;

public interface OneClickListenService {

    /**
     * The list element type is Object, so callers must cast or map each element themselves.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/one_click_listen/channels")
    Observable<List<Object>> getKeyChannelList(@u(a = "device_id") String deviceId);

    /**
     * Needs the previous track id and its played seconds, both as Strings, with the channel id and
     * the device id under device_id.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "https://api.audio-os.example/jaltalor/openapi-jaltalor/one_click_listen/get_next_track")
    Observable<KeyAlbumResponse> getKeyAlbum(@u(a = "channel_id") String channelId,
                                             @u(a = "device_id") String uid,
                                             @u(a = "pre_track_id") String trackId,
                                             @u(a = "pre_track_played_seconds") String trackPlayedSeconds);

    @com.jaltalor.a.c.g(a = "api/app/getFmByAppKey")
    Observable<FmChannelListResponse> getFmChannelList(@u(a = "appKey") String appKey);
}
