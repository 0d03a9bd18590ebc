/*
 * Declares two column calls under v2/columns, both marked with annotation a.
 */
package com.jaltalor.platform.remote.api;

import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.bean.response.column.batch.ColumnBatchResponse;
import com.jaltalor.rxcore.Observable;

public interface ColumnService {

    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "v2/columns/get_batch")
    Observable<ColumnBatchResponse> v2ColumnsGetBatch(@u(a = "ids") String ids);

    /**
     * Returns the body as a String rather than a typed response; the String named ids fills the
     * single key id.
     */
    @com.jaltalor.a.c.a
    @com.jaltalor.a.c.g(a = "v2/columns/browse")
    Observable<String> v2ColumnsBrowse(@u(a = "id") String ids,
                                       @u(a = "page") int pageNo,
                                       @u(a = "count") int pageSize);
}
