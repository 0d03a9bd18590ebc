/*
 * Declares channel page, subject and audio lookups under the api/app, api/resource and api/sdk
 * paths, each returning an Observable of its own response type. None of its methods carries
 * annotation a. getChannelTop and getChannelCardPage share the showSystemType and showTerminalType
 * keys.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.page.ChannelCardPageResponse;
import com.jaltalor.platform.remote.bean.page.ChannelListResponse;
import com.jaltalor.platform.remote.bean.page.ChannelTopResponse;
import com.jaltalor.platform.remote.bean.response.open.ValidateStateResponse;
import com.jaltalor.platform.remote.bean.response.subject.AudioResponse;
import com.jaltalor.platform.remote.bean.response.subject.SubjectsResponse;
import com.jaltalor.rxcore.Observable;

public interface ChannelService {


    /**
     * The String named appKey is paired with the key paramString.
     */
    @com.jaltalor.a.c.g(a = "api/app/getChannelList")
    Observable<ChannelListResponse> getChannelList(@u(a = "paramString") String appKey);

    /**
     * Three int display filters follow the id; getChannelTop is the only method in this interface
     * that takes showType.
     */
    @com.jaltalor.a.c.g(a = "api/app/getChannelTop")
    Observable<ChannelTopResponse> getChannelTop(@u(a = "id") String id,
                                                 @u(a = "showType") int showType,
                                                 @u(a = "showSystemType") int showSystemType,
                                                 @u(a = "showTerminalType") int showTerminalType);

    /**
     * Pages with pageNo and pageSize and drops showType, keeping the system and terminal filters
     * used by getChannelTop.
     */
    @com.jaltalor.a.c.g(a = "api/app/getChannelCardPage")
    Observable<ChannelCardPageResponse> getChannelCardPage(@u(a = "id") String id,
                                                           @u(a = "pageNo") int pageNo,
                                                           @u(a = "pageSize") int pageSize,
                                                           @u(a = "showSystemType") int showSystemType,
                                                           @u(a = "showTerminalType") int showTerminalType);

    /**
     * The String named id is paired with the key tags.
     */
    @com.jaltalor.a.c.g(a = "api/resource/getSubjectsByTag")
    Observable<SubjectsResponse> getSubjectsByTag(@u(a = "tags") String id,
                                                  @u(a = "pageNo") int pageNo,
                                                  @u(a = "pageSize") int pageSize);

    @com.jaltalor.a.c.g(a = "api/resource/getAudio")
    Observable<AudioResponse> getAudio(@u(a = "originId") String originId);

    /**
     * param is a single String, so the caller must build any structure inside it before the call.
     */
    @com.jaltalor.a.c.g(a = "api/sdk/validate")
    Observable<ValidateStateResponse> validateState(@u(a = "param") String param);
}
