/*
 * Declares two batch track lookups under the sdk path, both marked with annotation a given the
 * value 2, each returning an Observable of a List. Both repeat the client OS type and device id,
 * once under a snake_case key and again under a camelCase key, so callers supply each of those
 * values twice in the listed order.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.response.open.BurlTrack;
import com.jaltalor.platform.remote.bean.response.open.PaidTrack;
import com.jaltalor.rxcore.Observable;

import java.util.List;

public interface BurlTrackService {

    /**
     * Argument order is ids, client_os_type, device_id, sn, clientOsType, deviceId; token and
     * token2 fill the two OS type keys, uid and uid2 the two device id keys.
     */
    @com.jaltalor.a.c.a(a = 2)
    @com.jaltalor.a.c.g(a = "sdk/tracks/get_batch")
    Observable<List<BurlTrack>> getBurlBatch(@u(a = "ids") String ids,
                                                       @u(a = "client_os_type") int token,
                                                       @u(a = "device_id") String uid,
                                                       @u(a = "sn") String sign,
                                                       @u(a = "clientOsType") int token2,
                                                       @u(a = "deviceId") String uid2);

    /**
     * Adds access_token and third_uid before the repeated client keys; here the OS type slots are
     * token2 and token3 and the device id slots are uid2 and uid3.
     */
    @com.jaltalor.a.c.a(a = 2)
    @com.jaltalor.a.c.g(a = "sdk/open_pay/batch_get_paid_tracks")
    Observable<List<PaidTrack>> getPaidBurlBatch(@u(a = "ids") String ids,
                                                       @u(a = "access_token") String accessToken,
                                                       @u(a = "third_uid") String uid,
                                                       @u(a = "client_os_type") int token2,
                                                       @u(a = "device_id") String uid2,
                                                       @u(a = "sn") String sign,
                                                       @u(a = "clientOsType") int token3,
                                                       @u(a = "deviceId") String uid3);
}
