package com.jaltalor.platform.utils.paging;

/** A list loaded page by page, in ascending or descending order. */
public interface Pageable {
    boolean isDescending();

    int getTotalTrackCount();
}
