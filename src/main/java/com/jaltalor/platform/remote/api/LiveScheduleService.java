/*
 * Declares one call that fetches a radio's live schedule for a given weekday and device.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.response.live.LiveScheduleResponse;
import com.jaltalor.rxcore.Observable;

public interface LiveScheduleService {

    /**
     * The long id fills radioId and the String id2 fills deviceId; weekday is an int that this
     * interface places no range on.
     */
    @com.jaltalor.a.c.g(a = "api/jaltalor/live/schedules")
    Observable<LiveScheduleResponse> schedules(@u(a = "radioId") long id,
                                                 @u(a = "weekday") int weekday,
                                                 @u(a = "deviceId") String id2);
}
