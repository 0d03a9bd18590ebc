/*
 * Declares subject lookups under api/resource: all categories for an industry, one category page
 * by id, and a single subject. None of its methods carries annotation a.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.page.SubjectCategoryResponse;
import com.jaltalor.platform.remote.bean.response.subject.SubjectCategoryPageResponse;
import com.jaltalor.platform.remote.bean.response.subject.SubjectResponse;
import com.jaltalor.rxcore.Observable;

public interface SubjectService {


    @com.jaltalor.a.c.g(a = "api/resource/getAllSubjectCategory")
    Observable<SubjectCategoryResponse> getAllSubjectCategory(@u(a = "industryId") int industryId);

    /**
     * The String named appKey is paired with the key categoryId, and paging uses pageNo and
     * pageSize.
     */
    @com.jaltalor.a.c.g(a = "api/resource/getSubjectCategory")
    Observable<SubjectCategoryPageResponse> getSubjectCategory(@u(a = "categoryId") String appKey,
                                                               @u(a = "pageNo") int pageNo,
                                                               @u(a = "pageSize") int pageSize);

    /**
     * Besides the subject id and tags, takes appKey, deviceId and uid as Strings under keys of the
     * same names.
     */
    @com.jaltalor.a.c.g(a = "api/resource/getSubject")
    Observable<SubjectResponse> getSubject(@u(a = "id") String id,
                                           @u(a = "tags") String tags,
                                           @u(a = "appKey") String appKey,
                                           @u(a = "deviceId") String deviceId,
                                           @u(a = "uid") String uid);
}
